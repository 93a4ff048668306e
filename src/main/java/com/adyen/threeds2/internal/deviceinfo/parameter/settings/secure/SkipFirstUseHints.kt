/*
 * Reads one boolean device setting and reports it as a DeviceParameterResult, with no SDK level
 * check. A settings key is decoded on each call and looked up through the injected Settings, and
 * the text is converted with toBooleanOrNull. The companion decodes the key and its IDENTIFIER
 * with a decodeString that chains each character from the one before it, after initKeys has loaded
 * the keys and byte table. Counters shared by all instances move modulo 128, and several steps
 * branch on their parity.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import atd.decoding.StringDecodeState

import com.adyen.threeds2.internal.SdkIdentifier
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SecureSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.toBooleanOrNull
import com.adyen.threeds2.internal.security.checker.MaliciousApps

/**
 * The application is used only to build the default SecureSettings; a Settings passed in takes its
 * place for every lookup.
 */
internal class SkipFirstUseHints(
    application: Application,
    private val settings: Settings = SecureSettings(application)
) : DeviceParameter() {

    /**
     * After companion init callCounterBase is 1, so first is 36, and callCounter becomes 36 before
     * the key is decoded.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val first = callCounterBase + 35
        callCounter = first % 128
        val keyOriginal = TextUtils.getCapsMode("", 0, 0)
        val mask = (-113 - TextUtils.indexOf("", "", 0)).toByte()
        val offset = -409452288 - View.MeasureSpec.getMode(0)
        val seed = -2095509750 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val delta = (TextUtils.getCapsMode("", 0, 0) - 38).toShort()
        // Decoding runs again on each call with these five arguments, and the result is interned
        // before it is used as the settings key.
        val value = settings.get(decodeString(keyOriginal, mask, offset, seed, delta).intern())
        if (value != null) {
            // A value that toBooleanOrNull rejects falls through to the same NULL_OR_BLANK failure
            // as a missing value.
            val flag = value.toBooleanOrNull()
            if (flag != null) {
                val second = callCounterBase + 1
                callCounter = second % 128
                return DeviceParameterResult.Success.BooleanValue(flag)
            }
        }
        val result = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        val third = callCounterBase + 43
        callCounter = third % 128

        return result
    }

    companion object {
        /**
         * The counters are companion state shared by every instance, and each update is a sum
         * modulo 128, so each value stays between 0 and 127.
         */
        private var counter = 1
        private var counterBase = 0
        private var callCounter = 0
        private var callCounterBase = 1
        @JvmField
        val IDENTIFIER: String
        /**
         * The keys stay zero until initKeys assigns them, and decodeString depends on all three.
         */
        private var xorKeyA: Int = 0 // 1876789432
        private var xorKeyB: Int = 0 // 322664901
        private var xorKeyC: Int = 0 // 2008692652
        private var encodedBytes: ByteArray? = null
        private var encodedShorts: ShortArray? = null

        private fun initKeys() {
            xorKeyC = 2008692652
            xorKeyB = 322664901
            encodedBytes = byteArrayOf(
                58, 3, 28, 24, 0, 55, 15, 59, 19, 38, 24, 24, 0, 30, 2, 42, 2, 59, 49, 29, 7,
                127, -84, -84
            )
            xorKeyA = 1876789432
        }
        init {
            // The keys and table have to be loaded before the decodeString call below reads them.
            initKeys()
            val keyOriginal = -16 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
            val mask = (-11 - ExpandableListView.getPackedPositionChild(0L)).toByte()
            val offset = -426229485 - Color.rgb(0, 0, 0)
            val seed = -2095509800 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
            val delta = (((Process.getThreadPriority(0) + 20) shr 6) + 70).toShort()
            IDENTIFIER =
                decodeString(keyOriginal, mask, offset, seed, delta).intern()
            val next = callCounterBase + 3
            callCounter = next % 128
        }

        // Rebuilds an obfuscated string from the encoded tables; the counters steer which branch is taken.
        private fun decodeString(
            keyOriginal: Int, mask: Byte, offset: Int, seed: Int, delta: Short
        ): String {
            val state = StringDecodeState()
            val sb = StringBuilder()
            // The length is read from the table only when MaliciousApps.p returns -1 and
            // counter+27 is even. With counter at 1 that sum is 28, so the table is used and
            // counterBase becomes 28.
            var length = MaliciousApps.p(keyOriginal, xorKeyA)
            val lengthFromTable: Int
            if (length == -1) {
                val step = counter + 27
                counterBase = step % 128
                lengthFromTable = if (step % 2 == 0) 1 else 0
            } else {
                lengthFromTable = 0
            }
            if (lengthFromTable != 0) {
                // Continuing that trace, counterBase is 28, so check is 79, which is odd, and the
                // table read goes ahead.
                val check = counterBase + 51
                counter = check % 128
                if (check % 2 == 0) {
                    throw NullPointerException()
                }
                var bytes = encodedBytes
                if (bytes != null) {
                    val transformed = ByteArray(bytes.size)
                    for (index in transformed.indices) {
                        transformed[index] = DeviceParameterResult.Success.DoubleValue.transformByte(bytes[index])
                    }
                    bytes = transformed
                }
                if (bytes != null) {
                    length = ((encodedBytes!![MaliciousApps.p(offset, xorKeyC)]
                        .toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                            + (xorKeyA.toLong() xor 0x6530cdf86fdd88acL).toInt()).toByte().toInt()
                    val step = counterBase + 29
                    counter = step % 128
                } else {
                    length = ((encodedShorts!![(xorKeyC.toLong() xor 0x6530cdf86fdd88acL).toInt() + offset]
                        .toLong() xor 0x6530cdf86fdd88acL).toInt().toShort()
                            + (xorKeyA.toLong() xor 0x6530cdf86fdd88acL).toInt()).toShort().toInt()
                }
            }
            // For a length of zero or less nothing is decoded and an empty string is returned.
            if (length > 0) {
                // Adding lengthFromTable moves the start one further when the length came from the
                // table; the position then falls as entries are read.
                state.position = offset + length - 2 + (xorKeyC.toLong() xor 0x6530cdf86fdd88acL).toInt() +
                    lengthFromTable
                (SdkIdentifier.q(state, seed, xorKeyB, sb) as StringBuilder)
                    .append(state.currentChar)
                state.previousChar = state.currentChar
                var bytes = encodedBytes
                if (bytes != null) {
                    val step = counter + 35
                    counterBase = step % 128
                    val decoded = ByteArray(bytes.size)
                    var index = if (step % 2 != 0) 1 else 0
                    while (index < bytes.size) {
                        val inner = counterBase + 71
                        counter = inner % 128
                        decoded[index] = (bytes[index].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                        index++
                    }
                    bytes = decoded
                }
                // useBytes is 1 whenever encodedBytes is non-null, which initKeys guarantees once
                // it has run.
                val useBytes = if (bytes != null) 1 else 0
                state.count = 1
                while (state.count < length) {
                    if (useBytes != 0) {
                        val step = counter + 47
                        counterBase = step % 128
                        val next: Int
                        if (step % 2 != 0) {
                            val byteValue = (encodedBytes!![state.position]
                                .toLong() or 0x6530cdf86fdd88acL).toInt().toByte()
                            next = state.previousChar.code % ((byteValue * delta).toByte().toInt() xor mask.toInt())
                        } else {
                            // This branch reads the current entry and steps the position back one.
                            // The new character is the previous character's code plus the
                            // delta-adjusted byte xored with mask.
                            val byteValue = (encodedBytes!![state.position--]
                                .toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                            next = state.previousChar.code + ((byteValue + delta).toByte().toInt() xor mask.toInt())
                        }
                        state.currentChar = next.toChar()
                    } else {
                        // The short table follows the same chain as the byte branch, but with
                        // 16-bit arithmetic before the xor with mask.
                        val shortValue = (encodedShorts!![state.position--]
                            .toLong() xor 0x6530cdf86fdd88acL).toInt().toShort()
                        state.currentChar =
                            (state.previousChar.code + ((shortValue + delta).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    // Every character becomes the base for the next, and the loop stops once
                    // length characters, including the first, are in the builder.
                    sb.append(state.currentChar)
                    state.previousChar = state.currentChar
                    state.count++
                }
            }
            return sb.toString()
        }
    }
}
