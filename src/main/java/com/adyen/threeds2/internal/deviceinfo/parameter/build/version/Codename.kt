/*
 * Reports Build.VERSION.CODENAME as a string result, and when the class loads it builds an
 * interned IDENTIFIER with a decoder in which each character is derived from the one before it.
 * getDeviceParameterResult takes its value from getDeviceParameterResultValue, and both methods
 * move the shared counters stateA and stateB forward modulo 128, with the parity of the sums
 * picking the branch. The decoder takes its character count from MaliciousApps.p or from a table,
 * gets the first character through SdkIdentifier.q, and then builds each later character from a
 * masked table entry. initTables has to run first, because it sets the seeds and the byte table.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.build.version

import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import atd.decoding.SequenceDecodeState
import com.adyen.threeds2.internal.SdkIdentifier
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.security.checker.MaliciousApps

class Codename : DeviceParameter() {
    /**
     * After companion init stateB is 122, so i is 169, which is odd, and stateA becomes 41. The
     * value comes from the else branch, and on return stateB is set to stateA plus 13.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
            val i = stateB + 47
            stateA = i % 128
            val value: DeviceParameterResult
            if (i % 2 == 0) {
                value = getDeviceParameterResultValue()
                val unreachable = 8 / 0
            } else {
                value = getDeviceParameterResultValue()
            }
            val i2 = stateA + 13
            stateB = i2 % 128
            return value
        }

    /**
     * Given stateB at 122, i is 239, which is odd, so it returns at once. That sets stateA to 111
     * and stateB to 230 modulo 128, which is 102.
     */
    protected fun getDeviceParameterResultValue(): DeviceParameterResult.Success.StringValue {
        val i = stateB + 117
        stateA = i % 128
        if (i % 2 != 0) {
            val value = DeviceParameterResult.Success.StringValue(Build.VERSION.CODENAME)
            val i2 = stateA + 119
            stateB = i2 % 128
            return value
        }
        DeviceParameterResult.Success.StringValue(Build.VERSION.CODENAME)
        throw NullPointerException()
    }

    companion object {
        private var callCounterA = 0
        private var callCounterB = 1
        /**
         * stateA and stateB are the counters whose parity chooses branches in the two instance
         * methods. The companion init leaves stateB at 1 plus 121, which is 122.
         */
        private var stateA = 1
        private var keyInt = 0
        private var shortTable: ShortArray? = null
        private var byteTable: ByteArray? = null
        private var seedB = 0
        private var seedA = 0
        private var stateB = 0

        @JvmField
        val IDENTIFIER: String

        init {
            initTables()
            val start = -117 - TextUtils.lastIndexOf("", '0', 0)
            val shift = (-115 - KeyEvent.normalizeMetaState(0)).toByte()
            val scrollFriction = ViewConfiguration.getScrollFriction()
            // offset and seed each shift by one according to the sign of a platform value. A
            // positive scroll friction lowers offset by 1, and a negative packed position raises
            // seed by 1.
            val offset = -1707437759 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            val seed = 690083982 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
            val salt = (View.MeasureSpec.getSize(0) + 36).toShort()
            IDENTIFIER = decodeString(start, shift, offset, seed, salt).intern()
            val i = stateA + 121
            stateB = i % 128
        }

        // Decodes the identifier character by character, each one derived from the previous one.
        @JvmStatic
        private fun decodeString(start: Int, shift: Byte, offset: Int, seed: Int, salt: Short): String {
            val state = SequenceDecodeState()
            val builder = StringBuilder()
            // MaliciousApps.p supplies the character count, and a result of -1 means the count has
            // to be read from one of the tables instead.
            var count = MaliciousApps.p(start, seedB)
            val lengthFromTable: Int
            if (count == -1) {
                val next = callCounterB + 39
                callCounterA = next % 128
                lengthFromTable = 1
            } else {
                lengthFromTable = 0
            }
            if (lengthFromTable != 0) {
                var counter = callCounterA
                val next = counter + 77
                callCounterB = next % 128
                var bytes = byteTable
                if (bytes != null) {
                    counter += 125
                    callCounterB = counter % 128
                    val size = bytes.size
                    val transformed = ByteArray(size)
                    for (n in 0 until size) {
                        transformed[n] = DeviceParameterResult.Success.DoubleValue.transformByte(bytes[n])
                    }
                    bytes = transformed
                }
                // If a byte table exists, the count comes from its entry at
                // MaliciousApps.p(offset, seedA). Otherwise it comes from the short table. In both
                // cases the entry is unmasked with the same 64-bit constant and added to the
                // unmasked seedB.
                if (bytes != null) {
                    count = ((byteTable!![MaliciousApps.p(offset, seedA)].toLong() xor 0x6530cdf86fdd88acL)
                        .toInt().toByte() + (seedB.toLong() xor 0x6530cdf86fdd88acL).toInt()).toByte().toInt()
                } else {
                    count = ((shortTable!![(seedA.toLong() xor 0x6530cdf86fdd88acL).toInt() + offset].toLong()
                        xor 0x6530cdf86fdd88acL).toInt().toShort() + (seedB.toLong() xor 0x6530cdf86fdd88acL).toInt())
                        .toShort().toInt()
                }
            }
            if (count > 0) {
                // The starting table index is offset plus count minus 2 plus the unmasked seedA.
                // It gains 1 only when the count came from a table and the counter sum is even.
                val base = offset + count - 2 + (seedA.toLong() xor 0x6530cdf86fdd88acL).toInt()
                val adjust: Int
                if ((lengthFromTable xor 1) == 0) {
                    val next = callCounterB + 53
                    callCounterA = next % 128
                    if (next % 2 == 0) {
                        adjust = 1
                    } else {
                        adjust = 0
                    }
                } else {
                    adjust = 0
                }
                // SdkIdentifier.q receives the state, seed, keyInt and builder. The state.current
                // it leaves becomes the first appended character and the starting point of the
                // chain.
                state.tableIndex = base + adjust
                (SdkIdentifier.Companion.q(state, seed, keyInt, builder) as StringBuilder)
                    .append(state.current)
                state.previous = state.current
                var bytes = byteTable
                if (bytes != null) {
                    val next = callCounterB + 75
                    callCounterA = next % 128
                    val size = bytes.size
                    val transformed = ByteArray(size)
                    for (n in 0 until size) {
                        transformed[n] = (bytes[n].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                    }
                    bytes = transformed
                }
                val hasBytes: Int
                // hasBytes records whether a byte table exists, and that choice holds for every
                // remaining character.
                if (bytes != null) {
                    val next = callCounterA + 105
                    callCounterB = next % 128
                    hasBytes = 1
                } else {
                    hasBytes = 0
                }
                state.count = 1
                // Characters 2 up to count each derive from the previous one. With the byte table,
                // an odd counter sum shifts the previous code right by the masked entry plus salt,
                // XORed with shift, and keeps the index; an even sum adds that amount and steps
                // the index down.
                while (state.count < count) {
                    if (hasBytes != 0) {
                        val next = callCounterB + 33
                        callCounterA = next % 128
                        val c: Char
                        if (next % 2 != 0) {
                            val b1 = (byteTable!![state.tableIndex].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                            c = (state.previous.code shr ((b1 + salt).toByte().toInt() xor shift.toInt())).toChar()
                        } else {
                            val b1 = (byteTable!![state.tableIndex--].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                            c = (state.previous.code + ((b1 + salt).toByte().toInt() xor shift.toInt())).toChar()
                        }
                        state.current = c
                    } else {
                        // The short table always adds and steps the index down. For example, a
                        // previous 'A' (65) with a term of 3 gives 68, which is 'D'.
                        val s1 = (shortTable!![state.tableIndex--].toLong() xor 0x6530cdf86fdd88acL).toInt().toShort()
                        state.current = (state.previous.code + ((s1 + salt).toShort().toInt() xor shift.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            return builder.toString()
        }

        @JvmStatic
        private fun initTables() {
            // Sets the seeds, keyInt and byteTable that decodeString reads, and it runs first in
            // the companion init.
            seedA = 169404012
            keyInt = -1190940898
            byteTable = byteArrayOf()
            seedB = 1876789471
        }
    }
}
