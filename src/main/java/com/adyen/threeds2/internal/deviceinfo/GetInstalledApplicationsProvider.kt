package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstalledApplications

/**
 * Provide [GetInstalledApplications] parameters.
 */
@Suppress("FunctionName")
internal fun GetInstalledApplicationsProvider(): () -> DeviceParameter = { GetInstalledApplications() }
