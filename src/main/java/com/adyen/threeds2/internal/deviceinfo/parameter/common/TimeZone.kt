/*
 * Reports the device's offset from UTC in minutes as a device parameter, using an injected
 * converter that defaults to DefaultTimeZoneConverter. getDeviceParameterResult asks the converter
 * for the offset and keeps it only if it lies in the allowed range. An accepted value is wrapped
 * as a long success, while a null or out-of-range value becomes a NULL_OR_BLANK failure. The
 * companion builds IDENTIFIER once, when the class loads, by running the private decrypt over a
 * constant and interning the result.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.common

import android.text.TextUtils

import atd.cipher.PairCipherState

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure.Reason.NULL_OR_BLANK
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods

/**
 * Captures the user's time zone as difference, in minutes, from Universal Coordinated Time
 * (UTC) time.
 */
class TimeZone @JvmOverloads internal constructor(
    private val converter: TimeZoneConverter = DefaultTimeZoneConverter()
) : DeviceParameter() {

    /**
     * The bounds are -12*60 = -720 and 14*60 = 840 minutes. For example, 330 (UTC+5:30) passes,
     * but 900 fails and reports NULL_OR_BLANK exactly as a null would, so callers cannot tell the
     * two cases apart.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult =
        converter.getTimeZoneInMinutes()
            ?.takeIf { it in -12 * 60..14 * 60 }
            ?.let { minute -> DeviceParameterResult.Success.LongValue(minute) }
            ?: DeviceParameterResult.Failure(NULL_OR_BLANK)

    companion object {
        // Key characters read only by decrypt. The two offset keys are XORed with a long constant
        // and truncated to a char before use.
        private val secondOffsetKey = '\u1201'
        private val secondMixKey = '\u595d'
        private val firstMixKey = '\u883e'
        private val firstOffsetKey = '\u23e4'

        @JvmField
        val IDENTIFIER: String

        init {
            // The length argument sets how many decoded characters form IDENTIFIER. Interning lets
            // equal identifier strings share one instance.
            IDENTIFIER = (decrypt("", 4 - TextUtils.getTrimmedLength("")) as java.lang.String).intern()
        }

        // Decodes an obfuscated string constant, two characters per step.
        private fun decrypt(encrypted: String, length: Int): String {
            val chars = encrypted.toCharArray()
            val state = PairCipherState()
            val result = CharArray(chars.size)
            state.index = 0
            val pair = CharArray(2)
            // Each pass reads chars[index + 1], so the input needs an even length. The loop ends
            // only because advanceBlock moves state.index forward.
            while (state.index < chars.size) {
                pair[0] = chars[state.index]
                pair[1] = chars[state.index + 1]
                // Each two-character block goes through 16 rounds. The sum starts at 58224 and
                // drops by 40503 after every round.
                var sum = 58224
                for (round in 0 until 16) {
                    val second = pair[1]
                    val first = pair[0]
                    val newSecond = PermissionRequestedChecker.h(
                        second.code,
                        (first.code + sum) xor ((first.code shl 4) +
                            (secondOffsetKey.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        first.code ushr 5,
                        secondMixKey.code
                    )
                    // The second character has to be stored first, because the new first character
                    // is computed from newSecond.
                    pair[1] = newSecond
                    pair[0] = PermissionRequestedChecker.h(
                        pair[0].code,
                        (newSecond.code + sum) xor ((newSecond.code shl 4) +
                            (firstOffsetKey.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        newSecond.code ushr 5,
                        firstMixKey.code
                    )
                    sum -= 40503
                }
                result[state.index] = pair[0]
                result[state.index + 1] = pair[1]
                EnabledInputMethods.Companion.advanceBlock(state, state)
            }
            // Only the first length characters are returned, so length must not exceed the input
            // size.
            return String(result, 0, length)
        }
    }

}
