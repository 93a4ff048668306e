/*
 * Reports one boolean device parameter read from the secure settings. getDeviceParameterResult
 * decodes the settings key with decodeString and looks it up through the injected Settings, then
 * parses the value with toBooleanOrNull. A parsed boolean becomes a BooleanValue success, while a
 * missing or unparseable value becomes a NULL_OR_BLANK failure. decodeString reads the companion's
 * key and charTable, so initKey has to run first, which the companion init does before it decodes
 * IDENTIFIER. The counter and cursor fields are companion state shared by every instance, and each
 * update keeps them in 0..127 by taking the value modulo 128.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.View
import atd.decoder.DecodeCursor
import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SecureSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.toBooleanOrNull

/**
 * Device parameter read as a boolean value from the secure settings.
 */
class AccessibilityDisplayInversionEnabled(
    application: Application,
    private val settings: Settings = SecureSettings(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        counter = (cursor + 25) % 128
        // The decoder arguments are built from platform calls with constant inputs. Interning the
        // decoded key makes repeated lookups share one String instance.
        return settings.get(decodeString((17229 - Drawable.resolveOpacity(0, 0)).toChar(), View.combineMeasuredStates(0, 0) + 39, Color.green(0)).intern())?.toBooleanOrNull()?.let { value ->
            cursor = (counter + 87) % 128
            DeviceParameterResult.Success.BooleanValue(
                value = value
            ).also {
                cursor = (counter + 51) % 128
            }
        } ?: DeviceParameterResult.Failure(
            reason = DeviceParameterResult.Failure.Reason.NULL_OR_BLANK
        ).also {
            counter = (cursor + 95) % 128
        }
    }

    /**
     * Companion members act as statics, so every instance of this parameter reads and advances the
     * same counter and cursor.
     */
    companion object {
        private var stateHigh = 0

        private var stateLow = 1

        private var counter = 1

        private var cursor = 0

        /**
         * decodeString reads charTable[index + offset] for each index below length, so offset +
         * length must not exceed the table size.
         */
        private var charTable = CharArray(0)

        private var key = 0L

        @JvmField
        val IDENTIFIER: String

        init {
            // initKey must come first, because decodeString reads key and charTable, which initKey
            // assigns.
            initKey()
            // @JvmField exposes IDENTIFIER to Java as a plain static field instead of through a
            // getter.
            IDENTIFIER = decodeString(((Process.getThreadPriority(0) + 20) shr 6).toChar(), 4 - TextUtils.getTrimmedLength(""), 38 - TextUtils.indexOf("", '0')).intern()
            val next = counter + 109
            cursor = next % 128
            if (next % 2 != 0) {
                val trap = 33 / 0
            }
        }

        /**
         * Decodes an obfuscated string constant from the character table.
         */
        private fun decodeString(
            mask: Char,
            length: Int,
            offset: Int
        ): String {
            // Decoding runs in two passes: the first computes one long per position, and the
            // second narrows each long to a char.
            val decodeCursor = DecodeCursor()
            val values = LongArray(length)
            decodeCursor.index = 0

            // A length of zero skips both loops and returns an empty string.
            while (decodeCursor.index < length) {
                stateHigh = (stateLow + 67) % 128
                // Each value depends on the table character, its position, key and mask, so the
                // same table character decodes differently at different positions.
                values[decodeCursor.index] = GetInstallerPackageName.Companion.n(NoEntryChallengeInput.k(charTable[decodeCursor.index + offset].code), decodeCursor.index.toLong(), key, mask.code)
                // The loop ends only because advance moves decodeCursor.index forward.
                CancelledChallengeInput.advance(decodeCursor, decodeCursor)
            }
            val chars = CharArray(length)
            decodeCursor.index = 0
            while (decodeCursor.index < length) {
                // toInt().toChar() keeps only the low 16 bits of each computed long.
                chars[decodeCursor.index] = values[decodeCursor.index].toInt().toChar()
                CancelledChallengeInput.advance(decodeCursor, decodeCursor)
            }
            val decoded = String(chars)
            val next = stateLow + 25
            stateHigh = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return decoded
        }

        private fun initKey() {
            // key is a fixed constant that every decodeString call reads.
            key = -5933752804904519104L

            charTable = charArrayOf()
        }
    }

}
