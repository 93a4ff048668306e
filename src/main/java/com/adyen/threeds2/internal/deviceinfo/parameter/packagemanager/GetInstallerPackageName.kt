/*
 * Reports the name of the package that installed the host application as a device parameter, or a
 * NULL_OR_BLANK failure when none is recorded. Loading the class runs the companion initializer
 * once: initKeys fills the keys and encoded table, decode turns them and several platform-derived
 * values into the IDENTIFIER string, and then a native library is loaded. initKeys must run before
 * decode, because decode reads every key it sets. The counters stateIndex, stateOffset,
 * decodeCounter and decodeToggle are shared companion state, and each update keeps them in 0..127
 * by taking the value modulo 128.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager

import android.app.Application
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration

import atd.decoder.ByteDecoderState

import com.adyen.threeds2.internal.SdkIdentifier
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.security.checker.MaliciousApps

class GetInstallerPackageName constructor(private val application: Application) : DeviceParameter() {
    override fun getDeviceParameterResult(): DeviceParameterResult {
        // Each update adds a step and reduces the sum modulo 128; for example, stateIndex 1 gives
        // stateOffset 14.
        val step = stateIndex + 13
        stateOffset = step % 128
        // getInstallSourceInfo exists only from API level 30, so older devices use
        // getInstallerPackageName; either call can yield null when no installer is recorded.
        val installerPackageName = if (Build.VERSION.SDK_INT >= 30) {
            val name = application.packageManager.getInstallSourceInfo(
                application.packageName
            ).installingPackageName
            val next = stateIndex + 45
            stateOffset = next % 128
            name
        } else {
            application.packageManager.getInstallerPackageName(
                application.packageName
            )
        }
        // Only null becomes a failure; any non-null name, even an empty one, is returned as a
        // StringValue.
        return if (installerPackageName != null) {
            DeviceParameterResult.Success.StringValue(installerPackageName)
        } else {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }
    }

    companion object {
        /**
         * decode xors encoded table entries and most key values with this mask before using them.
         */
        private const val XOR_MASK: Long = 0x6530cdf86fdd88acL
        private var decodeCounter: Int = 0
        private var decodeToggle: Int = 1
        private var lengthKey: Int = 0
        private var encodedBytes: ByteArray? = null
        private var encodedShorts: ShortArray? = null
        private var stateOffset: Int = 0
        private var charKey: Int = 0
        private var offsetKey: Int = 0
        @JvmField
        val IDENTIFIER: String
        private var stateIndex: Int = 1

        /**
         * initKeys has to come first, since decode reads lengthKey, offsetKey, charKey and
         * encodedBytes, which stay at their defaults until it runs.
         */
        init {
            initKeys()
            // Each decode argument mixes a constant with a platform call result, so decode's input
            // depends on those calls as well as on the constants.
            val lengthSeed = -65 - (ViewConfiguration.getTouchSlop() shr 8)
            val xorKey = (Gravity.getAbsoluteGravity(0, 0) + 39).toByte()
            val offset = -2029190798 + TextUtils.getOffsetAfter("", 0)
            val charSeed = TextUtils.lastIndexOf("", '0', 0, 0) - 1915708941
            val shift = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 114).toShort()
            val result = arrayOfNulls<Any>(1)
            decode(lengthSeed, xorKey, offset, charSeed, shift, result)
            // Interning makes IDENTIFIER the pooled instance of that text.
            IDENTIFIER = (result[0] as String).intern()
            // A failed load throws UnsatisfiedLinkError out of the static initializer, which
            // leaves the class uninitialized; IDENTIFIER is already assigned by this point.
            System.loadLibrary("aa867d")
            val step = stateOffset + 73
            stateIndex = step % 128
        }

        @JvmStatic
        external fun i(
            target: Any?, holder: Any?, offset: Int, source: Any?, destination: Any?, length: Int, key: Any?,
            buffer: Any?, count: Int, input: Any?, output: Any?, flags: Int, extra: Any?
        ): Int

        @JvmStatic
        external fun n(value: Long, index: Long, key: Long, seed: Int): Long

        // Decodes an obfuscated string and stores it in result[0].
        private fun decode(lengthSeed: Int, xorKey: Byte, offset: Int, charSeed: Int, shift: Short, result: Array<Any?>) {
            val state = ByteDecoderState()
            val builder = StringBuilder()
            // A result of -1 from p means the length must be rebuilt from the encoded table below.
            var length = MaliciousApps.p(lengthSeed, lengthKey)
            val lengthMissing = if (length == -1) 1 else 0
            if (lengthMissing != 0) {
                val step = decodeCounter + 67
                var toggle = step % 128
                decodeToggle = toggle
                if (step % 2 == 0) {
                    throw NullPointerException()
                }
                var bytes = encodedBytes
                if (bytes != null) {
                    toggle += 19
                    decodeCounter = toggle % 128
                    val size = bytes.size
                    val copy = ByteArray(size)
                    for (position in 0 until size) {
                        copy[position] = DeviceParameterResult.Success.DoubleValue.transformByte(bytes[position])
                    }
                    bytes = copy
                }
                // bytes is non-null exactly when encodedBytes is, which picks the byte table over
                // the short table.
                if (bytes != null) {
                    val next = decodeCounter + 81
                    decodeToggle = next % 128
                    // The length is read from the table and then truncated to a byte, so it can be
                    // at most 127 and can be negative.
                    length = ((encodedBytes!![MaliciousApps.p(offset, offsetKey)].toLong() xor XOR_MASK).toInt().toByte() +
                            (lengthKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                } else {
                    length = ((encodedShorts!![(offsetKey.toLong() xor XOR_MASK).toInt() + offset].toLong() xor XOR_MASK).toInt().toShort() +
                            (lengthKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                }
            }
            // A length of zero or below skips all decoding, leaving the builder empty.
            if (length > 0) {
                val step = decodeCounter + 11
                decodeToggle = step % 128
                val start: Int
                val adjustment: Int
                // The parity of the counter chooses which of two formulas gives the start index
                // into the table.
                if (step % 2 == 0) {
                    start = ((offset / length) shl 4) - (offsetKey * 7291554263625205932L).toInt()
                    adjustment = if (lengthMissing == 0) 0 else 1
                } else {
                    start = offset + length - 2 + (offsetKey.toLong() xor XOR_MASK).toInt()
                    adjustment = if ((lengthMissing xor 1) == 1) 0 else 1
                }
                state.index = start + adjustment
                (SdkIdentifier.Companion.q(state, charSeed, charKey, builder) as StringBuilder).append(state.current)
                state.previous = state.current
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val copy = ByteArray(size)
                    for (position in 0 until size) {
                        val next = decodeCounter + 31
                        decodeToggle = next % 128
                        copy[position] = (bytes[position].toLong() xor XOR_MASK).toInt().toByte()
                    }
                    bytes = copy
                }
                val hasBytes = if (bytes != null) 1 else 0
                state.count = 1
                // Each later character is the previous character's code plus the masked entry,
                // shifted and xored with xorKey. The table is read backwards because the index is
                // post-decremented. For example, previous 'A' (65) plus a term of 1 gives 'B'.
                while (state.count < length) {
                    if ((hasBytes xor 1) != 1) {
                        val value = (encodedBytes!![state.index--].toLong() xor XOR_MASK).toInt().toByte()
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (encodedShorts!![state.index--].toLong() xor XOR_MASK).toInt().toShort()
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            result[0] = builder.toString()
        }

        /**
         * encodedShorts is never set here, so only encodedBytes is non-null and decode takes its
         * byte-table branches.
         */
        private fun initKeys() {
            offsetKey = 388986402
            charKey = 502460131
            encodedBytes = byteArrayOf(104, 29, 24, -55)
            lengthKey = 1876789484
        }
    }
}
