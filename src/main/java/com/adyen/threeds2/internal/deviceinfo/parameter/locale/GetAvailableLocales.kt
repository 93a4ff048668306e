/*
 * Reports how many locales the application's current configuration lists, as an integer parameter.
 * The companion builds IDENTIFIER once: initKey sets the masked long key, then decode expands it
 * into a char array, transforms that array in place and keeps everything after its first four
 * chars.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.locale

import android.app.Application
import android.os.Build
import android.text.TextUtils

import atd.codec.CharDecodeState

import com.adyen.threeds2.ChallengeResult
import com.adyen.threeds2.advance
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

/**
 * @suppress
 */
internal class GetAvailableLocales(
    private val application: Application
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
            val step = flowCounter + 107
            flowIndex = step % 128
            // Configuration.getLocales() exists from API level 24, so older devices get an
            // UNSUPPORTED_OR_DEPRECATED failure instead of a count.
            if (if (step % 2 != 0) Build.VERSION.SDK_INT < 116 else Build.VERSION.SDK_INT < 24) {
                return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
            }
            val value: DeviceParameterResult = DeviceParameterResult.Success.IntValue(
                application.resources.configuration.locales.size()
            )
            val next = flowCounter + 13
            flowIndex = next % 128
            next % 2
            return value
        }

    companion object {

        private var decodeFlow: Int = 0

        private var decodeFlowNext: Int = 1

        private var decodeKey: Long = 0

        private var flowCounter: Int = 1

        private var flowIndex: Int = 0

        private fun initKey() {
            decodeKey = 2422523687669974894L
        }

        @JvmField
        val IDENTIFIER: String = run {
            initKey()
            val shift = -TextUtils.indexOf("", '0', 0)
            val objArr: Array<Any?> = arrayOfNulls(1)
            decode("", shift, objArr)
            objArr[0] as String
        }.intern()

        init {
            val step = flowCounter + 115
            flowIndex = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Decodes the identifier with the long key and stores it in out[0].
        private fun decode(encoded: String?, shift: Int, out: Array<Any?>) {
            val step = decodeFlow + 61
            decodeFlowNext = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            val chars = encoded?.toCharArray()
            val state = CharDecodeState()
            // decodeKey is stored XORed with a constant and is unmasked before expandKey; the
            // first four expanded chars act as a rolling key and are never output.
            val decoded = CharDecodeState.expandKey(decodeKey xor 0x1e22cd2f140bc253L, chars, shift)
            state.position = 4
            val next = decodeFlowNext + 45
            decodeFlow = next % 128
            next % 2
            while (state.position < decoded.size) {
                state.keyIndex = state.position - 4
                // Each char from index 4 is XORed with the key char at position % 4, so position 6
                // uses index 2, then passed to decodeChar with its zero-based output index.
                decoded[state.position] = ChallengeResult.Cancelled.decodeChar(
                    decoded[state.position].code xor decoded[state.position % 4].code,
                    state.keyIndex, decodeKey
                )
                // The loop ends only once advance has moved state.position to decoded.size or
                // beyond.
                advance(state, state)
            }
            // Skipping the four key chars leaves decoded.size - 4 chars, so the expanded array
            // must hold at least four.
            out[0] = String(decoded, 4, decoded.size - 4)
        }
    }
}
