/*
 * Supplies one device parameter: getDeviceData decodes a lookup key, asks the stored
 * authentication request parameters for a string under it, and returns that string as a success
 * only when it equals one of two more decoded strings, otherwise a NULL_OR_BLANK failure. Those
 * strings come from decryptString, which calls helper methods found by reflection, caches them in
 * atd.a.getMessageVersion.timedout under numeric keys, and rebuilds characters from the cipher
 * tables set by initCipher. Method names come from decodeMethodName and nameKey. The companion's
 * fields are mutable, shared by all instances and not synchronized, and its initializer fills them
 * before any decoding.
 */
package atd.x

import android.app.Application
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import java.lang.reflect.Method

/**
 * Outside code can build it only from an Application, because the constructor that takes the
 * parameters object is private.
 */
class timedout private constructor(application: Application, private val authenticationRequestParameters: atd.q.AuthenticationRequestParameters) : com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber() {

    /**
     * Derives the parameters object from the application through atd.q.getSDKAppID and passes both
     * to the private constructor.
     */
    constructor(application: Application) : this(application, atd.q.getSDKAppID(application))

    override fun getDeviceData(): DeviceParameterResult {
        val parameters = authenticationRequestParameters
        // Single-slot array that decryptString fills with the decoded key, read back as key[0].
        val key = arrayOfNulls<Any>(1)
        decryptString(
                -29 - Gravity.getAbsoluteGravity(0, 0),
                Color.rgb(0, 0, 0) + 2119252999,
                (-16 - ImageFormat.getBitsPerPixel(0)).toShort(),
                1849475818 - AudioTrack.getMinVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 },
                ((KeyEvent.getMaxKeyCode() shr 16) - 118).toByte(),
                key)
        // Looks up the candidate value under the decoded key; a null result goes straight to the
        // failure return.
        var deviceData = parameters.getSDKTransactionID((key[0] as String).intern())
        if (deviceData != null) {
            // Parity follows stateB: for example stateB 1 gives 14, stored as stateA 14, even, so
            // execution continues, while stateB 2 gives 15.
            val check = stateB + 13
            stateA = check % 128
            // an odd counter value aborts with a NullPointerException
            if (check % 2 != 0) {
                deviceData.isValidDeviceData()
                throw NullPointerException()
            }
            // Only a value equal to one of the two decoded reference strings survives; otherwise
            // deviceData is cleared so the failure return below is taken.
            if (deviceData.isValidDeviceData()) {
                stateA = (stateB + 115) % 128
                stateB = (stateA + 29) % 128
            } else {
                stateB = (stateA + 77) % 128
                deviceData = null
            }
            if (deviceData != null) {
                return DeviceParameterResult.Success.StringValue(deviceData)
            }
        }
        // Reached both when the lookup returns null and when the value matches neither reference
        // string.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        // 0xf6ad18f9a27b6afe as a signed long
        private const val CIPHER_MASK = -0x952e7065d849502L

        /**
         * Byte table stepped through by decodeMethodName; initNameKey sets it together with
         * nameKeyBase.
         */
        private var nameKey: ByteArray? = null
        private var nameKeyBase = 0
        private var cipherState = 0
        /**
         * cipherKey and cipherOffset are XORed with CIPHER_MASK and truncated to Int where they
         * enter length and position arithmetic, but are passed raw to the reflective helpers.
         */
        private var cipherKey = 0
        /**
         * Two alternative cipher tables: decryptString reads cipherBytes when it is non-null and
         * cipherShorts otherwise.
         */
        private var cipherShorts: ShortArray? = null
        private var cipherBytes: ByteArray? = null
        private var cipherOffset = 0
        /**
         * The parity of decodeCounter picks branches inside decryptString, and each such step
         * stores its modulo-128 result in decodeCounterResult.
         */
        private var decodeCounter = 0
        private var decodeCounterResult = 0
        /**
         * Every update keeps stateA and stateB in 0 to 127; getDeviceData and isValidDeviceData
         * advance them.
         */
        private var stateA = 0
        private var stateB = 0

        /**
         * Runs once when the companion is first used: it loads nameKey, resets the counters and
         * then loads the cipher fields. It ends with stateA at 122, computed from stateB 1.
         */
        init {
            initNameKey()
            decodeCounter = 0
            decodeCounterResult = 1
            stateA = 0
            stateB = 1
            initCipher()
            SystemClock.uptimeMillis()
            Color.alpha(0)
            AudioTrack.getMaxVolume()
            ViewConfiguration.getMinimumFlingVelocity()
            android.os.Process.getElapsedCpuTime()
            stateA = (stateB + 121) % 128
        }

