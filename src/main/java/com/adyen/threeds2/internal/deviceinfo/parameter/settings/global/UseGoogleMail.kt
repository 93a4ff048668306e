/*
 * Reports a string device parameter from a global settings store: getDeviceParameterResult builds
 * the settings key with the companion's decode, looks it up in the injected Settings and wraps a
 * non-null value in Success.StringValue, or otherwise returns a NULL_OR_BLANK Failure. decode
 * rebuilds text one character at a time from byteTable or shortTable, and each character is the
 * previous one plus a stored delta. initTables sets the tables, offsets and seeds before
 * IDENTIFIER is decoded, because companion initializers run top to bottom. The decode and check
 * counters are static and shared by every instance.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.graphics.Color
import android.graphics.ImageFormat
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import atd.cipher.ChainCipherState
import com.adyen.threeds2.internal.SdkIdentifier
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.GlobalSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.security.checker.MaliciousApps

/**
 * [UseGoogleMail] constructor.
 *
 * @param application the [Application]
 * @param settings the [Settings]
 */
internal class UseGoogleMail(
    application: Application,
    private val settings: Settings = GlobalSettings(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        val round = checkCounter + 93
        checkState = round % 128
        val key = decode(
            -48 - View.MeasureSpec.makeMeasureSpec(0, 0),
            (ImageFormat.getBitsPerPixel(0) + 1).toByte(),
            (ViewConfiguration.getFadingEdgeLength() shr 16) + 727764343,
            (android.os.Process.myPid() shr 22) + 1226217279,
            (-69 - TextUtils.lastIndexOf("", '0')).toShort(),
        ).intern()
        // Any non-null string is returned unchanged, so an empty value still counts as a Success
        // and only null reaches the Failure branch.
        val value = settings.get(key)
        if (value != null) {
            val found = checkState + 41
            checkCounter = found % 128
            return DeviceParameterResult.Success.StringValue(value)
        }
        val result: DeviceParameterResult =
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        val missing = checkState + 61
        checkCounter = missing % 128
        if (missing % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    companion object {
        private var decodeCounter = 0
        private var decodeState = 1
        /**
         * Source of character deltas when byteTable is null; decode indexes it with positions
         * derived from tableOffset.
         */
        private var shortTable: ShortArray? = null
        /**
         * tableOffset and lengthKey are stored masked, and decode XORs both with the same 64-bit
         * constant before use.
         */
        private var tableOffset = 0
        private var lengthKey = 0
        /**
         * Passed with the seed argument to SdkIdentifier's helper to produce the first character.
         */
        private var seedKey = 0
        /**
         * When non-null, decode reads lengths and deltas from this table in preference to
         * shortTable.
         */
        private var byteTable: ByteArray? = null
        private var checkCounter = 0
        private var checkState = 0

        /**
         * Sets checkState and fills the tables before IDENTIFIER's initializer calls decode, which
         * depends on them.
         */
        init {
            checkState = 1
            initTables()
        }

        @JvmField
        val IDENTIFIER: String = decode(
            -59 - (ViewConfiguration.getPressedStateDuration() shr 16),
            (ViewConfiguration.getEdgeSlop() shr 16).toByte(),
            727764357 - (ViewConfiguration.getWindowTouchSlop() shr 8),
            1226217227 - Color.alpha(0),
            (-87 - TextUtils.lastIndexOf("", '0', 0)).toShort(),
        ).intern()

        init {
            val step = checkCounter + 109
            checkState = step % 128
        }

        /**
         * Decodes an obfuscated string where each character is derived from the previous one.
         */
        private fun decode(lengthSeed: Int, xorKey: Byte, position: Int, seed: Int, shift: Short): String {
            val chain = ChainCipherState()
            val builder = StringBuilder()
            // count is the number of characters to produce. A result of -1 from MaliciousApps.p
            // means the length has to be read from a table instead.
            var count = MaliciousApps.p(lengthSeed, lengthKey)
            val lengthMissing = count == -1
            if (lengthMissing) {
                var decoded = byteTable
                if (decoded != null) {
                    val bytes = ByteArray(decoded.size)
                    for (k in decoded.indices) {
                        val step = decodeCounter + 77
                        decodeState = step % 128
                        bytes[k] = DeviceParameterResult.Success.DoubleValue.transformByte(decoded[k])
                    }
                    decoded = bytes
                }
                if (decoded != null) {
                    val step = decodeState + 21
                    decodeCounter = step % 128
                    // With byteTable present, the length is read from the entry at the
                    // position-derived index and narrowed to a byte, so it lies in -128..127.
                    count = (if (step % 2 != 0)
                        (byteTable!![MaliciousApps.p(position, tableOffset)] * 7291554263625205932L)
                            .toInt().toByte().toInt() shl (lengthKey.toLong() xor 0x6530cdf86fdd88acL).toInt()
                    else
                        (byteTable!![MaliciousApps.p(position, tableOffset)].toLong() xor 0x6530cdf86fdd88acL)
                            .toInt().toByte() + (lengthKey.toLong() xor 0x6530cdf86fdd88acL).toInt()
                    ).toByte().toInt()
                } else {
                    // Without byteTable, the length is read from shortTable at the unmasked offset
                    // plus position and narrowed to a Short.
                    count = ((shortTable!![(tableOffset.toLong() xor 0x6530cdf86fdd88acL).toInt() + position]
                        .toLong() xor 0x6530cdf86fdd88acL).toInt().toShort() +
                        (lengthKey.toLong() xor 0x6530cdf86fdd88acL).toInt()).toShort().toInt()
                }
            }
            // A zero or negative count skips all decoding and returns an empty string.
            if (count > 0) {
                // Reading starts at the last character's slot and walks backwards. For example,
                // position 10, count 4 and an unmasked offset of 0 give start 12, and one more
                // step is added when the length came from a table and the counter check is odd.
                val start = position + count - 2 + (tableOffset.toLong() xor 0x6530cdf86fdd88acL).toInt()
                var adjust = 0
                if (lengthMissing) {
                    val step = decodeCounter + 67
                    decodeState = step % 128
                    adjust = if (step % 2 != 0) 1 else 0
                }
                // After SdkIdentifier's helper is called with seed and seedKey, chain.current is
                // appended as the first character and becomes the base for the next delta.
                chain.position = start + adjust
                (SdkIdentifier.Companion.q(chain, seed, seedKey, builder) as StringBuilder)
                    .append(chain.current)
                chain.previous = chain.current
                var decoded = byteTable
                if (decoded != null) {
                    val step = decodeState + 101
                    decodeCounter = step % 128
                    val bytes = ByteArray(decoded.size)
                    for (k in decoded.indices) {
                        bytes[k] = (decoded[k].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                    }
                    val exit = decodeCounter + 21
                    decodeState = exit % 128
                    decoded = bytes
                }
                // useBytes is fixed once per call, so every character in the loop reads from the
                // same table.
                val useBytes = decoded != null
                chain.count = 1
                // The loop runs count - 1 times because the first character is already added. Each
                // pass reads the slot at chain.position and then moves one slot down.
                while (chain.count < count) {
                    var step = (decodeCounter + 27) % 128
                    decodeState = step
                    if (!useBytes) {
                        val stored = (shortTable!![chain.position--].toLong() xor 0x6530cdf86fdd88acL).toInt().toShort()
                        // Each new character is the previous one plus the stored value offset by
                        // shift, narrowed to Short, then XORed with xorKey. For example, previous
                        // 'A' (65), stored 3, shift 2 and xorKey 0 give 65 + 5 = 70, which is 'F'.
                        chain.current = (chain.previous.code + ((stored + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        step += 19
                        decodeCounter = step % 128
                        val stored = (byteTable!![chain.position--].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                        // Same step for byte entries, except the shifted value is narrowed to a
                        // Byte, so it wraps within -128..127 before the XOR.
                        chain.current = (chain.previous.code + ((stored + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(chain.current)
                    chain.previous = chain.current
                    chain.count++
                }
            }
            return builder.toString()
        }

        /**
         * Only place the masked offset, seed, length key and byteTable are assigned; shortTable is
         * never set in this class and stays null.
         */
        private fun initTables() {
            tableOffset = -1153254875
            seedKey = -650845798
            byteTable = byteArrayOf()
            lengthKey = 1876789395
        }
    }
}
