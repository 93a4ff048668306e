/*
 * Reads one system setting and reports it as a boolean, with the key name rebuilt at run time by
 * decode from a text and an int seed held in a LongCipherState. decode makes two passes. The first
 * stores one long per character, combined with the unmasked longKey, while advancing the state.
 * The second restarts at position 0 and keeps the low 16 bits of each long. IDENTIFIER is decoded
 * once at class initialisation, after initKeys sets longKey.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.text.TextUtils
import android.view.Gravity
import atd.cipher.LongCipherState
import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SystemSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierIdName
import com.adyen.threeds2.internal.deviceinfo.parameter.toBooleanOrNull

/**
 * Device parameter read from the system settings as a boolean.
 */
internal class ScreenBrightnessMode(
    application: Application,
    private val settings: Settings = SystemSettings(application),
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
            val entry = resultCounter + 99
            initCounter = entry % 128
            val out = arrayOfNulls<Any>(1)
            val value: String?
            if (entry % 2 == 0) {
                decode("", 64483 % Gravity.getAbsoluteGravity(1, 0), out)
                value = settings.get((out[0] as String).intern())
            } else {
                decode("", Gravity.getAbsoluteGravity(0, 0) + 64483, out)
                value = settings.get((out[0] as String).intern())
            }
            if (value != null) {
                // Text that toBooleanOrNull cannot read yields a Failure with NULL_OR_BLANK rather
                // than a default value.
                val flag = value.toBooleanOrNull()
                if (flag != null) {
                    val tick = initCounter + 119
                    resultCounter = tick % 128
                    return DeviceParameterResult.Success.BooleanValue(flag)
                }
            }
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }

    companion object {

        private var decodeCounter: Int = 0

        private var decodeStep: Int = 1

        /**
         * Stored masked and XORed with 0x754218d93382158bL when decode uses it. initKeys must set
         * it before the first decode call.
         */
        private var longKey: Long = 0

        private var resultCounter: Int = 0

        private var initCounter: Int = 1

        @JvmField
        val IDENTIFIER: String

        init {
            initKeys()
            val seed = TextUtils.indexOf("", "", 0, 0) + 54647
            val out = arrayOfNulls<Any>(1)
            decode("", seed, out)
            IDENTIFIER = (out[0] as String).intern()
            val tick = resultCounter + 101
            initCounter = tick % 128
            if (tick % 2 == 0) {
                throw NullPointerException()
            }
        }

        /** Decodes an obfuscated string and stores it in out[0]. */
        private fun decode(text: String?, seed: Int, out: Array<Any?>) {
            var chars: CharArray? = null
            val entry = decodeCounter + 49
            decodeStep = entry % 128
            if (entry % 2 == 0) {
                val unused = 1 / 0
                if (text != null) {
                    chars = text.toCharArray()
                }
            } else if (text != null) {
                chars = text.toCharArray()
            }
            val state = LongCipherState()
            state.seed = seed
            // A null text leaves chars null, so this !! throws NullPointerException.
            val length = chars!!.size
            val encoded = LongArray(length)
            state.position = 0
            // Nothing in either loop body but the advance call changes state.position, so that
            // call must move it forward for the loops to end.
            while (state.position < chars.size) {
                val tick = decodeStep + 61
                decodeCounter = tick % 128
                encoded[state.position] = SimCarrierIdName.d(chars[state.position].code, state, state) xor
                    (longKey xor 0x754218d93382158bL)
                ChallengeMessageRequest.advance(state, state)
            }
            val result = CharArray(length)
            state.position = 0
            while (state.position < chars.size) {
                // Converting through Int to Char keeps only the low 16 bits of each stored long.
                result[state.position] = encoded[state.position].toInt().toChar()
                ChallengeMessageRequest.advance(state, state)
            }
            out[0] = String(result)
        }

        internal fun initKeys() {
            longKey = 6268941604841115731L
        }
    }
}
