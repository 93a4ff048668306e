/*
 * Reports this device parameter as unsupported: getDeviceData always returns the
 * UNSUPPORTED_OR_DEPRECATED failure built by createFailure. The counter updates before and after
 * that call change only companion state, never the returned value.
 */
package atd.v

import android.widget.ExpandableListView
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class ChallengeStatusReceiver : com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber() {

    override fun getDeviceData(): DeviceParameterResult {
        val step = flowStep + 45
        flowState = step % 128
        val failure: DeviceParameterResult = createFailure()
        val nextStep = flowStep + 113
        flowState = nextStep % 128
        return failure
    }

    companion object {
        /**
         * Assigned once by initStoredKey during init; nothing in this class reads it.
         */
        private var storedKey: Long = 0L
        private var flowState: Int = 0
        private var flowStep: Int = 0

        init {
            // flowStep is set before initStoredKey; with flowState 0, step is 79 and flowStep
            // becomes 79.
            flowStep = 1
            initStoredKey()
            ExpandableListView.getPackedPositionGroup(0L)
            val step = flowState + 79
            flowStep = step % 128
            if (step % 2 == 0) {
                val i =  35 / 0
            }
        }

        /**
         * Each call builds a new Failure object; the counter update after it leaves the returned
         * reason unchanged.
         */
        private fun createFailure(): DeviceParameterResult.Failure {
            val failure = DeviceParameterResult.Failure(
                DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED,
            )
            val step = flowState + 37
            flowStep = step % 128
            if (step % 2 == 0) {
                val i = 87 / 0
            }
            return failure
        }

        private fun initStoredKey() {
            storedKey = 5710366601889116953L
        }
    }
}
