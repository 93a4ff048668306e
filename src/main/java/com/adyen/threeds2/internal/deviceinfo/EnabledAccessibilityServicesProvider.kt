/*
 * Supplies an EnabledAccessibilityServices device parameter built from the Application held by
 * each provider. invoke and the private create both call the companion's dispatch with the
 * provider in a one-element array. dispatch either constructs the parameter directly from args[0]
 * or goes through createIndirectly, which wraps the same provider in a fresh array and calls
 * dispatch again with create's key pair. Two companion counters, stateA and stateB, are shared by
 * all instances and rewritten on each build.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledAccessibilityServices
import kotlin.jvm.internal.Lambda

internal class EnabledAccessibilityServicesProvider internal constructor(private val application: Application) :
    Lambda<DeviceParameter>(0), Function0<DeviceParameter> {

    /**
     * The provider's identity hash serves as the third key; the returned Any is cast to
     * DeviceParameter.
     */
    override fun invoke(): DeviceParameter {
        return dispatch(
            arrayOf<Any?>(this),
            1787105146,
            -1787105146,
            System.identityHashCode(this)
        ) as DeviceParameter
    }

    private fun create(): DeviceParameter {
        return dispatch(
            arrayOf<Any?>(this),
            -1796660432,
            1796660433,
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
            val notSecond = second.inv()
            val result: Any
            // The integer keys alone pick the branch; a weighted bitwise sum other than 1 takes
            // the indirect path.
            if (first * 165 + second * -163 + ((notThird or second).inv() or first) * -328 +
                (first or third) * 164 +
                ((first or notThird or second).inv() or
                    ((third or notSecond).inv() or (first.inv() or notSecond).inv())) * 164 != 1
            ) {
                result = createIndirectly(args)
            } else {
                // This branch needs args[0] to be a non-null provider, since the cast is
                // non-nullable and its application is read.
                val provider = args[0] as EnabledAccessibilityServicesProvider
                result = EnabledAccessibilityServices(provider.application)
                // masked plus the union of stateA and 0x1f is a plain sum, so next is stateA plus
                // 31; from stateA 0, stateB becomes 31.
                val state = stateA
                val masked = state and 0x1f
                val next = masked + ((state xor 0x1f) or masked)
                stateB = next % 128
                val parity = next % 2
            }
            return result
        }

        /**
         * Accepts a null args[0] and forwards it unchanged; the identity hash of a null provider
         * is 0.
         */
        private fun createIndirectly(args: Array<Any?>): Any {
            val provider = args[0] as EnabledAccessibilityServicesProvider?
            val state = stateB
            // The xor plus twice the shared bits is stateB plus 99; from stateB 31 that gives 130,
            // so stateA becomes 2.
            val masked = state and 0x63
            val merged = -(-(state or 0x63))
            val next = (masked xor merged) + ((merged and masked) shl 1)
            stateA = next % 128
            val parity = next % 2
            val nestedArgs = arrayOfNulls<Any>(1)
            if (parity != 0) {
                nestedArgs[0] = provider
                dispatch(nestedArgs, -1796660432, 1796660433, System.identityHashCode(provider)) as DeviceParameter
                throw NullPointerException()
            }
            nestedArgs[0] = provider
            return dispatch(nestedArgs, -1796660432, 1796660433, System.identityHashCode(provider)) as DeviceParameter
        }
    }
}
