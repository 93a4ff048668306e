/*
 * Reports one boolean device parameter by reading a system setting whose key is rebuilt at run
 * time by the companion's decode routine from static tables. getDeviceParameterResult derives
 * decode's arguments from framework calls, interns the resulting name, looks it up through the
 * injected Settings and turns the text into a BooleanValue success or a NULL_OR_BLANK failure. The
 * companion's first init block fills the decoder keys and tables and then decodes IDENTIFIER, so
 * decode relies on initDecoderData having run. The second init block loads the native library
 * behind the external u function.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration

import atd.decode.CharDecodeState

import com.adyen.threeds2.internal.SdkIdentifier
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.toBooleanOrNull
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SystemSettings
import com.adyen.threeds2.internal.security.checker.MaliciousApps

/**
 * Settings defaults to SystemSettings over the application, so a caller can pass another Settings
 * source in its place.
 */
internal class VibrateOn(
    application: Application,
    private val settings: Settings = SystemSettings(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        val settings = this.settings
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val uptimeMillis = SystemClock.uptimeMillis()
        // With positive clock readings the arguments work out to (-123, -82, 332630773,
        // -1438553760, 0). Color.rgb(0, 0, 0) is -16777216, so adding 16777216 gives a delta of 0.
        val name = decode(
            -123 - Gravity.getAbsoluteGravity(0, 0),
            (-81 - elapsedRealtimeNanos.compareTo(0L)).toByte(),
            332630772 + uptimeMillis.compareTo(0L),
            TextUtils.indexOf("", "") - 1438553760,
            (Color.rgb(0, 0, 0) + 16777216).toShort()
        ).intern()
        // A missing setting and a value that toBooleanOrNull cannot parse both end in
        // NULL_OR_BLANK; no separate reason exists for unparsable text.
        return settings.get(name)
            ?.let { value -> value.toBooleanOrNull() }
            ?.let { booleanValue -> DeviceParameterResult.Success.BooleanValue(booleanValue) }
            ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        /**
         * Every table entry and key field is XORed with this before use, and only the low bits
         * that survive the following toInt, toByte or toShort narrowing matter.
         */
        private const val KEY = 0x6530cdf86fdd88acL
        /**
         * When encodedBytes is non-null, decode reads from it; only when it is null does decode
         * fall back to encodedShorts.
         */
        private var encodedBytes: ByteArray? = null
        private var encodedShorts: ShortArray? = null
        /**
         * These three keys stay 0 until initDecoderData assigns them.
         */
        private var seedKey = 0
        private var builderKey = 0
        private var indexKey = 0

        @JvmField
        val IDENTIFIER: String

        /**
         * Kotlin runs companion initializers in textual order, so the field defaults above apply
         * first and this block then sets the keys before decode reads them.
         */
        init {
            initDecoderData()
            // The shifts are 0 while touch slop is below 256 and the key repeat delay is below
            // 65536, which gives offset 332630783 and builderSeed -1438553813.
            IDENTIFIER = decode(
                -123 - Color.green(0),
                (Process.getGidForName("") + 63).toByte(),
                332630783 - (ViewConfiguration.getTouchSlop() shr 8),
                -1438553813 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                Color.green(0).toShort()
            ).intern()
        }

        init {
            System.loadLibrary("")
        }

        /**
         * JvmStatic also exposes this native function as a static method on VibrateOn itself.
         */
        @JvmStatic
        external fun u(first: Any?, second: Any?)

        private fun initDecoderData() {
            indexKey = -2081292889
            builderKey = 979574714
            encodedBytes = byteArrayOf()
            seedKey = 1876789462
        }

        // Rebuilds an encoded string from the static tables; each char is derived from the previous one.
        private fun decode(seed: Int, mask: Byte, offset: Int, builderSeed: Int, delta: Short): String {
            val state = CharDecodeState()
            val builder = StringBuilder()
            // A count of -1 is the only value that makes decode take the string length from a
            // table entry instead.
            var count = MaliciousApps.p(seed, seedKey)
            val fromTable = if (count == -1) 1 else 0
            if (fromTable != 0) {
                var bytes = encodedBytes
                if (bytes != null) {
                    val length = bytes.size
                    val copy = ByteArray(length)
                    var index = 0
                    while (index < length) {
                        copy[index] = DeviceParameterResult.Success.DoubleValue.transformByte(bytes[index])
                        index++
                    }
                    bytes = copy
                }
                // The entry and seedKey are each XORed with KEY, summed and narrowed again, so the
                // count lies in -128..127 for bytes or -32768..32767 for shorts.
                count = if (bytes != null) {
                    ((encodedBytes!![MaliciousApps.p(offset, indexKey)].toLong() xor KEY).toInt().toByte() +
                        (seedKey.toLong() xor KEY).toInt()).toByte().toInt()
                } else {
                    ((encodedShorts!![(indexKey.toLong() xor KEY).toInt() + offset].toLong() xor KEY).toInt().toShort() +
                        (seedKey.toLong() xor KEY).toInt()).toShort().toInt()
                }
            }
            // A count of zero or less skips the loop and returns an empty string.
            if (count > 0) {
                // The first character comes from q; the remaining count - 1 characters are read
                // downward from this index, one entry per step.
                state.index = offset + count - 2 + (indexKey.toLong() xor KEY).toInt() + (if (fromTable == 0) 0 else 1)
                (SdkIdentifier.Companion.q(state, builderSeed, builderKey, builder) as StringBuilder)
                    .append(state.current)
                state.previous = state.current
                var bytes = encodedBytes
                if (bytes != null) {
                    val length = bytes.size
                    val copy = ByteArray(length)
                    for (index in 0 until length) {
                        copy[index] = (bytes[index].toLong() xor KEY).toInt().toByte()
                    }
                    bytes = copy
                }
                val useBytes = bytes != null
                state.counter = 1
                while (state.counter < count) {
                    if (useBytes) {
                        val value = (encodedBytes!![state.index--].toLong() xor KEY).toInt().toByte()
                        // Each character is the previous code plus (entry + delta, narrowed) XOR
                        // mask, truncated to 16 bits. For example, previous 'A' (65), a narrowed
                        // value of 3 and mask 0 give 68, which is 'D'.
                        state.current = (state.previous.code + ((value + delta).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (encodedShorts!![state.index--].toLong() xor KEY).toInt().toShort()
                        state.current = (state.previous.code + ((value + delta).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.counter++
                }
            }
            return builder.toString()
        }
    }
}
