/*
 * Looks up one system setting under a key that the companion object decodes at run time, and turns
 * the stored text into a DeviceParameterResult. The result is a boolean success when the text
 * converts, and a NULL_OR_BLANK failure otherwise. The companion's init block loads the decoder
 * keys before it decodes IDENTIFIER, so initDecoderKeys has to run before any call to decode.
 * Every instance shares the companion's counters and key fields, and every decode call reads and
 * updates them.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import atd.cipher.MixerIndex
import atd.cipher.MixerState
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Supported32BitAbis
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SystemSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.toBooleanOrNull
import com.adyen.threeds2.internal.jose.jwk.JsonWebKeyPair

/**
 * Reads a system setting and reports it as a boolean.
 *
 * @property settings A system setting provider.
 */
internal class AccelerometerRotation(
    application: Application,
    private val settings: Settings = SystemSettings(application)
) : DeviceParameter() {

    /**
     * The setting key is decoded again on every call and then passed to the settings provider. A
     * missing value and a value that toBooleanOrNull cannot convert both end in the same
     * NULL_OR_BLANK failure.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val step = flowCounter + 79
        flowState = step % 128
        // Color.blue(0) masks the low byte of 0, and View.resolveSizeAndState with a zero spec
        // returns the zero size, so the offset and the mask are both 0 here.
        val blue = Color.blue(0)
        val maskChar = View.resolveSizeAndState(0, 0, 0).toChar()
        val out = arrayOfNulls<Any>(1)
        decode("", blue, "", "", maskChar, out)
        // intern returns the canonical String instance, so repeated lookups pass an identical key
        // object to the provider.
        val value = settings[(out[0] as String).intern()]
        if (value != null) {
            val check = flowCounter + 69
            flowState = check % 128
            if (check % 2 != 0) {
                value.toBooleanOrNull()
                throw NullPointerException()
            }
            // Only a non-null conversion result becomes a success; otherwise control falls through
            // to the failure below.
            val flag = value.toBooleanOrNull()
            if (flag != null) {
                return DeviceParameterResult.Success.BooleanValue(flag)
            }
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        // Opaque counters updated along the decoding paths.
        private var decoderCounter = 0
        private var decoderToggle = 1
        private var keyChar = '\u0000'
        private var keyLong = 0L
        // Opaque counters updated along the control-flow paths.
        private var flowState = 0
        private var keyInt = 0
        private var flowCounter = 0

        /**
         * Decoded once when the class loads and exposed to Java as a static field through
         * JvmField. getDeviceParameterResult decodes its own key and does not read this field.
         */
        @JvmField
        val IDENTIFIER: String

        init {
            flowCounter = 1
            initDecoderKeys()
            val normalizeMetaState = KeyEvent.normalizeMetaState(0)
            // normalizeMetaState(0) returns 0, so the offset is 0 and the mask is the char whose
            // code is 20867.
            val c = (20867 - KeyEvent.normalizeMetaState(0)).toChar()
            val out = arrayOfNulls<Any>(1)
            decode("", normalizeMetaState, "", "", c, out)
            IDENTIFIER = (out[0] as String).intern()
            val step = flowState + 55
            flowCounter = step % 128
            if (step % 2 == 0) {
                val divided = 15 / 0
            }
        }

        /**
         * Decodes an obfuscated string and stores the result in the first slot of [out].
         */
        private fun decode(
            seedText: String?,
            offset: Int,
            cipherText: String?,
            stateText: String?,
            mask: Char,
            out: Array<Any?>
        ) {
            val stateChars: CharArray? = if (stateText != null) {
                val step = decoderToggle + 91
                decoderCounter = step % 128
                stateText.toCharArray()
            } else {
                null
            }
            val cipherChars: CharArray? = if (cipherText != null) {
                val step = decoderToggle + 11
                decoderCounter = step % 128
                if (step % 2 != 0) {
                    cipherText.toCharArray()
                    throw NullPointerException()
                }
                cipherText.toCharArray()
            } else {
                null
            }
            val seedChars: CharArray? = if (seedText != null) {
                val step = decoderCounter + 33
                decoderToggle = step % 128
                seedText.toCharArray()
            } else {
                null
            }
            val state = MixerState()
            // The !! operators make a null seed, state or cipher text throw a NullPointerException
            // before any output is built.
            val seedLength = seedChars!!.size
            val seedCopy = CharArray(seedLength)
            val stateLength = stateChars!!.size
            val stateCopy = CharArray(stateLength)
            // decode works on copies, so the arrays made from the caller's strings are never
            // changed by the mixing below.
            System.arraycopy(seedChars, 0, seedCopy, 0, seedLength)
            System.arraycopy(stateChars, 0, stateCopy, 0, stateLength)
            // Only the first seed character is XORed with the mask, which makes the mask affect
            // the whole keystream through the mixing that follows.
            seedCopy[0] = (seedCopy[0].code xor mask.code).toChar()
            // The offset is added to the third state character, so the state text needs at least
            // three characters.
            stateCopy[2] += offset
            val outputLength = cipherChars!!.size
            val output = CharArray(outputLength)
            state.index = 0
            while (state.index < outputLength) {
                val step = decoderToggle + 117
                decoderCounter = step % 128
                val source = MixerIndex.sourceIndex(state)
                val target = Supported32BitAbis.Companion.targetIndex(state)
                DeviceParameterResult.Success.StringsListValue.mixState(
                    state,
                    seedCopy[state.index % 4].code * 32718, stateCopy[source]
                )
                // Writing the mixed values back into stateCopy and seedCopy at the target index
                // carries the state forward into the next iteration, so each output character
                // depends on all earlier ones.
                stateCopy[target] = JsonWebKeyPair.mixChar(seedCopy[target].code * 32718, stateCopy[source])
                seedCopy[target] = state.output
                val position = state.index
                val cipherChar = cipherChars[state.index]
                // The key terms are fixed once initDecoderKeys has run. The int term is truncated
                // to 32 bits, and the char term and the final toChar keep only the low 16 bits, so
                // only those low bits of each term reach the output.
                output[position] = (seedCopy[target].code.toLong() xor cipherChar.code.toLong() xor
                        (keyLong xor 0x750c986c2764263dL) xor
                        (keyInt.toLong() xor 0x750c986c2764263dL).toInt().toLong() xor
                        (keyChar.code.toLong() xor 0x750c986c2764263dL).toInt().toChar().code.toLong())
                    .toInt().toChar()
                state.index++
            }
            out[0] = String(output)
        }

        /**
         * Sets the three key fields that decode reads. The init block calls this first.
         */
        private fun initDecoderKeys() {
            keyInt = 660874813
            keyChar = '\u263d'
            keyLong = -1436042913345225534L
        }
    }
}
