/*
 * Defers building DtmfToneTypeWhenDialing until the provider is invoked, holding the Application
 * that the parameter needs.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.DtmfToneTypeWhenDialing

internal class DtmfToneTypeWhenDialingProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Each call constructs a fresh parameter, and earlier results are not reused.
     */
    override fun invoke(): DeviceParameter {
        return DtmfToneTypeWhenDialing(application)
    }
}
