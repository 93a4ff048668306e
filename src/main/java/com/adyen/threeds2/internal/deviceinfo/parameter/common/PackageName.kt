/*
 * Reports the application's own package name, read from the Application passed in, as a string
 * result on each call.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.common

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

internal class PackageName(private val application: Application) : DeviceParameter() {

    /**
     * The name is read fresh on every call rather than cached.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult =
        DeviceParameterResult.Success.StringValue(application.packageName)

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""
    }
}
