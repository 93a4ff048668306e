package com.adyen.threeds2.internal.deviceinfo.parameter.telephony;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker;
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter;
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker;

/**
 * Base of the parameters read from the {@link TelephonyManager}.
 */
public abstract class TelephonyDeviceParameter extends DeviceParameter {

    private final Application application;
    private final PermissionChecker permissionChecker;

    public TelephonyDeviceParameter(@NonNull Application application) {
        this(application, new DefaultPermissionChecker(application));
    }

    public TelephonyDeviceParameter(@NonNull Application application, @NonNull PermissionChecker permissionChecker) {
        this.application = application;
        this.permissionChecker = permissionChecker;
    }

    @Nullable
    protected TelephonyManager getTelephonyManager() {
        return application.getSystemService(TelephonyManager.class);
    }

    protected boolean isReadPhoneStatePermissionGranted() {
        return permissionChecker.checkPermission(Manifest.permission.READ_PHONE_STATE);
    }

    protected boolean appHasCarrierPrivileges() {
        TelephonyManager telephonyManager = getTelephonyManager();
        return telephonyManager != null && telephonyManager.hasCarrierPrivileges();
    }

    protected boolean isNetworkCdma() {
        TelephonyManager telephonyManager = getTelephonyManager();
        return telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
    }
}
