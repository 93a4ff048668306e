/*
 * Supplies a GetAvailableLocales device parameter built from the provider's Application. invoke
 * and the private create send the provider to the companion's dispatch, which either builds the
 * parameter in createLocales or goes through createIndirectly. createIndirectly calls dispatch
 * again with create's key pair and the same provider. Two companion counters, stateA and stateB,
 * shared by all instances, advance on each build, each builder reading one and writing the other.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.locale.GetAvailableLocales
import kotlin.jvm.internal.Lambda

internal class GetAvailableLocalesProvider internal constructor(private val application: Application) :
    Lambda<DeviceParameter>(0), Function0<DeviceParameter> {

    override fun invoke(): DeviceParameter {
        return dispatch(
            arrayOf<Any?>(this),
            2045498794,
            -2045498793,
            System.identityHashCode(this)
        ) as DeviceParameter
    }

    private fun create(): DeviceParameter {
        return dispatch(
            arrayOf<Any?>(this),
            -1431095699,
            1431095699,
            System.identityHashCode(this)
        ) as DeviceParameter
    }

    companion object {
        private var stateA: Int = 0
        private var stateB: Int = 1

        // Chooses the creating branch from the mixed key arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any {
            val notThird = third.inv()
            val notThirdOrFirst = notThird or first
            val notSecond = second.inv()
            val notFirst = first.inv()
            // Unlike the sibling providers, a total other than 1 builds the parameter directly
            // here, and exactly 1 takes the indirect path.
            return if (first * -51 + second * 53 + (notThirdOrFirst or second).inv() * 52 +
                (notThirdOrFirst.inv() or ((notSecond or first).inv() or (notSecond or notThird).inv())) * -52 +
                ((notFirst or second).inv() or (notThird or notFirst).inv()) * 52 != 1
            ) createLocales(args) else createIndirectly(args)
        }

        /**
         * args[0] may be null and is forwarded unchanged to both nested calls; a null provider's
         * identity hash is 0.
         */
        private fun createIndirectly(args: Array<Any?>): Any {
            val provider = args[0] as GetAvailableLocalesProvider?
            val state = stateB
            // Twice the union minus the xor of stateB and 0x6d is a sum, so next is stateB plus
            // 109; from stateB 1 it is 110, so stateA becomes 110.
            val next = ((((state xor 0x6d) or (state and 0x6d)) shl 1) -
                (-((state.inv() and 0x6d) or (state and 0x6d.inv()))).inv() - 1)
            stateA = next % 128
            if (next % 2 != 0) {
                dispatch(
                    arrayOf<Any?>(provider),
                    -1431095699,
                    1431095699,
                    System.identityHashCode(provider)
                ) as DeviceParameter
                throw NullPointerException()
            }
            return dispatch(
                arrayOf<Any?>(provider),
                -1431095699,
                1431095699,
                System.identityHashCode(provider)
            ) as DeviceParameter
        }

        /**
         * Requires args[0] to be a non-null provider, since its application is read.
         */
        private fun createLocales(args: Array<Any?>): Any {
            val provider = args[0] as GetAvailableLocalesProvider
            val parameter: DeviceParameter = GetAvailableLocales(provider.application)
            val state = stateB
            // The inner term is stateB plus 4, and -2 minus its complement subtracts 1, so next is
            // stateB plus 3; from stateB 1, stateA becomes 4.
            val next = (-1 shl 1) - (-1 xor ((state xor 4) + ((state and 4) shl 1)))
            stateA = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return parameter
        }
    }
}
