/*
 * Reports the device's external storage state as a string parameter, and builds IDENTIFIER once
 * while the companion object initialises. getDeviceParameterResult delegates to
 * readExternalStorageState, which wraps the value from Environment.getExternalStorageState() in a
 * StringValue. IDENTIFIER is made by running initKeys, deriving five arguments from platform calls
 * and handing them to decode, which writes its string into a one-slot array. The step counters in
 * the companion are shared by all instances and are rewritten on each call as remainders of 128.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.environment

import android.os.Environment
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration

import atd.codec.ByteDecodeState

import com.adyen.threeds2.internal.SdkIdentifier
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.security.checker.MaliciousApps

/**
 * @suppress
 */
internal class GetExternalStorageState : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
            val step = flowCounter + 69
            flowIndex = step % 128
            if (step % 2 != 0) {
                readExternalStorageState()
                throw NullPointerException()
            }
            return readExternalStorageState()
        }

    protected fun readExternalStorageState(): DeviceParameterResult.Success.StringValue {
        val step = flowIndex + 119
        flowCounter = step % 128
        step % 2
        // The state string from Environment is passed through unchanged, so callers receive one of
        // the platform's MEDIA_* state values.
        val externalStorageState: String = Environment.getExternalStorageState()
        val value = DeviceParameterResult.Success.StringValue(externalStorageState)
        val next = flowIndex + 11
        flowCounter = next % 128
        next % 2
        return value
    }

    companion object {

        private var decodeFlow: Int = 0

        private var decodeFlowNext: Int = 1

        private var shortTable: ShortArray? = null

        private var tableOffsetKey: Int = 0

        private var lengthKey: Int = 0

        /**
         * flowIndex and flowCounter are moved by fixed steps on each call and kept modulo 128, so
         * they stay in 0..127.
         */
        private var flowIndex: Int = 0

        private var byteTable: ByteArray? = null

        private var builderSeed: Int = 0

        private var flowCounter: Int = 1

        /**
         * Sets the masked key fields that decode reads, so it must run before decode; the fields
         * are declared above IDENTIFIER, so their default initialisers run first and cannot
         * overwrite these keys later.
         */
        private fun initKeys() {
            tableOffsetKey = -824435106
            builderSeed = 1139692239
            byteTable = byteArrayOf()
            lengthKey = 1876789458
        }

        @JvmField
        val IDENTIFIER: String = run {
            initKeys()
            // Each decode argument comes from a platform call narrowed by a shift, sign test or
            // cast; for example the sign test on threadTime adds -1, 0 or 1 to the base offset.
            val lengthSeed = -122 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
            val mask = KeyEvent.normalizeMetaState(0).toByte()
            val threadTime = SystemClock.currentThreadTimeMillis()
            val offset = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 1593731341
            val builderKey = -741595682 - TextUtils.indexOf("", "")
            val complex = TypedValue.complexToFloat(0)
            val shift = (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1).toShort()
            val objArr: Array<Any?> = arrayOfNulls(1)
            decode(lengthSeed, mask, offset, builderKey, shift, objArr)
            objArr[0] as String
        }.intern()

        init {
            val step = flowIndex + 121
            flowCounter = step % 128
            if (step % 2 == 0) {
                47 / 0
            }
        }

        // Decodes the identifier from the key tables and stores it in out[0].
        private fun decode(lengthSeed: Int, mask: Byte, offset: Int, builderKey: Int, shift: Short, out: Array<Any?>) {
            val state = ByteDecodeState()
            val builder = StringBuilder()
            // A computed length of -1 means the real length must be read from a key table, and
            // fromTable records that case as 1 so it also shifts the start index below.
            var length = MaliciousApps.p(lengthSeed, lengthKey)
            val fromTable: Int
            if (length == -1) {
                fromTable = 1
            } else {
                fromTable = 0
            }
            if (fromTable != 0) {
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val transformed = ByteArray(size)
                    for (index in 0 until size) {
                        val step = decodeFlow + 33
                        decodeFlowNext = step % 128
                        step % 2
                        transformed[index] = DeviceParameterResult.Success.DoubleValue.transformByte(table[index])
                    }
                    table = transformed
                }
                if (table != null) {
                    val step = decodeFlow + 53
                    decodeFlowNext = step % 128
                    step % 2
                    // Table values and keys are stored XORed with one 64-bit constant, so each is
                    // XORed again and narrowed before use; the byte at the computed index plus the
                    // unmasked lengthKey, narrowed to a byte, becomes the length, in -128..127.
                    length = ((byteTable!![MaliciousApps.p(offset, tableOffsetKey)].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte() +
                            (lengthKey.toLong() xor 0x6530cdf86fdd88acL).toInt()).toByte().toInt()
                } else {
                    length = ((shortTable!![(tableOffsetKey.toLong() xor 0x6530cdf86fdd88acL).toInt() + offset].toLong() xor 0x6530cdf86fdd88acL).toInt().toShort() +
                            (lengthKey.toLong() xor 0x6530cdf86fdd88acL).toInt()).toShort().toInt()
                    val step = decodeFlowNext + 17
                    decodeFlow = step % 128
                    step % 2
                }
            }
            // A length of zero or less skips decoding, and out[0] then receives the still empty
            // builder's string.
            if (length > 0) {
                // Decoding reads the table backwards, so the start index is offset plus length
                // minus 2, plus the unmasked tableOffsetKey and fromTable.
                state.index = offset + length - 2 + (tableOffsetKey.toLong() xor 0x6530cdf86fdd88acL).toInt() + fromTable
                (SdkIdentifier.q(state, builderKey, builderSeed, builder) as StringBuilder)
                    .append(state.current)
                state.previous = state.current
                var table = byteTable
                if (table != null) {
                    val step = decodeFlow + 97
                    decodeFlowNext = step % 128
                    step % 2
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        decoded[index] = (table[index].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                    }
                    table = decoded
                }
                val useByteTable = if (table != null) 1 else 0
                state.count = 1
                // The first character was appended above, so this loop adds length - 1 more.
                while (state.count < length) {
                    if (useByteTable != 0) {
                        val encoded = (byteTable!![state.index--].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                        // Each character is a delta from the previous one: with previous 'A' (65),
                        // encoded 3, shift 0 and mask 0, the result is 65 + (3 xor 0) = 68, 'D'.
                        state.current = (state.previous.code + ((encoded + shift).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val encoded = (shortTable!![state.index--].toLong() xor 0x6530cdf86fdd88acL).toInt().toShort()
                        state.current = (state.previous.code + ((encoded + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            out[0] = builder.toString()
        }
    }
}
