/*
 * Reports Build.VERSION.INCREMENTAL as a string result, and when the class loads it builds an
 * interned IDENTIFIER by shifting and mixing each character and then optionally rotating and
 * reversing the buffer. getDeviceParameterResult returns what getDeviceParameterResultValue
 * builds, and both methods update stateB from stateA, which only the companion init writes.
 * initTables must set xorKey before decodeString runs.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.build.version

import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import atd.decoding.RotateDecodeState
import com.adyen.threeds2.exception.InvalidInputException
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.event.RuntimeErrorEventImpl

class Incremental : DeviceParameter() {
    /**
     * After companion init stateA is 5, and nothing in this class writes it again. So i is 24
     * here, and 124 and then 104 in getDeviceParameterResultValue, which means every call takes
     * the even paths.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
            val i = stateA + 19
            stateB = i % 128
            if (i % 2 != 0) {
                getDeviceParameterResultValue()
                throw NullPointerException()
            }
            return getDeviceParameterResultValue()
        }

    protected fun getDeviceParameterResultValue(): DeviceParameterResult.Success.StringValue {
        val i = stateA + 119
        stateB = i % 128
        if (i % 2 != 0) {
            DeviceParameterResult.Success.StringValue(Build.VERSION.INCREMENTAL)
            throw NullPointerException()
        }
        val value = DeviceParameterResult.Success.StringValue(Build.VERSION.INCREMENTAL)
        val i2 = stateA + 99
        stateB = i2 % 128
        if (i2 % 2 != 0) {
            val unreachable = 9 / 0
        }
        return value
    }

    companion object {
        private var callCounterA = 0
        private var callCounterB = 1
        private var xorKey = 0
        private var stateB = 0
        private var stateA = 0

        @JvmField
        val IDENTIFIER: String

        init {
            stateA = 1
            initTables()
            val shift = 108 - KeyEvent.getModifierMetaStateMask().toByte()
            val flag = 3 - View.MeasureSpec.getMode(0)
            val length = 4 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
            IDENTIFIER = decodeString(shift, flag, "", false, length).intern()
            val i = stateB + 5
            stateA = i % 128
        }

        // Decodes the identifier by shifting each character, then optionally rotating and reversing the result.
        @JvmStatic
        private fun decodeString(shift: Int, flag: Int, line: String, padRight: Boolean, padLeft: Int): String {
            // callCounterA is 0 when the companion init calls this, so entry is 59, which is odd,
            // and decoding goes on.
            val entry = callCounterA + 59
            callCounterB = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            val chars = line.toCharArray()
            val state = RotateDecodeState()
            var result = CharArray(padLeft)
            state.index = 0
            val next = callCounterB + 41
            callCounterA = next % 128
            // Each character is raised by shift and then mixed with xorKey through
            // InvalidInputException.mixChar. Nothing else in this loop body changes state.index,
            // so the loop relies on RuntimeErrorEventImpl.t to move it forward.
            while (state.index < padLeft) {
                state.current = chars[state.index]
                result[state.index] = (state.current.code + shift).toChar()
                val index = state.index
                result[index] = InvalidInputException.mixChar(result[index], xorKey)
                RuntimeErrorEventImpl.t(state, state)
            }
            // A positive flag rotates the buffer left by that many places. With length 4 and flag
            // 1, abcd becomes bcda.
            if (flag > 0) {
                val counter = callCounterA + 121
                callCounterB = counter % 128
                state.rotation = flag
                val copy = CharArray(padLeft)
                System.arraycopy(result, 0, copy, 0, padLeft)
                System.arraycopy(copy, 0, result, padLeft - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, padLeft - state.rotation)
            }
            // When padRight is set, the buffer is reversed into a new array after any rotation, so
            // abcd becomes dcba.
            if (padRight) {
                val counter = callCounterB + 53
                callCounterA = counter % 128
                val reversed = CharArray(padLeft)
                state.index = 0
                while (state.index < padLeft) {
                    val step = callCounterA + 21
                    callCounterB = step % 128
                    reversed[state.index] = result[padLeft - state.index - 1]
                    RuntimeErrorEventImpl.t(state, state)
                }
                result = reversed
            }
            return String(result)
        }

        @JvmStatic
        private fun initTables() {
            // Sets the key that mixChar combines with every shifted character, and the companion
            // init calls it before decodeString.
            xorKey = 1599387434
        }
    }
}
