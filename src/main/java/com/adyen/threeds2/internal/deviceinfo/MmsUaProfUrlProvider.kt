/*
 * Supplies an MmsUaProfUrl device parameter built from the provider's Application. invoke and the
 * private create pass the provider to the companion's dispatch. Its key-driven branch either
 * builds the parameter in createUrl or calls createIndirectly, which re-enters dispatch with
 * create's key pair and the same provider. Companion counters stateA and stateB, shared across all
 * instances, are advanced by each builder, which reads one and writes the other.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.MmsUaProfUrl
import kotlin.jvm.internal.Lambda

internal class MmsUaProfUrlProvider internal constructor(private val application: Application) :
    Lambda<DeviceParameter>(0), Function0<DeviceParameter> {

    override fun invoke(): DeviceParameter {
        return dispatch(
            arrayOf<Any?>(this),
            973977932,
            -973977932,
            System.identityHashCode(this)
        ) as DeviceParameter
    }

    private fun create(): DeviceParameter {
        return dispatch(
            arrayOf<Any?>(this),
            1704844889,
            -1704844888,
            System.identityHashCode(this)
        ) as DeviceParameter
    }

    companion object {
        private var stateA: Int = 0
        private var stateB: Int = 1

        // Chooses the creating branch from the mixed key arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any {
            val notFirst = first.inv()
            // The three keys alone decide the route; a weighted bitwise sum of exactly 1 builds
            // directly, and any other total goes through createIndirectly.
            return if (first * 303 + second * -301 +
                ((third.inv() or notFirst or second).inv() or (first or second or third).inv()) * -302 +
                (notFirst or second or third).inv() * -604 +
                ((first or second.inv()).inv() or (second or third).inv()) * 302 != 1
            ) createIndirectly(args) else createUrl(args)
        }

        /**
         * args[0] must be a non-null provider, since its application is read.
         */
        private fun createUrl(args: Array<Any?>): Any {
            val provider = args[0] as MmsUaProfUrlProvider
            val parameter: DeviceParameter = MmsUaProfUrl(provider.application)
            val state = stateA
            val masked = state and 0x63
            // merged is the union of stateA and 0x63, and twice the union minus the xor is a sum,
            // so next is stateA plus 99; from stateA 0, stateB becomes 99.
            val merged = -(-((state xor 0x63) or masked))
            val next = ((masked or merged) shl 1) - (merged xor masked)
            stateB = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return parameter
        }

        /**
         * Accepts a null args[0]; both parity branches make the same nested dispatch call with the
         * provider and create's keys.
         */
        private fun createIndirectly(args: Array<Any?>): Any {
            val provider = args[0] as MmsUaProfUrlProvider?
            val state = stateA
            // The intersection plus the union of stateA and 0x23 equals stateA plus 35; from
            // stateA 0 that sets stateB to 35.
            val next = (state and 0x23) + (state or 0x23)
            stateB = next % 128
            val parameter: DeviceParameter
            if (next % 2 == 0) {
                parameter = dispatch(
                    arrayOf<Any?>(provider),
                    1704844889,
                    -1704844888,
                    System.identityHashCode(provider)
                ) as DeviceParameter
                31 / 0
            } else {
                parameter = dispatch(
                    arrayOf<Any?>(provider),
                    1704844889,
                    -1704844888,
                    System.identityHashCode(provider)
                ) as DeviceParameter
            }
            return parameter
        }
    }
}
