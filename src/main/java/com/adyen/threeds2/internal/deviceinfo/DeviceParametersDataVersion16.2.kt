package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.InputMethodSelectorVisibility
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.SysPropSettingVersion
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.TtsEnabledPlugins
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.ModeRingerStreamsAffected
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.MuteStreamsAffected
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.SoundEffectsEnabled
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimState

/**
 * Private holder grouping one provider per device parameter; each provider is a zero-argument
 * function returning a DeviceParameter, so callers can build parameters lazily, only when invoked.
 */
private class DeviceParametersDataVersion16 {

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
