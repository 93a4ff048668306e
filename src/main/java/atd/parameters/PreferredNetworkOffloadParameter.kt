/*
 * Supplies a device parameter saying whether preferred network offload is supported, as a Boolean
 * success. It first checks the Wi-Fi state permission through the inherited checker and gives a
 * typed failure when the permission is missing or there is no WifiManager. The companion's
 * counters decide the throwing branches, and init fixes their values before the first call.
 */
package atd.parameters

import android.app.Application
import android.text.TextUtils

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.WifiDeviceParameter

internal class PreferredNetworkOffloadParameter private constructor(
    application: Application,
    deviceDataProvider: com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker
) : WifiDeviceParameter(application, deviceDataProvider) {

    /**
     * Public entry point; it supplies the default permission checker built from the same
     * Application.
     */
    constructor(application: Application) : this(
        application,
        com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker(application)
    )

    // Instantiated once during static initialisation; holds no state.
    class Marker private constructor() {
        constructor(tag: Byte) : this()
    }

    companion object {

        private var charA: Char = '\u0000'

        private var charB: Char = '\u0000'

        private var charC: Char = '\u0000'

        private var charD: Char = '\u0000'

        // Control-flow counters updated on each call.
        private var counterA: Int = 0

        private var counterB: Int = 1

        init {
            counterB = 1
            initChars()
            TextUtils.lastIndexOf("", '0', 0, 0)
            Marker(0)
            val next = counterA + 95
            // counterA is still 0 here, so counterB becomes 95 and no other code changes it.
            counterB = next % 128
        }

        @JvmStatic
        public fun initChars() {
            charC = '\u45ff'
            charA = '\uf4a3'
            charB = '\ubd42'
            charD = '\u1f7d'
        }
    }

    override fun getDeviceParameterResult(): DeviceParameterResult {
        val next = counterB + 23
        counterA = next % 128
        // next is always 95 + 23 = 118, which is even, so this throw branch is skipped.
        if (next % 2 != 0) {
            isWifiStatePermissionGranted()
            throw NullPointerException()
        }
        if (!isWifiStatePermissionGranted()) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        }
        // A local copy ensures that the null check and the call use the same manager.
        val wifiManager = this.wifiManager
        if (wifiManager != null) {
            val branch = counterB + 55
            counterA = branch % 128
            val offloadSupported = wifiManager.isPreferredNetworkOffloadSupported()
            // branch is always 95 + 55 = 150, which is even, so the result is returned.
            if (branch % 2 != 0) {
                throw NullPointerException()
            }
            return DeviceParameterResult.Success.BooleanValue(offloadSupported)
        }
        // A missing WifiManager is reported as NULL_OR_BLANK, not as unsupported.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }
}
