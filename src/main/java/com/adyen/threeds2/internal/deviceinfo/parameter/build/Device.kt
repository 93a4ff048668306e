/*
 * Supplies Build.DEVICE as a string result, and at class load builds IDENTIFIER by running
 * decodeString over key fields and seeds taken from Android view and geometry calls. The companion
 * counters are shared by every instance. Each call moves them by adding a constant and reducing
 * mod 128, so their values depend on the order of calls across the process. decodeString writes
 * into a one-element array that the initializer reads back and interns. initTables must run first,
 * because the decoder reads the keys it sets.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.build

import android.graphics.PointF
import android.os.Build
import android.view.View
import android.view.ViewConfiguration
import atd.decoding.DecodeState
import com.adyen.threeds2.internal.SdkIdentifier
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.security.checker.MaliciousApps

/**
 * Class that represents the "Device" build parameter.
 *
 * The device build parameter code name of the overall industrial design.
 */
internal class Device : DeviceParameter() {

    /**
     * Returns the value for the [Device] param.
     *
     * @return The value for the [Device] param.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        // Only the shared counters move here; step does not feed into the returned value.
        val step = flowCounter + 55
        flowState = step % 128
        val value = DeviceParameterResult.Success.StringValue(
            deviceParameterResultValue()
        )
        val nextStep = flowState + 113
        flowCounter = nextStep % 128
        return value
    }

    /**
     * Returns Build.DEVICE when flowState + 123 is even. For example, init leaves flowState at 57
     * and getDeviceParameterResult then sets it to 55; 55 + 123 = 178 is even, and flowCounter
     * becomes 178 % 128 = 50.
     */
    protected fun deviceParameterResultValue(): String {
        val step = flowState + 123
        flowCounter = step % 128
        if (step % 2 == 0) {
            return Build.DEVICE
        }
        throw NullPointerException()
    }

