/*
 * Reports the device's Android release string, Build.VERSION.RELEASE, as a string-valued device
 * parameter result. getDeviceParameterResult delegates to osVersion, and both methods advance two
 * shared companion counters, appIdCounter and stateIndex, modulo 128 before and after the work.
 * The companion initializer sets several constants and seeds stateIndex when the class loads,
 * before any result is requested.
 */
package threeds.deviceinfo

import android.os.Build
import android.util.TypedValue
import android.view.View
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter

// The counter updates are padding: the counters keep their parity, so the throwing branches never run.
class OsVersionParameter : DeviceParameter() {
    /**
     * From the initial state, appIdCounter 1 gives next 48, so stateIndex becomes 48 and osVersion
     * supplies the result; with stateIndex then at 32, appIdCounter becomes 77.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val next = appIdCounter + 47
        stateIndex = next % 128
        if (next % 2 != 0) {
            osVersion()
            throw NullPointerException()
        }
        val stringValue: DeviceParameterResult = osVersion()
        val following = stateIndex + 45
        appIdCounter = following % 128
        val parity = following % 2
        return stringValue
    }

    /**
     * On the first call next is 32, and following is 32 + 95 = 127, so appIdCounter becomes 127
     * and the release string is returned.
     */
    private fun osVersion(): DeviceParameterResult.Success.StringValue {
        val next = appIdCounter + 31
        stateIndex = next % 128
        val version: DeviceParameterResult.Success.StringValue
        if (next % 2 != 0) {
            version = DeviceParameterResult.Success.StringValue(Build.VERSION.RELEASE)
            23 / 0
        } else {
            version = DeviceParameterResult.Success.StringValue(Build.VERSION.RELEASE)
        }
        val following = stateIndex + 95
        appIdCounter = following % 128
        if (following % 2 == 0) {
            60 / 0
        }
        return version
    }

    companion object {
        private var referenceNumber: Long = 0L
        private var dataIndex = 0
        private var transactionIdChar = '\u0000'
        private var appIdCounter = 1
        private var stateIndex = 0

        /**
         * Runs once on class load: appIdCounter 1 makes next 2, so stateIndex starts at 2.
         */
        init {
            initConstants()
            View.resolveSize(0, 0)
            TypedValue.complexToFraction(0, 0.0f, 0.0f)
            Placeholder(0.toByte())
            val next = appIdCounter + 1
            stateIndex = next % 128
            if (next % 2 != 0) {
                (null as Any?)!!.hashCode()
                throw NullPointerException()
            }
        }

        private fun initConstants() {
            referenceNumber = -4201337076207898698L
            dataIndex = 1458778038
            transactionIdChar = '\u7ed3'
        }
    }

    class Placeholder private constructor() {
        constructor(b: Byte) : this()
    }
}
