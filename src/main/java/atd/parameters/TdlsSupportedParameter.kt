/*
 * Supplies a device parameter saying whether the Wi-Fi manager supports TDLS, returned as a
 * Boolean success. The permission check comes first, so missing permission is reported before the
 * manager is looked at, and a null manager gives NULL_OR_BLANK. The companion counters are set in
 * init and only updated, never tested, in the result method.
 */
package atd.parameters

import android.app.Application
import android.text.TextUtils
import android.view.ViewConfiguration

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.WifiDeviceParameter

internal class TdlsSupportedParameter private constructor(
    application: Application,
    deviceDataProvider: com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker
) : WifiDeviceParameter(application, deviceDataProvider) {

    /**
     * Public entry point; it builds the default permission checker from the Application.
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

        private var deviceKey: Int = 0

        // Control-flow counters updated on each call.
        private var branchCounter: Int = 1

        private var branchSelector: Int = 0

        init {
            initDeviceKey()
            ViewConfiguration.getMaximumDrawingCacheSize()
            ViewConfiguration.getWindowTouchSlop()
            TextUtils.lastIndexOf("", '0', 0)
            Marker(0)
            val next = branchCounter + 29
            // branchCounter is 1 here, so branchSelector becomes 30 and stays 30 after that.
            branchSelector = next % 128
        }

        @JvmStatic
        private fun initDeviceKey() {
            deviceKey = 1029305046
        }
    }

    override fun getDeviceParameterResult(): DeviceParameterResult {
        if (!isWifiStatePermissionGranted()) {
            val result = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
            // branchCounter becomes 87 on this path and 61 on the success path; nothing shown
            // reads it afterwards.
            val next = branchSelector + 57
            branchCounter = next % 128
            return result
        }

        val wifiManager = this.wifiManager
        if (wifiManager != null) {
            val next = branchSelector + 31
            branchCounter = next % 128
            // The Boolean is whatever WifiManager.isTdlsSupported reports.
            return DeviceParameterResult.Success.BooleanValue(wifiManager.isTdlsSupported())
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }
}
