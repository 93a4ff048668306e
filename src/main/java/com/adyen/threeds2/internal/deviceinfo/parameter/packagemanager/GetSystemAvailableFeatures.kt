/*
 * Reports how many features the package manager lists as available on the system, as an IntValue.
 * There is no failure result, because the array size is used directly. Loading the class runs
 * initKeys, then decodes IDENTIFIER from a four-character string and a seed. Key setup has to come
 * first, since decode reads scrambleKey.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager

import android.app.Application
import android.graphics.Color

import atd.decoder.CharScrambleState

import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierIdName

class GetSystemAvailableFeatures constructor(private val application: Application) : DeviceParameter() {
    override fun getDeviceParameterResult(): DeviceParameterResult.Success.IntValue {
        val step = stateIndex + 19
        stateOffset = step % 128
        if (step % 2 != 0) {
            DeviceParameterResult.Success.IntValue(application.packageManager.systemAvailableFeatures.size)
            throw NullPointerException()
        }
        val value = DeviceParameterResult.Success.IntValue(application.packageManager.systemAvailableFeatures.size)
        val next = stateOffset + 117
        stateIndex = next % 128
        return value
    }

    companion object {
        private const val XOR_MASK: Long = 0x754218d93382158bL
        private var decodeCounter: Int = 0
        private var decodeToggle: Int = 1
        private var scrambleKey: Long = 0L
        private var stateOffset: Int = 0
        @JvmField
        val IDENTIFIER: String
        private var stateIndex: Int = 1

        init {
            initKeys()
            // The seed adds a constant to Color.alpha(0), so decode's input also depends on that
            // call.
            val seed = Color.alpha(0) + 17159
            val result = arrayOfNulls<Any>(1)
            decode("\u5770\u1407\ud10d\u9e13", seed, result)
            IDENTIFIER = (result[0] as String).intern()
            val step = stateOffset + 29
            stateIndex = step % 128
        }

        // Decodes an obfuscated string and stores it in result[0].
        private fun decode(encoded: String, seed: Int, result: Array<Any?>) {
            // Decoding takes two passes over the same state. The first maps each character through
            // d and xors the result with the masked scrambleKey. The second narrows each long to a
            // character.
            val step = decodeToggle + 41
            decodeCounter = step % 128
            val chars = encoded.toCharArray()
            val state = CharScrambleState()
            state.key = seed
            val length = chars.size
            val scrambled = LongArray(length)
            state.index = 0
            // The loop ends only if advance moves state.index forward; it is the only call here
            // that can change the index inside the loop.
            while (state.index < chars.size) {
                scrambled[state.index] = SimCarrierIdName.Companion.d(chars[state.index].code, state, state) xor
                        (scrambleKey xor XOR_MASK)
                ChallengeMessageRequest.advance(state, state)
            }
            val decoded = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val next = decodeCounter + 25
                decodeToggle = next % 128
                if (next % 2 == 0) {
                    decoded[state.index] = scrambled[state.index].toInt().toChar()
                    ChallengeMessageRequest.advance(state, state)
                    throw NullPointerException()
                }
                // toInt then toChar keeps only the low 16 bits; for example, 0x10041 becomes 'A'
                // (0x41).
                decoded[state.index] = scrambled[state.index].toInt().toChar()
                ChallengeMessageRequest.advance(state, state)
            }
            // The output has exactly as many characters as the encoded string, four here.
            result[0] = String(decoded)
        }

        private fun initKeys() {
            scrambleKey = 755002701524779706L
        }
    }
}
