/*
 * Returns the carrier name for the SIM-specific carrier ID from the TelephonyManager given by
 * cF_(). Below API level 29 it fails with UNSUPPORTED_OR_DEPRECATED. If the manager or the name is
 * null it fails with NULL_OR_BLANK. An empty name still counts as success because only null is
 * checked.
 */
package atd.w

import android.app.Application
import android.os.Build
import android.telephony.TelephonyManager
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class getErrorDetails(application: Application) : InitializeResultSuccess(application) {

    companion object {
        private var charTable: CharArray? = null
        private var counter = 1
        private var index = 0

        private fun initState() {
            charTable = charArrayOf()
        }

        init {
            initState()
            Marker(0)
            val next = counter + 59
            index = next % 128
            val parity = next % 2
        }
    }

    class Marker private constructor() {
        constructor(b: Byte) : this()
    }

    override fun getDeviceData(): DeviceParameterResult {
        val zero = 2 % 2
        // simSpecificCarrierIdName exists only from API 29 on, so this check must come before the
        // first access to the property.
        if (Build.VERSION.SDK_INT < 29) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        }
        val manager: TelephonyManager? = cF_()
        if (manager != null) {
            val next = counter + 97
            index = next % 128
            if (next % 2 != 0) {
                manager.simSpecificCarrierIdName
                throw NullPointerException()
            }
            val simSpecificCarrierIdName: CharSequence? = manager.simSpecificCarrierIdName
            if (simSpecificCarrierIdName != null) {
                // Turns the CharSequence into a String because the success result holds a String
                // value.
                val name = simSpecificCarrierIdName.toString()
                val after = counter + 31
                index = after % 128
                val parity = after % 2
                return DeviceParameterResult.Success.StringValue(name)
            }
        }
        // Reached when cF_() gives no manager or the carrier name is null.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

}
