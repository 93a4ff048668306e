/*
 * Reports a boolean device parameter read from a global settings store. getDeviceParameterResult
 * builds the lookup key with the companion's decode and reads that key from the injected Settings.
 * It returns the parsed value as Success.BooleanValue, or a Failure with reason NULL_OR_BLANK when
 * the value is absent or does not parse. Companion initializers run top to bottom, so initTables
 * fills gridSizeKey and gridKey before IDENTIFIER is decoded. The companion's decode and check
 * counters are static and shared by every instance.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import atd.cipher.CharMapper
import atd.cipher.PairCipherState
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.GlobalSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.toBooleanOrNull
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.PasspointFqdn

/**
 * settings defaults to a GlobalSettings built from the application, so another Settings can be
 * passed in to replace the lookup.
 */
internal class UsbMassStorageEnabled(
    application: Application,
    private val settings: Settings = GlobalSettings(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        val round = checkCounter + 39
        checkState = round % 128
        val key = decode(
            TextUtils.lastIndexOf("", '0') + 25,
            (TextUtils.getOffsetAfter("", 0) + 58).toByte(),
            "",
        ).intern()
        // A null from the store skips the parse and goes straight to the Failure result at the
        // end.
        val value = settings.get(key)
        if (value != null) {
            val check = checkCounter + 67
            checkState = check % 128
            if (check % 2 == 0) {
                value.toBooleanOrNull()
                throw NullPointerException()
            }
            val parsed = value.toBooleanOrNull()
            // A null parse result falls through to the same NULL_OR_BLANK Failure as a missing
            // value.
            if (parsed != null) {
                return DeviceParameterResult.Success.BooleanValue(parsed)
            }
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        private var decodeCounter = 0
        private var decodeState = 1
        /**
         * decode passes this through CharMapper to get the side length of the square grid; only
         * initTables assigns it.
         */
        private var gridSizeKey: Char = '\u0000'
        /**
         * Row-major grid that decode copies through CharMapper before indexing; the stored array
         * itself is never changed.
         */
        private var gridKey: CharArray? = null
        private var checkState = 1
        private var checkCounter = 0

        /**
         * Must stay above IDENTIFIER's initializer, because decode reads the tables that
         * initTables assigns.
         */
        init {
            initTables()
        }

        @JvmField
        val IDENTIFIER: String = decode(
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 4,
            (View.combineMeasuredStates(0, 0) + 72).toByte(),
            "",
        ).intern()

        init {
            val step = checkState + 119
            checkCounter = step % 128
        }

        /**
         * Decodes an obfuscated string by substituting character pairs through the key grid.
         */
        private fun decode(length: Int, offset: Byte, encoded: String): String {
            val input = encoded.toCharArray()
            val entry = decodeCounter + 35
            decodeState = entry % 128
            val state = PairCipherState()
            val source = gridKey
            val table: CharArray?
            if (source != null) {
                val step = decodeCounter + 21
                decodeState = step % 128
                // Each grid character is mapped into a fresh table, so every call works on its own
                // copy.
                table = CharArray(source.size)
                for (k in source.indices) {
                    table[k] = CharMapper.map(source[k])
                }
            } else {
                table = source
            }
            // size is the grid's side length, and a grid position is found as row * size + column.
            val size = CharMapper.map(gridSizeKey)
            val output = CharArray(length)
            val pairedLength: Int
            // With an odd length the last character has no partner, so it is only shifted down by
            // offset and the pair loop covers length - 1 characters. For example, length 5 decodes
            // indices 0 to 3 in pairs and index 4 alone.
            if (length % 2 != 0) {
                pairedLength = length - 1
                output[pairedLength] = (input[pairedLength].code - offset).toChar()
            } else {
                pairedLength = length
            }
            if (pairedLength > 1) {
                state.index = 0
                while (state.index < pairedLength) {
                    val step = decodeCounter + 65
                    decodeState = step % 128
                    if (step % 2 == 0) {
                        state.firstChar = input[state.index]
                        state.secondChar = input[0]
                    } else {
                        state.firstChar = input[state.index]
                        state.secondChar = input[state.index + 1]
                    }
                    // A pair of equal characters is not looked up in the table; each character is
                    // only shifted down by offset.
                    if (state.firstChar == state.secondChar) {
                        output[state.index] = (state.firstChar.code - offset).toChar()
                        output[state.index + 1] = (state.secondChar.code - offset).toChar()
                    } else if (GetInstallerPackageName.Companion.i(
                            state, state, size.code, state, state, size.code, state, state, size.code, state, state, size.code, state
                        ) == state.secondColumn
                    ) {
                        // When GetInstallerPackageName's helper returns the second column, the
                        // first index comes from PasspointFqdn's helper and the second is the
                        // plain row-major position of the second character.
                        val firstIndex = PasspointFqdn.Companion.shiftedIndex(
                            state, state, size, size, state, state, size, size, state, size, state
                        )
                        val secondIndex = state.secondRow * size.code + state.secondColumn
                        output[state.index] = table!![firstIndex]
                        output[state.index + 1] = table[secondIndex]
                    } else if (state.firstRow == state.secondRow) {
                        val shift = decodeState + 81
                        decodeCounter = shift % 128
                        // Same row: both columns step one to the left with wraparound, and adding
                        // size - 1 instead of subtracting 1 keeps the result non-negative. For
                        // example, with size 5, column 0 becomes (0 + 4) % 5 = 4.
                        state.firstColumn = (state.firstColumn + size.code - 1) % size.code
                        state.secondColumn = (state.secondColumn + size.code - 1) % size.code
                        val firstIndex = state.firstRow * size.code + state.firstColumn
                        val secondIndex = state.secondRow * size.code + state.secondColumn
                        output[state.index] = table!![firstIndex]
                        output[state.index + 1] = table[secondIndex]
                    } else {
                        // Different rows and columns: each character takes the other's column
                        // within its own row. For example, with size 5, (row 1, col 3) and (row 2,
                        // col 0) give indices 1*5+0 = 5 and 2*5+3 = 13.
                        val firstIndex = state.firstRow * size.code + state.secondColumn
                        val secondIndex = state.secondRow * size.code + state.firstColumn
                        output[state.index] = table!![firstIndex]
                        output[state.index + 1] = table[secondIndex]
                    }
                    state.index += 2
                }
            }
            // Every output character, including an odd trailing one, is XORed with the same
            // constant last, so the pair step only produces an intermediate form.
            for (k in 0 until length) {
                output[k] = (output[k].code xor 0x359a).toChar()
            }
            val result = String(output)
            val exit = decodeCounter + 21
            decodeState = exit % 128
            return result
        }

        /**
         * Called from the first companion init block. It sets the grid source and the character
         * that decode maps to the grid size.
         */
        private fun initTables() {
            gridSizeKey = '\uda0f'
            gridKey = charArrayOf()
        }
    }
}
