package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth.Address
import com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth.BondedDevicesAlias
import com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth.BondedDevicesMac
import com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth.IsEnabled
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Bootloader
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Device
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Display
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Fingerprint
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Hardware
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Manufacturer
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Product
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Radio
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Serial
import com.adyen.threeds2.internal.deviceinfo.parameter.build.SocManufacturer
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Supported32BitAbis
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Tags
import com.adyen.threeds2.internal.deviceinfo.parameter.build.User
import com.adyen.threeds2.internal.deviceinfo.parameter.build.version.Codename
import com.adyen.threeds2.internal.deviceinfo.parameter.build.version.Incremental
import com.adyen.threeds2.internal.deviceinfo.parameter.build.version.PreviewSdkInt
import com.adyen.threeds2.internal.deviceinfo.parameter.common.DateTime
import com.adyen.threeds2.internal.deviceinfo.parameter.common.DeviceName
import com.adyen.threeds2.internal.deviceinfo.parameter.common.IpAddress
import com.adyen.threeds2.internal.deviceinfo.parameter.common.Latitude
import com.adyen.threeds2.internal.deviceinfo.parameter.common.Locale
import com.adyen.threeds2.internal.deviceinfo.parameter.common.Location
import com.adyen.threeds2.internal.deviceinfo.parameter.common.Longitude
import com.adyen.threeds2.internal.deviceinfo.parameter.common.OsName
import com.adyen.threeds2.internal.deviceinfo.parameter.common.PackageName
import com.adyen.threeds2.internal.deviceinfo.parameter.common.Platform
import com.adyen.threeds2.internal.deviceinfo.parameter.common.SdkVersion
import com.adyen.threeds2.internal.deviceinfo.parameter.common.TimeZone
import com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics.Density
import com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics.DensityDpi
import com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics.ScaledDensity
import com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics.Ydpi
import com.adyen.threeds2.internal.deviceinfo.parameter.environment.GetExternalStorageState
import com.adyen.threeds2.internal.deviceinfo.parameter.locale.GetAvailableLocales
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstalledApplications
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetSystemAvailableFeatures
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetSystemSharedLibraryNames
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.IsSafeMode
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AdbEnabled
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AirplaneModeRadios
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AlwaysFinishActivities
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AnimatorDurationScale
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.ApplyRampingRinger
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AutoTime
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.DataRoaming
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.DevelopmentSettingsEnabled
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.DeviceProvisioned
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.HttpProxy
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.NetworkPreference
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.StayOnWhilePluggedIn
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.TransitionAnimationScale
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.UsbMassStorageEnabled
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.UseGoogleMail
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.WifiNetworksAvailableNotificationOn
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.AccessibilityDisplayInversionEnabled
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.AccessibilityEnabled
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.AccessibilitySpeakPassword
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.AllowedGeolocationOrigins
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.AndroidId
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.DefaultInputMethod
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledAccessibilityServices
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.InputMethodSelectorVisibility
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.InstallNonMarketApps
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.LocationMode
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.RttCallingMode
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.SecureFrpMode
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.SkipFirstUseHints
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.SysPropSettingVersion
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.TtsDefaultPitch
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.TtsDefaultRate
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.TtsDefaultSynth
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.TtsEnabledPlugins
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.AccelerometerRotation
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.BluetoothDiscoverability
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.DateFormat
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.DtmfToneTypeWhenDialing
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.DtmfToneWhenDialing
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.EndButtonBehaviour
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.FontScale
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.HapticFeedbackEnabled
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.ModeRingerStreamsAffected
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.MuteStreamsAffected
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.NotificationSound
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.Ringtone
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.ScreenBrightness
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.ScreenBrightnessMode
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.SoundEffectsEnabled
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoReplace
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.Time12Or24
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.UserRotation
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.VibrateOn
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.VibrateWhenRinging
import com.adyen.threeds2.internal.deviceinfo.parameter.statfs.GetTotalBytes
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.DeviceId
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.GroupIdentifierLevelOne
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.HasIccCard
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.ImeiSv
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.IsHearingAidCompatibilitySupported
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.IsNetworkRoaming
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.IsTtyModeSupported
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.IsVoiceCapable
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.LineOneNumber
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.ManufacturerCode
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.MmsUaProfUrl
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.MmsUserAgent
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.MultiSimSupported
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.NetworkCountryIso
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.NetworkOperator
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.NetworkType
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.PhoneCount
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.PhoneType
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierId
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierIdName
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCountryIso
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimOperatorName
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimSpecificCarrierId
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimSpecificCarrierIdName
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimState
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SubscriberId
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SubscriptionId
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.VoiceMailAlphaTag
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.VoiceMailNumber
import com.adyen.threeds2.internal.deviceinfo.parameter.webview.WebViewUserAgent
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Bssid
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Is5GhzBandSupported
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Is6GhzBandSupported
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.IsEnhancedPowerReportingSupported
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.IsScanAlwaysAvailable
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.PasspointFqdn
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.PasspointProviderFriendlyName
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Ssid
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.WifiMacAddress

