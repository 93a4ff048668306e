/*
 * Reports whether the device booted in safe mode, as a BooleanValue read from the application's
 * PackageManager. getResult delegates to readSafeMode. Both steps update the companion's two
 * counters, which are shared by all instances and pick the branch inside readSafeMode.
 */
package atd.packageinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class SafeModeParameter(private val application: Application) : DeviceParameter() {

    override fun getResult(): DeviceParameterResult {
        val ignored = 2 % 2
        val next = flowCounter + 101
        flowState = next % 128
        val parity = next % 2
        val value: DeviceParameterResult = readSafeMode()
        val after = flowCounter + 65
        flowState = after % 128
        val afterParity = after % 2
        return value
    }

    /**
     * flowState arrives as (flowCounter + 101) % 128, so next has the same parity as flowCounter.
     * flowCounter starts at 0 and is only set from an even next, so the else branch is taken and
     * after (even + 85) is odd. Trace: flowCounter 0 gives flowState 101, next 150, flowCounter 22
     * and after 107.
     */
    private fun readSafeMode(): DeviceParameterResult.Success.BooleanValue {
        val ignored = 2 % 2
        val next = flowState + 49
        flowCounter = next % 128
        val value: DeviceParameterResult.Success.BooleanValue
        if (next % 2 != 0) {
            value = DeviceParameterResult.Success.BooleanValue(application.packageManager.isSafeMode)
            val crash = 38 / 0
        } else {
            value = DeviceParameterResult.Success.BooleanValue(application.packageManager.isSafeMode)
        }
        val after = flowCounter + 85
        flowState = after % 128
        if (after % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    private companion object {
        private var keyChars: CharArray? = null

        // Control-flow counters; they only steer the branches above
        private var flowCounter: Int = 0
        private var flowState: Int = 0

        init {
            flowState = 1
            initKeys()
            Marker(0.toByte())
            val next = flowCounter + 29
            flowState = next % 128
            val parity = next % 2
        }

        fun initKeys() {
            keyChars = charArrayOf()
        }
    }

    class Marker private constructor() {
        constructor(flag: Byte) : this()
    }
}
