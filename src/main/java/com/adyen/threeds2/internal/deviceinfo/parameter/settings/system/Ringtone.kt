/*
 * Reads one system setting as a device parameter, with its key name rebuilt at run time by the
 * companion's decode instead of kept as plain text. Class initialisation calls initKeys and then
 * decode to fill IDENTIFIER. Each getDeviceParameterResult call runs decode again with its own
 * arguments and passes the decoded name to settings.get. decode builds the string one character at
 * a time, each from the previous character and a masked table entry, and hands it back through a
 * one-slot array. The companion counters are shared by all instances, and each update keeps them
 * within 0..127.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import atd.cipher.CharChainState
import com.adyen.threeds2.internal.SdkIdentifier
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SystemSettings
import com.adyen.threeds2.internal.security.checker.MaliciousApps

/** Device parameter read as a string from the system settings. */
internal class Ringtone(
    application: Application,
    private val settings: Settings = SystemSettings(application),
) : DeviceParameter() {

    /**
     * A non-null setting becomes a StringValue. Only null leads to a Failure with NULL_OR_BLANK,
     * so an empty or blank stored value is still reported as a success.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
            val entry = initCounter + 81
            resultCounter = entry % 128
            val out = arrayOfNulls<Any>(1)
            // The device calls fold to fixed small numbers. The double-tap timeout shifted right
            // by 16 is 0 for any timeout under 65536, so the seed is -57. elapsedRealtime compared
            // with 0 gives 1 on a running device, so the offset is 58384695.
            decode(
                -57 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                (SystemClock.currentThreadTimeMillis().compareTo(-1L) - 119).toByte(),
                58384694 + SystemClock.elapsedRealtime().compareTo(0L),
                1545249484 - TextUtils.indexOf("", "", 0),
                (-1 - ExpandableListView.getPackedPositionChild(0L)).toShort(),
                out,
            )
            // The name is decoded again on every call rather than cached, and intern makes it the
            // same instance as any equal interned string.
            val value = settings.get((out[0] as String).intern())
            if (value != null) {
                val check = initCounter + 9
                resultCounter = check % 128
                val stringValue = DeviceParameterResult.Success.StringValue(value)
                if (check % 2 != 0) {
                    throw NullPointerException()
                }
                return stringValue
            }
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }

    companion object {

        private var decodeCounter: Int = 0

        private var decodeStep: Int = 1

        private var resultCounter: Int = 0

        /**
         * Stored masked: decode XORs it with 0x6530cdf86fdd88acL wherever it is used, including
         * the fallback length. initKeys sets it.
         */
        private var keyOffset: Int = 0

        /**
         * A non-null value makes decode read entries from this table rather than encodedShorts.
         * Each entry is XORed with the same long constant before use.
         */
        private var encodedBytes: ByteArray? = null

        /**
         * Passed unchanged to SdkIdentifier.q when decode emits the first character.
         */
        private var builderKey: Int = 0

        /**
         * Masked like keyOffset and added to the start position in decode.
         */
        private var indexKey: Int = 0

        /**
         * Read by decode only while encodedBytes is null, and unmasked the same way.
         */
        private var encodedShorts: ShortArray? = null

        private var initCounter: Int = 1

        @JvmField
        val IDENTIFIER: String

        init {
            // decode reads indexKey, keyOffset, builderKey and encodedBytes, so initKeys has to
            // run before the first decode call.
            initKeys()
            val out = arrayOfNulls<Any>(1)
            decode(
                -57 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                (TextUtils.indexOf("", '0') - 102).toByte(),
                Color.red(0) + 58384703,
                1545249435 + (ViewConfiguration.getWindowTouchSlop() shr 8),
                View.MeasureSpec.getSize(0).toShort(),
                out,
            )
            IDENTIFIER = (out[0] as String).intern()
            val tick = resultCounter + 7
            initCounter = tick % 128
        }

        /** Decodes an obfuscated string and stores it in out[0]. */
        private fun decode(seed: Int, xorKey: Byte, offset: Int, builderSeed: Int, addend: Short, out: Array<Any?>) {
            // decode works from a length, a start position and a backwards walk. The length comes
            // from MaliciousApps.p or, failing that, from the table. The start position is offset
            // plus length minus 2 plus the unmasked indexKey, plus one when the table length was
            // used.
            val state = CharChainState()
            val builder = StringBuilder()
            var length = MaliciousApps.p(seed, keyOffset)
            val flag: Int
            // A result of -1 sets flag to 1. The length is then read from the table at the
            // position given by offset, and flag moves the start position one further.
            if (length == -1) {
                val first = decodeStep + 91
                decodeCounter = first % 128
                val second = decodeCounter + 33
                decodeStep = second % 128
                flag = 1
            } else {
                flag = 0
            }
            if (flag == 1) {
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val transformed = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        val tick = decodeStep + 83
                        decodeCounter = tick % 128
                        if (tick % 2 != 0) {
                            transformed[index] = DeviceParameterResult.Success.DoubleValue.transformByte(bytes[index])
                            index %= 1
                            continue
                        }
                        transformed[index] = DeviceParameterResult.Success.DoubleValue.transformByte(bytes[index])
                        index++
                    }
                    bytes = transformed
                }
                // Only the nullness of this copy decides between the byte table and the short
                // table. The length is the unmasked entry plus the unmasked keyOffset, narrowed
                // back to byte (or short), so the sum wraps within that type's range.
                if (bytes != null) {
                    length = ((encodedBytes!![MaliciousApps.p(offset, indexKey)].toLong() xor 0x6530cdf86fdd88acL)
                        .toInt().toByte() + (keyOffset.toLong() xor 0x6530cdf86fdd88acL).toInt()).toByte().toInt()
                    val tick = decodeCounter + 119
                    decodeStep = tick % 128
                } else {
                    length = ((encodedShorts!![(indexKey.toLong() xor 0x6530cdf86fdd88acL).toInt() + offset].toLong()
                        xor 0x6530cdf86fdd88acL).toInt().toShort() + (keyOffset.toLong() xor 0x6530cdf86fdd88acL).toInt())
                        .toShort().toInt()
                }
            }
            // A length of zero or less skips the loop entirely and leaves the builder empty.
            if (length > 0) {
                val tick = decodeStep + 93
                decodeCounter = tick % 128
                state.position = offset + length - 2 + (indexKey.toLong() xor 0x6530cdf86fdd88acL).toInt() + flag
                (SdkIdentifier.q(state, builderSeed, builderKey, builder) as StringBuilder)
                    .append(state.currentChar)
                state.previousChar = state.currentChar
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val unmasked = ByteArray(size)
                    for (index in 0 until size) {
                        unmasked[index] = (bytes[index].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                    }
                    bytes = unmasked
                }
                val useBytes: Int
                if (bytes != null) {
                    val check = decodeStep + 51
                    decodeCounter = check % 128
                    useBytes = 1
                } else {
                    useBytes = 0
                }
                state.step = 1
                // Each later character adds to the previous one's code. With a previous code of
                // 100, an unmasked entry of 3, addend 2 and xorKey 0, (3 + 2) xor 0 = 5 gives code
                // 105. The sum is narrowed to byte before the XOR, so it wraps at ±128.
                while (state.step < length) {
                    if (useBytes != 0) {
                        // The post-decrement walks the table backwards, so length - 1 entries must
                        // exist at and below the start position.
                        val masked = (encodedBytes!![state.position--].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                        state.currentChar =
                            (state.previousChar.code + ((masked + addend).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val masked = (encodedShorts!![state.position--].toLong() xor 0x6530cdf86fdd88acL).toInt().toShort()
                        state.currentChar =
                            (state.previousChar.code + ((masked + addend).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.currentChar)
                    state.previousChar = state.currentChar
                    state.step++
                }
            }
            out[0] = builder.toString()
        }

        internal fun initKeys() {
            indexKey = -1822910875
            builderKey = -868690678
            encodedBytes = byteArrayOf()
            keyOffset = 1876789396
        }
    }
}
