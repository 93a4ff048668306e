/*
 * Reports the network country ISO code from the TelephonyManager returned by the inherited cF_().
 * Only a two-character value counts as success. A null manager, a null code or a code of any other
 * length ends in a NULL_OR_BLANK failure. The companion counters are updated modulo 128 on each
 * call and are shared by all instances.
 */
package atd.w

import android.app.Application
import android.graphics.Color
import android.telephony.TelephonyManager
import android.view.View
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class completed(application: Application) : InitializeResultSuccess(application) {

    companion object {
        private var charTable: CharArray? = null
        private var counter = 1
        private var charValue = '\u0000'
        private var index = 0

        private fun initState() {
            charTable = charArrayOf()
            charValue = '\uf946'
        }

        /**
         * Sets the shared static state once, before any instance reads it.
         */
        init {
            initState()
            View.combineMeasuredStates(0, 0)
            Color.red(0)
            Marker(0)
            val next = counter + 31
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
        // cF_() comes from the base class and may give null, and null leads straight to the
        // failure result.
        val manager: TelephonyManager? = cF_()
        if (manager != null) {
            val next = counter + 69
            index = next % 128
            val parity = next % 2
            var networkCountryIso: String? = manager.networkCountryIso
            if (networkCountryIso != null) {
                // Only exact two-letter codes are kept: "us" passes, while "" or "usa" is set to
                // null and so falls through to failure.
                if (networkCountryIso.length == 2) {
                    val step = counter + 61
                    val stepIndex = step % 128
                    index = stepIndex
                    val stepParity = step % 2
                    val second = stepIndex + 105
                    counter = second % 128
                    val secondParity = second % 2
                    val third = stepIndex + 21
                    counter = third % 128
                    if (third % 2 == 0) {
                        throw NullPointerException()
                    }
                } else {
                    networkCountryIso = null
                }
                // This check repeats the null test because the length check above may have cleared
                // the value.
                if (networkCountryIso != null) {
                    val last = index + 107
                    counter = last % 128
                    if (last % 2 == 0) {
                        val value: DeviceParameterResult = DeviceParameterResult.Success.StringValue(networkCountryIso)
                        val quotient = 80 / 0
                        return value
                    }
                    return DeviceParameterResult.Success.StringValue(networkCountryIso)
                }
            }
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

}
