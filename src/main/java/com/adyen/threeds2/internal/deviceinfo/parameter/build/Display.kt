/*
 * Supplies Build.DISPLAY as a string result, and at class load builds IDENTIFIER with
 * decodeString. decodeString maps a character table through Response.Builder.x and copies out a
 * slice. It can decode the slice char by char against the previous char, then rotates, reverses
 * and shifts it in that order. It writes the result into a one-element output array. The companion
 * counters are shared by all instances and are advanced by add-then-mod-128 on each call, so their
 * values depend on call order.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.build

import android.os.Build
import atd.decoding.DecodeCursor
import com.adyen.threeds2.internal.api.Response
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoCaps
import com.adyen.threeds2.internal.event.CompletionEventImpl
import com.adyen.threeds2.internal.parameters.AuthenticationRequestParametersImpl

/**
 * Class that represents the "Display" build parameter.
 */
internal class Display : DeviceParameter() {

    /**
     * Returns the value for the [Display] param.
     *
     * @return The value for the [Display] param.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val step = flowState + 99
        flowCounter = step % 128
        val value = DeviceParameterResult.Success.StringValue(
            deviceParameterResultValue()
        )
        // deviceParameterResultValue has already updated flowState. For example, starting from
        // flowState 43 it sets flowCounter to 54 and flowState to 17, so nextStep is 44, which is
        // even, and the value is returned.
        val nextStep = flowState + 27
        flowCounter = nextStep % 128
        if (nextStep % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return value
    }

    /**
     * Build.DISPLAY is returned on every call; only the shared counters change.
     */
    protected fun deviceParameterResultValue(): String {
        val step = flowState + 11
        flowCounter = step % 128
        val value = Build.DISPLAY
        val nextStep = flowCounter + 91
        flowState = nextStep % 128
        return value
    }

    companion object {

        private var callIndexBase = 0
        private var callIndexStep = 1
        private var flowCounter = 0
        /**
         * Source characters; decodeString reads a slice of a mapped copy, so this array is left
         * unchanged.
         */
        private var charTable: CharArray? = null
        private var flowState = 0

        /**
         * Identifier of the parameter.
         */
        @JvmField
        val IDENTIFIER: String

        init {
            flowState = 1
            initTable()
            val params = intArrayOf()
            val out = arrayOfNulls<Any>(1)
            // Passing no encoded string skips the per-char decode stage, leaving only rotation,
            // reversal and shift; reversal is requested.
            decodeString(null, true, params, out)
            IDENTIFIER = (out[0] as String).intern()
            val step = flowCounter + 43
            flowState = step % 128
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        /**
         * Decodes the obfuscated identifier from the character table and stores it in [out].
         */
        private fun decodeString(
            encoded: String?,
            reverse: Boolean,
            params: IntArray,
            out: Array<Any?>
        ) {
            var byteTable: ByteArray? = null
            var base = callIndexBase
            val step = base + 5
            callIndexStep = step % 128
            if (encoded != null) {
                base += 83
                callIndexStep = base % 128
                // ISO-8859-1 turns each char into exactly one byte, so byte i is the flag for char
                // i.
                byteTable = encoded.toByteArray(charset("ISO-8859-1"))
            }
            val cursor = DecodeCursor()
            // The params layout is: [0] start in the table, [1] slice length, [2] shift amount,
            // [3] rotation count.
            val charTableIndex = params[0]
            val charTableLength = params[1]
            val shiftKey = params[2]
            val spinCount = params[3]
            var charTableCopy = charTable
            if (charTableCopy != null) {
                val size = charTableCopy.size
                val mappedTable = CharArray(size)
                var i = 0
                while (i < size) {
                    // Each char is mapped into a new array, so charTable itself is never modified.
                    mappedTable[i] = Response.Builder.x(charTableCopy[i].code)
                    i++
                }
                charTableCopy = mappedTable
            }
            var finalTable = CharArray(charTableLength)
            // charTableIndex + charTableLength must lie within the mapped table, or arraycopy
            // throws IndexOutOfBoundsException.
            System.arraycopy(charTableCopy, charTableIndex, finalTable, 0, charTableLength)
            if (byteTable != null) {
                val branchStep = callIndexBase + 119
                callIndexStep = branchStep % 128
                val decodedTable: CharArray
                var previous: Char
                if (branchStep % 2 == 0) {
                    decodedTable = CharArray(charTableLength)
                    cursor.position = 1
                    previous = '\u0001'
                } else {
                    decodedTable = CharArray(charTableLength)
                    cursor.position = 0
                    previous = '\u0000'
                }
                while (cursor.position < charTableLength) {
                    val loopStep = callIndexStep + 95
                    callIndexBase = loopStep % 128
                    // A flag of 1 selects TextAutoCaps.decodeFlaggedChar, and any other byte
                    // selects AuthenticationRequestParametersImpl.decodeChar. Both take the
                    // previous decoded char, so each output depends on the one before it.
                    if (byteTable[cursor.position].toInt() == 1) {
                        val shiftStep = callIndexStep + 29
                        callIndexBase = shiftStep % 128
                        if (shiftStep % 2 != 0) {
                            decodedTable[cursor.position] = TextAutoCaps.decodeFlaggedChar(finalTable[cursor.position], previous)
                            throw ArithmeticException("/ by zero")
                        } else {
                            decodedTable[cursor.position] = TextAutoCaps.decodeFlaggedChar(finalTable[cursor.position], previous)
                        }
                    } else {
                        decodedTable[cursor.position] =
                            AuthenticationRequestParametersImpl.decodeChar(finalTable[cursor.position], previous)
                    }
                    previous = decodedTable[cursor.position]
                    // The loop ends only when position reaches charTableLength, so this call must
                    // move the cursor forward.
                    CompletionEventImpl.advanceCursor(cursor, cursor)
                }
                finalTable = decodedTable
            }
            // Rotates left by spinCount. For example, "abcde" with spinCount 2 becomes "cdeab".
            // spinCount must not exceed charTableLength.
            if (spinCount > 0) {
                val tempTable = CharArray(charTableLength)
                System.arraycopy(finalTable, 0, tempTable, 0, charTableLength)
                val arrayRangeForCopy = charTableLength - spinCount
                System.arraycopy(tempTable, 0, finalTable, arrayRangeForCopy, spinCount)
                System.arraycopy(tempTable, spinCount, finalTable, 0, arrayRangeForCopy)
            }
            if (reverse) {
                val reversedTable = CharArray(charTableLength)
                cursor.position = 0
                while (cursor.position < charTableLength) {
                    reversedTable[cursor.position] = finalTable[charTableLength - cursor.position - 1]
                    cursor.position++
                }
                finalTable = reversedTable
            }
            // Lowers every char by the shift amount; for example, 'd' with shift 3 becomes 'a'.
            // The shift applies only when the amount is positive.
            if (shiftKey > 0) {
                cursor.position = 0
                while (cursor.position < charTableLength) {
                    finalTable[cursor.position] = finalTable[cursor.position] - params[2]
                    cursor.position++
                }
            }
            out[0] = String(finalTable)
        }

        /**
         * Must run before decodeString, which reads charTable.
         */
        private fun initTable() {
            charTable = charArrayOf()
        }
    }
}
