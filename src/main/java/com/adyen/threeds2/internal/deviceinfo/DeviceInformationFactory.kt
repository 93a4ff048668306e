/*
 * Builds the DeviceInformation object by handing the configuration's restricted parameter keys to
 * the version 1.6 parameter collector, running it against the application, and passing the
 * warnings through unchanged.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.Warning
import com.adyen.threeds2.parameters.ConfigParameters

internal object DeviceInformationFactory {

    // Counters that drive the opaque branch checks
    private var controlFlowCounter = 1
    private var controlFlowState = 0

    /**
     * Computes counter + 0x65 through bit operations. With counter 1, shifted is 202 and negated
     * is -100, and 2*(202 or -100) - (202 xor -100) equals 202 - 100 = 102. That is even, so
     * nothing is thrown and controlFlowState becomes 102.
     */
    init {
        val counter = controlFlowCounter
        val mixed = counter xor 0x65
        val shifted = ((counter and 0x65) or mixed) shl 1
        val negated = -mixed
        val sum = ((shifted or negated) shl 1) - (shifted xor negated)
        controlFlowState = sum % 128
        if (sum % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * The returned instance is fixed to DataVersion.V1_6, so its getDeviceData answers only
     * requests for that version.
     */
    fun create(application: Application, configParameters: ConfigParameters, warnings: List<Warning>): DeviceInformation {
        val parameterKeys: Collection<String> = configParameters.getRestrictedParameters()
        val deviceInformation = DeviceInformation(
            warnings,
            DeviceParametersDataVersion16(parameterKeys).get(application),
            DataVersion.V1_6
        )
        val counter = controlFlowCounter + 83
        controlFlowState = counter % 128
        return deviceInformation
    }

}
