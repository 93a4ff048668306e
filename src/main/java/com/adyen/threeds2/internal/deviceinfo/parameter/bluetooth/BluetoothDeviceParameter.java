package com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker;
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter;
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker;

/**
 * Base of the parameters read from the device's {@link BluetoothAdapter}.
 */
public abstract class BluetoothDeviceParameter extends DeviceParameter {

    private final Application application;
    private final PermissionChecker permissionChecker;

    public BluetoothDeviceParameter(@NonNull Application application) {
        this(application, new DefaultPermissionChecker(application));
    }

    public BluetoothDeviceParameter(@NonNull Application application, @NonNull PermissionChecker permissionChecker) {
        this.application = application;
        this.permissionChecker = permissionChecker;
    }

    @Nullable
    protected BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager bluetoothManager = application.getSystemService(BluetoothManager.class);
        return bluetoothManager != null ? bluetoothManager.getAdapter() : null;
    }

    /**
     * From Android 12 on, reading adapter and bonded device details needs the connect permission.
     */
    protected boolean isBluetoothPermissionGranted() {
        return permissionChecker.checkPermission(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH);
    }
}
