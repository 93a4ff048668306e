/*
 * Reports the Bluetooth adapter's hardware address, checking the Bluetooth permission before it
 * touches the adapter.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth

import android.annotation.SuppressLint
import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker

/**
 * The hardware address of the device's Bluetooth adapter.
 */
internal class Address(
    application: Application,
    permissionChecker: PermissionChecker = DefaultPermissionChecker(application)
) : BluetoothDeviceParameter(application, permissionChecker) {

    /**
     * Lint is silenced because the permission is checked at run time through the injected checker.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    override fun getDeviceParameterResult(): DeviceParameterResult {
        // Checking first means a device without the permission yields MISSING_PERMISSION, and the
        // adapter is never read.
        if (!isBluetoothPermissionGranted()) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        }
        // A null adapter (when the service or the hardware is absent) and a null address both end
        // in NULL_OR_BLANK.
        return getBluetoothAdapter()?.address?.let { DeviceParameterResult.Success.StringValue(it) }
            ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
