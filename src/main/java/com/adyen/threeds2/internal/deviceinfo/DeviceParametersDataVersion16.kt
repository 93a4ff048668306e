package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth.Address
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetSystemSharedLibraryNames
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.DeviceProvisioned
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.AllowedGeolocationOrigins
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimSpecificCarrierId
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.IsEnhancedPowerReportingSupported

/**
 * Holds one provider per device parameter; each provider keeps only the Application and builds its
 * parameter when invoked, so nothing is read until a caller asks.
 */
internal class DeviceParametersDataVersion16 {

    /**
     * Every invoke returns a new Address, so each call reads the value again and nothing is shared
     * between calls.
     */
    private class BluetoothAddressProvider(private val application: Application) : () -> DeviceParameter {

        override fun invoke(): DeviceParameter = Address(application)
    }

    private class DeviceProvisionedProvider(private val application: Application)
        : () -> DeviceParameter {

        override fun invoke(): DeviceParameter = DeviceProvisioned(application)
    }

    private class SimCarrierProvider(private val application: Application) : () -> DeviceParameter {

        override fun invoke(): DeviceParameter = SimSpecificCarrierId(application)
    }

    private class WifiPowerProvider(private val application: Application) : () -> DeviceParameter {

        override fun invoke(): DeviceParameter = IsEnhancedPowerReportingSupported(application)
    }

    private class SharedLibrariesProvider(private val application: Application) : () -> DeviceParameter {

        override fun invoke(): DeviceParameter = GetSystemSharedLibraryNames(application)
    }

    /**
     * The class name is the only tie between a provider and its parameter here; renaming one
     * parameter class means changing only its provider.
     */
    private class GeolocationOriginsProvider(private val application: Application) : () -> DeviceParameter {

        override fun invoke(): DeviceParameter = AllowedGeolocationOrigins(application)
    }
}
