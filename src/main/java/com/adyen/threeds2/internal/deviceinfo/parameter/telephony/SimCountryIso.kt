/*
 * Reports the SIM's country code from TelephonyManager.getSimCountryIso as a string device
 * parameter, accepting it only when it is exactly two characters long. A null manager, a null code
 * or a code of any other length, including empty, all end in a NULL_OR_BLANK failure. IDENTIFIER
 * is decoded once in the companion init: initKey sets cipherKey, then decode passes each encoded
 * character to SimCarrierIdName's external d with a seeded LongCipherState. The results are kept
 * as longs and narrowed to characters in a second pass.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.telephony.TelephonyManager
import android.view.Gravity

import atd.strings.LongCipherState

import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

public class SimCountryIso(application: Application) : TelephonyDeviceParameter(application) {
    override fun getDeviceParameterResult(): DeviceParameterResult {
        // No API-level check is made here, unlike the carrier ID parameters.
        val telephonyManager: TelephonyManager? = getTelephonyManager()
        if (telephonyManager != null) {
            val step = counter + 111
            parity = step % 128
            var countryIso: String? = null
            if (step % 2 != 0) {
                telephonyManager.getSimCountryIso()
                throw NullPointerException()
            }
            val simCountryIso: String? = telephonyManager.getSimCountryIso()
            if (simCountryIso != null) {
                val check = parity + 39
                counter = check % 128
                // Two characters is the length of an ISO 3166-1 alpha-2 code, so "us" passes,
                // while "" or a three-letter value leaves countryIso null.
                if (simCountryIso.length == 2) {
                    val accept = counter + 125
                    parity = accept % 128
                    if (accept % 2 != 0) {
                        throw NullPointerException()
                    }
                    countryIso = simCountryIso
                }
                // countryIso is non-null only when the length check above passed.
                if (countryIso != null) {
                    return DeviceParameterResult.Success.StringValue(countryIso)
                }
            }
        }

        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    public companion object {
        // Control-flow counters.
        private var decodeCounter = 0
        private var decodeParity = 1
        private var parity = 0
        private var counter = 0

        // Key of the string decoder.
        private var cipherKey = 0L

        @JvmField
        val IDENTIFIER: String

        init {
            counter = 1
            initKey()
            // Gravity.getAbsoluteGravity(0, 0) returns 0, since gravity 0 has no relative bits to
            // resolve, so seed is 27397.
            val seed = 27397 - Gravity.getAbsoluteGravity(0, 0)
            val result = arrayOfNulls<Any>(1)
            decode("\u1640\u7d34\uc03a\u573a", seed, result)
            IDENTIFIER = (result[0] as String).intern()
            val step = parity + 99
            counter = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string through the native helper, one character at a time.
        private fun decode(encoded: String, seed: Int, out: Array<Any?>) {
            val chars = encoded.toCharArray()
            val state = LongCipherState()
            // The seed is placed on the state before the first d call, which receives that same
            // state object.
            state.seed = seed
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            // First pass stores one long per character; the loop relies on
            // ChallengeMessageRequest.advance to move state.index.
            while (state.index < chars.size) {
                val step = decodeCounter + 85
                decodeParity = step % 128
                if (step % 2 == 0) {
                    values[state.index] = SimCarrierIdName.Companion.d(chars[state.index].code, state, state) / (cipherKey - 8449343172051604875L)
                } else {
                    val index = state.index
                    val mixed = SimCarrierIdName.Companion.d(chars[state.index].code, state, state)
                    // The cipherKey mask is xored onto d's result; only its low 16 bits survive
                    // the later toInt().toChar().
                    values[index] = 0x754218d93382158bL xor cipherKey xor mixed
                }
                ChallengeMessageRequest.advance(state, state)
            }
            // state.index is reset to 0 because the first pass left it at the end of the input.
            val decoded = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val step = decodeParity + 123
                decodeCounter = step % 128
                if (step % 2 != 0) {
                    decoded[state.index] = values[state.index].toInt().toChar()
                    ChallengeMessageRequest.advance(state, state)
                    val crash = 77 / 0
                    continue
                }
                // Each long is narrowed to a Char, keeping its low 16 bits.
                decoded[state.index] = values[state.index].toInt().toChar()
                ChallengeMessageRequest.advance(state, state)
            }
            // The output has exactly as many characters as the encoded input.
            out[0] = String(decoded)
        }

        /**
         * Must run before decode, which reads cipherKey for every character.
         */
        private fun initKey() {
            cipherKey = -5084080280973409398L
        }
    }
}
