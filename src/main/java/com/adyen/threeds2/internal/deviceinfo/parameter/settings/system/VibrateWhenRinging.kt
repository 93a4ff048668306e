/*
 * Reports a boolean system setting on API levels below 33 and returns an UNSUPPORTED_OR_DEPRECATED
 * failure from API 33 up. The setting name is rebuilt by the companion's decode from a static char
 * table, using a key, a length and an offset computed from framework calls. The companion
 * initializer loads the table and decodeKey before decoding IDENTIFIER in the same way, so every
 * later decode sees filled data.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.graphics.Color
import android.media.AudioTrack
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent

import atd.decode.IndexState

import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.toBooleanOrNull
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SystemSettings

internal class VibrateWhenRinging(
    application: Application,
    private val settings: Settings = SystemSettings(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        return if (Build.VERSION.SDK_INT >= 33) {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        } else {
            val settings = this.settings
            val key = TextUtils.getCapsMode("", 0, 0).toChar()
            val minVolume = AudioTrack.getMinVolume()
            // The sign of the minimum volume picks a length of 19, 20 or 21; a minimum of 0.0
            // gives 20.
            val length = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 20
            // If axisFromString returns -1 for the empty string, the offset is 0 and the name
            // covers entries 0 to 19.
            val offset = MotionEvent.axisFromString("") + 1
            val name = decode(key, length, offset).intern()
            val value = settings.get(name)
            // A missing value and an unparsable value both fall through to the NULL_OR_BLANK
            // failure.
            if (value != null) {
                val booleanValue = value.toBooleanOrNull()
                if (booleanValue != null) {
                    val result = DeviceParameterResult.Success.BooleanValue(booleanValue)
                    return result
                }
            }
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }
    }

    companion object {
        /**
         * Stays empty and 0 until initDecoderData runs at the start of the companion initializer.
         */
        private var encodedChars = CharArray(0)
        private var decodeKey = 0L

        @JvmField
        val IDENTIFIER: String

        init {
            initDecoderData()
            val key = (44330 - MotionEvent.axisFromString("")).toChar()
            // Color.alpha(0) is 0, so the length is 4; with a positive elapsedRealtime the offset
            // is 20, covering entries 20 to 23.
            val length = 4 - Color.alpha(0)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val offset = 21 - elapsedRealtime.compareTo(0L)
            IDENTIFIER = decode(key, length, offset).intern()
        }

        private fun initDecoderData() {
            decodeKey = -7235591832426082153L
            encodedChars = charArrayOf()
        }

        // Rebuilds an encoded string of the given length from the static char table.
        private fun decode(key: Char, length: Int, offset: Int): String {
            val state = IndexState()
            val values = LongArray(length)
            state.index = 0
            // The first pass fills one long per position, and both loops end only once advance has
            // moved state.index up to length.
            while (state.index < length) {
                values[state.index] = GetInstallerPackageName.Companion.n(
                    NoEntryChallengeInput.k(encodedChars[state.index + offset].code),
                    state.index.toLong(),
                    decodeKey,
                    key.code
                )
                CancelledChallengeInput.advance(state, state)
            }
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                // Only the low 16 bits of each long survive toInt().toChar().
                chars[state.index] = values[state.index].toInt().toChar()
                CancelledChallengeInput.advance(state, state)
            }
            return String(chars)
        }
    }
}
