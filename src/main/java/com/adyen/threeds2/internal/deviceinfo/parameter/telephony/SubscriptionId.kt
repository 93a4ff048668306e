/*
 * Reports the device's subscription id as a device parameter result, and turns a missing telephony
 * manager or an API level below 30 into a failure with a reason. The companion object builds the
 * parameter's identifier once, when the class is loaded, by passing a literal and a seed to a
 * character-wise decode routine that runs two indexed passes over one shared CipherState.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.os.Build
import android.view.ViewConfiguration

import decoding.cipher.CipherState

import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * The subscription id reported by the telephony manager, available from API 30 on.
 */
class SubscriptionId(application: Application) : TelephonyDeviceParameter(application) {

    override fun getDeviceParameterResult(): DeviceParameterResult =
        if (Build.VERSION.SDK_INT >= 30) {
            // The safe call yields null only when getTelephonyManager() returns null, which leads
            // to the NULL_OR_BLANK failure.
            val subscriptionId = getTelephonyManager()?.subscriptionId
            if (subscriptionId != null) {
                DeviceParameterResult.Success.IntValue(subscriptionId)
            } else {
                DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
            }
        } else {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        }

    companion object {

        private const val CIPHER_KEY = -6928318094956689671L

        /**
         * The unique identifier for this device parameter.
         */
        @JvmField
        val IDENTIFIER: String = decode("", 42499 - (ViewConfiguration.getLongPressTimeout() shr 16)).intern()

        /**
         * Decodes an obfuscated string literal using the given seed.
         */
        private fun decode(encoded: String, seed: Int): String {
            val chars = encoded.toCharArray()
            val state = CipherState()
            state.seed = seed
            val length = chars.size
            val mixed = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                // Each char code goes through SimCarrierIdName.d with the state and is then xored
                // with CIPHER_KEY combined with a fixed constant; the loop ends only because
                // advance moves state.index forward.
                mixed[state.index] = SimCarrierIdName.d(chars[state.index].code, state, state) xor (CIPHER_KEY xor 0x754218d93382158bL)
                ChallengeMessageRequest.advance(state, state)
            }
            val result = CharArray(length)
            // The second pass resets the index and keeps only the low 16 bits of each mixed value
            // as a char.
            state.index = 0
            while (state.index < chars.size) {
                result[state.index] = mixed[state.index].toInt().toChar()
                ChallengeMessageRequest.advance(state, state)
            }
            return String(result)
        }
    }
}
