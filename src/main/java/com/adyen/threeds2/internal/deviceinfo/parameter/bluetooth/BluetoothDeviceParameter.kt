/*
 * Gives Bluetooth parameters shared access to the adapter and to a permission check. That check
 * uses BLUETOOTH_CONNECT from Android 12 (API 31) on and BLUETOOTH before it. Subclasses call
 * isBluetoothPermissionGranted before getBluetoothAdapter. The checker is injectable and defaults
 * to DefaultPermissionChecker on the same application.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build

import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker

/**
 * Base of the parameters read from the device's [BluetoothAdapter].
 */
abstract class BluetoothDeviceParameter constructor(
    private val application: Application,
    private val permissionChecker: PermissionChecker = DefaultPermissionChecker(application)
) : DeviceParameter() {

    /**
     * The safe cast returns null instead of throwing when the service is absent or is not a
     * BluetoothManager, and adapter is null on devices without Bluetooth.
     */
    protected fun getBluetoothAdapter(): BluetoothAdapter? =
        (application.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    /**
     * From Android 12 on, reading adapter and bonded device details needs the connect permission.
     */
    protected fun isBluetoothPermissionGranted(): Boolean =
        permissionChecker.checkPermission(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Manifest.permission.BLUETOOTH_CONNECT
            else Manifest.permission.BLUETOOTH
        )
}
