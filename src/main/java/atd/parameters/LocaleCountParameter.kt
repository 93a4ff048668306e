/*
 * Reports how many locales the application's current configuration lists, as an integer device
 * parameter, while stepping two shared companion counters modulo 128 on each call and during
 * static initialization.
 */
package atd.parameters

import android.app.Application
import android.os.Build
import android.widget.ExpandableListView
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber

class LocaleCountParameter(private val application: Application) : getSDKReferenceNumber() {
    public override fun getDeviceData(): DeviceParameterResult {
        // The parity of the rolling counters decides which branch is taken
        val entry = loopState + 77
        // Starting from loopState 0, entry is 77, so loopCount becomes 77 and the odd entry skips
        // the failure return.
        loopCount = entry % 128
        if (entry % 2 == 0 && Build.VERSION.SDK_INT < 45) return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        // One configured locale yields IntValue(1).
        val value: DeviceParameterResult = DeviceParameterResult.Success.IntValue(application.resources.configuration.locales.size())
        val exit = loopCount + 87
        // With loopCount 77, exit is 164 and loopState becomes 36; an even loopState keeps each
        // later entry odd and each exit even.
        loopState = exit % 128
        if (exit % 2 != 0) throw ArithmeticException("/ by zero")
        return value
    }

    companion object {
        private var authReady : Boolean = false
        private var encodedChars: CharArray? = null
        private var loopCount : Int = 1
        private var loopState : Int = 0

        private var magic : Int = 0
        private var refReady: Boolean = false
        init {
            initStatics()
            ExpandableListView.getPackedPositionForGroup(0)
            DefaultMarker((0).toByte())
            // With loopCount 1, start is 64, so loopState stays 0 and nothing is thrown.
            val start = loopCount + 63
            loopState = start % 128
            if (start % 2 != 0) throw NullPointerException()
        }
        private fun initStatics() {
            encodedChars =
                charArrayOf(
                    '\uFD30', '\uFD40', '\uFD3E', '\uFD43'
                )
            magic = -185467533
            refReady = true
            authReady = true
        }
    }

    class DefaultMarker private constructor() {
        constructor(marker: Byte) : this()
    }
}
