/*
 * Hands out a new Incremental parameter on each invoke while advancing two counters kept in the
 * companion. invoke sets state from counter, and parameter() overwrites state from counter again
 * and checks its parity. invoke then sets counter from the new state and checks that parity too,
 * all modulo 128. The companion initializer sets state once, before any call.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.version.Incremental
import kotlin.jvm.internal.Lambda

/**
 * Supplies an Incremental parameter. The shared instance is created once, and there is no per-call
 * state besides the counters.
 */
internal class IncrementalProvider : Lambda<DeviceParameter>(0), Function0<DeviceParameter> {
    override fun invoke(): DeviceParameter {
        val masked = counter and 91
        val combined = (counter xor 91) or masked
        // This sum equals counter + 91. From counter = 1 it gives 92.
        val sum = (masked and combined) + (combined or masked)
        state = sum % 128
        val parameter = parameter()
        val raised = state + 84
        // next equals state + 84 - 1. With state = 30 from parameter(), next is 113, which is odd,
        // so the call returns.
        val next = raised.inv() + (raised shl 1)
        // On the second call, counter 113 gives state 14 in parameter(), and then counter 97.
        // Counter stays odd between calls, since odd + 29 is even and even + 83 is odd.
        counter = next % 128
        // An even next throws, even though the parameter was already built.
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return parameter
    }

    companion object {

        // Parity counters checked on every call
        private var counter = 1

        /**
         * Creating instance touches no counter, so it can come before the init block.
         */
        @JvmField
        val instance = IncrementalProvider()

        private var state = 0

        init {
            val flipped = counter xor 119
            val carry = (counter and 119) shl 1
            // This sum equals counter + 119 = 120. The class initializer runs it once, after
            // instance is created.
            val sum = ((flipped or carry) shl 1) - (carry xor flipped)
            state = sum % 128
        }

        private fun parameter(): DeviceParameter {
            val incremental = Incremental()
            val current = counter
            val flipped = current xor 29
            val doubled = ((current and 29) or flipped) shl 1
            val negated = -flipped
            // This reads counter, not state. It equals counter + 29, so 1 gives 30, which is even
            // and passes. An odd sum throws.
            val sum = (doubled xor negated) + ((doubled and negated) shl 1)
            state = sum % 128
            if (sum % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return incremental
        }
    }
}
