/*
 * Builds an ImeiSv from the stored Application. The static dispatch chooses between create, which
 * constructs it, and delegate, which re-enters dispatch to reach create. The arguments from invoke
 * lead to delegate. Around the construction, delegate and create take turns rewriting the
 * companion's counter and sequence modulo 128, and every instance shares these fields.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.ImeiSv

/**
 * Factory for [ImeiSv].
 */
internal class ImeiSvFactory(private val application: Application) : () -> DeviceParameter {
    /**
     * Getter for [ImeiSv].
     */
    override fun invoke(): DeviceParameter {
        return dispatch(
            arrayOf<Any?>(this),
            1795375320,
            -1795375319,
            System.identityHashCode(this)
        ) as DeviceParameter
    }

    private fun imeiSv(): DeviceParameter {
        return dispatch(
            arrayOf<Any?>(this),
            1912846920,
            -1912846920,
            System.identityHashCode(this)
        ) as DeviceParameter
    }

    companion object {
        private var counter: Int = 1
        private var sequence: Int = 0

        /**
         * Either creates the [ImeiSv] or goes through [delegate], depending on the arguments.
         */
        @JvmStatic
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            val mixA = (i.inv() or i1).inv()
            val notI2 = i2.inv()
            val notI1 = i1.inv()
            val mixB = (notI2 or i).inv()
            // Evaluated per bit, this equals i + i1 (mod 2^32), with i2 dropping out. From invoke,
            // 1795375320 - 1795375319 = 1 picks delegate, and the pair from imeiSv sums to 0 and
            // picks create.
            val selector = i * 595 + i1 * -1187 + ((notI2 or i1).inv() or mixA) * -1188 +
                ((i2 or notI1).inv() or mixA or mixB) * 594 +
                ((i or notI1).inv() or (notI1 or notI2).inv() or mixB) * 594
            return if (selector != 1) create(os) else delegate(os)
        }

        private fun create(os: Array<Any?>): Any? {
            val factory = os[0] as ImeiSvFactory
            val parameter: DeviceParameter = ImeiSv(factory.application)
            val current = counter
            // This equals counter + 59. After delegate's first step counter is 107, giving 166,
            // which is even, so sequence becomes 38 and the value is returned.
            val next = ((current and 0x3b.inv()) or (current.inv() and 0x3b)) + ((current and 0x3b) shl 1)
            sequence = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return parameter
        }

        private fun delegate(os: Array<Any?>): Any? {
            val factory = os[0] as ImeiSvFactory
            val current = sequence
            // (current and 107) + (current or 107) is sequence + 107, so from sequence 0 counter
            // becomes 107.
            val next = (current and 0x6b) + (current or 0x6b)
            counter = next % 128
            val parameter = dispatch(
                arrayOf<Any?>(factory),
                1912846920,
                -1912846920,
                System.identityHashCode(factory)
            ) as DeviceParameter
            val after = sequence
            val doubled = ((after xor 0x5b) or (after and 0x5b)) shl 1
            val negated = -((after.inv() and 0x5b) or (after and 0x5b.inv()))
            // This sums to sequence + 91. Since 38 + 91 = 129, which is odd, counter goes back to
            // 1 and the parameter is returned.
            val mixed = (doubled and negated) + (negated or doubled)
            counter = mixed % 128
            if (mixed % 2 == 0) {
                throw NullPointerException()
            }
            return parameter
        }
    }
}
