/*
 * A zero-argument function that builds a DtmfToneWhenDialing device parameter from the Application
 * supplied at construction.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.DtmfToneWhenDialing

internal class DtmfToneWhenDialingParameterFactory(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Every invocation creates a separate parameter object; results are not reused.
     */
    override fun invoke(): DeviceParameter = DtmfToneWhenDialing(application)
}
