/*
 * Reads the voice mail alpha tag from the telephony service and wraps it as a device parameter
 * result. A missing-permission failure is returned when neither phone-state permission nor carrier
 * privileges are held, and a null-or-blank failure when no manager or no tag is available. At
 * class load the companion fills its key fields through initKeys, then decode turns those keys
 * plus values from framework calls into the interned IDENTIFIER string. The flowCounter and
 * decodeCounter fields are companion-wide mutable state, rewritten modulo 128 as these methods run
 * and shared by every instance.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration

import stringdecoding.support.ByteDecodeState

import com.adyen.threeds2.internal.SdkIdentifier
import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker
import com.adyen.threeds2.internal.security.checker.MaliciousApps

/**
 * Both constructor arguments go straight to TelephonyDeviceParameter; the checker defaults to one
 * built from the same application.
 */
class VoiceMailAlphaTag(application: Application, permissionChecker: PermissionChecker = DefaultPermissionChecker(application)) : TelephonyDeviceParameter(application, permissionChecker) {

    /**
     * Resolves the value of the voice mail alpha tag.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        // Carrier privileges are accepted in place of the phone-state permission, so
        // MISSING_PERMISSION is returned only when both are absent.
        if (!isReadPhoneStatePermissionGranted()) {
            // The counter's parity picks between two branches that both test carrier privileges
            // before failing.
            val counter = flowCounterA + 27
            flowCounterB = counter % 128
            if (counter % 2 == 0) {
                val hasCarrierPrivileges = appHasCarrierPrivileges()
                val quotient = 15 / 0
                if (!hasCarrierPrivileges) {
                    return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
                }
            } else if (!appHasCarrierPrivileges()) {
                return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
            }
        }
        // The manager can be null, and then control falls through to the NULL_OR_BLANK failure at
        // the end.
        val telephonyManager = getTelephonyManager()
        if (telephonyManager != null) {
            flowCounterB = (flowCounterA + 25) % 128
            val voiceMailAlphaTag = readVoiceMailAlphaTag(telephonyManager)
            // Only a null tag is rejected here; any non-null string, including an empty one,
            // becomes a StringValue success.
            if (voiceMailAlphaTag != null) {
                val counter = flowCounterA + 9
                flowCounterB = counter % 128
                val result: DeviceParameterResult = DeviceParameterResult.Success.StringValue(voiceMailAlphaTag)
                if (counter % 2 == 0) {
                    throw NullPointerException()
                }
                return result
            }
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {

        /**
         * Exposed as a static Java field and assigned exactly once in the init block below.
         */
        @JvmField
        val IDENTIFIER: String

        // Opaque-predicate counters
        private var decodeCounterA: Int = 0
        private var decodeCounterB: Int = 1
        private var flowCounterA: Int = 0
        private var flowCounterB: Int = 1

        /**
         * The three integer keys and the byte table are set only by initKeys, and decode reads
         * them, so initKeys must run first.
         */
        private var indexKey: Int = 0
        private var charKey: Int = 0
        private var lengthKey: Int = 0
        private var encodedBytes: ByteArray? = null
        private var encodedShorts: ShortArray? = null

        /**
         * initKeys runs before decode because decode reads indexKey, charKey, lengthKey and
         * encodedBytes.
         */
        init {
            initKeys()
            val seed = -12 - TextUtils.getCapsMode("", 0, 0)
            val xorKey = TextUtils.getTrimmedLength("").toByte()
            val offset = 1037443852 - KeyEvent.getModifierMetaStateMask().toByte()
            val uptimeMillis = SystemClock.uptimeMillis()
            // SystemClock.uptimeMillis counts milliseconds since boot, so the sign term is 1 for
            // any positive uptime, giving 2025399290.
            val charSeed = 2025399291 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
            // The touch slop shifted right by 8 is 0 for any slop below 256, leaving a shift of
            // -126.
            val shift = (-126 - (ViewConfiguration.getTouchSlop() shr 8)).toShort()
            val out = arrayOfNulls<Any>(1)
            decode(seed, xorKey, offset, charSeed, shift, out)
            // decode always stores a String in out[0], so the cast holds, and the result is
            // interned before publishing.
            IDENTIFIER = (out[0] as String).intern()
            flowCounterB = (flowCounterA + 33) % 128
        }

        /**
         * Reached only after the caller's gate confirms phone-state permission or carrier
         * privileges. The tag is returned as read, possibly null.
         */
        private fun readVoiceMailAlphaTag(manager: TelephonyManager): String? {
            flowCounterB = (flowCounterA + 63) % 128
            val voiceMailAlphaTag = manager.voiceMailAlphaTag
            flowCounterA = (flowCounterB + 125) % 128
            return voiceMailAlphaTag
        }

