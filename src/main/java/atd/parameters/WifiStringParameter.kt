/*
 * Supplies a Wi-Fi string as a device parameter on API level 29 and above, reading it from a
 * WifiStringSource. The checks run in order: platform version, then permission, then the value,
 * with a null value reported as NULL_OR_BLANK. The companion counters go through parity checks
 * that decide whether an exception is thrown, and init sets them so every shown check passes.
 */
package atd.parameters

import android.app.Application
import android.os.Build
import android.util.TypedValue
import android.view.ViewConfiguration

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * stringSource is held for the object's lifetime and read on each call.
 */
class WifiStringParameter private constructor(
    application: Application,
    deviceDataProvider: com.adyen.threeds2.internal.deviceinfo.parameter.getDeviceData,
    private val stringSource: WifiStringSource
) : WifiDeviceParameter(application, deviceDataProvider) {

    /**
     * Public entry point; it wires in getSDKAppID as the data provider and WifiStringReader as the
     * source.
     */
    constructor(application: Application) : this(
        application,
        com.adyen.threeds2.internal.deviceinfo.parameter.getSDKAppID(application),
        WifiStringReader(application)
    )

    // Instantiated once during static initialisation; holds no state.
    class Marker private constructor() {
        constructor(tag: Byte) : this()
    }

    companion object {

        private var deviceKey: Long = 0L

        // Control-flow counters updated on each call.
        private var branchCounter: Int = 1

        private var emptyChars: CharArray = CharArray(0)

        private var branchSelector: Int = 0

        init {
            initEmptyChars()
            TypedValue.complexToFloat(0)
            ViewConfiguration.getTapTimeout()
            ViewConfiguration.getGlobalActionKeyTimeout()
            Marker(0)
            val next = branchCounter + 75
            // branchCounter starts at 1, so next is 76, which is even, and initialisation
            // completes without the throw.
            branchSelector = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        private fun initEmptyChars() {
            emptyChars = CharArray(0)
            deviceKey = -4894483909532273679L
        }
    }

    override fun getDeviceData(): DeviceParameterResult {
        // branchCounter stays odd: it starts at 1 and each update adds 44 or 68 modulo 128. So
        // branch below is always odd and neither throw runs; for example 1 gives next 8, then
        // branch 45.
        val next = branchCounter + 7
        branchSelector = next % 128
        // Below API level 29 the result is UNSUPPORTED_OR_DEPRECATED, and neither the permission
        // nor the source is checked.
        if (Build.VERSION.SDK_INT < 29) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        }

        if (!hasPermission()) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        }

        // Only null counts as missing here; an empty string still becomes a StringValue.
        val deviceData = stringSource.getDeviceData()
        if (deviceData != null) {
            val branch = branchSelector + 37
            branchCounter = branch % 128
            val value = DeviceParameterResult.Success.StringValue(deviceData)
            if (branch % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return value
        }
        // Built before the counter check so the same failure object is returned whenever that
        // check passes.
        val result = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        val branch = branchSelector + 61
        branchCounter = branch % 128
        if (branch % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }
}
