/*
 * Reads one system setting under a key decoded at run time and returns it as a string success only
 * when the whole value matches a pattern decoded on each check. On API level 31 and later it
 * returns UNSUPPORTED_OR_DEPRECATED without touching the settings provider. decode derives each
 * output character from a LongCipherState seeded by the caller. It works in two passes: the first
 * turns each input character into a long using the key, and the second narrows each long back to a
 * char. All instances share the companion's counters and key field.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import atd.cipher.LongCipherState
import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SystemSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierIdName
import kotlin.text.Regex

/**
 * Gets the current date format setting, accepted only when it matches a pattern.
 * Reported as unsupported from API level 31.
 *
 * @property settings A system setting provider.
 */
internal class DateFormat(
    application: Application,
    private val settings: Settings = SystemSettings(application)
) : DeviceParameter() {

    /**
     * The SDK check runs before any decoding, so on newer devices no key or pattern is ever
     * decoded by this method.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        if (Build.VERSION.SDK_INT >= 31) {
            val result = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
            val step = flowCounter + 81
            flowState = step % 128
            return result
        }
        // The velocity shifted right by 16 is 0 for any value below 65536, which gives a seed of
        // 16139.
        val seed = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 16139
        val out = arrayOfNulls<Any>(1)
        decode("", seed, out)
        var value = settings[(out[0] as String).intern()]
        if (value != null) {
            // A value that fails the pattern is treated like a missing one and ends in
            // NULL_OR_BLANK.
            if (!isValidValue(value)) {
                value = null
            }
            if (value != null) {
                val step = flowCounter + 123
                flowState = step % 128
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                return DeviceParameterResult.Success.StringValue(value)
            }
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        // Opaque counters updated along the decoding paths.
        private var decoderCounter = 0
        private var decoderToggle = 1
        /**
         * Zero until initDecoderKeys runs. Both branches of decode's first pass use this field, so
         * decoding before that call gives different text.
         */
        private var keyLong = 0L
        // Opaque counters updated along the control-flow paths.
        private var flowState = 0
        private var flowCounter = 0

        @JvmField
        val IDENTIFIER: String

        init {
            flowCounter = 1
            initDecoderKeys()
            // The results of these three platform calls are discarded, and nothing below depends
            // on them.
            ViewConfiguration.getMaximumDrawingCacheSize()
            KeyEvent.getDeadChar(0, 0)
            TextUtils.lastIndexOf("", '0', 0)
            // normalizeMetaState(0) returns 0, so the seed for IDENTIFIER is 4327.
            val seed = KeyEvent.normalizeMetaState(0) + 4327
            val out = arrayOfNulls<Any>(1)
            decode("", seed, out)
            IDENTIFIER = (out[0] as String).intern()
            val step = flowState + 115
            flowCounter = step % 128
        }

        /**
         * Decodes and compiles the pattern on every call. Regex.matches succeeds only when the
         * entire value matches.
         */
        private fun isValidValue(value: String): Boolean {
            val seed = 54437 - (ViewConfiguration.getTouchSlop() shr 8)
            val out = arrayOfNulls<Any>(1)
            decode("", seed, out)
            val pattern = (out[0] as String).intern()
            val matches = Regex(pattern).matches(value)
            val step = flowCounter + 67
            flowState = step % 128
            return matches
        }

        /**
         * Decodes an obfuscated string with the given [seed] and stores the result in the first slot of [out].
         */
        private fun decode(cipherText: String?, seed: Int, out: Array<Any?>) {
            val chars: CharArray? = if (cipherText != null) {
                val step = decoderCounter + 83
                decoderToggle = step % 128
                cipherText.toCharArray()
            } else {
                null
            }
            val state = LongCipherState()
            // The seed is stored in the state before the first helper call, so the helpers can
            // read it together with the index.
            state.seed = seed
            val length = chars!!.size
            val scrambled = LongArray(length)
            state.index = 0
            // state.index changes inside this loop only through ChallengeMessageRequest.advance,
            // so the loop relies on that call to move forward and stop.
            while (state.index < chars.size) {
                val step = decoderCounter + 97
                decoderToggle = step % 128
                // The parity of the shared counter chooses, for each character, between dividing
                // the helper result by a key-derived constant and XORing it with one.
                if (step % 2 == 0) {
                    val position = state.index
                    scrambled[position] = SimCarrierIdName.Companion.d(
                        chars[state.index].code,
                        state, state
                    ) / (keyLong - 8449343172051604875L)
                } else {
                    val position = state.index
                    val mixed = SimCarrierIdName.Companion.d(chars[state.index].code, state, state)
                    scrambled[position] = 0x754218d93382158bL xor keyLong xor mixed
                }
                ChallengeMessageRequest.advance(state, state)
            }
            val output = CharArray(length)
            // The index is reset so that the second pass walks the scrambled values from the
            // start, using the same advance call as the first pass.
            state.index = 0
            while (state.index < chars.size) {
                // toInt().toChar() keeps only the low 16 bits of each scrambled long.
                output[state.index] = scrambled[state.index].toInt().toChar()
                ChallengeMessageRequest.advance(state, state)
                val step = decoderCounter + 11
                decoderToggle = step % 128
            }
            out[0] = String(output)
        }

        /**
         * Sets the key read by both branches of decode's first pass. The init block calls this
         * before decoding IDENTIFIER.
         */
        private fun initDecoderKeys() {
            keyLong = 5869162395243408079L
        }
    }
}
