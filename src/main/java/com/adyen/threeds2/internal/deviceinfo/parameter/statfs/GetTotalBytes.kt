/*
 * Reports the total size in bytes of the filesystem that holds the device's data directory as a
 * long device parameter, and builds the class's IDENTIFIER string once when the class loads.
 * getDeviceParameterResult delegates to totalBytes, which asks StatFs for the size. The
 * companion's static init derives inputs from platform values and passes them to decode, which
 * assembles text one character at a time from an encoded table. The control and decode counters
 * are static, so every instance and every call reads and rewrites the same values.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.statfs

import android.media.AudioTrack
import android.os.Environment
import android.os.Process
import android.os.StatFs
import android.view.ViewConfiguration
import atd.decoder.DecodeState
import com.adyen.threeds2.internal.SdkIdentifier
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.security.checker.MaliciousApps

internal class GetTotalBytes : DeviceParameter() {

    /**
     * There is no try here, so an exception raised inside StatFs leaves this method instead of
     * becoming a Failure result. Each counter write is a non-negative sum taken modulo 128, so the
     * counters stay within 0..127.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val step = controlCounter + 23
        controlParity = step % 128
        if (step % 2 == 0) {
            val boxed: DeviceParameterResult = totalBytes()
            throw NullPointerException()
        }
        val value: DeviceParameterResult = totalBytes()
        val next = controlParity + 27
        controlCounter = next % 128
        return value
    }

    protected fun totalBytes(): DeviceParameterResult.Success.LongValue {
        // StatFs.getTotalBytes is the block count times the block size; for example, 2,000,000
        // blocks of 4,096 bytes give 8,192,000,000, which exceeds Int and is why a long value type
        // is used.
        val bytes = DeviceParameterResult.Success.LongValue(StatFs(Environment.getDataDirectory().path).totalBytes)
        val step = controlCounter + 101
        controlParity = step % 128
        if (step % 2 == 0) {
            val fault = 31 / 0
        }
        return bytes
    }

    companion object {
        // Counters driving the obfuscated control flow.
        private var decodeCounter = 0
        private var decodeParity = 1
        private var controlCounter = 0
        private var controlParity = 1

        /**
         * baseKey, cursorSeed and offsetKey are set only by initDecodeKeys and read only by
         * decode, and the encoded tables stay null until then, so initDecodeKeys must run before
         * decode.
         */
        private var baseKey = 0
        private var cursorSeed = 0
        private var offsetKey = 0
        private var encodedShorts: ShortArray? = null
        private var encodedBytes: ByteArray? = null

        /**
         * Assigned exactly once, in the companion init, from the String that decode leaves in
         * result[0]; interning makes equal strings share one instance.
         */
        @JvmField
        val IDENTIFIER: String

        init {
            initDecodeKeys()
            val keyed = (ViewConfiguration.getKeyRepeatTimeout() shr 16) - 56
            val mask = ((ViewConfiguration.getLongPressTimeout() shr 16) - 27).toByte()
            val minVolume = AudioTrack.getMinVolume()
            // The sign of AudioTrack.getMinVolume adds +1, 0 or -1; for example, a minimum of 0.0f
            // leaves offset at the base constant.
            val offset = 1836594934 + (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
            val seed = 1286083801 + Process.getGidForName("")
            val shift = ((Process.getThreadPriority(0) + 20) shr 6).toShort()
            val result = arrayOfNulls<Any>(1)
            // decode returns its text through result[0], and the cast below relies on decode
            // always storing a String there as its last step.
            decode(keyed, mask, offset, seed, shift, result)
            IDENTIFIER = (result[0] as String).intern()
            val step = controlCounter + 25
            controlParity = step % 128
        }

        // Decodes the embedded identifier text and stores it in result[0].
        private fun decode(keyed: Int, mask: Byte, offset: Int, seed: Int, shift: Short, result: Array<Any?>) {
            val state = DecodeState()
            val builder = StringBuilder()
            // MaliciousApps.p(keyed, baseKey) supplies the length, and -1 makes decode re-read the
            // length from an encoded table: the byte table when it is present, otherwise the short
            // table.
            var length = MaliciousApps.p(keyed, baseKey)
            val useBytes: Int
            if (length == -1) {
                useBytes = 1
            } else {
                val step = decodeCounter + 37
                decodeParity = step % 128
                useBytes = 0
            }
            if (useBytes != 0) {
                // The transformed copy only decides which table the length is read from, because
                // the entry itself is read from encodedBytes as stored.
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val step = decodeParity + 59
                        decodeCounter = step % 128
                        decoded[index] = DeviceParameterResult.Success.DoubleValue.transformByte(bytes[index])
                    }
                    bytes = decoded
                }
                length = if (bytes != null) {
                    ((encodedBytes!![MaliciousApps.p(offset, offsetKey)].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte() +
                            (baseKey.toLong() xor 0x6530cdf86fdd88acL).toInt()).toByte().toInt()
                } else {
                    ((encodedShorts!![(offsetKey.toLong() xor 0x6530cdf86fdd88acL).toInt() + offset].toLong() xor 0x6530cdf86fdd88acL).toInt().toShort() +
                            (baseKey.toLong() xor 0x6530cdf86fdd88acL).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips assembly, and result[0] is then the empty text of the
            // builder.
            if (length > 0) {
                // Reading starts here and moves downward through state.index--, so the table is
                // read from back to front, one entry for each character after the first, with one
                // more step of offset on the byte path.
                val start = offset + length - 2 + (offsetKey.toLong() xor 0x6530cdf86fdd88acL).toInt()
                val extra: Int
                if (useBytes != 0) {
                    extra = 1
                } else {
                    val step = decodeParity + 109
                    decodeCounter = step % 128
                    extra = 0
                }
                // The first character appended is state.current as SdkIdentifier.Companion.q
                // leaves it, and every later character is derived from the one before it.
                state.index = start + extra
                (SdkIdentifier.Companion.q(state, seed, cursorSeed, builder) as StringBuilder)
                    .append(state.current)
                state.previous = state.current
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        decoded[index] = (bytes[index].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                    }
                    bytes = decoded
                }
                val hasBytes = if (bytes != null) 1 else 0
                state.position = 1
                // The loop counts from position 1 up to length - 1, so together with the first
                // character the builder ends up holding exactly length characters.
                while (state.position < length) {
                    if (hasBytes != 0) {
                        val value = (encodedBytes!![state.index--].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                        // Each character is the previous character's code plus ((value + shift),
                        // truncated, xor mask); for example, previous 'A' (65) with value 3, shift
                        // 0 and mask 0 gives 68, 'D'. Because of this chain, one wrong entry
                        // corrupts every later character.
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (encodedShorts!![state.index--].toLong() xor 0x6530cdf86fdd88acL).toInt().toShort()
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.position++
                }
            }
            result[0] = builder.toString()
        }

        private fun initDecodeKeys() {
            offsetKey = -44416602
            cursorSeed = -594910267
            encodedBytes = byteArrayOf()
            baseKey = 1876789403
        }
    }
}
