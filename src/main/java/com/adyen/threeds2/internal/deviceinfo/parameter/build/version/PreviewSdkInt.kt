/*
 * Reports Build.VERSION.PREVIEW_SDK_INT as an integer result, and when the class loads it builds
 * an interned IDENTIFIER. The decoder unpacks a character buffer with a masked keyLong and treats
 * its first four characters as a repeating key for the rest. initKey must run before decoding,
 * because both the unpack key and the per-character step read keyLong.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.build.version

import android.os.Build
import android.view.KeyEvent
import atd.decoding.BlockDecodeState
import com.adyen.threeds2.ChallengeResult
import com.adyen.threeds2.advance
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class PreviewSdkInt : DeviceParameter() {
    /**
     * No branch here depends on the counters, so every call wraps Build.VERSION.PREVIEW_SDK_INT in
     * an IntValue. The updates only move stateA and stateB; with stateB at 32 after init, stateA
     * becomes 113.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
            val i = stateB + 81
            stateA = i % 128
            val value: DeviceParameterResult =
                DeviceParameterResult.Success.IntValue(Build.VERSION.PREVIEW_SDK_INT)
            val i2 = stateA + 63
            stateB = i2 % 128
            return value
        }

    companion object {
        private var callCounterA = 0
        private var callCounterB = 1
        private var stateA = 1
        private var keyLong = 0L
        private var stateB = 0

        @JvmField
        val IDENTIFIER: String

        init {
            initKey()
            val index = -KeyEvent.getModifierMetaStateMask().toByte()
            IDENTIFIER = decodeString("", index).intern()
            val i = stateA + 31
            stateB = i % 128
        }

        // Decodes the identifier; the first four characters only serve as the running key.
        @JvmStatic
        private fun decodeString(encoded: String, index: Int): String {
            val chars = encoded.toCharArray()
            val content = BlockDecodeState()
            // unpack receives keyLong XORed with a fixed 64-bit constant, together with the chars
            // and the start index.
            val decoded = BlockDecodeState.unpack(keyLong xor 0x1e22cd2f140bc253L, chars, index)
            content.position = 4
            val next = callCounterA + 55
            callCounterB = next % 128
            // Only positions from 4 upward are rewritten, so the key characters read through
            // position % 4 keep their unpacked values. Position 6 pairs with decoded[2], and
            // offset counts from 0 at position 4. The loop relies on advance to move position
            // forward.
            while (content.position < decoded.size) {
                val step = callCounterB + 103
                callCounterA = step % 128
                content.offset = content.position - 4
                decoded[content.position] = ChallengeResult.Cancelled.decodeChar(
                    decoded[content.position].code xor decoded[content.position % 4].code,
                    content.offset, keyLong
                )
                advance(content, content)
            }
            // The returned text drops the four key characters, so a buffer of size 10 yields 6
            // characters.
            val text = String(decoded, 4, decoded.size - 4)
            val exit = callCounterA + 97
            callCounterB = exit % 128
            if (exit % 2 == 0) {
                throw NullPointerException()
            }
            return text
        }

        @JvmStatic
        private fun initKey() {
            // Sets the key that both the unpack mask and ChallengeResult.Cancelled.decodeChar use.
            keyLong = -1917582307797435774L
        }
    }
}
