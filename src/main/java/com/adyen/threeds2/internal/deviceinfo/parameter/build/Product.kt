/*
 * Reports Build.PRODUCT as a string device parameter and keeps its parameter name in IDENTIFIER.
 * The companion initializer runs initTables to set three integer keys and byteTable. It then
 * passes decode arguments derived from ViewConfiguration, Color and View.MeasureSpec values.
 * decode picks an output length through MaliciousApps.p and builds the string by walking byteTable
 * or shortTable backwards, with each char formed by adding a masked table entry to the previous
 * char. The counters callCounter, callParity, decodeCounter and decodeParity are updated modulo
 * 128 throughout.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.build

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewConfiguration
import atd.decoding.DecodeState
import com.adyen.threeds2.internal.SdkIdentifier
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.security.checker.MaliciousApps
import kotlin.math.sign

class Product : DeviceParameter() {

    /**
     * On the path that returns, the result is the StringValue built by deviceParameterValue.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val i = callCounter + 9
        callParity = i % 128
        if (i % 2 == 0) {
            deviceParameterValue()
            (null as Any?)!!.hashCode()
            throw NullPointerException()
        }
        return deviceParameterValue()
    }

    protected fun deviceParameterValue(): DeviceParameterResult.Success.StringValue {
        val i = callParity + 103
        callCounter = i % 128
        val i1 = i % 2
        val value = DeviceParameterResult.Success.StringValue(Build.PRODUCT)
        val i2 = callParity + 77
        callCounter = i2 % 128
        val i3 = i2 % 2
        return value
    }

    companion object {
        private var decodeCounter = 0
        private var decodeParity = 1
        private var byteTable: ByteArray? = null
        private var lengthKey = 0
        private var builderKey = 0
        private var callCounter = 0
        private var shortTable: ShortArray? = null
        private var indexKey = 0
        private var callParity = 1

        /**
         * Device parameter name.
         */
        @JvmField
        val IDENTIFIER: String

        init {
            initTables()
            // Int.sign gives 1, 0 or -1, so i is -114 for a positive timeout and -113 for a zero
            // timeout.
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val i = -113 - globalActionKeyTimeout.sign
            // Color.blue(0) and View.MeasureSpec.getMode(0) are both 0, so b = 0, s = 0 and i2 =
            // -1650893226. Any pressed-state duration below 65536 shifts to 0, which leaves i1 =
            // -1260523370.
            val b = Color.blue(0).toByte()
            val i1 = (ViewConfiguration.getPressedStateDuration() shr 16) - 1260523370
            val i2 = -1650893226 - View.MeasureSpec.getMode(0)
            val s = View.MeasureSpec.getMode(0).toShort()
            val os = arrayOfNulls<Any>(1)
            decode(i, b, i1, i2, s, os)
            IDENTIFIER = (os[0] as String).intern()
            val i3 = callCounter + 115
            callParity = i3 % 128
            if (i3 % 2 == 0) {
                val i4 = 75 / 0
            }
        }

        /**
         * Builds a string by walking the byte or short table backwards and stores it in out[0].
         */
        private fun decode(i: Int, b: Byte, i1: Int, i2: Int, s: Short, out: Array<Any?>) {
            val state = DecodeState()
            val builder = StringBuilder()
            // A result of -1 from MaliciousApps.p sets i3 = 1, which makes decode read the length
            // from a table and also adds 1 to the start index later on.
            var p = MaliciousApps.p(i, lengthKey)
            val i3: Int
            if (p == -1) {
                i3 = 1
            } else {
                val i4 = decodeCounter + 93
                decodeParity = i4 % 128
                val i5 = i4 % 2
                i3 = 0
            }
            if (i3 != 0) {
                // bs is a transformed copy used only to choose between the byte path and the short
                // path; the length lookup below still reads byteTable itself.
                var bs = byteTable
                if (bs != null) {
                    val i4 = decodeCounter + 39
                    decodeParity = i4 % 128
                    val length: Int
                    val bs1: ByteArray
                    var i5: Int
                    if (i4 % 2 == 0) {
                        length = bs.size
                        bs1 = ByteArray(length)
                        i5 = 1
                    } else {
                        length = bs.size
                        bs1 = ByteArray(length)
                        i5 = 0
                    }
                    while (i5 < length) {
                        bs1[i5] = DeviceParameterResult.Success.DoubleValue.transformByte(bs[i5])
                        i5++
                    }
                    bs = bs1
                }
                // The byte path reads the entry at MaliciousApps.p(i1, indexKey), while the short
                // path indexes by masked indexKey plus i1. Each adds the masked lengthKey and
                // narrows the sum to the table's element width.
                if (bs != null) {
                    p = ((byteTable!![MaliciousApps.p(i1, indexKey)].toLong() xor 0x6530cdf86fdd88acL)
                        .toInt().toByte() + (lengthKey.toLong() xor 0x6530cdf86fdd88acL).toInt()).toByte().toInt()
                } else {
                    p = ((shortTable!![(indexKey.toLong() xor 0x6530cdf86fdd88acL).toInt() + i1].toLong()
                        xor 0x6530cdf86fdd88acL).toInt().toShort() +
                        (lengthKey.toLong() xor 0x6530cdf86fdd88acL).toInt()).toShort().toInt()
                }
            }
            // A zero or negative p skips the build entirely, so out[0] receives an empty string.
            if (p > 0) {
                val i4 = decodeParity + 125
                decodeCounter = i4 % 128
                val i5 = i4 % 2
                // Reading starts at i1 + p - 2 + masked indexKey + i3. The first char is whatever
                // SdkIdentifier.Companion.q leaves in state.current, and it also becomes the
                // chaining value.
                state.index = i1 + p - 2 + (indexKey.toLong() xor 0x6530cdf86fdd88acL).toInt() + i3
                (SdkIdentifier.Companion.q(state, i2, builderKey, builder) as StringBuilder)
                    .append(state.current)
                state.previous = state.current
                var bs = byteTable
                if (bs != null) {
                    val i6 = decodeParity + 55
                    decodeCounter = i6 % 128
                    val length: Int
                    val bs1: ByteArray
                    if (i6 % 2 != 0) {
                        length = bs.size
                        bs1 = ByteArray(length)
                    } else {
                        length = bs.size
                        bs1 = ByteArray(length)
                    }
                    for (i7 in 0 until length) {
                        bs1[i7] = (bs[i7].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                    }
                    bs = bs1
                }
                // The presence of byteTable decides, once for the whole loop, whether entries come
                // from byteTable or from shortTable.
                val i6 = if (bs != null) 1 else 0
                state.count = 1
                // Reads p - 1 further entries while decrementing state.index, so the table is
                // walked in reverse. Each char is the previous char plus ((entry + s), narrowed,
                // xor b); for example, previous 'a' (97) with entry + s = 2 and b = 0 gives 'c'.
                while (state.count < p) {
                    if (i6 != 0) {
                        val i7 = decodeParity + 33
                        decodeCounter = i7 % 128
                        val b1 = (byteTable!![state.index--].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                        state.current = (state.previous.code + ((b1 + s).toByte().toInt() xor b.toInt())).toChar()
                    } else {
                        val s1 = (shortTable!![state.index--].toLong() xor 0x6530cdf86fdd88acL).toInt().toShort()
                        state.current = (state.previous.code + ((s1 + s).toShort().toInt() xor b.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // The built string is returned through out[0], and the initializer interns it.
            out[0] = builder.toString()
        }

        private fun initTables() {
            indexKey = 620726214
            builderKey = 230369607
            byteTable = byteArrayOf()
            lengthKey = 1876789466
        }
    }
}