        /**
         * Returns true when the receiver equals the first decoded reference string or, failing
         * that, the second. The second string is decoded only when the first does not match, and
         * each path moves stateA and stateB.
         */
        private fun String.isValidDeviceData(): Boolean {
            stateA = (stateB + 95) % 128
            val first = arrayOfNulls<Any>(1)
            decryptString(
                    -29 - KeyEvent.getDeadChar(0, 0),
                    2102475716 - (ViewConfiguration.getScrollBarSize() shr 8),
                    ((ViewConfiguration.getTouchSlop() shr 8) + 43).toShort(),
                    TextUtils.indexOf("", "", 0, 0) + 1849475828,
                    ((ViewConfiguration.getScrollBarSize() shr 8) + 5).toByte(),
                    first)
            if (this != (first[0] as String).intern()) {
                stateB = (stateA + 21) % 128
                val second = arrayOfNulls<Any>(1)
                decryptString(
                        TextUtils.indexOf("", "", 0, 0) - 29,
                        Gravity.getAbsoluteGravity(0, 0) + 2102475717,
                        (53 - TextUtils.indexOf("", '0')).toShort(),
                        1849475831 - SystemClock.uptimeMillis().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 },
                        (-24 - Color.blue(0)).toByte(),
                        second)
                if (this != (second[0] as String).intern()) {
                    return false
                }
            }
            stateB = (stateA + 81) % 128
            return true
        }

        // Decodes an obfuscated string into out[0]
        private fun decryptString(lengthSeed: Int, stateSeed: Int, shift: Short, offset: Int, mask: Byte, out: Array<Any?>) {
            // state carries the running values: getDeviceData is the read position,
            // getSDKTransactionID the newest character, getSDKAppID the previous one and
            // getSDKReferenceNumber the loop count.
            val state = atd.az.ChallengeResultKt()
            val builder = StringBuilder()
            val key = cipherKey
            // The first helper turns lengthSeed and cipherKey into the output length; a result of
            // -1 means the length must be taken from a cipher table instead.
            var length: Int = try {
                val args = arrayOf<Any?>(lengthSeed, key)
                // On a cache miss the owning class is resolved through getSDKTransactionID, the
                // method name is built by decodeMethodName, and the Method is stored so later
                // calls skip the lookup.
                var method: Any? = atd.a.getMessageVersion.timedout.get(557807898)
                if (method == null) {
                    val owner = atd.a.getMessageVersion.getSDKTransactionID(
                            2105 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (Drawable.resolveOpacity(0, 0) + 21995).toChar(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 31) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    atd.a.getMessageVersion.timedout.put(557807898, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException, so
                // rethrowing the cause surfaces the helper's own exception.
                throw e.cause ?: e
            }
            // useTable is 1 only for the -1 sentinel, and it is added to the start position below.
            val useTable = if (length == -1) 1 else 0
            if (useTable != 0) {
                // When cipherBytes exists, each byte is passed through a second cached helper into
                // a fresh array; the field itself is not reassigned.
                var bytes = cipherBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val value = bytes[index]
                        val decodedValue = try {
                            val args = arrayOf<Any?>(value.toInt())
                            var method: Any? = atd.a.getMessageVersion.timedout.get(-844142059)
                            if (method == null) {
                                method = (atd.a.getMessageVersion.getSDKTransactionID(
                                        2984 - AndroidCharacter.getMirror('0').code,
                                        (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                                        SystemClock.currentThreadTimeMillis().let { if (it < -1L) -1 else if (it == -1L) 0 else 1 } + 32) as Class<*>)
                                        .getMethod("", Int::class.javaPrimitiveType)
                                atd.a.getMessageVersion.timedout.put(-844142059, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = decodedValue
                    }
                    bytes = decoded
                }
                if (bytes != null) {
                    val source = cipherBytes
                    val offsetKey = cipherOffset
                    // The table index comes from the same helper as the length, applied to offset
                    // and the raw cipherOffset.
                    val index = try {
                        val args = arrayOf<Any?>(offset, offsetKey)
                        var method: Any? = atd.a.getMessageVersion.timedout.get(557807898)
                        if (method == null) {
                            val owner = atd.a.getMessageVersion.getSDKTransactionID(
                                    KeyEvent.normalizeMetaState(0) + 2105,
                                    (TextUtils.indexOf("", "", 0) + 21995).toChar(),
                                    31 - View.MeasureSpec.getSize(0)) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            atd.a.getMessageVersion.timedout.put(557807898, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The length is the unmasked table byte plus the unmasked cipherKey, truncated
                    // to a byte, so it lies in -128 to 127.
                    length = ((source!![index].toLong() xor CIPHER_MASK).toInt().toByte()
                            + (cipherKey.toLong() xor CIPHER_MASK).toInt()).toByte().toInt()
                } else {
                    // Without a byte table, the short table is indexed at offset plus the unmasked
                    // cipherOffset, and the sum is truncated to a short.
                    length = ((cipherShorts!![offset + (cipherOffset.toLong() xor CIPHER_MASK).toInt()].toLong() xor CIPHER_MASK).toInt().toShort()
                            + (cipherKey.toLong() xor CIPHER_MASK).toInt()).toShort().toInt()
                    decodeCounterResult = (decodeCounter + 95) % 128
                }
            }
            // A zero or negative length skips decoding entirely, so out[0] gets the builder's text
            // with nothing appended.
            if (length > 0) {
                // Reading runs backwards from this position: offset 10, length 4, unmasked
                // cipherOffset 0 and useTable 0 start at 12, then read 12, 11 and 10.
                state.getDeviceData = offset + length - 2 + (cipherOffset.toLong() xor CIPHER_MASK).toInt() + useTable
                val seed = cipherState
                // The third helper receives state, stateSeed, cipherState and the builder, and its
                // result must be a StringBuilder or the cast throws. The character then held in
                // state.getSDKTransactionID is appended first and kept as the previous character.
                val result: Any? = try {
                    val args = arrayOf<Any?>(state, stateSeed, seed, builder)
                    var method: Any? = atd.a.getMessageVersion.timedout.get(-1793105104)
                    if (method == null) {
                        val owner = atd.a.getMessageVersion.getSDKTransactionID(
                                ViewConfiguration.getGlobalActionKeyTimeout().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 2135,
                                (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                                29 - SystemClock.elapsedRealtimeNanos().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 1, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Any::class.java)
                        atd.a.getMessageVersion.timedout.put(-1793105104, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.getSDKTransactionID)
                state.getSDKAppID = state.getSDKTransactionID
                var bytes = cipherBytes
                if (bytes != null) {
                    // The parity of decodeCounter plus 119 decides whether the unmasked copy
                    // starts at index 0 or 1.
                    val step = decodeCounter + 119
                    decodeCounterResult = step % 128
                    val size: Int
                    val decoded: ByteArray
                    var index: Int
                    if (step % 2 == 0) {
                        size = bytes.size
                        decoded = ByteArray(size)
                        index = 1
                    } else {
                        size = bytes.size
                        decoded = ByteArray(size)
                        index = 0
                    }
                    while (index < size) {
                        val loopStep = decodeCounter + 11
                        decodeCounterResult = loopStep % 128
                        if (loopStep % 2 == 0) {
                            decoded[index] = (bytes[index].toLong() xor CIPHER_MASK).toInt().toByte()
                            index = index ushr 1
                            continue
                        }
                        decoded[index] = (bytes[index].toLong() xor CIPHER_MASK).toInt().toByte()
                        index++
                    }
                    bytes = decoded
                }
                // fromBytes picks the source table for every remaining character; it depends only
                // on whether cipherBytes is non-null.
                val fromBytes = if (bytes != null) 1 else 0
                state.getSDKReferenceNumber = 1
                while (state.getSDKReferenceNumber < length) {
                    if (fromBytes != 0) {
                        val value = (cipherBytes!![state.getDeviceData--].toLong() xor CIPHER_MASK).toInt().toByte()
                        // Each character is the previous character's code plus the unmasked value
                        // with shift added, truncated, then XORed with mask. For example, previous
                        // 'A' (65), value 3, shift 2 and mask 1 give 5 xor 1 = 4, so 'E' (69).
                        state.getSDKTransactionID = (state.getSDKAppID.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        // Same rule on the short table, with the sum truncated to a short before
                        // the XOR.
                        val value = (cipherShorts!![state.getDeviceData--].toLong() xor CIPHER_MASK).toInt().toShort()
                        state.getSDKTransactionID = (state.getSDKAppID.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.getSDKTransactionID)
                    state.getSDKAppID = state.getSDKTransactionID
                    state.getSDKReferenceNumber++
                }
            }
            out[0] = builder.toString()
        }

        /**
         * Assigns the masked cipher constants and the byte table that decryptString reads; the
         * companion initializer calls it after initNameKey.
         */
        @JvmStatic
        internal fun initCipher() {
            cipherOffset = 867719144
            cipherKey = -1568970014
            cipherState = 550874771
            cipherBytes = byteArrayOf()
        }

        // Builds a reflective method name from nameKey into out[0]
        private fun decodeMethodName(b: Byte, b1: Byte, s: Short, out: Array<Any?>) {
            val key = nameKey
            // start and last come from b. With b 0 the result is one byte and the loop returns
            // after the first write without reading key; b -1 gives start -4, a five-byte array
            // and last index 4.
            val start = b * 4
            var keyIndex = 4 - b1 * 3
            // The first byte comes from s: s 0 gives 114, and s 1 gives 121.
            var value = s * 7 + 114
            val chars = ByteArray(1 - start)
            val last = 0 - start
            var index: Int
            // Without a key, the first byte is negated and offset by last; with b 0 that path
            // still returns before the key is read.
            if (key == null) {
                keyIndex++
                value = -value + last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                chars[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    // This String constructor takes each byte as the low eight bits of a char
                    // whose high byte is 0, so bytes map to chars 0 to 255 without a charset.
                    out[0] = java.lang.String(chars, 0).toString()
                    return
                }
                // Each later byte is the previous one minus the next key byte, read forward from
                // keyIndex, which starts at 4 minus three times b1.
                val step = key!![keyIndex]
                keyIndex++
                value = -step + value
                index = next
            }
        }

        /**
         * Assigns the key table that decodeMethodName reads, plus its base value; runs first in
         * the companion initializer.
         */
        @JvmStatic
        internal fun initNameKey() {
            nameKey = byteArrayOf()
            nameKeyBase = 50
        }
    }
}
