/*
 * Wraps creation of a PackageName device parameter in a no-argument function, so the parameter is
 * only built when invoked.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.common.PackageName

internal class PackageNameProvider(private val application: Application) : () -> DeviceParameter {

    /**
     * Each invocation returns a newly built object, never a shared one.
     */
    override fun invoke(): DeviceParameter = create()

    private fun create(): DeviceParameter = PackageName(application)
}
