/*
 * Supplies one device-data value to the deviceinfo parameter framework. The deviceData getter
 * decodes a lookup key with decryptString, reads that key from the AuthenticationRequestParameters
 * built from the Application, and wraps the parsed value as an IntValue success or a NULL_OR_BLANK
 * failure. decryptString runs a 16-round transform over pairs of chars. Its round steps and index
 * advance are static Methods found by reflection and cached in atd.a.getMessageVersion.timedout,
 * and decodeMethodName builds their names from byteTable. The companion's init block sets the
 * keys, byteTable and seedValue once, before any decoding.
 */
package atd.x

import android.app.Application
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import java.lang.reflect.Method

/**
 * requestParameters is the only instance state: the application argument of the private
 * constructor is not stored.
 */
class getSDKReferenceNumber private constructor(
    application: Application,
    private val requestParameters: atd.q.AuthenticationRequestParameters
) : com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber() {

    /**
     * Builds the parameter source from the Application through atd.q.getSDKAppID and passes both
     * to the private constructor.
     */
    constructor(application: Application) : this(application, atd.q.getSDKAppID(application))

    /**
     * Nothing is cached, so each read decodes the key again and queries requestParameters again.
     */
    override val deviceData: DeviceParameterResult
        get() {
            val source = requestParameters
            // The decoded text is cut to this many chars; since getPressedStateDuration() is
            // shifted right by 16, the length stays 33 while that duration is below 65536.
            val length = 33 - (ViewConfiguration.getPressedStateDuration() shr 16)
            val decoded = arrayOfNulls<Any>(1)
            // decryptString returns nothing and writes its result into decoded[0].
            decryptString("", length, decoded)
            val sdkTransactionID = source.getSDKTransactionID((decoded[0] as String).intern())
            if (sdkTransactionID != null) {
                val next = flagA + 63
                flagB = next % 128
                // A null parse result is handled the same way as a missing value.
                val parsed = com.adyen.threeds2.internal.deviceinfo.parameter.getSDKTransactionID.AuthenticationRequestParameters(sdkTransactionID)
                if (parsed != null) {
                    val nextParsed = flagA + 55
                    flagB = nextParsed % 128
                    if (nextParsed % 2 == 0) {
                        DeviceParameterResult.Success.IntValue(parsed)
                        throw NullPointerException()
                    }
                    return DeviceParameterResult.Success.IntValue(parsed)
                }
            }
            // Both a missing value and an unparseable one end here, with reason NULL_OR_BLANK.
            val result: DeviceParameterResult = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
            val nextFailure = flagB + 39
            flagA = nextFailure % 128
            if (nextFailure % 2 != 0) {
                throw NullPointerException()
            }
            return result
        }

    /**
     * Holds no state; the Byte constructor only delegates to the private one, and the companion's
     * init creates one instance and discards it.
     */
    class getSDKAppID private constructor() {
        constructor(b: Byte) : this()
    }

    private companion object {
        // same bits as 0xd80357e90bdc0e84
        private const val KEY_MASK = -0x27fca816f423f17cL

        /**
         * Set to an empty array by initByteTable; decodeMethodName reads it only when it must
         * build more than one byte.
         */
        private var byteTable: ByteArray? = null
        private var seedValue = 0
        private var keyChar1: Char = 0.toChar()
        private var keyChar2: Char = 0.toChar()
        private var keyChar3: Char = 0.toChar()
        private var keyChar4: Char = 0.toChar()
        private var cursorA = 0
        private var cursorB = 0
        /**
         * The flag and cursor fields change only through % 128 updates on non-negative sums, so
         * they stay in 0..127.
         */
        private var flagA = 0
        private var flagB = 0

        /**
         * Runs once, on first use of the companion, so the keys and seedValue are set before
         * deviceData can call decryptString; flagB ends at (0 + 101) % 128 = 101.
         */
        init {
            seedValue = 0
            initByteTable()
            cursorA = 0
            cursorB = 1
            flagA = 0
            flagB = 1
            initKeys()
            KeyEvent.keyCodeFromString("")
            getSDKReferenceNumber.getSDKAppID(0.toByte())
            val next = flagA + 101
            flagB = next % 128
        }

        @JvmStatic
        private fun initByteTable() {
            byteTable = byteArrayOf()
            seedValue = 179
        }

        @JvmStatic
        private fun initKeys() {
            keyChar1 = '\u6115'
            keyChar2 = '\u59ee'
            keyChar3 = '\u8562'
            keyChar4 = '\u340e'
        }

        // Decodes an obfuscated string in 16 rounds per char pair; the round helpers are resolved reflectively and cached.
        @JvmStatic
        private fun decryptString(s: String?, length: Int, out: Array<Any?>) {
            val source = if (s != null) {
                val next = cursorB + 101
                cursorA = next % 128
                s.toCharArray()
            } else {
                null
            }
            // handler.getSDKReferenceNumber is the pair index; the loop depends on the reflective
            // call made after each pair to move it, since nothing else here changes it.
            val handler = atd.az.ChallengeStatusHandler()
            val result = CharArray(source!!.size)
            handler.getSDKReferenceNumber = 0
            val pair = CharArray(2)
            while (handler.getSDKReferenceNumber < source.size) {
                pair[0] = source[handler.getSDKReferenceNumber]
                pair[1] = source[handler.getSDKReferenceNumber + 1]
                // sum drops by 40503 in each round: 58224, then 17721, then -22782, and so on for
                // 16 rounds.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val right = pair[1]
                    val left = pair[0]
                    // Mixes the left half with sum and keyChar3. The reflective call then combines
                    // right, this value, left ushr 5 and keyChar4 into the new right half, one
                    // half updating the other as in a Feistel round.
                    val mixed = (left.code + sum) xor ((left.code shl 4) + (keyChar3.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val key = keyChar4
                    val newRight: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = shifted
                        args[1] = mixed
                        args[0] = right.code
                        // Both halves use cache key 59536824, so the first lookup to run fills the
                        // cache and every later round reuses that Method.
                        var method: Any? = atd.a.getMessageVersion.timedout.get(59536824)
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            // The three arguments come from platform values; the result is cast to
                            // Class and searched for a method that takes four ints.
                            val helperClass = atd.a.getMessageVersion.getSDKTransactionID(
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1744,
                                ((ViewConfiguration.getWindowTouchSlop() shr 8) + 16682).toChar(),
                                29 - (ViewConfiguration.getTouchSlop() shr 8)
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            // With all-zero arguments, last in decodeMethodName is 0, so the name
                            // is one byte long and byteTable is never read.
                            decodeMethodName(b, b1.toInt(), b1.toShort(), name)
                            method = helperClass.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            atd.a.getMessageVersion.timedout.put(59536824, method)
                        }
                        // A null receiver means the method must be static; its result is cast to
                        // Char.
                        newRight = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the helper's exception in InvocationTargetException;
                        // rethrowing the cause lets the caller see the original exception.
                        throw e.cause ?: e
                    }
                    pair[1] = newRight
                    val leftAgain = pair[0]
                    // Second half of the round: the new right half, keyChar1 and keyChar2 produce
                    // the new left half through the same cached Method.
                    val mixedRight = (newRight.code + sum) xor ((newRight.code shl 4) + (keyChar1.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val keyRight = keyChar2
                    val newLeft: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = keyRight.code
                        args[2] = shiftedRight
                        args[1] = mixedRight
                        args[0] = leftAgain.code
                        var method: Any? = atd.a.getMessageVersion.timedout.get(59536824)
                        if (method == null) {
                            val helperClass = atd.a.getMessageVersion.getSDKTransactionID(
                                1745 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                ((ViewConfiguration.getScrollBarSize() shr 8) + 16682).toChar(),
                                29 - Drawable.resolveOpacity(0, 0)
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(b, b1.toInt(), b1.toShort(), name)
                            method = helperClass.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            atd.a.getMessageVersion.timedout.put(59536824, method)
                        }
                        newLeft = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = newLeft
                    sum -= 40503
                    round++
                }
                // The pair is stored only after all 16 rounds have run.
                result[handler.getSDKReferenceNumber] = pair[0]
                result[handler.getSDKReferenceNumber + 1] = pair[1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = handler
                    args[0] = handler
                    // Uses its own cache key, 1312076635, and needs a static method that takes two
                    // Object arguments; handler is passed as both.
                    var method: Any? = atd.a.getMessageVersion.timedout.get(1312076635)
                    if (method == null) {
                        val helperClass = atd.a.getMessageVersion.getSDKTransactionID(
                            View.getDefaultSize(0, 0) + 1596,
                            (View.MeasureSpec.getMode(0) + 27824).toChar(),
                            (KeyEvent.getMaxKeyCode() shr 16) + 25
                        ) as Class<*>
                        // seedValue is 179, and 179 and 5 is 1, so b is 1 and b1 is 0; with s = 0
                        // the name is again one byte long.
                        val b = (seedValue and 5).toByte()
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(b, b1.toInt(), b1.toShort(), name)
                        method = helperClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        atd.a.getMessageVersion.timedout.put(1312076635, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val next = cursorA + 15
                cursorB = next % 128
            }
            // String(result, 0, length) throws if length is larger than result.size, so the
            // caller's length must fit the decoded text.
            out[0] = String(result, 0, length)
        }

        /**
         * Builds last + 1 bytes, where last = s * 4. The first byte is b * 4 + 112, and each later
         * byte adds the next byteTable entry, starting at index 4 - i * 2. java.lang.String(bytes,
         * 0) uses 0 as the high byte of every char, so each byte becomes one Latin-1 char.
         */
        @JvmStatic
        private fun decodeMethodName(b: Byte, i: Int, s: Short, out: Array<Any?>) {
            var value = b * 4 + 112
            var index = 4 - i * 2
            val table = byteTable
            val last = s * 4
            val bytes = ByteArray(last + 1)
            var position: Int
            if (table == null) {
                var nextIndex = index
                position = 0
                nextIndex++
                value = index + last
                index = nextIndex
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                // The check comes before any table read, so with last = 0 the loop stops after
                // writing one byte.
                if (position == last) {
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                position++
                val step = table!![index]
                index++
                value += step
            }
        }
    }
}
