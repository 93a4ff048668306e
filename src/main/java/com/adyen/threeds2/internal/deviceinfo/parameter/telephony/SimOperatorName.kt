/*
 * Reports the SIM operator name from the TelephonyManager without a permission check. Companion
 * state holding counter and index is updated by both the static initializer and
 * getDeviceParameterResult.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.graphics.PointF
import android.telephony.TelephonyManager
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

internal class SimOperatorName(application: Application) : TelephonyDeviceParameter(application) {

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""

        private var byteTable: ByteArray? = null
        private var thirdValue = 0
        private var counter = 1
        private var firstValue = 0
        private var secondValue = 0
        private var index = 0

        private fun initState() {
            firstValue = -339561443
            secondValue = -1568970013
            thirdValue = 1105692124
            byteTable = byteArrayOf()
        }

        /**
         * Runs once, when the companion is first initialized. With counter at 1, next is 94, which
         * is even, so index becomes 94 and nothing is thrown.
         */
        init {
            initState()
            ViewConfiguration.getKeyRepeatTimeout()
            View.combineMeasuredStates(0, 0)
            PointF.length(0.0f, 0.0f)
            ViewConfiguration.getLongPressTimeout()
            Gravity.getAbsoluteGravity(0, 0)
            Marker(0)
            val next = counter + 93
            index = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }
    }

    /**
     * The Byte argument is not stored, so a Marker carries no state.
     */
    class Marker private constructor() {
        constructor(b: Byte) : this()
    }

    /**
     * counter is never written in this file, so next is 1 + 35 = 36. That is even, so the throwing
     * branch is skipped and index becomes 36.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val next = counter + 35
        index = next % 128
        if (next % 2 != 0) {
            getTelephonyManager()
            throw NullPointerException()
        }
        val manager: TelephonyManager? = getTelephonyManager()
        // Any non-null name, including an empty one, is a Success. Only a null manager or a null
        // name reaches the failure below.
        if (manager != null) {
            val simOperatorName: String? = manager.simOperatorName
            if (simOperatorName != null) {
                return DeviceParameterResult.Success.StringValue(simOperatorName)
            }
        }
        val result: DeviceParameterResult = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        // On the failure path index is set again, to 1 + 15 = 16, before returning. The Success
        // path returns before this update.
        val after = counter + 15
        index = after % 128
        return result
    }

}
