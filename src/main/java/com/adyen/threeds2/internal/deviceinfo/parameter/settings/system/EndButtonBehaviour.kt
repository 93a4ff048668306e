/*
 * Reads a system setting as a string and reports it only when the whole value matches a regular
 * expression. The settings key, the pattern and IDENTIFIER are each produced by decodeString from
 * different argument sets, computed from platform calls at class load or at call time.
 * decodeString works out a length, takes a first char from SdkIdentifier.q, and then builds each
 * next char from the previous char plus a term taken from a key table read backwards. The seeds
 * and key tables are set by initKeys, which the init block calls before its first decode. A value
 * that is absent, or that fails the pattern, yields a NULL_OR_BLANK Failure.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import cipher.state.ChainDecoderState
import com.adyen.threeds2.internal.SdkIdentifier
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SystemSettings
import com.adyen.threeds2.internal.security.checker.MaliciousApps
import kotlin.text.Regex

/**
 * Device parameter read from the system [Settings] as a string value,
 * accepted only when it matches the expected pattern.
 *
 * @param application [Application], used to create the default [SystemSettings]
 * @property settings [Settings]
 */
class EndButtonBehaviour(
    application: Application,
    private val settings: Settings = SystemSettings(application)
) : DeviceParameter() {

    companion object {
        private var rotationCursorPrimary = 0
        private var rotationCursorSecondary = 1
        /**
         * The three seeds are XORed with a constant wherever decodeString uses them as offsets or
         * length terms.
         */
        private var seedA: Int = 0
        private var seedB: Int = 0
        private var seedC: Int = 0
        /**
         * decodeString reads from byteKey when it is non-null and from shortKey otherwise.
         */
        private var byteKey: ByteArray? = null
        private var shortKey: ShortArray? = null
        private var slotCounter = 1
        private var slotCounterNext = 0

        @JvmField
        val IDENTIFIER: String

        /**
         * initKeys must run first because decodeString reads the seeds and byteKey.
         */
        init {
            initKeys()
            val lengthSeed = -115 - (Process.myPid() shr 22)
            val start = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            // complexToFraction of data 0 gives 0.0, so the sign term is 0 and the key is 70.
            val key = (70 - (if (start > 0.0f) 1 else if (start == 0.0f) 0 else -1)).toByte()
            val key2 = ((Process.getThreadPriority(0) + 20) shr 6) + 393468939
            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val key3 = 1073996985 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)
            val maxVolume = AudioTrack.getMaxVolume()
            val out = arrayOfNulls<Any>(1)
            decodeString(
                lengthSeed,
                key,
                key2,
                key3,
                (-81 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toShort(),
                out
            )
            val o = out[0]
            IDENTIFIER = (o as String).intern()
            val i = slotCounter + 45
            slotCounterNext = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * The pattern is decoded again and a new Regex compiled on every call; nothing is cached
         * between calls.
         */
        private fun matchesPattern(string: String): Boolean {
            val start = -113 - TextUtils.getOffsetAfter("", 0)
            val maxVolume = AudioTrack.getMaxVolume()
            // AudioTrack.getMaxVolume returns 1.0, so the sign term is 1 and the key is 31.
            val key = (32 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toByte()
            val key2 = 393468934 - Color.alpha(0)
            val key3 = 1073997010 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
            val shortCode = (-66 - KeyEvent.getDeadChar(0, 0)).toShort()
            val out = arrayOfNulls<Any>(1)
            decodeString(start, key, key2, key3, shortCode, out)
            val result = out[0]
            result as String
            val pattern = result.intern()
            // Regex.matches requires the whole string to match, so a value that only contains a
            // match is rejected.
            val matches = Regex(pattern).matches(string)
            val i = slotCounter + 39
            slotCounterNext = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
            return matches
        }

        // Decodes a string by chaining each char onto the previous one, walking the key backwards.
        private fun decodeString(
            lengthSeed: Int,
            xorKey: Byte,
            keyOne: Int,
            keyTwo: Int,
            keyThree: Short,
            out: Array<Any?>
        ) {
            // state carries the table position, the char counter, and the current and previous
            // chars across the loop.
            val state = ChainDecoderState()
            val builder = StringBuilder()
            // The length comes from MaliciousApps.p; a result of -1 is the only case that can turn
            // on the fallback path below.
            var length = MaliciousApps.p(lengthSeed, seedA)
            val fallback: Int
            // The fallback is set only when p returns -1 and the counter step is even; every other
            // case leaves it at 0.
            if (length == -1) {
                val step = rotationCursorSecondary + 29
                rotationCursorPrimary = step % 128
                fallback = if (step % 2 == 0) 1 else 0
            } else {
                fallback = 0
            }
            if (fallback != 0) {
                var newSubString: ByteArray? = byteKey
                if (newSubString != null) {
                    val step = rotationCursorPrimary + 119
                    rotationCursorSecondary = step % 128
                    val capacity = newSubString.size
                    val result = ByteArray(capacity)
                    for (i in 0 until capacity) {
                        result[i] = DeviceParameterResult.Success.DoubleValue.transformByte(newSubString[i])
                    }
                    newSubString = result
                }
                // newSubString is non-null exactly when byteKey is, so this chooses between the
                // byteKey and shortKey tables.
                if (newSubString != null) {
                    // In the fallback, the length is recomputed from one table entry plus the seed
                    // term and narrowed to a byte or a short.
                    length = ((byteKey!![MaliciousApps.p(keyOne, seedB)].toLong() xor 0x6530cdf86fdd88acL)
                        .toInt().toByte() + (seedA.toLong() xor 0x6530cdf86fdd88acL).toInt()).toByte().toInt()
                } else {
                    length = ((shortKey!![(seedB.toLong() xor 0x6530cdf86fdd88acL).toInt() + keyOne].toLong() xor
                            0x6530cdf86fdd88acL).toInt().toShort() +
                            (seedA.toLong() xor 0x6530cdf86fdd88acL).toInt()).toShort().toInt()
                }
            }
            // A length of 0 or less appends nothing, so out[0] gets a string of length zero.
            if (length > 0) {
                // The loop reads the table at state.index and then decrements it, so the table is
                // walked from this start toward lower indices, one entry per char after the first.
                state.index = keyOne + length - 2 + (seedB.toLong() xor 0x6530cdf86fdd88acL).toInt() + fallback
                (SdkIdentifier.Companion.q(state, keyTwo, seedC, builder) as StringBuilder)
                    .append(state.current)
                state.previous = state.current
                var newSubString: ByteArray? = byteKey
                if (newSubString != null) {
                    val capacity = newSubString.size
                    val result = ByteArray(capacity)
                    for (i in 0 until capacity) {
                        result[i] = (newSubString[i].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                    }
                    newSubString = result
                }
                // The choice of table is made once here and used for every remaining char.
                val useBytes = if (newSubString != null) 1 else 0
                state.counter = 1
                // The counter starts at 1 because the first char is already in the builder, so
                // exactly length chars are produced in total.
                while (state.counter < length) {
                    if (useBytes != 0) {
                        val keyByte = (byteKey!![state.index--].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                        // Each char is the previous char plus ((entry + keyThree), narrowed, XOR
                        // xorKey), wrapped to 16 bits; a previous char of 'A' (65) and a term of 3
                        // give 'D' (68).
                        state.current =
                            (state.previous.code + ((keyByte + keyThree).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val keyShort = (shortKey!![state.index--].toLong() xor 0x6530cdf86fdd88acL).toInt().toShort()
                        state.current =
                            (state.previous.code + ((keyShort + keyThree).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.counter++
                }
            }
            // out[0] always receives a String, which lets callers cast it without a check.
            out[0] = builder.toString()
        }

        /**
         * byteKey starts as a zero-length array, which is non-null, so the byteKey branches are
         * the ones taken.
         */
        private fun initKeys() {
            seedB = -2024690528
            seedC = -803106011
            byteKey = ByteArray(0)
            seedA = 1876789467
        }

    }

    /**
     * Gets the setting as [DeviceParameterResult].
     *
     * @return the matching value from [settings] or [DeviceParameterResult.Failure]
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val settings = this.settings
        val lengthSeed = -100 - TextUtils.indexOf("", "")
        val xorKey = (TextUtils.getCapsMode("", 0, 0) - 123).toByte()
        val maxVolume = AudioTrack.getMaxVolume()
        // With getMaxVolume at 1.0 the sign term is 1, so keyOne is 393468916.
        val keyOne = 393468915 + (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
        val keyTwo = 1073997020 - (KeyEvent.getMaxKeyCode() shr 16)
        val keyThree = (127 - View.resolveSize(0, 0)).toShort()
        val out = arrayOfNulls<Any>(1)
        decodeString(lengthSeed, xorKey, keyOne, keyTwo, keyThree, out)
        // The decoded key is interned before the lookup; a null result goes straight to the
        // Failure at the end.
        var value = settings.get((out[0] as String).intern())
        if (value != null) {
            // A value that fails the pattern is set to null, so it leads to the same Failure as a
            // missing one.
            if (!matchesPattern(value)) {
                value = null
            } else {
                val step = slotCounter + 83
                var next = step % 128
                slotCounterNext = next
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                next += 93
                slotCounter = next % 128
            }
            if (value != null) {
                val step = slotCounter + 123
                slotCounterNext = step % 128
                if (step % 2 != 0) {
                    val success = DeviceParameterResult.Success.StringValue(value)
                    val quotient = 61 / 0
                    return success
                }
                // Only a present value that matches the pattern is returned as a StringValue.
                return DeviceParameterResult.Success.StringValue(value)
            }
        }
        // Both a missing setting and one that fails the pattern end here with the NULL_OR_BLANK
        // reason.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

}
