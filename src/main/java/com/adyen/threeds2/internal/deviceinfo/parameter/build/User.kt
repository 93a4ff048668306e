/*
 * Reports the device's Build.USER value as a string result, and when the class loads it builds an
 * interned IDENTIFIER by running a pair-wise table decoder over the companion's key table. Each
 * call to getDeviceParameterResult gets its value from getDeviceParameterResultValue, which wraps
 * Build.USER in a StringValue. Both methods move the shared counters stateOne and stateTwo forward
 * by fixed steps modulo 128, and the parity of each sum picks the branch that runs. initTables has
 * to run before decodeString, because the decoder reads keyChar and table.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.build

import android.os.Build
import android.os.Process
import android.text.TextUtils
import atd.decoding.CharTableTransform
import atd.decoding.PairDecodeState
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.PasspointFqdn

class User : DeviceParameter() {
    /**
     * Only stateOne feeds the branch tests here. Right after loading, stateOne is 1, so i is 78,
     * which is even, and the value comes from the else branch. On return stateTwo is 96, so i2 is
     * 96 plus 57, which is 153. That sets stateOne to 25 for the next call.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
            val i = stateOne + 77
            stateTwo = i % 128
            val value: DeviceParameterResult
            if (i % 2 != 0) {
                value = getDeviceParameterResultValue()
                val unreachable = 14 / 0
            } else {
                value = getDeviceParameterResultValue()
            }
            val i2 = stateTwo + 57
            stateOne = i2 % 128
            if (i2 % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

    /**
     * Wraps Build.USER in a StringValue and also writes stateTwo, which the caller reads right
     * after this returns. With stateOne at 1, i is 76, so the even branch returns and leaves
     * stateTwo at 1 plus 95, which is 96.
     */
    protected fun getDeviceParameterResultValue(): DeviceParameterResult.Success.StringValue {
        val i = stateOne + 75
        stateTwo = i % 128
        if (i % 2 == 0) {
            val value = DeviceParameterResult.Success.StringValue(Build.USER)
            val i2 = stateOne + 95
            stateTwo = i2 % 128
            return value
        }
        DeviceParameterResult.Success.StringValue(Build.USER)
        throw NullPointerException()
    }

    companion object {
        /**
         * Only the decoder writes callCounterA and callCounterB, each from the other plus a
         * constant modulo 128, and no shown branch depends on them.
         */
        private var callCounterA = 0
        private var callCounterB = 1
        /**
         * After CharTableTransform, keyChar gives the row width that decodeString uses to turn a
         * row and column into a table index.
         */
        private var keyChar = '\u0000'
        private var table: CharArray? = null
        private var stateOne = 1
        private var stateTwo = 0

        @JvmField
        val IDENTIFIER: String

        init {
            initTables()
            val length = 4 - TextUtils.indexOf("", "")
            // For a thread id below 2^22 the shifted term is 0, which gives a shift of 121.
            val shift = (121 - (Process.myTid() shr 22)).toByte()
            // The decoded identifier is interned, so equal strings share one instance.
            IDENTIFIER = decodeString(length, shift, "").intern()
            val i = stateOne + 43
            stateTwo = i % 128
        }

        // Decodes the identifier two characters at a time using the key table.
        @JvmStatic
        private fun decodeString(length: Int, shift: Byte, encoded: String): String {
            val chars = encoded.toCharArray()
            val state = PairDecodeState()
            val source = table
            val keyTable: CharArray?
            if (source != null) {
                // Each table entry goes through CharTableTransform into a fresh array, so the
                // stored table is left unchanged. A null table stays null.
                val count = source.size
                val mapped = CharArray(count)
                for (n in 0 until count) {
                    mapped[n] = CharTableTransform.transform(source[n])
                }
                keyTable = mapped
            } else {
                keyTable = source
            }
            val width = CharTableTransform.transform(keyChar)
            val result = CharArray(length)
            val end: Int
            // With an odd length the last character has no partner, so it is only shifted down.
            // For length 5, index 4 is handled here and the pairs cover indices 0 to 3.
            if (length % 2 != 0) {
                end = length - 1
                result[end] = (chars[end].code - shift).toChar()
            } else {
                end = length
            }
            if (end > 1) {
                state.index = 0
                while (state.index < end) {
                    state.firstChar = chars[state.index]
                    state.secondChar = chars[state.index + 1]
                    // When both characters in a pair are equal, they are just shifted back by
                    // shift, with no table lookup.
                    if (state.firstChar == state.secondChar) {
                        result[state.index] = (state.firstChar.code - shift).toChar()
                        result[state.index + 1] = (state.secondChar.code - shift).toChar()
                    } else if (GetInstallerPackageName.Companion.i(
                            state, state, width.code, state, state, width.code, state, state, width.code, state, state, width.code,
                            state
                        ) == state.secondColumn
                    ) {
                        // When the helper's result equals state.secondColumn, the first index
                        // comes from PasspointFqdn.shiftedIndex and the second is secondRow times
                        // width plus secondColumn.
                        val first = PasspointFqdn.Companion.shiftedIndex(
                            state, state, width, width, state, state, width, width, state, width, state
                        )
                        val second = state.secondRow * width.code + state.secondColumn
                        result[state.index] = keyTable!![first]
                        result[state.index + 1] = keyTable[second]
                    } else if (state.firstRow == state.secondRow) {
                        val counter = callCounterB + 13
                        callCounterA = counter % 128
                        // When both characters sit in the same row, each column moves one step
                        // left and wraps around. With width 5, column 0 becomes (0+5-1)%5, which
                        // is 4.
                        state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                        state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                        val first = state.firstRow * width.code + state.firstColumn
                        val second = state.secondRow * width.code + state.secondColumn
                        result[state.index] = keyTable!![first]
                        result[state.index + 1] = keyTable[second]
                    } else {
                        // When rows and columns differ, each character keeps its own row and takes
                        // the other's column. For row 1 column 3 paired with row 2 column 0, the
                        // indices read are 1*width+0 and 2*width+3.
                        val first = state.firstRow * width.code + state.secondColumn
                        val second = state.secondRow * width.code + state.firstColumn
                        result[state.index] = keyTable!![first]
                        result[state.index + 1] = keyTable[second]
                    }
                    // Pairs advance by two, so the loop needs an even end, which the odd-length
                    // check above provides.
                    state.index += 2
                    val next = callCounterA + 125
                    callCounterB = next % 128
                }
            }
            for (n in 0 until length) {
                // A final XOR with a fixed constant runs over every position, including the odd
                // trailing one.
                result[n] = (result[n].code xor 0x359a).toChar()
            }
            return String(result)
        }

        @JvmStatic
        private fun initTables() {
            // Sets the key character and table that decodeString reads, and the companion init
            // calls it first.
            keyChar = '\uda08'
            table = charArrayOf()
        }
    }
}
