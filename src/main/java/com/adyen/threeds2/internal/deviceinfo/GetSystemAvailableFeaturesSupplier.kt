/*
 * Lets callers get a GetSystemAvailableFeatures device parameter lazily by invoking this object as
 * a function with no arguments.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetSystemAvailableFeatures

internal class GetSystemAvailableFeaturesSupplier(private val application: Application) : () -> DeviceParameter {
    /**
     * The stored application is passed through on every call, and no result is kept between calls.
     */
    override fun invoke(): DeviceParameter = GetSystemAvailableFeatures(application)
}
