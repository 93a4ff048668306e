/*
 * Supplies an SdkVersion device parameter through one shared instance that is invoked as a
 * zero-argument function. The companion init block sets counter once, and after that counter is
 * only read. invoke and the companion parameter() add constants to it, store the sums in state and
 * throw NullPointerException when a checked sum is odd. Because counter never changes after init,
 * every call computes the same sums.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.common.SdkVersion
import kotlin.jvm.internal.Lambda

/**
 * Supplies SdkVersion. The shared instance is created before init sets counter, and that is
 * fine because the constructor reads neither counter.
 */
internal class SdkVersionProvider : Lambda<DeviceParameter>(0), Function0<DeviceParameter> {
    override fun invoke(): DeviceParameter {
        val current = counter
        val flipped = (current and 21.inv()) or (current.inv() and 21)
        // flipped is counter xor 21 and carry is twice (counter and 21), so their sum is counter +
        // 21.
        val carry = (current and 21) shl 1
        // This sum equals counter + 21. With counter = 51 after init, it gives 72.
        val sum = ((flipped or carry) shl 1) - (carry xor flipped)
        state = sum % 128
        val parameter = parameter()
        val latest = counter
        val combined = latest or 73
        // This sum equals counter + 73. From 51 it gives 124, which is even, so the call returns.
        // An odd result throws.
        val next = (combined shl 1) - (-((latest and 73).inv() and combined)).inv() - 1
        state = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return parameter
    }

    companion object {

        // Parity counters checked on every call
        private var state = 0

        private var counter = 1

        @JvmField
        val instance = SdkVersionProvider()

        init {
            val current = state
            // This sum equals state + 51, which is 51, and it becomes the starting counter.
            val sum = (current and 51) + (current or 51)
            counter = sum % 128
        }

        private fun parameter(): DeviceParameter {
            val sdkVersion = SdkVersion()
            val current = counter
            val masked = current and 57
            // The double negation cancels, so combined is counter or 57, and masked plus combined
            // equals counter + 57.
            val combined = -(-((current xor 57) or masked))
            // This sum equals counter + 57. From 51 it gives 108, which is even and passes.
            val sum = (masked and combined) + (combined or masked)
            state = sum % 128
            if (sum % 2 != 0) {
                throw NullPointerException()
            }
            return sdkVersion
        }
    }
}
