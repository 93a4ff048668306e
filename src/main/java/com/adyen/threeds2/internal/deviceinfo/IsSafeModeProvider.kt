/*
 * Builds an IsSafeMode device parameter each time it is invoked as a zero-argument function.
 * invoke sets state from counter, parameter() creates the value and reads that state, and invoke
 * then derives a new counter from state and checks the parity of that sum. Both counters live in
 * the companion object, so all instances share them and each call continues from the counter the
 * previous call left.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.IsSafeMode
import kotlin.jvm.internal.Lambda

/**
 * Supplies IsSafeMode. The call throws after building the parameter when the final sum is even.
 */
internal class IsSafeModeProvider(private var application: Application) :
    Lambda<DeviceParameter>(0), Function0<DeviceParameter> {
    override fun invoke(): DeviceParameter {
        // From counter = 1, state becomes 40.
        val next = counter + 39
        // Reducing by 128 keeps state in 0..127, and because 128 is even it keeps the parity of
        // next.
        state = next % 128
        val parameter = parameter()
        val current = state
        val masked = current and 33
        // doubled is twice (state or 33) and negated is minus (state xor 33); the next line adds
        // the two.
        val doubled = ((current xor 33) or masked) shl 1
        val negated = -((current or 33) and masked.inv())
        // This sum equals state + 33, and state here is 40, so it gives 73. That is odd, so the
        // call returns, and the next call starts from 73.
        val sum = ((doubled or negated) shl 1) - (negated xor doubled)
        counter = sum % 128
        if (sum % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return parameter
    }

    private fun parameter(): DeviceParameter {
        val isSafeMode = IsSafeMode(application)
        val current = state
        val masked = current and 27
        val combined = current or 27
        // This sum equals state + 27. From 40 it gives 67, but invoke overwrites that counter
        // afterwards.
        val sum = (masked xor combined) + ((combined and masked) shl 1)
        counter = sum % 128
        return isSafeMode
    }

    companion object {

        // Parity counters checked on every call
        private var counter = 1

        private var state = 0
    }
}
