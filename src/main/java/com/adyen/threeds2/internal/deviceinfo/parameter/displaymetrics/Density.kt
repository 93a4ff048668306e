/*
 * Reports the display's logical density as a float parameter, read from the DisplayMetrics that
 * the base class captured. IDENTIFIER is built once, when the class loads. decrypt first copies a
 * slice of the character table. It then decodes each character using a per-position flag byte and
 * the previously decoded character. Finally it may rotate, reverse and shift the result.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics

import android.app.Application

import atd.cipher.CharCipherState

import com.adyen.threeds2.internal.api.Response
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoCaps
import com.adyen.threeds2.internal.event.CompletionEventImpl
import com.adyen.threeds2.internal.parameters.AuthenticationRequestParametersImpl

/**
 * Represents the logical density of the display.
 */
class Density(application: Application) : DisplayMetricsDeviceParameter(application) {

    /**
     * This always succeeds with the raw density, because no range check is applied, unlike
     * DensityDpi.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult.Success.FloatValue =
        DeviceParameterResult.Success.FloatValue(displayMetrics.density)

    companion object {
        // Every entry is passed through Response.Builder.x before decrypt copies a slice of it.
        private val cipherTable = charArrayOf()

        @JvmField
        val IDENTIFIER: String

        init {
            IDENTIFIER = (decrypt("", true, intArrayOf()) as java.lang.String).intern()
        }

        // Decodes an obfuscated string constant from a slice of the cipher table.
        private fun decrypt(encrypted: String, reverse: Boolean, params: IntArray): String {
            val bytes = encrypted.toByteArray(Charsets.ISO_8859_1)
            val state = CharCipherState()
            // params holds the offset into the table, the length, the amount to subtract and the
            // rotation, in that order.
            val offset = params[0]
            val length = params[1]
            val subtrahend = params[2]
            val rotation = params[3]
            val table = CharArray(cipherTable.size) { Response.Builder.x(cipherTable[it].code) }
            var chars = CharArray(length)
            System.arraycopy(table, offset, chars, 0, length)

            val decoded = CharArray(length)
            state.index = 0
            var previous = '\u0000'
            while (state.index < length) {
                // A flag byte of 1 selects decodeFlaggedChar; any other byte selects decodeChar.
                // Both take the previously decoded character, so positions must be decoded in
                // order, and bytes must have at least length entries.
                if (bytes[state.index] == 1.toByte()) {
                    decoded[state.index] = TextAutoCaps.Companion.decodeFlaggedChar(chars[state.index], previous)
                } else {
                    decoded[state.index] = AuthenticationRequestParametersImpl.decodeChar(chars[state.index], previous)
                }
                previous = decoded[state.index]
                CompletionEventImpl.advanceCursor(state, state)
            }
            chars = decoded

            // This is a left rotation. For example, with length 5 and rotation 2, split is 3, so
            // "abcde" becomes "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversing happens after the rotation, so applying these two steps in the other order
            // would give a different string.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    state.index++
                }
                chars = reversed
            }
            if (subtrahend > 0) {
                state.index = 0
                while (state.index < length) {
                    // This subtracts the same value as subtrahend from every character; for
                    // example, 'd' minus 3 gives 'a'.
                    chars[state.index] = chars[state.index] - params[2]
                    state.index++
                }
            }
            return String(chars)
        }
    }

}