    companion object {

        /**
         * callIndexBase and callIndexStep are rewritten as decodeString branches, each as the
         * other plus a constant, mod 128.
         */
        private var callIndexBase = 0
        private var callIndexStep = 1
        private var seedKey = 0
        private var shortTable: ShortArray? = null
        private var indexKey = 0
        private var lengthKey = 0
        private var byteTable: ByteArray? = null
        private var flowCounter = 0
        private var flowState = 0

        /**
         * Identifier of the parameter.
         */
        @JvmField
        val IDENTIFIER: String

        /**
         * Runs once when the class loads. flowCounter is still 0 here, so the final step is 57,
         * which is odd, and flowState ends at 57.
         */
        init {
            flowState = 1
            initTables()
            // MeasureSpec.getMode(0) is 0, so lengthSeed is -103.
            val lengthSeed = View.MeasureSpec.getMode(0) - 103
            val scrollFriction = ViewConfiguration.getScrollFriction()
            // The sign expression maps positive, zero and negative friction to 1, 0 and -1, then
            // subtracts 1, so a positive friction gives xorKey 0.
            val xorKey = ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toByte()
            // resolveSizeAndState(0, 0, 0) resolves size 0 against an unspecified spec, so it adds
            // nothing to either seed.
            val indexSeed = -996034853 - View.resolveSizeAndState(0, 0, 0)
            val firstCharSeed = -1826275709 + View.resolveSizeAndState(0, 0, 0)
            val pointLength = PointF.length(0.0f, 0.0f)
            // The length of (0, 0) is 0, so the sign term is 0 and addend is -15.
            val addend = ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) - 15).toShort()
            val out = arrayOfNulls<Any>(1)
            decodeString(lengthSeed, xorKey, indexSeed, firstCharSeed, addend, out)
            // Interning makes IDENTIFIER share the pooled string instance.
            IDENTIFIER = (out[0] as String).intern()
            val step = flowCounter + 57
            flowState = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Decodes the obfuscated identifier from the key tables and stores it in [out].
         */
        private fun decodeString(
            lengthSeed: Int,
            xorKey: Byte,
            indexSeed: Int,
            firstCharSeed: Int,
            addend: Short,
            out: Array<Any?>
        ) {
            val state = DecodeState()
            val builder = StringBuilder()
            // A length of -1 from MaliciousApps.p asks for the length to be re-read from a table,
            // but only when callIndexStep + 123 is even.
            var length = MaliciousApps.p(lengthSeed, lengthKey)
            val usesTable: Int
            if (length == -1) {
                val step = callIndexStep + 123
                callIndexBase = step % 128
                usesTable = if (step % 2 == 0) 1 else 0
            } else {
                usesTable = 0
            }
            if (usesTable != 0) {
                // Only the nullness of this transformed copy decides between the byte read and the
                // short read below.
                var currentByteTable = byteTable
                if (currentByteTable != null) {
                    val step = callIndexStep + 59
                    callIndexBase = step % 128
                    val size = currentByteTable.size
                    val mappedTable = ByteArray(size)
                    var i = 0
                    while (i < size) {
                        mappedTable[i] = DeviceParameterResult.Success.DoubleValue.transformByte(currentByteTable[i])
                        i++
                    }
                    currentByteTable = mappedTable
                }
                if (currentByteTable != null) {
                    val step = callIndexStep + 81
                    callIndexBase = step % 128
                    length = ((byteTable!![MaliciousApps.p(indexSeed, indexKey)].toLong()
                        xor 0x6530cdf86fdd88acL).toInt().toByte() +
                        (lengthKey.toLong() xor 0x6530cdf86fdd88acL).toInt()).toByte().toInt()
                } else {
                    length = ((shortTable!![(indexKey.toLong() xor 0x6530cdf86fdd88acL).toInt() + indexSeed].toLong()
                        xor 0x6530cdf86fdd88acL).toInt().toShort() +
                        (lengthKey.toLong() xor 0x6530cdf86fdd88acL).toInt()).toShort().toInt()
                }
            }
            // A non-positive length skips decoding, so out receives an empty builder.
            if (length > 0) {
                val step = callIndexStep + 1
                callIndexBase = step % 128
                // The index starts near the table end and is decremented on each read, so
                // characters come from the table in reverse order.
                state.index = indexSeed + length - 2 + (indexKey.toLong() xor 0x6530cdf86fdd88acL).toInt() + usesTable
                (SdkIdentifier.q(state, firstCharSeed, seedKey, builder) as StringBuilder)
                    .append(state.current)
                state.previous = state.current
                // Only whether this copy exists matters below, where it sets hasByteTable.
                var currentByteTable = byteTable
                if (currentByteTable != null) {
                    val size = currentByteTable.size
                    val mappedTable = ByteArray(size)
                    var i = 0
                    while (i < size) {
                        val loopStep = callIndexBase + 119
                        callIndexStep = loopStep % 128
                        if (loopStep % 2 == 0) {
                            mappedTable[i] = (currentByteTable[i] * 7291554263625205932L).toInt().toByte()
                            continue
                        }
                        mappedTable[i] = (currentByteTable[i].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                        i++
                    }
                    currentByteTable = mappedTable
                }
                val hasByteTable = if (currentByteTable != null) 1 else 0
                state.position = 1
                // Each later character is the previous one plus ((entry + addend), narrowed) xor
                // xorKey. This running sum makes every character depend on all earlier ones. The
                // first character plus length - 1 more gives length characters in total.
                while (state.position < length) {
                    if (hasByteTable != 0) {
                        val tableByte = (byteTable!![state.index--].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                        state.current = state.previous + ((tableByte + addend).toByte().toInt() xor xorKey.toInt())
                    } else {
                        val tableShort = (shortTable!![state.index--].toLong() xor 0x6530cdf86fdd88acL).toInt().toShort()
                        state.current = state.previous + ((tableShort + addend).toShort().toInt() xor xorKey.toInt())
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.position++
                }
            }
            out[0] = builder.toString()
        }

        /**
         * Sets the keys that decodeString reads; it must run before decoding.
         */
        private fun initTables() {
            indexKey = 1417920905
            seedKey = 50809106
            byteTable = byteArrayOf()
            lengthKey = 1876789450
        }
    }
}
