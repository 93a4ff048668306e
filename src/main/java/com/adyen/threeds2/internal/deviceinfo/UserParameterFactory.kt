/*
 * A stateless singleton function that yields a new User device parameter on every call, taking no
 * Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.User

internal object UserParameterFactory : () -> DeviceParameter {

    override fun invoke(): DeviceParameter = User()
}
