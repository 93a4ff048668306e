/*
 * Reports screen density in dots per inch, read from the application's current configuration
 * rather than from DisplayMetrics. A negative value becomes a NULL_OR_BLANK failure, and any other
 * value becomes an IntValue success. IDENTIFIER is computed once, when the class loads. It comes
 * from decrypt, a two-pass keyed mix over a constant string.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics

import android.app.Application
import android.text.TextUtils

import atd.cipher.KeyedCipherState

import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure.Reason.NULL_OR_BLANK
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierIdName

/**
 * Represents the screen density expressed as dots-per-inch.
 */
class DensityDpi(
    private val application: Application
) : DeviceParameter() {

    /**
     * The configuration is read on every call, so the result follows the configuration in effect
     * at that moment. A value of 0 passes the check.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult =
        application.run { resources.configuration.densityDpi }
            .takeIf { it >= 0 }
            ?.let { deviceParameterDensityDpi -> DeviceParameterResult.Success.IntValue(deviceParameterDensityDpi) }
            ?: DeviceParameterResult.Failure(NULL_OR_BLANK)

    companion object {
        private val cipherKey = -7466414896283613906L

        @JvmField
        val IDENTIFIER: String

        init {
            // The key is the result of getCapsMode plus 37871. decrypt stores it in state.key
            // before mixing.
            IDENTIFIER = (decrypt("", TextUtils.getCapsMode("", 0, 0) + 37871) as java.lang.String).intern()
        }

        // Decodes an obfuscated string constant with a keyed per-character mix.
        private fun decrypt(encrypted: String, key: Int): String {
            val chars = encrypted.toCharArray()
            val state = KeyedCipherState()
            state.key = key
            val length = chars.size
            val mixed = LongArray(length)
            state.index = 0
            // In the first pass, each character code is combined with the shared state by
            // SimCarrierIdName.Companion.d and then XORed with a fixed derived long.
            while (state.index < chars.size) {
                mixed[state.index] = SimCarrierIdName.Companion.d(chars[state.index].code, state, state) xor
                    (cipherKey xor 0x754218d93382158bL)
                ChallengeMessageRequest.advance(state, state)
            }
            val result = CharArray(length)
            state.index = 0
            // The second pass keeps only the low 16 bits of each mixed long as a char.
            while (state.index < chars.size) {
                result[state.index] = mixed[state.index].toInt().toChar()
                ChallengeMessageRequest.advance(state, state)
            }
            return String(result)
        }
    }

}
