/*
 * Builds an IsTtyModeSupported from the stored Application. The arguments from invoke make the
 * static dispatch go to wrapIsTty, which steps sequence, re-enters dispatch so that create
 * constructs the value, and then writes sequence again. Only sequence is assigned in this class.
 * Counter is read but keeps its starting value of 1, so every call repeats the same numbers.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.IsTtyModeSupported

/**
 * Factory for [IsTtyModeSupported].
 */
internal class IsTtyModeSupportedFactory(private val application: Application) : () -> DeviceParameter {
    /**
     * Getter for [IsTtyModeSupported].
     */
    override fun invoke(): DeviceParameter {
        return dispatch(
            os = arrayOf<Any?>(this),
            i = -745312925,
            i1 = 745312925,
            i2 = System.identityHashCode(this)
        ) as DeviceParameter
    }

    private fun isTtyModeSupported(): DeviceParameter {
        return dispatch(
            os = arrayOf<Any?>(this),
            i = -869653732,
            i1 = 869653733,
            i2 = System.identityHashCode(this)
        ) as DeviceParameter
    }

    companion object {
        private var counter: Int = 1
        private var sequence: Int = 0

        /**
         * Either goes through [wrapIsTty] or creates the [IsTtyModeSupported], depending on the arguments.
         */
        @JvmStatic
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            val notI = i.inv()
            // Per bit, this equals i + i1 (mod 2^32), with i2 cancelling. From invoke, -745312925
            // + 745312925 = 0 selects wrapIsTty, while the pair from isTtyModeSupported sums to 1
            // and selects create.
            val selector = i * 273 + i1 * -271 +
                ((i1.inv() or notI or i2.inv()).inv() or (i or i1 or i2).inv()) * -272 +
                ((notI or i2).inv() or (notI or i1).inv()) * -272 +
                ((i or i2).inv() or i1) * 272
            return if (selector != 1) wrapIsTty(os) else create(os)
        }

        private fun create(os: Array<Any?>): Any? {
            val factory = os[0] as IsTtyModeSupportedFactory
            val parameter: DeviceParameter = IsTtyModeSupported(factory.application)
            // With counter 1 this is 50, which is even, so sequence becomes 50 and the value is
            // returned.
            val next = counter + 49
            sequence = next % 128
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return parameter
        }

        private fun wrapIsTty(os: Array<Any?>): Any? {
            val factory = os[0] as IsTtyModeSupportedFactory
            val current = counter
            val low = current and 0x6d
            val doubled = ((current xor 0x6d) or low) shl 1
            val negated = -((current or 0x6d) and low.inv())
            // The bit operations add up to counter + 109. With counter 1 that is 110, which is
            // even, so the branch below is skipped and sequence becomes 110.
            val next = ((doubled or negated) shl 1) - (negated xor doubled)
            sequence = next % 128
            if (next % 2 != 0) {
                dispatch(
                    os = arrayOf<Any?>(factory),
                    i = -869653732,
                    i1 = 869653733,
                    i2 = System.identityHashCode(factory)
                ) as DeviceParameter
                throw ArithmeticException("/ by zero")
            }
            // This call passes the same factory on, so create reads its application.
            val parameter = dispatch(
                os = arrayOf<Any?>(factory),
                i = -869653732,
                i1 = 869653733,
                i2 = System.identityHashCode(factory)
            ) as DeviceParameter
            val after = counter
            // This equals counter + 17, so sequence ends each call at 18.
            val mixed = ((after or 0x12) shl 1) - (after xor 0x12) - 1
            sequence = mixed % 128
            return parameter
        }
    }
}
