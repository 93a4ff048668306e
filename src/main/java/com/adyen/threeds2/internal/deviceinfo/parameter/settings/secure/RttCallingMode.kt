/*
 * Reports whether real-time text calling is switched on, read as a boolean from the secure
 * settings. Before Android P it returns UNSUPPORTED_OR_DEPRECATED without reading anything. From P
 * on it looks up a key decoded at run time and parses the stored text with toBooleanOrNull. The
 * companion's decodeString turns its input into chars two at a time through 16 mixing rounds, and
 * it decodes IDENTIFIER once when the class initialises.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.os.Build
import android.view.ViewConfiguration

import atd.cipher.BlockCipherState

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SecureSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.toBooleanOrNull

/**
 * This piece of information shows if a user wants to enable Real Time Texting features.
 *
 * @param settings The secure system settings accessor.
 */
internal class RttCallingMode(
    application: Application,
    private val settings: Settings = SecureSettings(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        } else {

            var param = decodeString(
                "",
                16 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
            ).intern()
            val socNm = settings[param]
            // A missing value and one that does not parse both skip the early return inside let
            // and reach the NULL_OR_BLANK failure.
            if (socNm != null) {
                socNm.toBooleanOrNull()?.let {
                    return DeviceParameterResult.Success.BooleanValue(
                        it
                    )
                }
            }
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }
    }

    companion object {
        private const val ROUND_KEY_1: Char = '\u758d'

        private const val ROUND_KEY_2: Char = '\u4c4d'

        private const val ROUND_KEY_3: Char = '\u3df4'

        private const val ROUND_KEY_4: Char = '\uc58a'

        /**
         * ROUND_KEY_1 and ROUND_KEY_4 are xored with this mask and cut to 16 bits before use,
         * while ROUND_KEY_2 and ROUND_KEY_3 go to h unmasked.
         */
        private const val KEY_MASK: Long = 0x7ccf099184049c05L

        @JvmField
        val IDENTIFIER: String = decodeString(
            "",
            ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 3
        ).intern()

        /**
         * Decodes an obfuscated string constant two chars at a time in 16 rounds,
         * keeping the first [length] decoded chars.
         */
        private fun decodeString(encoded: String, length: Int): String {
            val chars = encoded.toCharArray()
            val state = BlockCipherState()
            val decoded = CharArray(chars.size)
            state.index = 0
            val block = CharArray(2)
            // Chars are read in pairs at index and index + 1, so encoded needs an even length.
            // advanceBlock has to step the index by two so that the pairs do not overlap.
            while (state.index < chars.size) {
                block[0] = chars[state.index]
                block[1] = chars[state.index + 1]
                // sum starts at 58224 and drops by 40503 each round: 58224, 17721, -22782 and so
                // on, so the sixteenth round uses -549321.
                var sum = 58224
                repeat(16) {
                    val right = block[1]
                    val left = block[0]
                    // Each round updates the right char from the left one, then the left from the
                    // new right, so the two assignments must stay in this order.
                    val mixedRight = PermissionRequestedChecker.h(
                        right.code,
                        (left.code + sum) xor ((left.code shl 4) + (ROUND_KEY_1.code.toLong() xor KEY_MASK).toInt().toChar().code),
                        left.code ushr 5,
                        ROUND_KEY_2.code
                    )
                    block[1] = mixedRight
                    block[0] = PermissionRequestedChecker.h(
                        block[0].code,
                        (mixedRight.code + sum) xor ((mixedRight.code shl 4) + (ROUND_KEY_4.code.toLong() xor KEY_MASK).toInt().toChar().code),
                        mixedRight.code ushr 5,
                        ROUND_KEY_3.code
                    )
                    sum -= 40503
                }
                decoded[state.index] = block[0]
                decoded[state.index + 1] = block[1]
                EnabledInputMethods.Companion.advanceBlock(state, state)
            }
            // Only the first length chars are kept; a length larger than encoded makes the String
            // constructor throw.
            return String(decoded, 0, length)
        }
    }
}
