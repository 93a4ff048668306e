/*
 * Supplies a Hardware parameter from a singleton. The value is built without arguments, and create
 * ignores the array it receives. The arguments from invoke send dispatch to delegate, which steps
 * sequence, re-enters dispatch with the current time as i2 to reach create, and then steps
 * counter. The object's counter and sequence are shared by all callers.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Hardware

/**
 * Factory for [Hardware].
 */
internal object HardwareFactory : () -> DeviceParameter {
    private var counter: Int = 1
    private var sequence: Int = 0

    init {
        val current = counter
        // This equals current + 27, so sequence starts at 28.
        val next = (current xor 0x1b) + ((current and 0x1b) shl 1)
        sequence = next % 128
    }

    /**
     * Getter for [Hardware].
     */
    override fun invoke(): DeviceParameter {
        return dispatch(
            arrayOf<Any?>(this),
            -2088790003,
            2088790003,
            System.identityHashCode(this)
        ) as DeviceParameter
    }

    private fun hardware(): DeviceParameter {
        return dispatch(
            arrayOf<Any?>(),
            -236332493,
            236332494,
            System.currentTimeMillis().toInt()
        ) as DeviceParameter
    }

    /**
     * Either goes through [delegate] or creates the [Hardware], depending on the arguments.
     */
    @JvmStatic
    fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
        val notI = i.inv()
        val notI1 = i1.inv()
        val notIOrNotI1 = notI or notI1
        val notI2 = i2.inv()
        val iOrNotI2 = i or notI2
        // Per bit, this equals i + i1 (mod 2^32), independent of i2. The pair from invoke sums to
        // 0 and goes to delegate, while the pair from hardware sums to 1 and goes to create, so
        // the time value passed as i2 does not affect the choice.
        val selector = i * 569 + i1 * 569 +
            (notIOrNotI1.inv() or (notI or notI2).inv() or (notI1 or notI2).inv()) * -1136 +
            ((notI or i2).inv() or (notI1 or i2).inv() or (iOrNotI2 or i1).inv()) * -568 +
            (iOrNotI2.inv() or (i1 or notI2).inv() or (notIOrNotI1 or i2).inv()) * 568
        return if (selector != 1) delegate(os) else create(os)
    }

    private fun create(os: Array<Any?>): Any? {
        val parameter: DeviceParameter = Hardware()
        val current = counter
        // The xor part plus twice the shared bits is counter + 53. A counter of 1 gives 54, which
        // is even, so the Hardware is returned.
        val next = ((current and 0x35.inv()) or (current.inv() and 0x35)) + ((current and 0x35) shl 1)
        sequence = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return parameter
    }

    private fun delegate(os: Array<Any?>): Any? {
        val current = counter
        val flipped = current xor 0x15
        // This simplifies to counter + 21, so from counter 1 sequence becomes 22.
        val next = (((current and 0x15) or flipped) shl 1) - (-flipped).inv() - 1
        sequence = next % 128
        val parameter = dispatch(
            arrayOf<Any?>(),
            -236332493,
            236332494,
            System.currentTimeMillis().toInt()
        ) as DeviceParameter
        val after = sequence
        val afterFlipped = after xor 0x1f
        val doubled = ((after and 0x1f) or afterFlipped) shl 1
        val negated = -afterFlipped
        // This equals sequence + 31. After sequence 54 it is 85, which is odd, so counter becomes
        // 85 and the parameter is returned.
        val mixed = (doubled xor negated) + ((doubled and negated) shl 1)
        counter = mixed % 128
        if (mixed % 2 == 0) {
            throw NullPointerException()
        }
        return parameter
    }
}
