/*
 * Reads one boolean device setting and reports it as a DeviceParameterResult. On a supported SDK
 * level it decodes a settings key at run time, looks it up through the injected Settings and
 * converts the text to a boolean. The companion's decodeString rebuilds both that key and the
 * public IDENTIFIER from an encoded byte table and three integer keys, and initKeys has to fill
 * those before any decoding runs. The companion's counters are shared by every instance and move
 * modulo 128 on each call; their parity picks between alternative branches.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.os.Build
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
 * The settings source defaults to SecureSettings built from the application, and the application
 * is used only for that default; passing another Settings replaces the lookup entirely.
 */
internal class SecureFrpMode(
    application: Application,
    private val settings: Settings = SecureSettings(application)
) : DeviceParameter() {

    /**
     * The result is a BooleanValue only when the decoded key has a value that toBooleanOrNull
     * accepts; a missing value and a rejected value both end in a Failure with NULL_OR_BLANK.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        // Parity of the call counters selects between the branches below.
        val first = callCounter + 47
        callCounterBase = first % 128
        // After companion init callCounter is 110, so first is 157, which is odd; the check then
        // compares SDK_INT against Build.VERSION_CODES.R, and callCounterBase becomes 29.
        val unsupported = if (first % 2 == 0) {
            Build.VERSION.SDK_INT < 66
        } else {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.R
        }
        if (unsupported) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        }
        // Each of the five decoding arguments combines a literal with a platform call that has
        // fixed inputs, and all five are computed again on every call before the key is decoded.
        val keyOriginal = 8 - View.resolveSizeAndState(0, 0, 0)
        val mask = (-1 - TextUtils.indexOf("", '0')).toByte()
        val offset = -1311470012 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val seed = -1504721082 + (Process.myTid() shr 22)
        val delta = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toShort()
        // The decoded key is interned before the lookup, and a null from settings.get goes
        // straight to the NULL_OR_BLANK failure.
        val value = settings.get(decodeString(keyOriginal, mask, offset, seed, delta).intern())
        if (value != null) {
            val second = callCounter + 47
            callCounterBase = second % 128
            if (second % 2 == 0) {
                value.toBooleanOrNull()
                throw NullPointerException()
            }
            val flag = value.toBooleanOrNull()
            if (flag != null) {
                return DeviceParameterResult.Success.BooleanValue(flag)
            }
        }
        val result = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        val third = callCounter + 95
        callCounterBase = third % 128
        if (third % 2 == 0) {
            throw NullPointerException()
        }

        return result
    }

    companion object {
        /**
         * These counters live in the companion, so all instances share them, and every update
         * takes a sum modulo 128, which keeps each one between 0 and 127.
         */
        private var counter = 1
        private var counterBase = 0
        private var callCounter = 0
        private var callCounterBase = 1
        @JvmField
        val IDENTIFIER: String
        /**
         * The three keys start at zero and hold their working values only after initKeys runs;
         * decodeString reads all of them, so decoding before initKeys would run with zero keys.
         */
        private var xorKeyA: Int = 0 // 1876789419
        private var xorKeyB: Int = 0 // 913158529
        private var xorKeyC: Int = 0 // 569833744
        private var encodedBytes: ByteArray? = null
        private var encodedShorts: ShortArray? = null

        private fun initKeys() {
            xorKeyC = 569833744
            xorKeyB = 913158529
            encodedBytes = byteArrayOf(
                -83, 89, -82, -94, 67, 82, -96, -85, 86, 95, 81, -66,
                82, 94, 80, -88, 92, -84, -84
            )
            xorKeyA = 1876789419
        }
        init {
            // initKeys has to come first because the decodeString call below reads the keys and
            // encodedBytes.
            initKeys()
            val keyOriginal = -3 - ExpandableListView.getPackedPositionType(0L)
            val mask = (ViewConfiguration.getDoubleTapTimeout() shr 16).toByte()
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val offset = -1311469998 - packedPositionForGroup.compareTo(0L)
            val seed = ((Process.getThreadPriority(0) + 20) shr 6) - 1504721132
            val elapsedCpuTime = Process.getElapsedCpuTime()
            val delta = (1 - elapsedCpuTime.compareTo(0L)).toShort()
            IDENTIFIER =
                decodeString(keyOriginal, mask, offset, seed, delta).intern()
            val next = callCounterBase + 109
            callCounter = next % 128
        }

        // Rebuilds an obfuscated string from the encoded tables.
        private fun decodeString(
            keyOriginal: Int, mask: Byte, offset: Int, seed: Int, delta: Short
        ): String {
            // The length comes from MaliciousApps.p applied to keyOriginal and xorKeyA; only when
            // that returns -1 is it read instead from the table entry that MaliciousApps.p picks
            // for offset, adjusted by xorKeyA.
            val state = StringDecodeState()
            val sb = StringBuilder()
            var length = MaliciousApps.p(keyOriginal, xorKeyA)
            val lengthFromTable = if (length == -1) 1 else 0
            if (lengthFromTable != 0) {
                var bytes = encodedBytes
                if (bytes != null) {
                    val transformed = ByteArray(bytes.size)
                    for (index in transformed.indices) {
                        transformed[index] = DeviceParameterResult.Success.DoubleValue.transformByte(bytes[index])
                    }
                    bytes = transformed
                }
                // Table entries and keys are each xored with the same 64-bit constant and then
                // narrowed, so only the constant's low bits reach the byte or short result.
                length = if (bytes != null) {
                    ((encodedBytes!![MaliciousApps.p(offset, xorKeyC)]
                        .toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                            + (xorKeyA.toLong() xor 0x6530cdf86fdd88acL).toInt()).toByte().toInt()
                } else {
                    ((encodedShorts!![(xorKeyC.toLong() xor 0x6530cdf86fdd88acL).toInt() + offset]
                        .toLong() xor 0x6530cdf86fdd88acL).toInt().toShort()
                            + (xorKeyA.toLong() xor 0x6530cdf86fdd88acL).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips decoding altogether, and the method returns an empty
            // string.
            if (length > 0) {
                // The start position is built from offset, length and xorKeyC and is moved one
                // further when the length came from the table; reads then walk the table
                // backwards, because the position drops by one after each read.
                val start = offset + length - 2 + (xorKeyC.toLong() xor 0x6530cdf86fdd88acL).toInt()
                val adjustment: Int
                if (lengthFromTable != 0) {
                    val step = counterBase + 97
                    counter = step % 128
                    adjustment = 1
                } else {
                    adjustment = 0
                }
                state.position = start + adjustment
                (SdkIdentifier.q(state, seed, xorKeyB, sb) as StringBuilder)
                    .append(state.currentChar)
                state.previousChar = state.currentChar
                var bytes = encodedBytes
                if (bytes != null) {
                    val decoded = ByteArray(bytes.size)
                    for (index in decoded.indices) {
                        decoded[index] = (bytes[index].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                    }
                    bytes = decoded
                }
                val useBytes: Int
                // The byte table is used whenever encodedBytes is non-null, which is how initKeys
                // leaves it.
                if (bytes != null) {
                    useBytes = 1
                } else {
                    val step = counterBase + 3
                    counter = step % 128
                    useBytes = 0
                }
                state.count = 1
                // Every later character is the previous character's code plus the delta-adjusted
                // table value xored with mask, so a wrong character shifts all the ones after it.
                // The loop ends after length characters, counting the first one.
                while (state.count < length) {
                    val step = counterBase + 87
                    counter = step % 128
                    if ((useBytes xor 1) != 0) {
                        val shortValue = (encodedShorts!![state.position--]
                            .toLong() xor 0x6530cdf86fdd88acL).toInt().toShort()
                        state.currentChar =
                            (state.previousChar.code + ((shortValue + delta).toShort().toInt() xor mask.toInt())).toChar()
                    } else {
                        val byteValue = (encodedBytes!![state.position--]
                            .toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                        state.currentChar =
                            (state.previousChar.code + ((byteValue + delta).toByte().toInt() xor mask.toInt())).toChar()
                    }
                    sb.append(state.currentChar)
                    state.previousChar = state.currentChar
                    state.count++
                }
            }
            return sb.toString()
        }
    }
}
