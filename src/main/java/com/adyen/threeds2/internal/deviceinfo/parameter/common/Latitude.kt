/*
 * Reports the device latitude from the injected Location, mapping each LocationResult case to a
 * DeviceParameterResult. The companion IDENTIFIER is built once, at class initialisation, by
 * decode. decode makes two passes over a shared IndexCounter: the first derives a long for each
 * table char, and the second narrows each long to a char.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.common

import android.media.AudioTrack
import android.text.TextUtils
import android.view.View

import atd.cipher.IndexCounter

import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName

internal class Latitude(private val location: Location) : DeviceParameter() {
    override fun getDeviceParameterResult(): DeviceParameterResult {
        return when (val result = location.getLocationField { it.latitude }) {
            is LocationResult.Success -> {
                // Only values in the closed range -90.0 to 90.0 pass. For example, 91.5 becomes
                // null here and is reported as NULL_OR_BLANK, since there is no separate
                // out-of-range reason.
                val latitude = result.field.takeIf { it in -90.0..90.0 }
                if (latitude != null) {
                    DeviceParameterResult.Success.DoubleValue(latitude)
                } else {
                    DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
                }
            }
            LocationResult.Failure.EmptyOrNull -> DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
            LocationResult.Failure.MissingPermissions -> DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        }
    }

    internal companion object {
        private const val DECODE_KEY = 3620411922604980313L
        private val ENCODED_CHARS = charArrayOf('\u78f9', '\uaa9b', '\udca9', '\u0eb8')

        @JvmField
        val IDENTIFIER: String = run {
            val maxVolume = AudioTrack.getMaxVolume()
            // The seed is 54001 plus the sign of the volume, so it lies in 54000..54002. A
            // positive maximum volume gives seed 54002.
            val sign = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
            // The offset comes from makeMeasureSpec(0, 0), which packs size 0 and mode 0 into 0.
            // Offset plus length must stay within the four ENCODED_CHARS.
            decode(
                (sign + 54001).toChar(),
                4 - TextUtils.indexOf("", ""),
                View.MeasureSpec.makeMeasureSpec(0, 0)
            ).intern()
        }

        // Decodes `length` characters of ENCODED_CHARS starting at `offset`.
        private fun decode(seed: Char, length: Int, offset: Int): String {
            val counter = IndexCounter()
            val decoded = LongArray(length)
            // Both passes share this counter, and it is reset to 0 before each one so the second
            // pass starts again at the first entry. Each loop relies on advance to move
            // counter.index up to length.
            counter.index = 0
            while (counter.index < length) {
                decoded[counter.index] = GetInstallerPackageName.n(
                    NoEntryChallengeInput.k(ENCODED_CHARS[counter.index + offset].code),
                    counter.index.toLong(),
                    DECODE_KEY,
                    seed.code
                )
                CancelledChallengeInput.advance(counter, counter)
            }
            val chars = CharArray(length)
            counter.index = 0
            while (counter.index < length) {
                // toInt().toChar() keeps only the low 16 bits of each long.
                chars[counter.index] = decoded[counter.index].toInt().toChar()
                CancelledChallengeInput.advance(counter, counter)
            }
            return String(chars)
        }
    }
}
