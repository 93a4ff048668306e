/*
 * Builds a DensityDpi from the stored Application. The static dispatch chooses between
 * constructing it in create and going through delegate. The arguments from invoke lead to
 * delegate, which advances sequence, re-enters dispatch so that create builds the value, and then
 * recomputes counter. Both fields live in the companion, so every instance shares them and each
 * call moves them on modulo 128.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics.DensityDpi

/**
 * Factory for [DensityDpi].
 */
internal class DensityDpiFactory(private val application: Application) : () -> DeviceParameter {
    /**
     * Getter for [DensityDpi].
     */
    override fun invoke(): DeviceParameter {
        return dispatch(
            os = arrayOf<Any?>(this),
            i = -314994549,
            i1 = 314994550,
            i2 = System.identityHashCode(this)
        ) as DeviceParameter
    }

    private fun densityDpi(): DeviceParameter {
        return dispatch(
            os = arrayOf<Any?>(this),
            i = -558609337,
            i1 = 558609337,
            i2 = System.identityHashCode(this)
        ) as DeviceParameter
    }

    companion object {
        private var counter: Int = 1
        private var sequence: Int = 0

        /**
         * Either creates the [DensityDpi] or goes through [delegate], depending on the arguments.
         */
        @JvmStatic
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            val notI = i.inv()
            val notI1 = i1.inv()
            val notIOrNotI1 = notI or notI1
            val notI2 = i2.inv()
            // Evaluated per bit, this equals i + i1 (mod 2^32), with i2 cancelling. From invoke,
            // -314994549 + 314994550 = 1 selects delegate, while the pair from densityDpi sums to
            // 0 and selects create.
            val selector = i * -919 + i1 * -919 +
                ((notIOrNotI1 or i2).inv() or (notI1 or notI2 or i).inv()) * 920 +
                (notIOrNotI1.inv() or (notI or notI2).inv()) * 920 +
                ((i or notI1 or i2).inv() or ((i1 or notI or i2).inv() or (notIOrNotI1 or notI2).inv())) * 920
            return if (selector != 1) create(os) else delegate(os)
        }

        private fun delegate(os: Array<Any?>): Any? {
            val factory = os[0] as DensityDpiFactory
            val current = counter
            // (current and 48) + (current or 48) is current + 48, so this is counter + 47. From
            // counter 1, sequence becomes 48.
            val next = (current and 0x30) + (current or 0x30) - 1
            sequence = next % 128
            val parameter = dispatch(
                os = arrayOf<Any?>(factory),
                i = -558609337,
                i1 = 558609337,
                i2 = System.identityHashCode(factory)
            ) as DeviceParameter
            val after = sequence
            val merged = after or 0x47
            val doubled = merged shl 1
            val negated = -((after and 0x47).inv() and merged)
            // This sum equals sequence + 71 and replaces the counter that create just wrote. After
            // sequence 48 it is 119, which is odd, so the parameter is returned.
            val mixed = (doubled xor negated) + ((negated and doubled) shl 1)
            counter = mixed % 128
            if (mixed % 2 == 0) {
                throw NullPointerException()
            }
            return parameter
        }

        private fun create(os: Array<Any?>): Any? {
            val factory = os[0] as DensityDpiFactory
            val parameter: DeviceParameter = DensityDpi(factory.application)
            // With sequence 48 from delegate this is 137, which is odd, so counter becomes 9 and
            // the value is returned.
            val next = sequence + 89
            counter = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return parameter
        }
    }
}
