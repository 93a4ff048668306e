/*
 * Reports one string device parameter from the secure settings. Any non-null lookup result is
 * passed through unparsed as a StringValue, and only a null result becomes the NULL_OR_BLANK
 * failure. decodeString works like the CharDecoder-based decoder of the other parameters: it
 * prepares chars with a key derived from key and decodes from index 4 with a rotating
 * four-character mask. Here the offset passed in for the settings key depends on the parity of a
 * shared counter. The companion fields are shared by all instances and are kept below 128.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.text.TextUtils
import android.view.ViewConfiguration
import atd.decoder.CharDecoder
import com.adyen.threeds2.ChallengeResult
import com.adyen.threeds2.advance
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SecureSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings

/**
 * Device parameter read as a string value from the secure settings.
 */
class AllowedGeolocationOrigins(
    application: Application,
    private val settings: Settings = SecureSettings(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        val next = counter + 99
        flag = next % 128
        // For an Int, Kotlin's shr uses only the low five bits of the shift count, so shr 110 acts
        // as shr 14. The two branches therefore shift the key repeat timeout by 14 or by 16 bits.
        return (if (next % 2 == 0) {
            settings.get(decodeString("", ViewConfiguration.getKeyRepeatTimeout() shr 110).intern())
        } else {
            settings.get(decodeString("", ViewConfiguration.getKeyRepeatTimeout() shr 16).intern())
        })?.let { value ->
            DeviceParameterResult.Success.StringValue(
                value = value
            )
        } ?: DeviceParameterResult.Failure(
            reason = DeviceParameterResult.Failure.Reason.NULL_OR_BLANK
        ).also {
            // counter is advanced only on the failure path. A successful lookup leaves it
            // unchanged.
            counter = (flag + 107) % 128
        }
    }

    companion object {
        private var counter = 0

        private var flag = 1

        private var stateLow = 1

        private var key = 0L

        private var stateHigh = 0

        @JvmField
        val IDENTIFIER: String

        init {
            // initKey has to assign key before decodeString runs.
            initKey()
            IDENTIFIER = decodeString("", TextUtils.indexOf("", '0', 0) + 1).intern()
            val next = counter + 61
            flag = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Decodes an obfuscated string constant; the first four characters are only used as mask.
         */
        private fun decodeString(
            source: String?,
            offset: Int
        ): String {
            var sourceChars: CharArray? = null
            // Both parity checks below start from this one snapshot of stateHigh. When source is
            // non-null, the second check overwrites stateLow.
            val previous = stateHigh
            val next = previous + 87
            stateLow = next % 128
            if (next % 2 == 0) {
                val trap = 0 / 0
            }
            if (source != null) {
                val following = previous + 119
                stateLow = following % 128
                if (following % 2 == 0) {
                    sourceChars = source.toCharArray()
                    val trap = 6 / 0
                } else {
                    sourceChars = source.toCharArray()
                }
            }
            val charDecoder = CharDecoder()
            // This uses the same xor constant as AccessibilitySpeakPassword but a different key,
            // so equal source text decodes to different results.
            val chars = CharDecoder.prepare(key xor 0x1e22cd2f140bc253L, sourceChars, offset)
            charDecoder.index = 4
            while (charDecoder.index < chars.size) {
                // stateHigh is written twice per iteration and the later write wins. Neither value
                // is passed to decodeChar.
                stateHigh = (stateLow + 75) % 128
                charDecoder.position = charDecoder.index - 4
                // Each character past index 3 is xored with chars[index % 4] and decoded at
                // position index - 4.
                chars[charDecoder.index] = ChallengeResult.Cancelled.decodeChar(chars[charDecoder.index].code xor chars[charDecoder.index % 4].code, charDecoder.position, key)
                advance(charDecoder, charDecoder)
                stateHigh = (stateLow + 39) % 128
            }
            // The four mask characters at the front are dropped from the returned string.
            return String(chars, 4, chars.size - 4)
        }

        private fun initKey() {
            // key is fixed, and every decodeString call reads it.
            key = 6447347539813865335L

        }
    }

}
