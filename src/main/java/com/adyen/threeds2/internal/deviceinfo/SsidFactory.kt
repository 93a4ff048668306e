/*
 * Builds an Ssid from the stored Application. The static dispatch either constructs it inline or
 * hands off to delegate, and the arguments from invoke choose delegate. Delegate steps sequence
 * from counter, then re-enters dispatch to construct the Ssid, which steps counter from sequence,
 * and finally steps sequence again. Both fields live in the companion, are shared by every
 * instance and stay within 0 to 127.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Ssid

/**
 * Factory for [Ssid].
 */
internal class SsidFactory(private val application: Application) : () -> DeviceParameter {
    /**
     * Getter for [Ssid].
     */
    override fun invoke(): DeviceParameter {
        return dispatch(
            arrayOf<Any?>(this),
            346408379,
            -346408378,
            System.identityHashCode(this)
        ) as DeviceParameter
    }

    private fun ssid(): DeviceParameter {
        return dispatch(
            arrayOf<Any?>(this),
            -803283220,
            803283220,
            System.identityHashCode(this)
        ) as DeviceParameter
    }

    companion object {
        private var counter: Int = 1
        private var sequence: Int = 0

        /**
         * Either creates the [Ssid] or goes through [delegate], depending on the arguments.
         */
        @JvmStatic
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            val notI2 = i2.inv()
            val notI = i.inv()
            val notI1 = i1.inv()
            val notIOrNotI1 = notI or notI1
            val notI2OrNotI1 = notI2 or notI1
            // Per bit, this equals i + i1 (mod 2^32), independent of i2. From invoke, 346408379 -
            // 346408378 = 1 selects delegate, while the pair from ssid sums to 0 and constructs
            // the Ssid inline.
            val selector = i * 193 + i1 * 193 + ((notI or i1).inv() or notI2) * -192 +
                (notI2OrNotI1.inv() or notIOrNotI1.inv()) * -384 +
                ((i or i1 or i2).inv() or ((notI2OrNotI1 or i).inv() or (notIOrNotI1 or i2).inv())) * 192
            val result: Any?
            if (selector != 1) {
                val factory = os[0] as SsidFactory
                result = Ssid(factory.application)
                val current = sequence
                // This equals sequence + 119. After delegate sets sequence to 126 it is 245, so
                // counter becomes 117.
                val next = (current xor 0x78) + ((current and 0x78) shl 1) - 1
                counter = next % 128
            } else {
                result = delegate(os)
            }
            return result
        }

        private fun delegate(os: Array<Any?>): Any? {
            val factory = os[0] as SsidFactory
            val current = counter
            val low = current and 0x7d
            // This adds up to counter + 125. A counter of 1 gives 126, which is even, so the
            // branch below is skipped.
            val next = ((current or 0x7d) and low.inv()) + (low shl 1)
            sequence = next % 128
            if (next % 2 != 0) {
                dispatch(
                    arrayOf<Any?>(factory),
                    -803283220,
                    803283220,
                    System.identityHashCode(factory)
                ) as DeviceParameter
                throw ArithmeticException("/ by zero")
            }
            val parameter = dispatch(
                arrayOf<Any?>(factory),
                -803283220,
                803283220,
                System.identityHashCode(factory)
            ) as DeviceParameter
            // With counter 117 this is 194, which is even, so sequence becomes 66 and the
            // parameter is returned.
            val after = counter + 77
            sequence = after % 128
            if (after % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return parameter
        }
    }
}
