package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.BluetoothDiscoverability

/**
 * Creates the [BluetoothDiscoverability] parameter on demand for the given [application].
 */
internal fun bluetoothDiscoverabilityParameter(application: Application): () -> DeviceParameter = {
    BluetoothDiscoverability(application)
}
