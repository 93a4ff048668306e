/*
 * Returns the MMS user agent reported by the TelephonyManager from the inherited cF_() as a string
 * success. A null manager or a null user agent gives a NULL_OR_BLANK failure. Only null is
 * checked, so an empty user agent still counts as success. The shared counters are stepped modulo
 * 128 on each call.
 */
package atd.w

import android.app.Application
import android.telephony.TelephonyManager
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class getAdditionalDetails(application: Application) : InitializeResultSuccess(application) {

    companion object {
        private var counter = 1
        private var charTable: CharArray? = null
        private var index = 0

        private fun initState() {
            charTable = charArrayOf()
        }

        init {
            initState()
            Marker(0)
            val next = counter + 27
            index = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }
    }

    class Marker private constructor() {
        constructor(b: Byte) : this()
    }

    override fun getDeviceData(): DeviceParameterResult {
        val zero = 2 % 2
        // The counters are shared by all instances through the companion and stay in 0..127.
        val next = index + 37
        counter = next % 128
        val parity = next % 2
        val manager: TelephonyManager? = cF_()
        if (manager != null) {
            // The getter can return null, and the branch below treats that as missing data.
            val mmsUserAgent: String? = manager.mmsUserAgent
            if (mmsUserAgent != null) {
                val after = counter + 25
                index = after % 128
                val afterParity = after % 2
                val value: DeviceParameterResult = DeviceParameterResult.Success.StringValue(mmsUserAgent)
                if (afterParity != 0) {
                    val quotient = 67 / 0
                }
                return value
            }
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

}