        // Decodes an obfuscated string into out[0].
        private fun decode(seed: Int, xorKey: Byte, offset: Int, charSeed: Int, shift: Short, out: Array<Any?>) {
            val state = ByteDecodeState()
            val builder = StringBuilder()
            // A return of -1 means the length is not given directly and must be read from a table,
            // which sets useTable to 1.
            var length = MaliciousApps.p(seed, lengthKey)
            val useTable: Int
            if (length == -1) {
                decodeCounterB = (decodeCounterA + 119) % 128
                useTable = 1
            } else {
                useTable = 0
            }
            if (useTable != 0) {
                // Transformed bytes go into a fresh copy, so encodedBytes itself is unchanged, and
                // the length reads below index encodedBytes directly.
                var bytes: ByteArray? = encodedBytes
                if (bytes != null) {
                    decodeCounterA = (decodeCounterB + 31) % 128
                    val size = bytes.size
                    val transformed = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        val counter = decodeCounterB + 31
                        decodeCounterA = counter % 128
                        if (counter % 2 != 0) {
                            transformed[index] = DeviceParameterResult.Success.DoubleValue.transformByte(bytes[index])
                            continue
                        }
                        transformed[index] = DeviceParameterResult.Success.DoubleValue.transformByte(bytes[index])
                        index++
                    }
                    bytes = transformed
                }
                // A byte table gives a length truncated to a byte. Otherwise the short table is
                // used and the length is truncated to a short.
                if (bytes != null) {
                    val counter = decodeCounterA + 59
                    decodeCounterB = counter % 128
                    length = (if (counter % 2 == 0)
                        (encodedBytes!![MaliciousApps.p(offset, indexKey)] % 7291554263625205932L).toInt().toByte() *
                                (lengthKey.toLong() or 0x6530cdf86fdd88acL).toInt()
                    else
                        (encodedBytes!![MaliciousApps.p(offset, indexKey)].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte() +
                                (lengthKey.toLong() xor 0x6530cdf86fdd88acL).toInt()
                            ).toByte().toInt()
                } else {
                    length = ((encodedShorts!![(indexKey.toLong() xor 0x6530cdf86fdd88acL).toInt() + offset].toLong()
                            xor 0x6530cdf86fdd88acL).toInt().toShort() + (lengthKey.toLong() xor 0x6530cdf86fdd88acL).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips all decoding, so out[0] receives an empty string.
            if (length > 0) {
                // The start index folds in offset, length, indexKey and useTable, and every later
                // read steps this index downward, so characters are taken from the table back to
                // front.
                state.index = offset + length - 2 + (indexKey.toLong() xor 0x6530cdf86fdd88acL).toInt() + useTable
                (SdkIdentifier.Companion.q(state, charSeed, charKey, builder) as StringBuilder)
                    .append(state.currentChar)
                // The first character is appended after the helper call and seeds previousChar for
                // the chained decoding below.
                state.previousChar = state.currentChar
                var bytes: ByteArray? = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val transformed = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        val counter = decodeCounterB + 31
                        decodeCounterA = counter % 128
                        if (counter % 2 != 0) {
                            transformed[index] = (bytes[index] * 7291554263625205932L).toInt().toByte()
                            continue
                        }
                        transformed[index] = (bytes[index].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                        index++
                    }
                    bytes = transformed
                }
                // A non-null byte table selects byte reads. Otherwise each character is read from
                // encodedShorts.
                val hasBytes = if (bytes != null) 1 else 0
                state.position = 1
                // Position starts at 1 because one character is already appended, so exactly
                // length characters are produced in total.
                while (state.position < length) {
                    decodeCounterA = (decodeCounterB + 27) % 128
                    if (hasBytes != 0) {
                        val decoded = (encodedBytes!![state.index--].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                        // Each character is the previous character's code plus ((decoded + shift)
                        // xor xorKey). For example, previous 'A' (65), a sum of 2 and a key of 1
                        // give 65 + 3 = 68, which is 'D'.
                        state.currentChar = (state.previousChar.code + ((decoded + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                        decodeCounterA = (decodeCounterB + 17) % 128
                    } else {
                        val decoded = (encodedShorts!![state.index--].toLong() xor 0x6530cdf86fdd88acL).toInt().toShort()
                        state.currentChar = (state.previousChar.code + ((decoded + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.currentChar)
                    state.previousChar = state.currentChar
                    state.position++
                }
            }
            // out[0] is written on every path, as an empty string when nothing was decoded.
            out[0] = builder.toString()
        }

        @JvmStatic
        internal fun initKeys() {
            // Fixed key values and an empty byte table are set here; the companion init calls this
            // before decode.
            indexKey = -1376496545
            charKey = -392473365
            encodedBytes = byteArrayOf()
            lengthKey = 1876789436
        }
    }

}
