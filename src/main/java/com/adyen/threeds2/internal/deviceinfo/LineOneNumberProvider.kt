/*
 * Builds a LineOneNumber device parameter when invoked as a zero-argument function. invoke derives
 * state from the shared counter and branches on its parity, and parameter() creates the value and
 * overwrites state from counter. Neither method writes counter, so every call follows the same
 * path.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.LineOneNumber
import kotlin.jvm.internal.Lambda

/**
 * Supplies a LineOneNumber parameter. parameter() never writes counter, so every call sees the
 * same value.
 */
internal class LineOneNumberProvider(private var application: Application) :
    Lambda<DeviceParameter>(0), Function0<DeviceParameter> {
    override fun invoke(): DeviceParameter {
        val raised = counter + 52
        // next equals counter + 52 - 1. With counter fixed at 1, it is always 52, which is even.
        val next = raised.inv() + (raised shl 1)
        state = next % 128
        // The odd branch still builds the parameter before it throws, so the LineOneNumber
        // constructor runs on both paths.
        if (next % 2 != 0) {
            parameter()
            throw NullPointerException()
        }
        return parameter()
    }

    private fun parameter(): DeviceParameter {
        val lineOneNumber = LineOneNumber(application)
        val current = counter
        val combined = current or 65
        // This sum equals counter + 65 = 66. It only overwrites state.
        val sum = (combined shl 1) - ((current and 65).inv() and combined)
        state = sum % 128
        return lineOneNumber
    }

    companion object {

        // Parity counters checked on every call
        private var state = 0

        private var counter = 1
    }
}
