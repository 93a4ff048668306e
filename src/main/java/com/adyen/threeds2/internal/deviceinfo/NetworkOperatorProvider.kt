/*
 * Builds a NetworkOperator device parameter when invoked as a zero-argument function, passing
 * values back and forth between invoke and parameter(). invoke turns counter into state, and
 * parameter() turns state back into the next counter. Each call therefore depends on the calls
 * before it through the shared companion fields.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.NetworkOperator
import kotlin.jvm.internal.Lambda

/**
 * Supplies a NetworkOperator parameter through invoke. Each call updates the shared parity
 * counters, and their parity decides whether the call returns or throws.
 */
internal class NetworkOperatorProvider(private var application: Application) :
    Lambda<DeviceParameter>(0), Function0<DeviceParameter> {
    override fun invoke(): DeviceParameter {
        val masked = counter and 89
        // This bit mix equals counter + 89. Starting from counter = 1, it gives 90. That is even,
        // so the call returns.
        val sum = ((counter or 89) and masked.inv()) + (masked shl 1)
        // parameter() reads this reduced value. On the second call counter is 25, so sum is 114
        // and state is 114.
        state = sum % 128
        if (sum % 2 != 0) {
            // On the odd path the parameter is still built, but the call then throws.
            parameter()
            throw NullPointerException()
        }
        return parameter()
    }

    private fun parameter(): DeviceParameter {
        val networkOperator = NetworkOperator(application)
        val current = state
        // raised equals state + 64, and next equals raised - 1. From 90 that gives 153, which is
        // stored as 25.
        val raised = ((current or 64) shl 1) - (current xor 64)
        val next = raised.inv() + (raised shl 1)
        // From state 114, the next counter is 177 mod 128, which is 49.
        counter = next % 128
        return networkOperator
    }

    companion object {

        // Parity counters checked on every call
        private var counter = 1

        private var state = 0
    }
}
