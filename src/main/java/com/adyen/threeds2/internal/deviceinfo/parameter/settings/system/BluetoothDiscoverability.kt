/*
 * Reads one system setting under a key decoded at run time and returns it as a string success only
 * when the whole value matches a regular expression, which is also decoded on each check; any
 * other outcome is a NULL_OR_BLANK failure. decode is a pair-wise table decoder. It unmasks a
 * character table and a row width held in the companion object, maps each pair of input characters
 * to two outputs according to how the pair relates, and finally XORs every character with a fixed
 * constant. The init block runs initDecoderKeys before it decodes IDENTIFIER, so the table and the
 * width are set before first use.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import atd.cipher.CharMasks
import atd.cipher.PairCipherState
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SystemSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.PasspointFqdn
import kotlin.text.Regex

/**
 * Reads a system setting as a string, accepted only when it matches a pattern.
 *
 * @property settings A system setting provider.
 */
internal class BluetoothDiscoverability(
    application: Application,
    private val settings: Settings = SystemSettings(application)
) : DeviceParameter() {

    /**
     * The parity of the shared flow counter chooses which pair of length and shift is used to
     * decode the setting key.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val step = flowCounter + 21
        flowState = step % 128
        var value: String?
        if (step % 2 != 0) {
            val length = 92 % KeyEvent.keyCodeFromString("")
            val shift = (46 ushr (ViewConfiguration.getMinimumFlingVelocity() * 8)).toByte()
            val out = arrayOfNulls<Any>(1)
            decode(length, shift, "", out)
            value = settings[(out[0] as String).intern()]
        } else {
            val length = 25 - KeyEvent.keyCodeFromString("")
            // getMinimumFlingVelocity() shr 16 is 0 for any velocity below 65536, so the shift
            // here is 117.
            val shift = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 117).toByte()
            val out = arrayOfNulls<Any>(1)
            decode(length, shift, "", out)
            value = settings[(out[0] as String).intern()]
        }
        if (value != null) {
            // A value that fails the pattern is treated the same as a missing one and ends in the
            // failure below.
            if (!isValidValue(value)) {
                val check = flowCounter + 85
                flowState = check % 128
                value = null
            }
            if (value != null) {
                return DeviceParameterResult.Success.StringValue(value)
            }
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        // Opaque counters updated along the decoding paths.
        private var decoderCounter = 0
        private var decoderToggle = 1
        /**
         * Stored in masked form. decode unmasks it into a fresh array on each call, so this field
         * is never changed after initDecoderKeys.
         */
        private var cipherTable: CharArray? = null
        /**
         * Once unmasked, this gives the row width used to turn a row and a column into a table
         * index as row * width + column.
         */
        private var maskedWidth = '\u0000'
        // Opaque counters updated along the control-flow paths.
        private var flowCounter = 1
        private var flowState = 0

        @JvmField
        val IDENTIFIER: String

        init {
            initDecoderKeys()
            val length = 4 - KeyEvent.normalizeMetaState(0)
            val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            // The expression maps the sign of convertQuartSecToDecDegrees(0) to -1, 0 or 1. That
            // call returns 0.0 here, so b is 5.
            val b = (5 - (if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1)).toByte()
            val out = arrayOfNulls<Any>(1)
            decode(length, b, "", out)
            IDENTIFIER = (out[0] as String).intern()
            val step = flowCounter + 81
            flowState = step % 128
        }

        /**
         * Decodes and compiles the pattern on every call. Regex.matches requires the entire value
         * to match, not just a substring.
         */
        private fun isValidValue(value: String): Boolean {
            val uptimeMillis = SystemClock.uptimeMillis()
            // After boot, uptime is positive, so the sign term is 1 and the pattern length is 5.
            val length = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 4
            val shift = (TextUtils.getCapsMode("", 0, 0) + 125).toByte()
            val out = arrayOfNulls<Any>(1)
            decode(length, shift, "", out)
            val pattern = (out[0] as String).intern()
            val matches = Regex(pattern).matches(value)
            val step = flowState + 91
            flowCounter = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return matches
        }

        /**
         * Decodes an obfuscated string pairwise through the character table
         * and stores the result in the first slot of [out].
         */
        private fun decode(length: Int, shift: Byte, cipherText: String?, out: Array<Any?>) {
            val chars = cipherText?.toCharArray()
            val state = PairCipherState()
            val masked = cipherTable
            // A null table stays null, and any branch below that indexes it then fails at the !!
            // operator.
            val table: CharArray? = if (masked != null) {
                val size = masked.size
                val unmasked = CharArray(size)
                var k = 0
                while (k < size) {
                    val step = decoderToggle + 95
                    decoderCounter = step % 128
                    unmasked[k] = CharMasks.unmask(masked[k])
                    k++
                    val next = decoderCounter + 57
                    decoderToggle = next % 128
                }
                unmasked
            } else {
                null
            }
            val width = CharMasks.unmask(maskedWidth)
            val output = CharArray(length)
            val limit: Int
            // For an odd length the last character is decoded alone, outside the pair loop.
            if (length % 2 != 0) {
                val step = decoderCounter + 29
                decoderToggle = step % 128
                if (step % 2 == 0) {
                    limit = length + 125
                    output[limit] = (chars!![limit].code % shift).toChar()
                } else {
                    // For example, length 5 gives a limit of 4: output[4] is chars[4] minus the
                    // shift, and the pairs (0,1) and (2,3) are handled in the loop.
                    limit = length - 1
                    output[limit] = (chars!![limit].code - shift).toChar()
                }
            } else {
                // For an even length, every character belongs to a pair.
                limit = length
            }
            if (limit > 1) {
                state.position = 0
                while (state.position < limit) {
                    state.first = chars!![state.position]
                    state.second = chars[state.position + 1]
                    // A pair of identical characters bypasses the table, and both characters are
                    // shifted down by the shift value.
                    if (state.first == state.second) {
                        output[state.position] = (state.first.code - shift).toChar()
                        output[state.position + 1] = (state.second.code - shift).toChar()
                    } else if (GetInstallerPackageName.Companion.i(
                            state, state, width.code, state, state, width.code, state, state, width.code, state, state, width.code,
                            state
                        ) == state.secondColumn
                    ) {
                        val step = decoderCounter + 79
                        decoderToggle = step % 128
                        // In this case the first index comes from the helper, while the second
                        // index uses the plain row * width + column formula.
                        val firstIndex = PasspointFqdn.Companion.shiftedIndex(
                            state, state, width, width, state, state, width, width, state, width, state
                        )
                        val secondIndex = state.secondRow * width.code + state.secondColumn
                        output[state.position] = table!![firstIndex]
                        output[state.position + 1] = table[secondIndex]
                    } else if (state.firstRow == state.secondRow) {
                        // Both columns move one place left and wrap around. Adding width - 1
                        // before the modulo keeps the result non-negative; for example, with width
                        // 5, column 0 becomes 4.
                        state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                        state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                        val firstIndex = state.firstRow * width.code + state.firstColumn
                        val secondIndex = state.secondRow * width.code + state.secondColumn
                        output[state.position] = table!![firstIndex]
                        output[state.position + 1] = table[secondIndex]
                    } else {
                        // In the remaining case, each character takes its own row and the other
                        // character's column, which swaps the columns of the pair.
                        val firstIndex = state.firstRow * width.code + state.secondColumn
                        val secondIndex = state.secondRow * width.code + state.firstColumn
                        output[state.position] = table!![firstIndex]
                        output[state.position + 1] = table[secondIndex]
                    }
                    // Steps over both characters of the pair. This is why the loop limit has to be
                    // even.
                    state.position += 2
                    val step = decoderToggle + 45
                    decoderCounter = step % 128
                }
            }
            // The final XOR covers all length characters, including the odd tail decoded before
            // the loop.
            for (k in 0 until length) {
                output[k] = (output[k].code xor 0x359a).toChar()
            }
            out[0] = String(output)
        }

        /**
         * Fills the masked width and table that decode unmasks. The init block calls this before
         * the first decode.
         */
        private fun initDecoderKeys() {
            maskedWidth = '\uda0f'
            cipherTable = charArrayOf()
        }
    }
}
