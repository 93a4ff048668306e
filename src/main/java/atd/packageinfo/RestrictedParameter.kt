/*
 * Reports a device parameter that cannot be read: getResult returns the Failure with reason
 * RESTRICTED built by the companion's restrictedFailure. The companion's two counters are shared
 * by all instances. They are advanced on each call and decide two throw branches.
 */
package atd.packageinfo

import android.view.ViewConfiguration
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class RestrictedParameter : DeviceParameter() {

    /**
     * Trace from class load: flowState 69 gives next 168 and flowCounter 40. restrictedFailure
     * then sets flowState to 9, so after is 34, which is even, and the result is returned.
     */
    override fun getResult(): DeviceParameterResult {
        val ignored = 2 % 2
        val next = flowState + 99
        flowCounter = next % 128
        val parity = next % 2
        val result: DeviceParameterResult = restrictedFailure()
        val after = flowState + 25
        flowCounter = after % 128
        if (after % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    private companion object {
        private var seed: Long = 0L

        // Control-flow counters; they only steer the branches below
        private var flowCounter: Int = 0
        private var flowState: Int = 0

        init {
            flowState = 1
            initSeed()
            ViewConfiguration.getZoomControlsTimeout()
            Marker(0.toByte())
            val next = flowCounter + 69
            flowState = next % 128
            val parity = next % 2
        }

        /**
         * flowCounter here is (flowState + 99) % 128, so next has the same parity as flowState.
         * Each call leaves flowState odd, starting from 69, so next stays odd and the failure is
         * returned.
         */
        private fun restrictedFailure(): DeviceParameterResult.Failure {
            val ignored = 2 % 2
            val failure = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.RESTRICTED)
            val next = flowCounter + 97
            flowState = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return failure
        }

        fun initSeed() {
            seed = 5080019366718666028L
        }
    }

    class Marker private constructor() {
        constructor(flag: Byte) : this()
    }
}
