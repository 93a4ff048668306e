/*
 * Supplies a Codename device parameter through a zero-argument function object. invoke and the
 * private create both hand an argument array and three integers to the companion's dispatch, which
 * picks one of two private builders from those integers. createCodename builds the Codename
 * itself, while createIndirectly calls dispatch again with the key pair that create uses. The
 * companion keeps two counters, stateA and stateB, which the initializer and every builder read
 * and rewrite in turn, so their values depend on how many calls came before.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.version.Codename
import kotlin.jvm.internal.Lambda

internal class CodenameProvider internal constructor() : Lambda<DeviceParameter>(0), Function0<DeviceParameter> {
    override fun invoke(): DeviceParameter {
        // Passes itself as the only array element and its identity hash as the third key; the
        // result is cast back, so dispatch must yield a DeviceParameter on this path.
        return dispatch(arrayOf<Any?>(this), 1089270890, -1089270890, System.identityHashCode(this)) as DeviceParameter
    }

    companion object {
        private var stateA: Int = 0
        private var stateB: Int = 1

        @JvmField
        val instance: CodenameProvider = CodenameProvider()

        /**
         * Runs once when the companion loads. With stateA at 0, merged is 109, shifted 218 and
         * negated -109; the last expression adds shifted and negated, so next is 109, stateB
         * starts at 109, and the odd value skips the branch below.
         */
        init {
            val state = stateA
            val merged = state or 0x6d
            val shifted = merged shl 1
            val negated = -((state and 0x6d).inv() and merged)
            val next = ((shifted or negated) shl 1) - (negated xor shifted)
            stateB = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Chooses the creating branch from the mixed key arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any {
            val notThird = third.inv()
            val notSecond = second.inv()
            // The branch depends only on the three integer keys, combined as a weighted sum of
            // bitwise terms; a total other than 1 routes to createIndirectly.
            return if (first * 860 + second * -858 + (first or third) * -859 +
                ((third or (first.inv() or notSecond)).inv() or (notThird or first).inv()) * 859 +
                ((first or notSecond).inv() or (notSecond or notThird).inv()) * 859 != 1
            ) createIndirectly(args) else createCodename(args)
        }

        /**
         * Builds a fresh Codename without reading args, so an empty array is accepted. The state
         * step is stateB plus 41, because the xor plus twice the shared bits is a plain sum; from
         * stateB 109 it yields 150, leaving stateA at 22.
         */
        private fun createCodename(args: Array<Any?>): Any {
            val parameter: DeviceParameter = Codename()
            val state = stateB
            val next = ((state and 0x29.inv()) or (state.inv() and 0x29)) - (-(-((state and 0x29) shl 1))).inv() - 1
            stateA = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return parameter
        }

        /**
         * Reads args[0], so args must hold at least one element that is null or this type, or the
         * access or cast fails. Both parity branches rebuild the parameter with the same nested
         * dispatch call, using create's keys and the clock.
         */
        private fun createIndirectly(args: Array<Any?>): Any {
            val provider = args[0] as CodenameProvider?
            val state = stateA
            val masked = state and 0x1f
            val merged = -(-((state xor 0x1f) or masked))
            val next = ((masked or merged) shl 1) - (merged xor masked)
            stateB = next % 128
            val parameter: DeviceParameter
            if (next % 2 == 0) {
                parameter = dispatch(
                    arrayOf<Any?>(),
                    -1890782656,
                    1890782657,
                    System.currentTimeMillis().toInt()
                ) as DeviceParameter
                74 / 0
            } else {
                parameter = dispatch(
                    arrayOf<Any?>(),
                    -1890782656,
                    1890782657,
                    System.currentTimeMillis().toInt()
                ) as DeviceParameter
            }
            // exclusive plus twice the shared bits is stateB plus 115; with stateB 109 that gives
            // 224, so stateA becomes 96.
            val current = stateB
            val common = current and 0x73
            val exclusive = (current or 0x73) and common.inv()
            val carry = -(-(common shl 1))
            val result = (exclusive xor carry) + ((exclusive and carry) shl 1)
            stateA = result % 128
            if (result % 2 != 0) {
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
                -1890782656,
                1890782657,
                System.currentTimeMillis().toInt()
            ) as DeviceParameter
        }
    }
}
