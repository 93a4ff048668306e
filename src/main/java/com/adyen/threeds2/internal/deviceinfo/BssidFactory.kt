/*
 * Builds a Bssid from the stored Application on each call, routing the request through the
 * companion's static dispatch. The arguments from invoke send dispatch to delegate, which
 * re-enters dispatch with arguments that construct the Bssid directly. On the way, the companion's
 * counter and sequence are stepped modulo 128; every instance shares these two fields.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Bssid

/**
 * Factory for [Bssid].
 */
internal class BssidFactory(private val application: Application) : () -> DeviceParameter {
    /**
     * Getter for [Bssid].
     */
    override fun invoke(): DeviceParameter {
        return dispatch(
            arrayOf<Any?>(this),
            -1193056236,
            1193056237,
            System.identityHashCode(this)
        ) as DeviceParameter
    }

    private fun bssid(): DeviceParameter {
        return dispatch(
            arrayOf<Any?>(this),
            -1705306190,
            1705306190,
            System.identityHashCode(this)
        ) as DeviceParameter
    }

    companion object {
        private var counter: Int = 1
        private var sequence: Int = 0

        /**
         * Either creates the [Bssid] or goes through [delegate], depending on the arguments.
         */
        @JvmStatic
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            val notI = i.inv()
            val notI1 = i1.inv()
            val notI2 = i2.inv()
            // Worked out bit by bit, this equals i + i1 (mod 2^32), and i2 cancels out. A sum of
            // 1, as from invoke, goes to delegate; any other sum, such as 0, builds the Bssid.
            val selector = i * 69 + i1 * -67 +
                ((i or i1).inv() or (notI or notI1 or notI2).inv() or (i2 or i1).inv()) * -68 +
                (notI or notI2 or i1).inv() * -68 +
                ((notI1 or notI2).inv() or notI) * 68
            val result: Any?
            if (selector != 1) {
                val factory = os[0] as BssidFactory
                result = Bssid(factory.application)
                val current = counter
                val merged = current or 0x55
                // This equals current + 85 done with bit operations, so a counter of 1 makes
                // sequence 86.
                val next = (merged shl 1) - ((current and 0x55).inv() and merged)
                sequence = next % 128
            } else {
                result = delegate(os)
            }
            return result
        }

        private fun delegate(os: Array<Any?>): Any? {
            val factory = os[0] as BssidFactory
            // Starting from sequence 0 this is 115, which is odd, so the value is returned and
            // counter becomes 115. The construction then leaves sequence at (115 + 85) % 128 = 72.
            val next = sequence + 115
            counter = next % 128
            if (next % 2 == 0) {
                dispatch(
                    arrayOf<Any?>(factory),
                    -1705306190,
                    1705306190,
                    System.identityHashCode(factory)
                ) as DeviceParameter
                throw ArithmeticException("/ by zero")
            }
            return dispatch(
                arrayOf<Any?>(factory),
                -1705306190,
                1705306190,
                System.identityHashCode(factory)
            ) as DeviceParameter
        }
    }
}
