/*
 * Builds a SkipFirstUseHints from the stored Application through the static dispatch. Dispatch
 * picks either create, for direct construction, or delegate, which re-enters dispatch with
 * create's arguments. The arguments from invoke choose delegate. Of the two companion fields only
 * counter is ever assigned; sequence is only read and stays 0, so each call computes the same
 * values.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.SkipFirstUseHints

/**
 * Factory for [SkipFirstUseHints].
 */
internal class SkipFirstUseHintsFactory(private val application: Application) : () -> DeviceParameter {
    /**
     * Getter for [SkipFirstUseHints].
     */
    override fun invoke(): DeviceParameter {
        return dispatch(
            arrayOf<Any?>(this),
            -863395054,
            863395055,
            System.identityHashCode(this)
        ) as DeviceParameter
    }

    private fun skipFirstUseHints(): DeviceParameter {
        return dispatch(
            arrayOf<Any?>(this),
            -1330977055,
            1330977055,
            System.identityHashCode(this)
        ) as DeviceParameter
    }

    companion object {
        private var counter: Int = 1
        private var sequence: Int = 0

        /**
         * Either creates the [SkipFirstUseHints] or goes through [delegate], depending on the arguments.
         */
        @JvmStatic
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            val mixA = (i.inv() or i1).inv()
            val notI1 = i1.inv()
            val mixB = (i or notI1).inv()
            // Per bit, this equals i + i1 (mod 2^32), and i2 does not matter. From invoke,
            // -863395054 + 863395055 = 1 selects delegate, and the pair from skipFirstUseHints
            // sums to 0 and selects create.
            val selector = i * -523 + i1 * 263 + (mixA or mixB or (notI1 or i2).inv()) * 262 +
                mixB * -786 +
                (mixB or ((notI1 or i2.inv()).inv() or mixA)) * 262
            return if (selector != 1) create(os) else delegate(os)
        }

        private fun delegate(os: Array<Any?>): Any? {
            val factory = os[0] as SkipFirstUseHintsFactory
            // With sequence fixed at 0 this is 33, which is odd, so counter becomes 33 and the
            // parameter is returned from the second dispatch.
            val next = sequence + 33
            counter = next % 128
            if (next % 2 == 0) {
                dispatch(
                    arrayOf<Any?>(factory),
                    -1330977055,
                    1330977055,
                    System.identityHashCode(factory)
                ) as DeviceParameter
                throw NullPointerException()
            }
            return dispatch(
                arrayOf<Any?>(factory),
                -1330977055,
                1330977055,
                System.identityHashCode(factory)
            ) as DeviceParameter
        }

        private fun create(os: Array<Any?>): Any? {
            val factory = os[0] as SkipFirstUseHintsFactory
            val parameter: DeviceParameter = SkipFirstUseHints(factory.application)
            val current = sequence
            val low = current and 0xb
            val merged = (current xor 0xb) or low
            // Low is contained in merged, so this is (sequence and 11) + (sequence or 11) =
            // sequence + 11. With sequence 0 it gives 11, which is odd, so counter becomes 11 and
            // the value is returned.
            val next = (low and merged) + (merged or low)
            counter = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return parameter
        }
    }
}
