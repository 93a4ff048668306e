/*
 * Reports the MMS user-agent profile URL from TelephonyManager as a device parameter and builds a
 * static IDENTIFIER at class load. IDENTIFIER derives a seed, a length and a start index from
 * runtime calls. decode then combines each table char with its position, key and seed, and narrows
 * the results to chars.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import atd.decoding.DecodeIndex
import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName

internal class MmsUaProfUrl(application: Application) : TelephonyDeviceParameter(application) {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        // There is no API-level check here, and a null manager or a null URL yields a
        // NULL_OR_BLANK failure.
        return getTelephonyManager()?.mmsUAProfUrl?.let { DeviceParameterResult.Success.StringValue(it) }
                ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        private val key: Long = -2896691463311176192L
        private val table: CharArray = charArrayOf('\uaa09', '\u4e30', '\u62e8', '\u06a6')

        @JvmField
        val IDENTIFIER: String = run {
            val uptimeMillis = SystemClock.uptimeMillis()
            // This is the sign of the uptime minus one. A positive uptime gives seed char 0, while
            // zero gives -1, which wraps to 0xFFFF.
            val seed = ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1).toChar()
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            // A positive timeout gives a count of 4, matching the four table entries, so start
            // must then be 0 or the reads run past the end of table.
            val count = 5 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
            val i = -1 - TextUtils.indexOf("", '0', 0)
            decode(seed, count, i).intern()
        }

        // Decodes an obfuscated string from the lookup table starting at the given position.
        private fun decode(seed: Char, count: Int, start: Int): String {
            val position = DecodeIndex()
            val values = LongArray(count)
            position.index = 0
            while (position.index < count) {
                // Each long value depends on the table char at index + start, the position itself,
                // key and seed.
                values[position.index] = GetInstallerPackageName.n(NoEntryChallengeInput.k(table[position.index + start].code), position.index.toLong(), key, seed.code)
                CancelledChallengeInput.advance(position, position)
            }
            val cArr = CharArray(count)
            position.index = 0
            while (position.index < count) {
                // toInt followed by toChar keeps only the low 16 bits of each long value.
                cArr[position.index] = values[position.index].toInt().toChar()
                CancelledChallengeInput.advance(position, position)
            }
            return String(cArr)
        }
    }
}
