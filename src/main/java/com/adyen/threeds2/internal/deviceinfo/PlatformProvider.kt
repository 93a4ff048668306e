/*
 * Supplies a Platform device parameter through a zero-argument function object with a shared
 * instance. invoke hands itself to the companion's dispatch, which either builds Platform in
 * createPlatform or routes through createIndirectly. That helper calls dispatch again with
 * create's key pair, an empty array and the clock as third key, then advances the counters once
 * more. The companion initializer and every builder read one of the shared counters stateA and
 * stateB and write the other.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.common.Platform
import kotlin.jvm.internal.Lambda

internal class PlatformProvider internal constructor() : Lambda<DeviceParameter>(0), Function0<DeviceParameter> {
    override fun invoke(): DeviceParameter {
        return dispatch(arrayOf<Any?>(this), -64360767, 64360767, System.identityHashCode(this)) as DeviceParameter
    }

    companion object {
        private var stateA: Int = 0
        private var stateB: Int = 1

        @JvmField
        val instance: PlatformProvider = PlatformProvider()

        /**
         * Runs once when the companion loads: stateA 0 plus 55 puts stateB at 55.
         */
        init {
            val next = stateA + 55
            stateB = next % 128
            val parity = next % 2
        }

        // Chooses the creating branch from the mixed key arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any {
            val notSecond = second.inv()
            val notThird = third.inv()
            val notFirst = first.inv()
            // Only the three integer keys pick the route; a weighted bitwise sum other than 1
            // takes the indirect path.
            return if (first * -958 + second * -958 +
                ((notSecond or notThird).inv() or (notFirst or third).inv() or (notThird or first).inv()) * 959 +
                (second or first).inv() * -959 +
                ((first or third).inv() or ((notFirst or notThird).inv() or (notSecond or third).inv())) * 959 != 1
            ) createIndirectly(args) else createPlatform(args)
        }

        /**
         * args[0] is read, so args must hold at least one element, either null or a provider.
         */
        private fun createIndirectly(args: Array<Any?>): Any {
            val provider = args[0] as PlatformProvider?
            val state = stateB
            val doubled = ((state xor 0x1b) or (state and 0x1b)) shl 1
            val negated = -((state.inv() and 0x1b) or (state and 0x1b.inv()))
            // doubled plus negated is stateB plus 27; from stateB 55 that gives 82, so stateA
            // becomes 82.
            val next = (doubled and negated) + (negated or doubled)
            stateA = next % 128
            val parameter: DeviceParameter
            if (next % 2 != 0) {
                parameter = dispatch(
                    arrayOf<Any?>(),
                    352581771,
                    -352581770,
                    System.currentTimeMillis().toInt()
                ) as DeviceParameter
                72 / 0
            } else {
                parameter = dispatch(
                    arrayOf<Any?>(),
                    352581771,
                    -352581770,
                    System.currentTimeMillis().toInt()
                ) as DeviceParameter
            }
            // stateA is read again after the nested call. The xor plus twice the shared bits makes
            // result stateA plus 45, so if stateA is still 82 it gives 127 and stateB becomes 127.
            val current = stateA
            val common = current and 0x2d
            val result = ((current or 0x2d) and common.inv()) - (-(-(common shl 1))).inv() - 1
            stateB = result % 128
            if (result % 2 == 0) {
                throw NullPointerException()
            }
            return parameter
        }

        /**
         * Builds a fresh Platform without reading args, so an empty array is enough.
         */
        private fun createPlatform(args: Array<Any?>): Any {
            val parameter: DeviceParameter = Platform()
            val state = stateA
            val doubled = (state or 0x49) shl 1
            val negated = -((state.inv() and 0x49) or (state and 0x49.inv()))
            // Twice the union of stateA and 0x49 minus their xor is stateA plus 73; from stateA 82
            // it gives 155, so stateB becomes 27.
            val next = (doubled and negated) + (negated or doubled)
            stateB = next % 128
            if (next % 2 == 0) {
                2 / 0
            }
            return parameter
        }

        /**
         * Sends an empty array, so only a builder that leaves args unread can serve this call.
         */
        private fun create(): DeviceParameter {
            return dispatch(
                arrayOf<Any?>(),
                352581771,
                -352581770,
                System.currentTimeMillis().toInt()
            ) as DeviceParameter
        }
    }
}
