/*
 * Counts the system shared libraries the package manager reports and returns the count as an
 * IntValue. When that list is null it returns a Failure with reason NULL_OR_BLANK instead. The
 * companion's counters are shared by all instances; they are stepped on every call and again on
 * the success path. Four chars are set when the companion initializes.
 */
package atd.packageinfo

import android.app.Application
import android.widget.ExpandableListView
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class SharedLibraryCountParameter(private val application: Application) : DeviceParameter() {

    override fun getResult(): DeviceParameterResult {
        val ignored = 2 % 2
        val next = flowCounter + 69
        flowState = next % 128
        val parity = next % 2
        // getSystemSharedLibraryNames may return null, which leads to the failure below. An empty
        // array is not a failure and yields IntValue(0).
        val systemSharedLibraryNames: Array<String>? = application.packageManager.systemSharedLibraryNames
        if (systemSharedLibraryNames != null) {
            val found = flowCounter + 77
            flowState = found % 128
            val foundParity = found % 2
            val value: DeviceParameterResult = DeviceParameterResult.Success.IntValue(systemSharedLibraryNames.size)
            val after = flowState + 33
            flowCounter = after % 128
            val afterParity = after % 2
            return value
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    private companion object {
        private var firstKey: Char = '\u0000'
        private var secondKey: Char = '\u0000'
        private var thirdKey: Char = '\u0000'

        // Control-flow counters; they only steer the branches above
        private var flowCounter: Int = 1
        private var fourthKey: Char = '\u0000'
        private var flowState: Int = 0

        init {
            initKeys()
            ExpandableListView.getPackedPositionType(0L)
            Marker(0.toByte())
            val next = flowCounter + 41
            flowState = next % 128
            val parity = next % 2
        }

        fun initKeys() {
            firstKey = '\u5025'
            secondKey = '\u2137'
            thirdKey = '\ua8dc'
            fourthKey = '\ub4d9'
        }
    }

    class Marker private constructor() {
        constructor(flag: Byte) : this()
    }
}
