/*
 * Reads one stored setting and reports it to the device-data collector as a boolean result.
 * getDeviceData builds the lookup key with decodeIntString, reads the value from the repository,
 * converts it with getSDKTransactionID.getSDKReferenceNumber, and returns either
 * Success.BooleanValue or a NULL_OR_BLANK failure. The companion holds static state shared by
 * every instance: decode tables, a seed, and counters that each call rewrites. Its init block must
 * fill decodeTable and intTable before any decode. decodeIntString then runs a 16-round block
 * cipher whose key mapping and round steps are static methods looked up by reflection and kept in
 * ReflectionCache.methodCache. decodeStringValue supplies those methods' names.
 */
package atd.r

import android.app.Application
import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKTransactionID
import java.lang.reflect.Method
import sdk.cipher.ChallengeResultCompleted
import sdk.reflection.ReflectionCache
import sdk.settings.ApplicationSettingsReader
import sdk.settings.AuthenticationRequestParameters

/**
 * Device parameter that looks up a stored value and reports it as a boolean,
 * or a failure when the value is missing or not a boolean.
 */
class ChallengeStatusHandler private constructor(
    application: Application,
    private val repository: AuthenticationRequestParameters
) : getSDKReferenceNumber() {

    /**
     * Public construction uses an ApplicationSettingsReader built from the same application as the
     * repository, because the primary constructor is private.
     */
    constructor(application: Application) :
            this(application, ApplicationSettingsReader(application))

    /**
     * The result is a failure whenever the stored value is absent or getSDKReferenceNumber yields
     * null for it. Only a non-null Boolean produces a success.
     */
    override fun getDeviceData(): DeviceParameterResult {
        val unusedParity = 2 % 2
        val repository = this.repository
        val encodedKey = intArrayOf()
        // PointF.length(0, 0) is the hypotenuse of a zero vector, so distance is 0.0f, the sign
        // term is 0 and keyLength is 17.
        val distance = PointF.length(0.0f, 0.0f)
        val keyLength = (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 17
        val decodedKey = arrayOfNulls<Any>(1)
        // decodeIntString hands back its string through the one-slot array rather than a return
        // value, so decodedKey[0] is read right after the call.
        decodeIntString(encodedKey, keyLength, decodedKey)
        // The decoded key is interned before the lookup, and a missing entry comes back as null.
        val storedValue = repository.getSDKTransactionID((decodedKey[0] as String).intern())
        if (storedValue != null) {
            // The shared counters are reduced modulo 128, so they stay within 0 to 127 across
            // calls and instances.
            val counter = branchIndex + 41
            branchCounter = counter % 128
            val parity = counter % 2
            // A null here means the stored value could not be read as a boolean, so control falls
            // through to the failure result.
            val flag = getSDKTransactionID.getSDKReferenceNumber(storedValue)
            if (flag != null) {
                val next = branchCounter + 27
                branchIndex = next % 128
                if (next % 2 == 0) {
                    DeviceParameterResult.Success.BooleanValue(flag)
                    throw NullPointerException()
                }
                val value = DeviceParameterResult.Success.BooleanValue(flag)
                val last = branchIndex + 47
                branchCounter = last % 128
                if (last % 2 != 0) {
                    throw NullPointerException()
                }
                return value
            }
        }
        // Both a missing value and a non-boolean value end here with the same NULL_OR_BLANK
        // reason.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    /**
     * The public constructor ignores its byte argument and delegates to the private no-argument
     * one.
     */
    class Token private constructor() {
        constructor(value: Byte) : this()
    }

    companion object {
        /**
         * decodeTable supplies the byte differences that decodeStringValue accumulates into method
         * names.
         */
        private var decodeTable: ByteArray? = null
        /**
         * decodeSeed is masked in decodeIntString to derive the seed and shift passed to
         * decodeStringValue.
         */
        private var decodeSeed: Int = 0
        /**
         * intTable is the key material for the block cipher, and decodeIntString dereferences it
         * with !!.
         */
        private var intTable: IntArray? = null
        private var decodeCounter: Int = 0
        private var decodeFlag: Int = 0
        private var branchCounter: Int = 0
        private var branchIndex: Int = 0

        /**
         * This block runs once, when the companion is first loaded. It fills both tables before
         * getDeviceData can reach decodeIntString.
         */
        init {
            decodeSeed = 0
            initDecodeTable()
            decodeCounter = 0
            decodeFlag = 1
            branchCounter = 0
            branchIndex = 1
            initIntTable()
            Color.rgb(0, 0, 0)
            Token(0.toByte())
            val counter = branchIndex + 31
            branchCounter = counter % 128
            if (counter % 2 != 0) {
                val trap = 8 / 0
            }
        }

        /**
         * Decodes [encoded] in blocks of two ints with a 16-round cipher whose key schedule
         * and round steps are resolved by reflection; stores the first [length] chars in out[0].
         */
        private fun decodeIntString(encoded: IntArray, length: Int, out: Array<Any?>) {
            val unusedParity = 2 % 2
            // The state object carries the two 32-bit halves and the current block index, and it
            // is passed to the reflected methods so they can read and update it.
            val state = ChallengeResultCompleted()
            val block = CharArray(4)
            // Each input int yields two 16-bit chars, so the output buffer holds twice as many
            // chars as there are ints.
            val chars = CharArray(encoded.size * 2)
            var keys = intTable
            // This id keys the key-mapping method in ReflectionCache.methodCache, so the class and
            // method are resolved and stored only on a cache miss.
            val keyMethodId = 2050190164
            // Each entry of intTable is passed through a reflected static int-to-int method.
            // Below, only the size of this mapped copy is used, as keyCount.
            if (keys != null) {
                val keyCount = keys.size
                val mappedKeys = IntArray(keyCount)
                for (k in 0 until keyCount) {
                    val counter = decodeCounter + 97
                    decodeFlag = counter % 128
                    val parity = counter % 2
                    val key = keys[k]
                    val mapped = try {
                        val args = arrayOf<Any?>(key)
                        var method: Any? = ReflectionCache.methodCache.get(keyMethodId)
                        if (method == null) {
                            // TextUtils.getTrimmedLength("") is 0, so the first argument is 1862,
                            // and lastIndexOf("", '0') is -1, so the second is char 0.
                            val owner = ReflectionCache.resolveClass(
                                TextUtils.getTrimmedLength("") + 1862,
                                (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                                21 - KeyEvent.getDeadChar(0, 0)
                            ) as Class<*>
                            // With decodeSeed at 55 after init, 55 and 0xb is 3, so seed is 3 and
                            // shift is 0.
                            val seed = (decodeSeed and 0xb).toByte()
                            val shift = (seed - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeStringValue(seed, shift.toInt(), (shift - 1).toByte().toShort(), name)
                            // getMethod finds only public methods, and this one must take a single
                            // int parameter.
                            method = owner.getMethod(name[0] as String, Int::class.java)
                            ReflectionCache.methodCache.put(keyMethodId, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Rethrowing the cause unwraps InvocationTargetException, so the target
                        // method's own exception reaches the caller.
                        throw e.cause ?: e
                    }
                    mappedKeys[k] = mapped
                }
                keys = mappedKeys
            }
            // intTable must already have been set by initIntTable, or this throws
            // NullPointerException.
            val keyCount = keys!!.size
            val expandedKeys = IntArray(keyCount)
            // The same intTable is mapped again here, and this second mapped copy becomes the
            // round keys.
            var sourceKeys = intTable
            if (sourceKeys != null) {
                val sourceCount = sourceKeys.size
                val mappedSource = IntArray(sourceCount)
                var k = 0
                while (k < sourceCount) {
                    // Every step updates decodeFlag from decodeCounter, and both branches map the
                    // key through the same cached method.
                    val counter = decodeCounter + 13
                    decodeFlag = counter % 128
                    if (counter % 2 == 0) {
                        val key = sourceKeys[k]
                        val mapped = try {
                            val args = arrayOf<Any?>(key)
                            var method: Any? = ReflectionCache.methodCache.get(keyMethodId)
                            if (method == null) {
                                val friction = TypedValue.complexToFloat(0)
                                val owner = ReflectionCache.resolveClass(
                                    (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 1862,
                                    TextUtils.getOffsetAfter("", 0).toChar(),
                                    21 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                ) as Class<*>
                                val seed = (decodeSeed and 0xb).toByte()
                                val shift = (seed - 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeStringValue(seed, shift.toInt(), (shift - 1).toByte().toShort(), name)
                                method = owner.getMethod(name[0] as String, Int::class.java)
                                ReflectionCache.methodCache.put(keyMethodId, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mappedSource[k] = mapped
                        k = 0
                        continue
                    }
                    val key = sourceKeys[k]
                    val mapped = try {
                        val args = arrayOf<Any?>(key)
                        var method: Any? = ReflectionCache.methodCache.get(keyMethodId)
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                TextUtils.getOffsetBefore("", 0) + 1862,
                                View.resolveSize(0, 0).toChar(),
                                20 - MotionEvent.axisFromString("")
                            ) as Class<*>
                            val seed = (decodeSeed and 0xb).toByte()
                            val shift = (seed - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeStringValue(seed, shift.toInt(), (shift - 1).toByte().toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.java)
                            ReflectionCache.methodCache.put(keyMethodId, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mappedSource[k] = mapped
                    k++
                }
                val counter = decodeCounter + 105
                decodeFlag = counter % 128
                val parity = counter % 2
                sourceKeys = mappedSource
            }
            // keyCount and sourceKeys both come from intTable's length, so the copy fits exactly.
            System.arraycopy(sourceKeys, 0, expandedKeys, 0, keyCount)
            state.index = 0
            // Blocks are two ints long, so encoded must have an even size, or encoded[state.index
            // + 1] goes out of range.
            while (state.index < encoded.size) {
                // Each int is split into high and low 16-bit chars and then rejoined. For example,
                // 0x00410042 gives chars 0x0041 and 0x0042 and rebuilds 0x00410042.
                block[0] = (encoded[state.index] shr 16).toChar()
                block[1] = encoded[state.index].toChar()
                block[2] = (encoded[state.index + 1] shr 16).toChar()
                block[3] = encoded[state.index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The key array is permuted once before the rounds and again after the block's
                // output is written.
                ChallengeResultCompleted.permuteKeys(expandedKeys)
                // Each round XORs the left half with that round's key, mixes it, combines the
                // result through a reflected call, and swaps the halves. The rounds use keys 0 to
                // 15, and the final whitening below uses keys 16 and 17, so at least 18 keys are
                // needed.
                for (round in 0 until 16) {
                    state.left = state.left xor expandedKeys[round]
                    val mixed = ChallengeResultCompleted.roundFunction(state.left)
                    val next = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = state
                        args[2] = state
                        args[1] = mixed
                        args[0] = state
                        var method: Any? = ReflectionCache.methodCache.get(929629307)
                        if (method == null) {
                            // The elapsed-time clocks count from boot and are normally positive,
                            // which makes classId 1299 and the third argument 33.
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val classId = (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 1298
                            val classKey = (TextUtils.getCapsMode("", 0, 0) + 49321).toChar()
                            val millis = SystemClock.elapsedRealtime()
                            val owner = ReflectionCache.resolveClass(
                                classId,
                                classKey,
                                (if (millis < 0L) -1 else if (millis == 0L) 0 else 1) + 32
                            ) as Class<*>
                            val seed = 0.toByte()
                            val shift = seed
                            val name = arrayOfNulls<Any>(1)
                            decodeStringValue(seed, shift.toInt(), (shift - 1).toByte().toShort(), name)
                            // The round method takes (Object, int, Object, Object), and the state
                            // is passed in three of those slots.
                            method = owner.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.java,
                                Any::class.java,
                                Any::class.java
                            )
                            ReflectionCache.methodCache.put(929629307, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                // This swap undoes the swap done by the last round, and then keys 16 and 17 whiten
                // the right and left halves.
                val swapped = state.left
                state.left = state.right
                state.right = swapped
                state.right = state.right xor expandedKeys[16]
                state.left = state.left xor expandedKeys[17]
                val finalLeft = state.left
                val finalRight = state.right
                // ushr keeps the sign bit from filling the high char, and toChar keeps only the
                // low 16 bits.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                ChallengeResultCompleted.permuteKeys(expandedKeys)
                // The output position is twice the int index, so block n lands at chars 2n through
                // 2n+3.
                chars[state.index * 2] = block[0]
                chars[state.index * 2 + 1] = block[1]
                chars[state.index * 2 + 2] = block[2]
                chars[state.index * 2 + 3] = block[3]
                // The loop body itself never changes state.index, so moving on to the next block
                // depends on this reflected call updating it.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method: Any? = ReflectionCache.methodCache.get(1109131256)
                    if (method == null) {
                        val classId = Color.green(0) + 2061
                        val classKey = (ExpandableListView.getPackedPositionChild(0L) + 1).toChar()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val owner = ReflectionCache.resolveClass(
                            classId,
                            classKey,
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 16
                        ) as Class<*>
                        val seed = (decodeSeed and 1).toByte()
                        val shift = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeStringValue(seed, shift.toInt(), (shift - 1).toByte().toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(1109131256, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are returned, so length must not exceed twice encoded's
            // size.
            out[0] = String(chars, 0, length)
        }

        /**
         * This installs the key table read by decodeIntString. It is JvmStatic and internal, so it
         * can be called again to reset the table.
         */
        @JvmStatic
        internal fun initIntTable() {
            intTable = intArrayOf()
        }

        /** Builds a name from [decodeTable] by running differences; stores it in out[0]. */
        private fun decodeStringValue(seed: Byte, shift: Int, offset: Short, out: Array<Any?>) {
            val table = decodeTable
            var current = 120 - seed
            val scaled = shift * 3
            // position starts at offset + 4 and is incremented before each table read.
            var position = offset + 4
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            var index: Int
            // Without a table, the first byte is taken from position and last instead of from the
            // seed.
            if (table == null) {
                index = 0
                current = position + -last
            } else {
                index = 0
            }
            while (true) {
                position++
                bytes[index] = current.toByte()
                if (index == last) {
                    // ISO_8859_1 maps each byte to exactly one char, so the name keeps the byte
                    // count.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                current += -table!![position]
            }
        }

        @JvmStatic
        internal fun initDecodeTable() {
            // The seed set here is what decodeIntString masks with 0xb or 1 to choose each method
            // name.
            decodeTable = byteArrayOf()
            decodeSeed = 55
        }
    }
}
