/*
 * Reads one device parameter and reports it as a float. getDeviceData builds a lookup key with
 * decodeString, asks the injected AuthenticationRequestParameters for the value under that key,
 * and parses it with toFloatOrNull. decodeString runs packed int pairs through a 16-round
 * Feistel-style routine over an 18-entry key table, and some of its steps are methods found by
 * reflection. Those methods are cached in getMessageVersion.timedout by integer id, and their
 * names come from decodeMethodName reading nameBytes. The companion init must fill nameBytes and
 * keyTable before any decode, and the flow counters stay in the range 0..127.
 */
package atd.r

import android.app.Application
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import atd.a.getMessageVersion
import atd.az.ChallengeResultCompleted
import atd.q.AuthenticationRequestParameters
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber
import java.lang.reflect.Method

internal class ChallengeResultTimeout private constructor(
    application: Application,
    private val authParams: AuthenticationRequestParameters
) : getSDKReferenceNumber() {

    /**
     * Gets the parameters from the application through atd.q.getSDKTransactionID and passes both
     * to the private constructor, which keeps only the parameters.
     */
    constructor(application: Application) : this(application, atd.q.getSDKTransactionID(application))

    /**
     * Gives a FloatValue success when the stored value parses as a float, and a NULL_OR_BLANK
     * failure in every other case.
     */
    override fun getDeviceData(): DeviceParameterResult {
        val params = authParams
        val key = arrayOfNulls<Any>(1)
        // The length argument is the compareTo result (-1, 0 or 1) plus 27, and decodeString keeps
        // that many chars of its output. The key comes back in key[0].
        decodeString(intArrayOf(), ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 27, key)
        // The key is interned before lookup, so equal keys share one String instance.
        val value = params.getSDKTransactionID((key[0] as String).intern())
        if (value != null) {
            // A value that is present but does not parse, such as "abc", gives null here and ends
            // in the same failure as a missing value.
            val number = value.toFloatOrNull()
            if (number != null) {
                // Moves the counter pair forward by 23 modulo 128, and the parity of the sum picks
                // the branch.
                val next = flowNext + 23
                flow = next % 128
                if (next % 2 != 0) {
                    val result = DeviceParameterResult.Success.FloatValue(number)
                    val crash = 53 / 0
                    return result
                }
                return DeviceParameterResult.Success.FloatValue(number)
            }
        }
        // One reason covers both a missing value and a value that is not a number.
        val result = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        flow = (flowNext + 1) % 128
        return result
    }

    companion object {
        /**
         * Byte table that decodeMethodName walks to build the names of reflected methods; when it
         * is null the walk takes a different starting value.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * Source of the round keys. The block loop reads keyCopy[0] through keyCopy[17], so it
         * needs at least 18 entries.
         */
        private var keyTable: IntArray? = null
        /**
         * These counters are always stored modulo 128, and their parity picks between equivalent
         * code paths.
         */
        private var decodeFlow = 0
        private var decodeFlowNext = 1
        private var flow = 0
        private var flowNext = 1

        /**
         * Both tables are filled here, before any companion method can run, so decodeString never
         * reads them before they are set.
         */
        init {
            initNameBytes()
            initKeyTable()
            View.MeasureSpec.makeMeasureSpec(0, 0)
            val next = flow + 17
            flowNext = next % 128
            if (next % 2 == 0) {
                val crash = 49 / 0
            }
        }

        /*
         * Decodes a string stored as packed 32-bit blocks. Helper methods are
         * resolved by reflection once and cached by id.
         */
        private fun decodeString(data: IntArray, length: Int, out: Array<Any?>) {
            // Shared working state: getDeviceData is the block index, getSDKAppID is the left half
            // and getSDKReferenceNumber is the right half of the current block.
            val cipher = ChallengeResultCompleted()
            val block = CharArray(4)
            // Each input int becomes two 16-bit chars, so the output holds twice as many chars as
            // the input holds ints.
            val chars = CharArray(data.size * 2)
            var keys = keyTable
            val keyMethodId = 2050190164
            // First pass: each key-table entry is mapped through a reflected static int-to-int
            // method, cached under keyMethodId.
            if (keys != null) {
                val next = decodeFlow + 107
                decodeFlowNext = next % 128
                val count: Int
                val decoded: IntArray
                var index: Int
                // An even counter sum starts at index 1, which leaves decoded[0] at its default 0.
                if (next % 2 == 0) {
                    count = keys.size
                    decoded = IntArray(count)
                    index = 1
                } else {
                    count = keys.size
                    decoded = IntArray(count)
                    index = 0
                }
                while (index < count) {
                    val key = keys[index]
                    val value = try {
                        var method = getMessageVersion.timedout.get(keyMethodId)
                        if (method == null) {
                            // The declaring class comes from
                            // getMessageVersion.getSDKTransactionID, with arguments built from
                            // platform calls on fixed inputs.
                            val owner = getMessageVersion.getSDKTransactionID(
                                1861 - TextUtils.lastIndexOf("", '0', 0),
                                TextUtils.getTrimmedLength("").toChar(),
                                Process.getElapsedCpuTime().compareTo(0L) + 20
                            ) as Class<*>
                            val seed: Byte = 0
                            val end = (seed + 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(seed, end.toShort(), (end - 3).toByte().toShort(), name)
                            // The method is looked up with one primitive int parameter and invoked
                            // with a null receiver, so it must be static.
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            getMessageVersion.timedout.put(keyMethodId, method)
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps thrown errors in InvocationTargetException, so the
                        // cause is rethrown to show the real error.
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                    index++
                    val step = decodeFlowNext + 65
                    decodeFlow = step % 128
                }
                keys = decoded
            }
            // Only the size of the first-pass result is used: it sets how many keys the block loop
            // copies.
            val keyCount = keys!!.size
            val keyCopy = IntArray(keyCount)
            // Second pass starts again from the raw keyTable, not from the first-pass result, and
            // its output becomes the working round keys.
            var source = keyTable
            if (source != null) {
                val sourceCount = source.size
                val decoded = IntArray(sourceCount)
                val next = decodeFlow + 113
                decodeFlowNext = next % 128
                var index = 0
                while (index < sourceCount) {
                    val step = decodeFlowNext + 101
                    decodeFlow = step % 128
                    // Only the else branch advances index, so on an odd step the same slot is
                    // computed again before the loop moves on.
                    if (step % 2 != 0) {
                        val key = source[index]
                        val value = try {
                            var method = getMessageVersion.timedout.get(keyMethodId)
                            if (method == null) {
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val owner = getMessageVersion.getSDKTransactionID(
                                    1862 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                    View.MeasureSpec.getMode(0).toChar(),
                                    21 - ExpandableListView.getPackedPositionType(0L)
                                ) as Class<*>
                                val seed: Byte = 0
                                val end = (seed + 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(seed, end.toShort(), (end - 3).toByte().toShort(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                getMessageVersion.timedout.put(keyMethodId, method)
                            }
                            (method as Method).invoke(null, key) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                    } else {
                        val key = source[index]
                        val value = try {
                            var method = getMessageVersion.timedout.get(keyMethodId)
                            if (method == null) {
                                val owner = getMessageVersion.getSDKTransactionID(
                                    ImageFormat.getBitsPerPixel(0) + 1863,
                                    View.resolveSizeAndState(0, 0, 0).toChar(),
                                    22 - SystemClock.elapsedRealtime().compareTo(0L)
                                ) as Class<*>
                                val seed: Byte = 0
                                val end = (seed + 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(seed, end.toShort(), (end - 3).toByte().toShort(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                getMessageVersion.timedout.put(keyMethodId, method)
                            }
                            (method as Method).invoke(null, key) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                        index++
                    }
                }
                source = decoded
            }
            // keyCopy is the working key set. The block loop reads it, and
            // ChallengeResultCompleted.getSDKAppID receives it before and after each block.
            System.arraycopy(source, 0, keyCopy, 0, keyCount)
            cipher.getDeviceData = 0
            // The body never adds to cipher.getDeviceData directly; the index only changes through
            // the cipher object handed to the call at the end of each block.
            while (cipher.getDeviceData < data.size) {
                // Each int splits into its high and low 16 bits. For example, 0x00120034 gives the
                // chars 0x0012 and 0x0034.
                block[0] = (data[cipher.getDeviceData] shr 16).toChar()
                block[1] = data[cipher.getDeviceData].toChar()
                block[2] = (data[cipher.getDeviceData + 1] shr 16).toChar()
                block[3] = data[cipher.getDeviceData + 1].toChar()
                // Joining the chars back gives the same two ints, which become the left and right
                // halves.
                cipher.getSDKAppID = (block[0].code shl 16) + block[1].code
                cipher.getSDKReferenceNumber = (block[2].code shl 16) + block[3].code
                ChallengeResultCompleted.getSDKAppID(keyCopy)
                // Each round XORs the left half with round key k, mixes it, combines the result
                // through the reflected method, and then swaps the halves.
                for (round in 0 until 16) {
                    cipher.getSDKAppID = cipher.getSDKAppID xor keyCopy[round]
                    val mixed = ChallengeResultCompleted.getSDKAppID(cipher.getSDKAppID)
                    val value = try {
                        // Cached under 929629307, this method takes the cipher object and the
                        // mixed value and returns the new right half.
                        var method = getMessageVersion.timedout.get(929629307)
                        if (method == null) {
                            val owner = getMessageVersion.getSDKTransactionID(
                                1299 - Drawable.resolveOpacity(0, 0),
                                ((ViewConfiguration.getFadingEdgeLength() shr 16) + 49321).toChar(),
                                32 - TextUtils.lastIndexOf("", '0', 0, 0)
                            ) as Class<*>
                            val seed: Byte = 0
                            val end = seed
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(seed, end.toShort(), end.toShort(), name)
                            method = owner.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            getMessageVersion.timedout.put(929629307, method)
                        }
                        (method as Method).invoke(null, cipher, mixed, cipher, cipher) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    cipher.getSDKAppID = cipher.getSDKReferenceNumber
                    cipher.getSDKReferenceNumber = value
                }
                // This swap undoes the swap from the last round, and the next two lines apply keys
                // 16 and 17, as a Feistel finish does.
                val swap = cipher.getSDKAppID
                cipher.getSDKAppID = cipher.getSDKReferenceNumber
                cipher.getSDKReferenceNumber = swap
                cipher.getSDKReferenceNumber = cipher.getSDKReferenceNumber xor keyCopy[16]
                cipher.getSDKAppID = cipher.getSDKAppID xor keyCopy[17]
                // ushr shifts zeros into the top bits, so the high char never picks up sign bits
                // from a negative half.
                block[0] = (cipher.getSDKAppID ushr 16).toChar()
                block[1] = cipher.getSDKAppID.toChar()
                block[2] = (cipher.getSDKReferenceNumber ushr 16).toChar()
                block[3] = cipher.getSDKReferenceNumber.toChar()
                ChallengeResultCompleted.getSDKAppID(keyCopy)
                // The four chars go at twice the block index, which keeps the layout matched to
                // how the input was packed.
                chars[cipher.getDeviceData * 2] = block[0]
                chars[cipher.getDeviceData * 2 + 1] = block[1]
                chars[cipher.getDeviceData * 2 + 2] = block[2]
                chars[cipher.getDeviceData * 2 + 3] = block[3]
                try {
                    // The per-block call cached under 1109131256 receives the cipher object twice
                    // and runs after the block's chars are written.
                    var method = getMessageVersion.timedout.get(1109131256)
                    if (method == null) {
                        val owner = getMessageVersion.getSDKTransactionID(
                            View.getDefaultSize(0, 0) + 2061,
                            (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                            17 - (ViewConfiguration.getTouchSlop() shr 8)
                        ) as Class<*>
                        val seed: Byte = 0
                        val end = (seed + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(seed, end.toShort(), (end - 1).toByte().toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        getMessageVersion.timedout.put(1109131256, method)
                    }
                    (method as Method).invoke(null, cipher, cipher)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length must not exceed chars.size, or the String constructor throws.
            out[0] = String(chars, 0, length)
        }

        fun initKeyTable() {
            // Replaces the key table with a fresh array, the table that both key passes in
            // decodeString read from.
            keyTable = intArrayOf()
        }

        /*
         * Builds a reflective method name from the byte table.
         */
        private fun decodeMethodName(seed: Byte, start: Short, size: Short, out: Array<Any?>) {
            // The buffer holds 1 - size*4 bytes and the last index is -size*4. Every call site
            // passes size 0, so the buffer holds one byte and the loop stops after writing it.
            val span = size * 4
            val table = nameBytes
            var value = 120 - start
            // The table position starts at 3 - seed*3 and is incremented before each table read.
            var position = 3 - seed * 3
            val bytes = ByteArray(1 - span)
            val last = 0 - span
            var index: Int
            if (table == null) {
                // A null table negates the starting value and offsets it by last.
                value = -value + last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    // This constructor uses a high byte of 0, so each byte becomes one char in the
                    // range 0..255.
                    out[0] = java.lang.String(bytes, 0) as String
                    return
                }
                index++
                value = -table!![position] + value
            }
        }

        fun initNameBytes() {
            // nameBytes is set to a non-null array here, so decodeMethodName takes the non-null
            // branch.
            nameBytes = byteArrayOf()
            nameSeed = 22
        }
    }
}
