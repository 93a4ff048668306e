/*
 * Base class for the telephony parameters. Subclasses call its helpers to obtain the
 * TelephonyManager and to check READ_PHONE_STATE or carrier privileges before reading restricted
 * values. The permission checker defaults to DefaultPermissionChecker.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.Manifest
import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager

import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker

/**
 * Base of the parameters read from the [TelephonyManager].
 */
abstract class TelephonyDeviceParameter constructor(
    private val application: Application,
    private val permissionChecker: PermissionChecker = DefaultPermissionChecker(application)
) : DeviceParameter() {

    /**
     * Looked up again on every call. An absent service, or one of another type, yields null
     * through the safe cast instead of throwing.
     */
    protected fun getTelephonyManager(): TelephonyManager? =
        application.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    protected fun isReadPhoneStatePermissionGranted(): Boolean =
        permissionChecker.checkPermission(Manifest.permission.READ_PHONE_STATE)

    /**
     * A null manager counts as no privileges, because null == true is false.
     */
    protected fun appHasCarrierPrivileges(): Boolean = getTelephonyManager()?.hasCarrierPrivileges() == true

    /**
     * This is also false when no manager is available.
     */
    protected fun isNetworkCdma(): Boolean = getTelephonyManager()?.phoneType == TelephonyManager.PHONE_TYPE_CDMA
}
