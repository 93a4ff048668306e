/*
 * A stateless singleton function returning a PreviewSdkInt device parameter; each call constructs
 * a new instance, needing no Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.version.PreviewSdkInt

internal object PreviewSdkIntParameterFactory : () -> DeviceParameter {

    override fun invoke(): DeviceParameter = PreviewSdkInt()
}
