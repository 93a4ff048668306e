/*
 * Reports a global setting as a float. getDeviceParameterResult decodes the setting key, reads it
 * through Settings and returns FloatValue when the text parses with toFloatOrNull; a missing or
 * unparsable value returns a NULL_OR_BLANK failure. decode runs in two passes over the input: it
 * mixes each char code into a long and then narrows each long back to a char. Its keyLong must be
 * loaded by initKey before IDENTIFIER is decoded in the companion init.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.text.AndroidCharacter
import android.text.TextUtils
import atd.decoding.LongMixState
import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.GlobalSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierIdName

internal class TransitionAnimationScale(
    application: Application,
    private val settings: Settings = GlobalSettings(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        // TextUtils.indexOf finds an empty needle at the start index, 0, so the offset is 10973.
        val offset = 10973 - TextUtils.indexOf("", "", 0)
        val decoded = arrayOfNulls<Any>(1)
        decode("", offset, decoded)
        val value = settings.get((decoded[0] as String).intern())
        if (value != null) {
            val parseStep = flowStep + 29
            flowStepAlt = parseStep % 128
            // For example, "1.0" becomes FloatValue(1.0), while "abc" parses to null and ends in
            // the failure.
            val number = value.toFloatOrNull()
            if (number != null) {
                val returnStep = flowStep + 105
                flowStepAlt = returnStep % 128
                if (returnStep % 2 != 0) {
                    DeviceParameterResult.Success.FloatValue(number)
                    throw NullPointerException()
                }
                return DeviceParameterResult.Success.FloatValue(number)
            }
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {

        private var decodeStep = 0
        private var decodeStepAlt = 1
        private var flowStep = 1
        /**
         * keyLong stays zero until initKey runs, and decode mixes it into every character.
         */
        private var keyLong = 0L
        private var flowStepAlt = 0

        @JvmField
        val IDENTIFIER: String

        init {
            initKey()
            // '0' has no mirror character, so getMirror returns it unchanged (code 48) and the
            // offset is 3539.
            val offset = 3587 - AndroidCharacter.getMirror('0').code
            val decoded = arrayOfNulls<Any>(1)
            decode("", offset, decoded)
            IDENTIFIER = (decoded[0] as String).intern()
            val step = flowStep + 117
            flowStepAlt = step % 128
        }

        // Decodes an obfuscated string into out[0].
        private fun decode(text: String?, offset: Int, out: Array<Any?>) {
            // text must be non-null. An empty text yields an empty string.
            val chars = text?.toCharArray()
            val state = LongMixState()
            // The offset is stored in the shared state, not applied here, so it reaches
            // SimCarrierIdName.d through that state.
            state.offset = offset
            val length = chars!!.size
            val mixed = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val step = decodeStepAlt + 63
                decodeStep = step % 128
                if (step % 2 != 0) {
                    // The counter's parity decides how keyLong is combined with the mixed code: a
                    // remainder added in one branch, an XOR with a constant in the other.
                    mixed[state.index] = SimCarrierIdName.d(chars[state.index].code, state, state) +
                            keyLong % 8449343172051604875L
                } else {
                    val index = state.index
                    val value = SimCarrierIdName.d(chars[state.index].code, state, state)
                    mixed[index] = 0x754218d93382158bL xor keyLong xor value
                }
                // Neither loop increments the index itself, so both rely on
                // ChallengeMessageRequest.advance to move through the input.
                ChallengeMessageRequest.advance(state, state)
            }
            val output = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val step = decodeStepAlt + 53
                decodeStep = step % 128
                if (step % 2 != 0) {
                    // Narrowing through Int to Char keeps only the low 16 bits of each mixed long.
                    output[state.index] = mixed[state.index].toInt().toChar()
                    ChallengeMessageRequest.advance(state, state)
                    @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                    val halt = 32 / 0
                    continue
                }
                output[state.index] = mixed[state.index].toInt().toChar()
                ChallengeMessageRequest.advance(state, state)
            }
            out[0] = String(output)
        }

        private fun initKey() {
            // Must run before the first decode, or the keyLong terms would be zero.
            keyLong = 3686000797194226257L
        }
    }
}
