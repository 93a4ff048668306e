/*
 * Produces a boolean device parameter. getDeviceData builds a lookup key with the companion's
 * decryptString and passes it to a StringLookup. It converts the found string through
 * getSDKTransactionID.getSDKReferenceNumber, returning a Success.BooleanValue or a NULL_OR_BLANK
 * Failure. The companion holds shared mutable state that its init block sets before any decode:
 * key bytes, a key index, character data and two counter pairs. decryptString resolves helper
 * methods by reflection, naming them through decryptName and caching them in
 * ReflectionCache.methods under fixed ids, so each is looked up only once per process.
 */
package atd.parameter

import android.app.Application
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import atd.cipher.CipherState
import atd.lookup.ApplicationStringLookup
import atd.lookup.StringLookup
import atd.reflect.ReflectionCache

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

import java.lang.reflect.Method

/**
 * Each instance reads one value through its StringLookup. The companion's decoding state is shared
 * by every instance.
 */
class BooleanValueParameter private constructor(
    application: Application,
    private val delegate: StringLookup
) : com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber() {

    /**
     * The public constructor wraps the same Application in an ApplicationStringLookup. The private
     * one accepts any StringLookup.
     */
    constructor(application: Application) : this(
        application,
        ApplicationStringLookup(application)
    )

    override fun getDeviceData(): DeviceParameterResult {
        // The tick is stored mod 128 and its parity chooses the reverse flag. For example, stateD
        // 1 gives tick 114, so stateC becomes 114 and the even branch passes true.
        val tick = stateD + 113
        stateC = tick % 128
        val key = arrayOfNulls<Any>(1)
        // the parity of the counter decides whether the decoded key is reversed
        if (tick % 2 != 0) {
            decryptString("", intArrayOf(), false, key)
        } else {
            decryptString("", intArrayOf(), true, key)
        }
        // decryptString stores its result in key[0], so the cast to String depends on that call
        // completing without throwing.
        val value = delegate.lookup((key[0] as String).intern())
        if (value != null) {
            // With stateC at 114, nextTick is 117, so stateD becomes 117 and the odd branch runs.
            val nextTick = stateC + 3
            stateD = nextTick % 128
            val flag: Boolean?
            if (nextTick % 2 == 0) {
                flag = com.adyen.threeds2.internal.deviceinfo.parameter.getSDKTransactionID.getSDKReferenceNumber(value)
                // always throws ArithmeticException
                82 / 0
                if (flag != null) {
                    return DeviceParameterResult.Success.BooleanValue(flag)
                }
            } else {
                flag = com.adyen.threeds2.internal.deviceinfo.parameter.getSDKTransactionID.getSDKReferenceNumber(value)
                if (flag != null) {
                    return DeviceParameterResult.Success.BooleanValue(flag)
                }
            }
        }
        // Reached when the lookup returns null or the conversion yields null.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        /**
         * Read by decryptName to step from one output byte to the next. It is null until initKeys
         * runs.
         */
        private var keyBytes: ByteArray? = null

        /**
         * Every reflected-name decode derives its seed and base from this index, so changing it
         * changes every resolved method name.
         */
        private var keyIndex: Int = 0

        /**
         * Source characters for decryptString. Each character is remapped before being sliced by
         * offset and length.
         */
        private var charData: CharArray? = null

        /**
         * counterA and counterB are advanced mod 128 by decryptString, and the rotation branch
         * tests the parity of a tick built from counterB.
         */
        private var counterA = 0
        private var counterB = 1
        private var stateC = 0
        private var stateD = 1

        /**
         * Keys and character data must be set before the counter update. With stateC at 0, stateD
         * becomes 3.
         */
        init {
            initKeys()
            initCharData()
            val tick = stateC + 3
            stateD = tick % 128
        }

        private fun initCharData() {
            charData = charArrayOf()
        }

        private fun initKeys() {
            keyBytes = byteArrayOf()
            keyIndex = 3
        }

        /**
         * Writes 1 - 2*seed bytes into out[0]. The first byte is 104 - 2*base, and each later byte
         * subtracts keyBytes at a position that starts at start + 5 and moves up by one.
         */
        private fun decryptName(seed: Int,
            base: Byte,
            start: Short,
            out: Array<Any?>) {
            var position = start + 4
            val key = keyBytes
            val doubled = seed * 2
            var value = 104 - base * 2
            // The loop stops once index equals end, so it fills this array exactly, one byte per
            // pass.
            val result = ByteArray(1 - doubled)
            val end = 0 - doubled
            var index = -1
            // Without key bytes, the first value comes from end and position alone.
            if (key == null) {
                value = end + -position
                index = -1
            }
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == end) {
                    // each byte becomes the char with the same low eight bits
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += -key!![position]
            }
        }

        /**
         * array must hold offset, length, shift and rotation at indices 0 to 3. When str is
         * non-null, its bytes act as per-character flags for the second pass.
         */
        private fun decryptString(str: String?,
            array: IntArray,
            reverse: Boolean,
            out: Array<Any?>) {
            val bytes: ByteArray? = if (str != null) {
                (str as java.lang.String).getBytes("")
            } else {
                null
            }
            val state = CipherState()
            val offset: Int = array[0]
            val length: Int = array[1]
            val shift: Int = array[2]
            val rotation: Int = array[3]
            var source = charData
            // Each stored character is mapped through a reflected one-int method, and the mapped
            // copy replaces the source.
            if (source != null) {
                val converted = CharArray(source.size)
                for (i in source.indices) {
                    val value = source[i]
                    converted[i] = try {
                        // The Method is found once and cached under this id. Later characters
                        // reuse it.
                        var method = ReflectionCache.methods.get(-1708792688)
                        if (method == null) {
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val cls = ReflectionCache.loadClass(2314
                                    - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                                (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                                24 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)) as Class<*>
                            val seed = (keyIndex - 3).toByte()
                            val base = (seed + 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decryptName(seed.toInt(), base, (base - 3).toByte().toShort(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(-1708792688, method)
                        }
                        (method as Method).invoke(null, value.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the target's exception, so its cause is rethrown to
                        // surface the original error.
                        throw e.cause ?: e
                    }
                }
                source = converted
            }
            var chars = CharArray(length)
            // Takes length characters starting at offset. Both must lie within the source array.
            System.arraycopy(source, offset, chars, 0, length)
            if (bytes != null) {
                val tick = counterB + 53
                counterA = tick % 128
                val decoded = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                // A flag byte of 1 picks one reflected method and any other value picks the other.
                // Both receive the current character and the previously decoded one, so each
                // output depends on the one before it.
                while (state.index < length) {
                    val loopTick = counterA + 71
                    counterB = loopTick % 128
                    if (bytes[state.index].toInt() == 1) {
                        val position = state.index
                        val current = chars[state.index]
                        val converted = try {
                            var method = ReflectionCache.methods.get(10570995)
                            if (method == null) {
                                val classIndex = TextUtils.lastIndexOf("", '0', 0, 0) + 559
                                val classKey = (5485 - ImageFormat.getBitsPerPixel(0)).toChar()
                                val elapsed = SystemClock.elapsedRealtime()
                                val cls = ReflectionCache.loadClass(classIndex, classKey,
                                    24 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)) as Class<*>
                                val index = keyIndex
                                val base = index.toByte()
                                val name = arrayOfNulls<Any>(1)
                                decryptName((index - 3).toByte().toInt(), base, (base - 4).toByte().toShort(), name)
                                method = cls.getMethod(name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(10570995, method)
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = converted
                    } else {
                        val position = state.index
                        val current = chars[state.index]
                        val converted = try {
                            var method = ReflectionCache.methods.get(-502074319)
                            if (method == null) {
                                method = (ReflectionCache.loadClass(201
                                        - ExpandableListView.getPackedPositionGroup(0L),
                                    Color.green(0).toChar(),
                                    Gravity.getAbsoluteGravity(0, 0) + 24) as Class<*>).getMethod("",
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(-502074319, method)
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = converted
                    }
                    // Chains the just-decoded character into the next position's call.
                    previous = decoded[state.index]
                    // the looked-up method advances state.index
                    try {
                        // This reflected call receives the shared CipherState and is what moves
                        // state.index forward, so the loop relies on it to end.
                        var method = ReflectionCache.methods.get(-399400818)
                        if (method == null) {
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val pointLength = PointF.length(0.0F, 0.0F)
                            val cls = ReflectionCache.loadClass((if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 853,
                                (if (pointLength > 0.0F) 1 else if (pointLength == 0.0F) 0 else -1).toChar(),
                                TextUtils.indexOf("", '0', 0, 0) + 25) as Class<*>
                            val seed = (keyIndex - 3).toByte()
                            val base = seed
                            val name = arrayOfNulls<Any>(1)
                            decryptName(seed.toInt(), base, (base - 1).toByte().toShort(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(-399400818, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = decoded
            }
            // In the even branch, the characters rotate left by rotation. For example, length 5
            // and rotation 2 turn "abcde" into "cdeab": the first two go to the tail, and the
            // remaining three move to the front.
            if (rotation > 0) {
                val tick = counterB + 7
                counterA = tick % 128
                if (tick % 2 != 0) {
                    val copy = CharArray(length)
                    System.arraycopy(chars, 1, copy, 0, length)
                    System.arraycopy(copy, 0, chars, length - rotation, rotation)
                    System.arraycopy(copy, rotation, chars, 1, length ushr rotation)
                } else {
                    val copy = CharArray(length)
                    System.arraycopy(chars, 0, copy, 0, length)
                    val split = length - rotation
                    System.arraycopy(copy, 0, chars, split, rotation)
                    System.arraycopy(copy, rotation, chars, 0, split)
                }
            }
            // Mirrors the array in place of the original. For example, "cdeab" becomes "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    state.index++
                }
                val tick = counterA + 63
                counterB = tick % 128
                chars = reversed
            }
            // Subtracts array[2] from every character code. For example, a shift of 1 turns 'b'
            // into 'a'.
            if (shift > 0) {
                val tick = counterB + 61
                counterA = tick % 128
                state.index = 0
                while (state.index < length) {
                    chars[state.index] = (chars[state.index].code - array[2]).toChar()
                    state.index++
                }
            }
            // The result is returned through out[0] instead of a return value, matching
            // decryptName's calling convention.
            val result = String(chars)
            val tick = counterA + 21
            counterB = tick % 128
            out[0] = result
        }
    }
}
