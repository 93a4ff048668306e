/*
 * Captures the Application at construction so that each invocation of this function creates a new
 * Time12Or24 parameter.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.Time12Or24

internal class Time12Or24Provider(
    private val application: Application
) : () -> DeviceParameter {

    override fun invoke(): DeviceParameter {
        return Time12Or24(application)
    }
}
