/*
 * Supplies a Radio device parameter through a zero-argument function object with a shared
 * instance. invoke passes itself to the companion's dispatch, which either constructs Radio in
 * createRadio or calls createIndirectly. That helper re-enters dispatch with create's key pair and
 * an empty array, then advances the counters again. The companion's stateA and stateB counters are
 * shared by all calls, and each step reads one and writes the other.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Radio
import kotlin.jvm.internal.Lambda

internal class RadioProvider internal constructor() : Lambda<DeviceParameter>(0), Function0<DeviceParameter> {
    override fun invoke(): DeviceParameter {
        return dispatch(arrayOf<Any?>(this), -565263425, 565263425, System.identityHashCode(this)) as DeviceParameter
    }

    companion object {
        private var stateA: Int = 0
        private var stateB: Int = 1

        @JvmField
        val instance: RadioProvider = RadioProvider()

        /**
         * Runs once when the companion loads. doubled is twice the union of stateA and 0x61 and
         * negated is minus their xor, so next is stateA plus 97; from 0, stateB starts at 97.
         */
        init {
            val state = stateA
            val common = state and 0x61
            val doubled = ((state xor 0x61) or common) shl 1
            val negated = -((state or 0x61) and common.inv())
            val next = (doubled and negated) + (negated or doubled)
            stateB = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Chooses the creating branch from the mixed key arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any {
            val notSecond = second.inv()
            // The keys alone decide the route, here through a weighted sum that also carries a
            // constant term; any total but 1 goes to createIndirectly.
            return if (first * -963 - 964 + second * 965 +
                (first.inv() or (notSecond or third).inv()) * -964 +
                ((first or notSecond).inv() or (third.inv() or notSecond).inv()) * -964 != 1
            ) createIndirectly(args) else createRadio(args)
        }

        /**
         * args[0] is read, so args needs at least one element.
         */
        private fun createIndirectly(args: Array<Any?>): Any {
            val provider = args[0] as RadioProvider?
            val state = stateA
            // Twice the union of stateA and 0x3b minus their xor is stateA plus 59; from stateA 0
            // that sets stateB to 59.
            val next = (((state xor 0x3b) or (state and 0x3b)) shl 1) -
                ((state.inv() and 0x3b) or (state and 0x3b.inv()))
            stateB = next % 128
            val parity = next % 2
            // One empty array and one clock reading serve whichever branch runs.
            val emptyArgs = arrayOf<Any?>()
            val now = System.currentTimeMillis()
            if (parity == 0) {
                dispatch(emptyArgs, 822093330, -822093329, now.toInt()) as DeviceParameter
                throw NullPointerException()
            }
            val parameter = dispatch(emptyArgs, 822093330, -822093329, now.toInt()) as DeviceParameter
            val shifted = stateA + 56
            // The complement of x plus twice x equals x minus 1, so result is stateA plus 55; with
            // stateA 0 that writes 55 to stateB.
            val result = shifted.inv() + (shifted shl 1)
            stateB = result % 128
            return parameter
        }

        /**
         * Builds a fresh Radio without reading args.
         */
        private fun createRadio(args: Array<Any?>): Any {
            val parameter: DeviceParameter = Radio()
            val state = stateA
            val masked = state and 0x43
            val merged = -(-(state or 0x43))
            // merged is the union of stateA and 0x43, and twice the union minus the xor is a sum,
            // so next is stateA plus 67; from stateA 0, stateB becomes 67.
            val next = ((masked or merged) shl 1) - (merged xor masked)
            stateB = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return parameter
        }

        /**
         * Passes an empty array, so only a builder that leaves args unread can serve this call.
         */
        private fun create(): DeviceParameter {
            return dispatch(
                arrayOf<Any?>(),
                822093330,
                -822093329,
                System.currentTimeMillis().toInt()
            ) as DeviceParameter
        }
    }
}
