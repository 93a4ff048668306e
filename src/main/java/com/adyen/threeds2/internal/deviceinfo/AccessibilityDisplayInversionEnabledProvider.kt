/*
 * Builds an AccessibilityDisplayInversionEnabled parameter from the application each time it is
 * invoked. invoke derives state from counter, and parameter() derives counter back from state,
 * both modulo 128. The counters live in the companion, so every instance advances the same pair.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.AccessibilityDisplayInversionEnabled
import kotlin.jvm.internal.Lambda

/**
 * Supplies AccessibilityDisplayInversionEnabled through invoke. Only an even counter + 103 returns
 * normally.
 */
internal class AccessibilityDisplayInversionEnabledProvider(private var application: Application) :
    Lambda<DeviceParameter>(0), Function0<DeviceParameter> {
    override fun invoke(): DeviceParameter {
        // From counter = 1, next is 104. That is even, so the parameter is returned.
        val next = counter + 103
        // On the second call, counter 29 gives next 132, which is stored as state 4, and
        // parameter() then sets counter to 57. Counter stays odd from call to call, since odd +
        // 103 is even and even + 53 is odd again.
        state = next % 128
        if (next % 2 != 0) {
            // The odd path builds the parameter and then discards it by throwing.
            parameter()
            throw NullPointerException()
        }
        return parameter()
    }

    private fun parameter(): DeviceParameter {
        val parameter = AccessibilityDisplayInversionEnabled(application)
        val current = state
        val masked = current and 53
        val combined = -(-((current xor 53) or masked))
        // This sum equals state + 53. From 104 it gives 157, which is stored as 29.
        val sum = (masked and combined) + (combined or masked)
        counter = sum % 128
        return parameter
    }

    companion object {

        // Parity counters checked on every call
        private var state = 0

        private var counter = 1
    }
}
