/*
 * Supplies one device parameter: getDeviceData decodes a key string from packed int words with
 * decodeString, hands it to the request parameters' getSDKTransactionID, and wraps the answer as a
 * string success or a NULL_OR_BLANK failure. decodeString first maps each key word through a
 * static int-to-int method found by reflection, then runs a 16-round Feistel-style loop over pairs
 * of words, using 18 round keys and further reflected methods cached in
 * atd.a.getMessageVersion.timedout. decodeName supplies the method names those lookups need.
 * Everything reads companion state filled once by the static initializer, and the counter fields
 * are rewritten on every call, so successive calls share and change that state.
 */
package atd.v

import android.app.Application
import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import java.lang.reflect.Method

class getDeviceData private constructor(
    application: Application,
    private val requestParameters: atd.q.AuthenticationRequestParameters,
) : com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber() {

    /**
     * Callers only pass the Application; the request parameters are derived from it through
     * atd.q.getDeviceData.
     */
    constructor(application: Application) : this(application, atd.q.getDeviceData(application))

    /**
     * Shared by every instance: the tables are filled once at class load, while the sequence and
     * flag counters are rewritten by each decodeString and getDeviceData call.
     */
    companion object {
        private var cipherTable: ByteArray? = null
        private var cipherSeed: Int = 0
        private var keyWords: IntArray? = null
        private var sequenceA: Int = 0
        private var sequenceB: Int = 0
        private var flagA: Int = 0
        private var flagB: Int = 0

        // Runs once, before any decode call, and must fill the tables because decodeString and
        // decodeName read them without setting them up themselves.
        init {
            initCipher()
            sequenceA = 0
            sequenceB = 1
            flagA = 0
            flagB = 1
            initKeyWords()
            Color.argb(0, 0, 0, 0)
            getSDKAppID(0.toByte())
            // With flagB just set to 1, step is 94, so flagA becomes 94 and the even step skips
            // the throw.
            val step = flagB + 93
            flagA = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Decodes packed char pairs into a string, using round keys resolved through cached reflective lookups
        private fun decodeString(words: IntArray, length: Int, out: Array<Any?>) {
            val completed = atd.az.ChallengeResultCompleted()
            val block = CharArray(4)
            val result = CharArray(words.size * 2)
            // The key words are first mapped one by one through a reflected static method that
            // takes and returns an int; the mapped copy, not keyWords itself, becomes source.
            var source = keyWords
            val cacheKey = 2050190164
            if (source != null) {
                // On the first call sequenceA is 0, so step is 35 and sequenceB becomes 35; both
                // branches build an array of the same size, so parity only affects the counter.
                val step = sequenceA + 35
                sequenceB = step % 128
                val count: Int
                val converted: IntArray
                if (step % 2 == 0) {
                    count = source.size
                    converted = IntArray(count)
                } else {
                    count = source.size
                    converted = IntArray(count)
                }
                for (index in 0 until count) {
                    val word = source[index]
                    val value = try {
                        val args = arrayOf<Any?>(word)
                        // The Method is cached under a fixed int key, so class resolution and name
                        // building through decodeName happen only on the first miss, and later
                        // calls go straight to invoke.
                        var method: Any? = atd.a.getMessageVersion.timedout.get(cacheKey)
                        if (method == null) {
                            val target = atd.a.getMessageVersion.getSDKTransactionID(
                                1862 - TextUtils.getCapsMode("", 0, 0),
                                (Color.rgb(0, 0, 0) + 16777216).toChar(),
                                21 - (ViewConfiguration.getEdgeSlop() shr 16),
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 3).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(first, second.toInt(), (second - 3).toByte().toShort(), nameOut)
                            method = target.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            atd.a.getMessageVersion.timedout.put(cacheKey, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the target throws in
                        // InvocationTargetException; rethrowing the cause lets callers see the
                        // original exception.
                        throw e.cause ?: e
                    }
                    converted[index] = value
                }
                source = converted
            }
            // roundKeys is sized from the mapped source and then filled from a second mapped copy
            // of keyWords; the rounds below read indexes 0 to 17, so at least 18 key words are
            // needed.
            val count = source!!.size
            val roundKeys = IntArray(count)
            var mixed = keyWords
            if (mixed != null) {
                // Continuing the first-call trace, sequenceB 35 gives step 134 and sequenceA 6, so
                // parity below is 31, which is odd, and the branch that advances index by one is
                // taken.
                val step = sequenceB + 99
                sequenceA = step % 128
                val mixedCount = mixed.size
                val converted = IntArray(mixedCount)
                var index = 0
                while (index < mixedCount) {
                    val parity = sequenceA + 25
                    sequenceB = parity % 128
                    if (parity % 2 == 0) {
                        val word = mixed[index]
                        val value = try {
                            val args = arrayOf<Any?>(word)
                            var method: Any? = atd.a.getMessageVersion.timedout.get(cacheKey)
                            if (method == null) {
                                val target = atd.a.getMessageVersion.getSDKTransactionID(
                                    1862 - TextUtils.indexOf("", "", 0, 0),
                                    (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                    20 - ExpandableListView.getPackedPositionChild(0L),
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 3).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(first, second.toInt(), (second - 3).toByte().toShort(), nameOut)
                                method = target.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                atd.a.getMessageVersion.timedout.put(cacheKey, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[index] = value
                        index /= 0
                    } else {
                        val word = mixed[index]
                        val value = try {
                            val args = arrayOf<Any?>(word)
                            var method: Any? = atd.a.getMessageVersion.timedout.get(cacheKey)
                            if (method == null) {
                                val offset = 1862 - TextUtils.indexOf("", "")
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val target = atd.a.getMessageVersion.getSDKTransactionID(
                                    offset,
                                    (if (complexToFloat > 0.0F) 1 else if (complexToFloat == 0.0F) 0 else -1).toChar(),
                                    21 - (ViewConfiguration.getTouchSlop() shr 8),
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 3).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(first, second.toInt(), (second - 3).toByte().toShort(), nameOut)
                                method = target.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                atd.a.getMessageVersion.timedout.put(cacheKey, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[index] = value
                        index++
                    }
                    // This update only writes sequenceB, so sequenceA, and with it parity, stays
                    // the same for the whole loop.
                    val next = sequenceA + 67
                    sequenceB = next % 128
                }
                mixed = converted
            }
            // Both mapped arrays come from keyWords, so mixed is as long as count and the copy
            // fills roundKeys fully.
            System.arraycopy(mixed, 0, roundKeys, 0, count)
            completed.getDeviceData = 0
            // Each pass reads the word at the current index and the next one, and stores its four
            // chars starting at twice that index, so index 4 fills result positions 8 to 11; words
            // must hold a word after every index used.
            while (completed.getDeviceData < words.size) {
                // Each 32-bit word is split into its high and low 16 bits as two chars, and the
                // next lines rebuild the two halves from them, so the left and right halves equal
                // the input words.
                block[0] = (words[completed.getDeviceData] shr 16).toChar()
                block[1] = words[completed.getDeviceData].toChar()
                block[2] = (words[completed.getDeviceData + 1] shr 16).toChar()
                block[3] = words[completed.getDeviceData + 1].toChar()
                completed.getSDKAppID = (block[0].code shl 16) + block[1].code
                completed.getSDKReferenceNumber = (block[2].code shl 16) + block[3].code
                atd.az.ChallengeResultCompleted.getSDKAppID(roundKeys)
                // In each round the left half is XORed with the round key and passed through
                // ChallengeResultCompleted.getSDKAppID; the reflected four-argument method returns
                // the new right half while the old right half moves to the left.
                for (round in 0 until 16) {
                    completed.getSDKAppID = completed.getSDKAppID xor roundKeys[round]
                    val scrambled = atd.az.ChallengeResultCompleted.getSDKAppID(completed.getSDKAppID)
                    val next = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = completed
                        args[2] = completed
                        args[1] = scrambled
                        args[0] = completed
                        var method: Any? = atd.a.getMessageVersion.timedout.get(929629307)
                        if (method == null) {
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val target = atd.a.getMessageVersion.getSDKTransactionID(
                                1300 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                                ((ViewConfiguration.getScrollBarSize() shr 8) + 49321).toChar(),
                                (Process.myPid() shr 22) + 33,
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(first, second.toInt(), second.toShort(), nameOut)
                            method = target.getMethod(
                                nameOut[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java,
                            )
                            atd.a.getMessageVersion.timedout.put(929629307, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    completed.getSDKAppID = completed.getSDKReferenceNumber
                    completed.getSDKReferenceNumber = next
                }
                // After the rounds the halves are swapped back, and the last two round keys are
                // applied: index 16 to the right half and index 17 to the left.
                val swap = completed.getSDKAppID
                completed.getSDKAppID = completed.getSDKReferenceNumber
                completed.getSDKReferenceNumber = swap
                completed.getSDKReferenceNumber = completed.getSDKReferenceNumber xor roundKeys[16]
                completed.getSDKAppID = completed.getSDKAppID xor roundKeys[17]
                // The output halves are split back into chars in the same high-then-low order used
                // on input.
                block[0] = (completed.getSDKAppID ushr 16).toChar()
                block[1] = completed.getSDKAppID.toChar()
                block[2] = (completed.getSDKReferenceNumber ushr 16).toChar()
                block[3] = completed.getSDKReferenceNumber.toChar()
                atd.az.ChallengeResultCompleted.getSDKAppID(roundKeys)
                result[completed.getDeviceData * 2] = block[0]
                result[completed.getDeviceData * 2 + 1] = block[1]
                result[completed.getDeviceData * 2 + 2] = block[2]
                result[completed.getDeviceData * 2 + 3] = block[3]
                // The two-argument reflected call receives the shared state object and runs once
                // per block, after its chars are stored.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = completed
                    args[0] = completed
                    var method: Any? = atd.a.getMessageVersion.timedout.get(1109131256)
                    if (method == null) {
                        val offset = 2061 - Color.red(0)
                        val marker = KeyEvent.keyCodeFromString("").toChar()
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val target = atd.a.getMessageVersion.getSDKTransactionID(
                            offset,
                            marker,
                            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 16,
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(first, second.toInt(), (second - 1).toByte().toShort(), nameOut)
                        method = target.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        atd.a.getMessageVersion.timedout.put(1109131256, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, which trims whatever the final block adds
            // beyond the wanted text; a length above words.size * 2 makes the String constructor
            // throw.
            out[0] = String(result, 0, length)
        }

        // Called by the initializer after initCipher and the counter resets, before any decode
        // call can use keyWords.
        private fun initKeyWords() {
            keyWords = intArrayOf()
        }

        // Builds a name from a running sum over the cipher table
        private fun decodeName(count: Byte, offset: Int, start: Short, out: Array<Any?>) {
            val table = cipherTable
            // The name has count*4+1 bytes: the first is 120 minus offset, and each later byte
            // adds the next table byte, read from index start*4+4 onward, to a running value.
            var index = start * 4 + 4
            var value = 120 - offset
            val limit = count * 4
            val bytes = ByteArray(limit + 1)
            var position: Int
            if (table == null) {
                value = limit + index
                index++
                position = 0
            } else {
                position = 0
            }
            // The byte is stored before the limit check, so a count of 0 yields a one-byte name
            // without reading the table.
            while (true) {
                bytes[position] = value.toByte()
                val nextPosition = position + 1
                if (position == limit) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name length equals the
                    // byte count.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += table!![index]
                index++
                position = nextPosition
            }
        }

        // Called first by the initializer, so cipherTable is set before any decodeName call reads
        // it.
        private fun initCipher() {
            cipherTable = byteArrayOf()
            cipherSeed = 21
        }
    }

    /**
     * flagB stays 1 after the initializer, so step is 86 and the second branch runs, asking
     * decodeString for 27 minus the shifted fade duration chars.
     */
    override fun getDeviceData(): DeviceParameterResult {
        val step = flagB + 85
        flagA = step % 128
        val sdkTransactionID: String?
        if (step % 2 != 0) {
            val words = intArrayOf()
            val length = 8 / (ViewConfiguration.getScrollBarFadeDuration() * 39)
            val out = arrayOfNulls<Any>(1)
            decodeString(words, length, out)
            // The decoded key is interned before the lookup, so repeated calls pass the same
            // canonical String instance.
            sdkTransactionID = requestParameters.getSDKTransactionID((out[0] as String).intern())
        } else {
            val words = intArrayOf()
            val length = 27 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
            val out = arrayOfNulls<Any>(1)
            decodeString(words, length, out)
            sdkTransactionID = requestParameters.getSDKTransactionID((out[0] as String).intern())
        }
        // Only a null answer becomes the NULL_OR_BLANK failure; any non-null string, including an
        // empty one, is returned as a success value.
        if (sdkTransactionID == null) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }
        val value = DeviceParameterResult.Success.StringValue(sdkTransactionID)
        val next = flagB + 1
        flagA = next % 128
        return value
    }

    /**
     * Holds no state: the byte constructor only forwards to the private one, and the static
     * initializer creates one instance and discards it.
     */
    class getSDKAppID private constructor() {
        constructor(b: Byte) : this()
    }
}