/**
 * Holds one provider per device parameter; each provider keeps only the Application and builds its
 * parameter when invoked, so nothing is read until a caller asks.
 */
internal class DeviceParametersDataVersion16(private val restrictedParameters: Collection<String>) {

    /**
     * Reads every parameter of this data version, keyed by its IDENTIFIER, in a map the caller may
     * clear. A restricted parameter is not read at all: it gives its restricted failure.
     */
    fun get(application: Application): Map<String, DeviceParameterResult> {
        // Latitude and longitude share one last known location, looked up only when one is read.
        val location by lazy { Location(application) }
        val parameters = listOf<Pair<String, () -> DeviceParameter>>(
            AccelerometerRotation.IDENTIFIER to { AccelerometerRotation(application) },
            AccessibilityDisplayInversionEnabled.IDENTIFIER to AccessibilityDisplayInversionEnabledProvider(application),
            AccessibilityEnabled.IDENTIFIER to { AccessibilityEnabled(application) },
            AccessibilitySpeakPassword.IDENTIFIER to { AccessibilitySpeakPassword(application) },
            AdbEnabled.IDENTIFIER to AdbEnabledProvider(application),
            Address.IDENTIFIER to BluetoothAddressProvider(application),
            AirplaneModeRadios.IDENTIFIER to AirplaneModeRadiosProvider(application),
            AllowedGeolocationOrigins.IDENTIFIER to GeolocationOriginsProvider(application),
            AlwaysFinishActivities.IDENTIFIER to AlwaysFinishActivitiesProvider(application),
            AndroidId.IDENTIFIER to { AndroidId(application) },
            AnimatorDurationScale.IDENTIFIER to AnimatorDurationScaleSupplier(application),
            ApplyRampingRinger.IDENTIFIER to ApplyRampingRingerParameterFactory(application),
            AutoTime.IDENTIFIER to AutoTimeProvider(application),
            BluetoothDiscoverability.IDENTIFIER to bluetoothDiscoverabilityParameter(application),
            BondedDevicesAlias.IDENTIFIER to { BondedDevicesAlias(application) },
            BondedDevicesMac.IDENTIFIER to BondedDevicesMacProvider(application),
            Bootloader.IDENTIFIER to BootloaderParameterFactory,
            Bssid.IDENTIFIER to BssidFactory(application),
            Codename.IDENTIFIER to CodenameProvider.instance,
            DataRoaming.IDENTIFIER to DataRoamingProvider(application),
            DateFormat.IDENTIFIER to DateFormatProvider(application),
            DateTime.IDENTIFIER to DateTimeProvider,
            DefaultInputMethod.IDENTIFIER to DefaultInputMethodProvider(application),
            Density.IDENTIFIER to { Density(application) },
            DensityDpi.IDENTIFIER to DensityDpiFactory(application),
            DevelopmentSettingsEnabled.IDENTIFIER to { DevelopmentSettingsEnabled(application) },
            Device.IDENTIFIER to deviceParameter,
            DeviceId.IDENTIFIER to { DeviceId(application) },
            DeviceName.IDENTIFIER to DeviceNameProvider(application),
            DeviceProvisioned.IDENTIFIER to DeviceProvisionedProvider(application),
            Display.IDENTIFIER to DisplayProvider,
            DtmfToneTypeWhenDialing.IDENTIFIER to DtmfToneTypeWhenDialingProvider(application),
            DtmfToneWhenDialing.IDENTIFIER to DtmfToneWhenDialingParameterFactory(application),
            EnabledAccessibilityServices.IDENTIFIER to EnabledAccessibilityServicesProvider(application),
            EndButtonBehaviour.IDENTIFIER to { EndButtonBehaviour(application) },
            Fingerprint.IDENTIFIER to { Fingerprint() },
            FontScale.IDENTIFIER to FontScaleProvider(application),
            GetAvailableLocales.IDENTIFIER to GetAvailableLocalesProvider(application),
            GetExternalStorageState.IDENTIFIER to { GetExternalStorageState() },
            GetInstalledApplications.IDENTIFIER to GetInstalledApplicationsProvider(),
            GetInstallerPackageName.IDENTIFIER to { GetInstallerPackageName(application) },
            GetSystemAvailableFeatures.IDENTIFIER to GetSystemAvailableFeaturesSupplier(application),
            GetSystemSharedLibraryNames.IDENTIFIER to SharedLibrariesProvider(application),
            GetTotalBytes.IDENTIFIER to { GetTotalBytes() },
            GroupIdentifierLevelOne.IDENTIFIER to GroupIdentifierLevelOneProvider(application),
            HapticFeedbackEnabled.IDENTIFIER to HapticFeedbackEnabledSupplier(application),
            Hardware.IDENTIFIER to HardwareFactory,
            HasIccCard.IDENTIFIER to HasIccCardProvider(application),
            HttpProxy.IDENTIFIER to { HttpProxy(application) },
            ImeiSv.IDENTIFIER to ImeiSvFactory(application),
            Incremental.IDENTIFIER to IncrementalProvider.instance,
            InputMethodSelectorVisibility.IDENTIFIER to InputMethodSelectorVisibilityProvider(application),
            InstallNonMarketApps.IDENTIFIER to InstallNonMarketAppsProvider(application),
            IpAddress.IDENTIFIER to { IpAddress(application) },
            Is5GhzBandSupported.IDENTIFIER to Is5GhzBandSupportedProvider(application),
            Is6GhzBandSupported.IDENTIFIER to Is6GhzBandSupportedProvider(application),
            IsEnabled.IDENTIFIER to IsEnabledProvider(application),
            IsEnhancedPowerReportingSupported.IDENTIFIER to WifiPowerProvider(application),
            IsHearingAidCompatibilitySupported.IDENTIFIER to IsHearingAidCompatibilitySupportedProvider(application),
            IsNetworkRoaming.IDENTIFIER to IsNetworkRoamingProvider(application),
            IsSafeMode.IDENTIFIER to IsSafeModeProvider(application),
            IsScanAlwaysAvailable.IDENTIFIER to isScanAlwaysAvailableParameter(application),
            IsTtyModeSupported.IDENTIFIER to IsTtyModeSupportedFactory(application),
            IsVoiceCapable.IDENTIFIER to IsVoiceCapableSupplier(application),
            Latitude.IDENTIFIER to { Latitude(location) },
            LineOneNumber.IDENTIFIER to LineOneNumberProvider(application),
            Locale.IDENTIFIER to LocaleProvider(application),
            LocationMode.IDENTIFIER to LocationModeProvider(application),
            Longitude.IDENTIFIER to { Longitude(location) },
            Manufacturer.IDENTIFIER to { Manufacturer() },
            ManufacturerCode.IDENTIFIER to ManufacturerCodeProvider(application),
            MmsUaProfUrl.IDENTIFIER to MmsUaProfUrlProvider(application),
            MmsUserAgent.IDENTIFIER to { MmsUserAgent(application) },
            ModeRingerStreamsAffected.IDENTIFIER to ModeRingerStreamsAffectedProvider(application),
            MultiSimSupported.IDENTIFIER to MultiSimSupportedProvider(application),
            MuteStreamsAffected.IDENTIFIER to MuteStreamsAffectedProvider(application),
            NetworkCountryIso.IDENTIFIER to networkCountryIsoParameter(application),
            NetworkOperator.IDENTIFIER to NetworkOperatorProvider(application),
            NetworkPreference.IDENTIFIER to { NetworkPreference(application) },
            NetworkType.IDENTIFIER to NetworkTypeProvider(application),
            NotificationSound.IDENTIFIER to NotificationSoundProvider(application),
            OsName.IDENTIFIER to osNameParameter,
            PackageName.IDENTIFIER to PackageNameProvider(application),
            PasspointFqdn.IDENTIFIER to PasspointFqdnProvider(application),
            PasspointProviderFriendlyName.IDENTIFIER to { PasspointProviderFriendlyName(application) },
            PhoneCount.IDENTIFIER to PhoneCountProvider(application),
            PhoneType.IDENTIFIER to PhoneTypeProvider(application),
            Platform.IDENTIFIER to PlatformProvider.instance,
            PreviewSdkInt.IDENTIFIER to PreviewSdkIntParameterFactory,
            Product.IDENTIFIER to { Product() },
            Radio.IDENTIFIER to RadioProvider.instance,
            Ringtone.IDENTIFIER to RingtoneProvider(application),
            RttCallingMode.IDENTIFIER to { RttCallingMode(application) },
            ScaledDensity.IDENTIFIER to ScaledDensityProvider(application),
            ScreenBrightness.IDENTIFIER to ScreenBrightnessProvider(application),
            ScreenBrightnessMode.IDENTIFIER to { ScreenBrightnessMode(application) },
            SdkVersion.IDENTIFIER to SdkVersionProvider.instance,
            SecureFrpMode.IDENTIFIER to SecureFrpModeProvider(application),
            Serial.IDENTIFIER to SerialProvider,
            SimCarrierId.IDENTIFIER to { SimCarrierId(application) },
            SimCarrierIdName.IDENTIFIER to SimCarrierIdNameProvider(application),
            SimCountryIso.IDENTIFIER to { SimCountryIso(application) },
            SimOperatorName.IDENTIFIER to SimOperatorNameProvider(application),
            SimSpecificCarrierId.IDENTIFIER to SimCarrierProvider(application),
            SimSpecificCarrierIdName.IDENTIFIER to { SimSpecificCarrierIdName(application) },
            SimState.IDENTIFIER to SimStateProvider(application),
            SkipFirstUseHints.IDENTIFIER to SkipFirstUseHintsFactory(application),
            SocManufacturer.IDENTIFIER to SocManufacturerProvider,
            SoundEffectsEnabled.IDENTIFIER to SoundEffectsEnabledProvider(application),
            Ssid.IDENTIFIER to SsidFactory(application),
            StayOnWhilePluggedIn.IDENTIFIER to StayOnWhilePluggedInProvider(application),
            SubscriberId.IDENTIFIER to { SubscriberId(application) },
            SubscriptionId.IDENTIFIER to subscriptionIdParameter(application),
            Supported32BitAbis.IDENTIFIER to supported32BitAbisParameter,
            SysPropSettingVersion.IDENTIFIER to SysPropSettingVersionProvider,
            Tags.IDENTIFIER to TagsSupplier,
            TextAutoReplace.IDENTIFIER to TextAutoReplaceSupplier(application),
            Time12Or24.IDENTIFIER to Time12Or24Provider(application),
            TimeZone.IDENTIFIER to { TimeZone() },
            TransitionAnimationScale.IDENTIFIER to { TransitionAnimationScale(application) },
            TtsDefaultPitch.IDENTIFIER to TtsDefaultPitchSupplier(application),
            TtsDefaultRate.IDENTIFIER to TtsRateParameterProvider(application),
            TtsDefaultSynth.IDENTIFIER to TtsDefaultSynthProvider(application),
            TtsEnabledPlugins.IDENTIFIER to TtsEnabledPluginsProvider(application),
            UsbMassStorageEnabled.IDENTIFIER to UsbMassStorageEnabledProvider(application),
            UseGoogleMail.IDENTIFIER to UseGoogleMailProvider(application),
            User.IDENTIFIER to UserParameterFactory,
            UserRotation.IDENTIFIER to { UserRotation(application) },
            VibrateOn.IDENTIFIER to VibrateOnProvider(application),
            VibrateWhenRinging.IDENTIFIER to { VibrateWhenRinging(application) },
            VoiceMailAlphaTag.IDENTIFIER to { VoiceMailAlphaTag(application) },
            VoiceMailNumber.IDENTIFIER to { VoiceMailNumber(application) },
            WebViewUserAgent.IDENTIFIER to WebViewUserAgentParameterFactory(application),
            WifiMacAddress.IDENTIFIER to { WifiMacAddress() },
            WifiNetworksAvailableNotificationOn.IDENTIFIER to WifiNetworksAvailableNotificationOnProvider(application),
            Ydpi.IDENTIFIER to YdpiProvider(application)
        )
        val results = LinkedHashMap<String, DeviceParameterResult>()
        for ((identifier, provider) in parameters) {
            results[identifier] = if (identifier in restrictedParameters) {
                DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.RESTRICTED)
            } else {
                provider().get()
            }
        }
        return results
    }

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


    class SoundEffectsEnabledProvider(
        private val application: Application
    ) : () -> DeviceParameter {

        /**
         * Each call constructs a new SoundEffectsEnabled; no result is cached between invocations.
         */
        override fun invoke() =
            SoundEffectsEnabled(application)
    }

    class TtsEnabledPluginsProvider(
        private val application: Application
    ) : () -> DeviceParameter {

        override fun invoke() =
            TtsEnabledPlugins(application)
    }

    class InputMethodSelectorVisibilityProvider(
        private val application: Application
    ) : () -> DeviceParameter {

        override fun invoke() =
            InputMethodSelectorVisibility(application)
    }

    class MuteStreamsAffectedProvider(
        private val application: Application
    ) : () -> DeviceParameter {

        override fun invoke() =
            MuteStreamsAffected(application)
    }

    class ModeRingerStreamsAffectedProvider(
        private val application: Application
    ) : () -> DeviceParameter {

        override fun invoke() =
            ModeRingerStreamsAffected(application)
    }

    /**
     * An object rather than a class because SysPropSettingVersion takes no Application, so a
     * single shared instance is enough.
     */
    object SysPropSettingVersionProvider : () -> DeviceParameter {

        override fun invoke() =
            SysPropSettingVersion()
    }

    /**
     * Holds the Application so the SimState parameter can be created later, at invocation time,
     * rather than when the provider is built.
     */
    class SimStateProvider(
        private val application: Application
    ) : () -> DeviceParameter {

        override fun invoke() =
            SimState(application)
    }
}
