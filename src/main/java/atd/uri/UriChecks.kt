/*
 * UriChecks checks strings parsed with android.net.Uri in two ways: whether the scheme equals one
 * of two strings produced at runtime, and whether both scheme and host are non-blank. The expected
 * schemes come from decodeString, which runs CipherState.transform and then rewrites each char
 * from index 4 through a reflectively found method cached in ReflectionCache.methodCache. The
 * counters stateA to stateD are shared mutable state, advanced modulo 128, and their parity picks
 * branches, some of which throw. The init block must set encodedBytes and key before any decoding,
 * since decodeString and decodeChunk read them.
 */
package atd.uri

import android.net.Uri
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import atd.cipher.CipherState
import atd.runtime.ReflectionCache
import java.lang.reflect.Method

object UriChecks {

    // Control-flow counters: stateA/stateB belong to the string decoder, stateC/stateD to the checks
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var stateC: Int = 0
    private var stateD: Int = 1

    private var seedOffset: Int = 0

    private var key: Long = 0
    /**
     * Source of the running sums in decodeChunk, set by initOffset.
     */
    private var encodedBytes: ByteArray? = null

    init {
        initOffset()
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1

        // key has to be set here because decodeString XORs it before transforming and also passes
        // it to the per-character method.
        initKey()

        ViewConfiguration.getLongPressTimeout()
        ViewConfiguration.getScrollBarSize()
        // After init, stateD is (0 + 115) % 128 = 115, so the first hasSupportedScheme call
        // computes 115 + 43 = 158, which is even, and takes the else branch.
        val next = stateC + 115
        stateD = next % 128
    }

    @JvmStatic
    fun hasSupportedScheme(str: String?): Boolean {
        val next = stateD + 43
        stateC = next % 128
        if (next % 2 != 0) {
            // Always fails with a division by zero
            val trap = 11 / 0
            if (str == null) {
                return false
            }
        } else {
            if (str == null) {
                return false
            }
        }
        // A string without a scheme gives null here, and null never equals either decoded string.
        val scheme = Uri.parse(str).scheme

        val packedPositionGroup = ExpandableListView.getPackedPositionGroup(0L)
        val firstScheme = arrayOfNulls<Any>(1)
        decodeString("", packedPositionGroup, firstScheme)
        // Kotlin == compares content, so intern does not change the result.
        val matchesFirst = (firstScheme[0] as String).intern() == scheme

        val keyCode = KeyEvent.keyCodeFromString("")
        val secondScheme = arrayOfNulls<Any>(1)
        decodeString("", keyCode, secondScheme)
        val matchesSecond = (secondScheme[0] as String).intern() == scheme

        // True when the scheme matches either of the two decoded strings.
        if (!matchesFirst && !matchesSecond) {
            val counter = stateC + 29
            stateD = counter % 128
            return false
        }
        return true
    }

    @JvmStatic
    fun hasSchemeAndHost(str: String?): Boolean {

        // Null input returns before any counter is touched.
        if (str == null) {
            return false
        }

        val uri = Uri.parse(str)
        val scheme = uri.scheme
        val host = uri.host

        // The host is only looked at when a scheme is present, so a missing or blank scheme
        // returns false.
        if (!scheme.isNullOrBlank()) {
            val next = stateD + 35
            stateC = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            if (!host.isNullOrBlank()) {
                val current = stateC
                stateD = (current + 35) % 128
                stateD = (current + 25) % 128
                return true
            }
        }
        return false
    }

    private fun initOffset() {
        encodedBytes = byteArrayOf()
        seedOffset = 56
    }

    private fun initKey() {
        key = -8763940009814577219L
    }

    // Builds a string whose bytes are running sums over encodedBytes
    private fun decodeChunk(offset: Int, initialIv: Int, length: Short, result: Array<Any?>) {
        // With all-zero arguments, as decodeString passes them, end is 0 and the loop stores only
        // the starting value, returning a one-character string before encodedBytes is read.
        var index = 3 - offset * 3
        var value = 101 - initialIv * 3
        val end = length * 3
        val source = encodedBytes
        val out = ByteArray(end + 1)
        var pos = -1

        if (source == null) {
            value = index + end
        }

        while (true) {
            pos++
            index++
            out[pos] = value.toByte()
            if (pos == end) {
                // Each byte becomes one char with a zero high byte
                result[0] = String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                return
            }
            // Each later byte is the previous byte plus encodedBytes[index]; index is incremented
            // before this read, so the first read is at 4 - offset * 3.
            value += source!![index]
        }
    }

    // Decodes an obfuscated string; the plain text is written to result[0]
    private fun decodeString(encoded: String?, seed: Int, result: Array<Any?>) {
        // stateB is assigned only in init, so next is 1 + 11 = 12, which is even, and the throw
        // below is not reached.
        val next = stateB + 11
        stateA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }

        val encodedChars = encoded?.toCharArray()

        val logic = CipherState()

        // The first four chars of the result are a header; only indices 4 and up are decoded and
        // returned.
        val decoded = CipherState.transform(key xor 0x3c0ae1afdad8d0adL, encodedChars, seed)
        logic.position = 4
        while (logic.position < decoded.size) {
            val counter = stateB + 61
            stateA = counter % 128
            logic.offset = logic.position - 4
            val index: Int = logic.position
            // Only indices from 4 up are written back, so position % 4 always reads an unchanged
            // header char; for example, index 5 is XORed with decoded[1] and gets offset 1.
            val mixed = (decoded[logic.position].code xor decoded[logic.position % 4].code).toLong()
            val relative = logic.offset.toLong()
            val currentKey = key

            val charValue: Char
            try {
                val args = arrayOf<Any?>(mixed, relative, currentKey)
                // Each method is resolved once, stored under a fixed id, and reused on later
                // calls.
                var method = ReflectionCache.methodCache.get(-1024136788)
                if (method == null) {
                    val classId = TextUtils.getTrimmedLength("") + 2749
                    val classKey = (54837 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val packedSign = if (packed < 0L) -1 else if (packed == 0L) 0 else 1
                    method = (ReflectionCache.loadClass(classId, classKey, packedSign + 30) as Class<*>)
                        .getMethod("", Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                    ReflectionCache.methodCache.put(-1024136788, method)
                }
                charValue = (method as Method).invoke(null, *args) as Char
            } catch (th: Throwable) {
                // Reflection wraps callee exceptions, so the cause is rethrown to surface the real
                // error.
                throw th.cause ?: th
            }
            decoded[index] = charValue

            try {
                // No other line in this loop changes logic.position, so the loop only ends if this
                // call advances it.
                val args = arrayOf<Any?>(logic, logic)
                var method = ReflectionCache.methodCache.get(-719904898)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getEdgeSlop() shr 16) + 1401,
                        (KeyEvent.keyCodeFromString("") + 16690).toChar(),
                        (ViewConfiguration.getTapTimeout() shr 16) + 22
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeChunk(zero.toInt(), zero.toInt(), zero.toShort(), nameHolder)
                    method = owner.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methodCache.put(-719904898, method)
                }
                (method as Method).invoke(null, *args)
            } catch (th: Throwable) {
                throw th.cause ?: th
            }
        }
        // The four header chars are left out of the returned string.
        result[0] = String(decoded, 4, decoded.size - 4)
    }
}
