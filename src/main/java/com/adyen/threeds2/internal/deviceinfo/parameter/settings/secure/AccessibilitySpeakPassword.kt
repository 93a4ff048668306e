/*
 * Reports one boolean device parameter from the secure settings. A value that parses as a boolean
 * becomes a BooleanValue, and anything else becomes a NULL_OR_BLANK failure. decodeString passes
 * the source chars, an offset and a key derived from key to CharDecoder.prepare. It then decodes
 * each character from index 4 onward with decodeChar, first xoring it with one of the first four
 * characters. Only the characters after those four are returned. The cursor and flag fields are
 * shared companion state and are advanced modulo 128.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.graphics.Color
import android.os.SystemClock
import atd.decoder.CharDecoder
import com.adyen.threeds2.ChallengeResult
import com.adyen.threeds2.advance
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SecureSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.toBooleanOrNull
import kotlin.math.sign

/**
 * Device parameter read as a boolean value from the secure settings.
 */
class AccessibilitySpeakPassword(
    application: Application,
    private val settings: Settings = SecureSettings(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult =
        settings.get(decodeString("", SystemClock.elapsedRealtime().sign - 1).intern())?.toBooleanOrNull()?.let { value ->
            cursor = (flag + 105) % 128
            DeviceParameterResult.Success.BooleanValue(
                value = value
            ).also {
                val next = cursor + 99
                flag = next % 128
                if (next % 2 == 0) {
                    val trap = 87 / 0
                }
            }
        } ?: DeviceParameterResult.Failure(
            reason = DeviceParameterResult.Failure.Reason.NULL_OR_BLANK
        )

    companion object {
        private var stateHigh = 0

        private var stateLow = 1

        private var cursor = 0

        private var key = 0L

        private var flag = 1

        @JvmField
        val IDENTIFIER: String

        init {
            // decodeString depends on key, so initKey runs before IDENTIFIER is decoded.
            initKey()
            IDENTIFIER = decodeString("", Color.green(0)).intern()
            val next = cursor + 79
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
            if (source != null) {
                stateHigh = (stateLow + 79) % 128
                sourceChars = source.toCharArray()
            }
            val charDecoder = CharDecoder()
            // prepare receives key xored with a fixed constant. The returned array must hold at
            // least four characters, or the String construction below fails on a negative count.
            val chars = CharDecoder.prepare(key xor 0x1e22cd2f140bc253L, sourceChars, offset)
            charDecoder.index = 4
            while (charDecoder.index < chars.size) {
                stateHigh = (stateLow + 121) % 128
                charDecoder.position = charDecoder.index - 4
                // The mask cycles through the first four characters and the position counts from
                // zero after them. For example, index 6 is xored with chars[2] and decoded at
                // position 2.
                chars[charDecoder.index] = ChallengeResult.Cancelled.decodeChar(chars[charDecoder.index].code xor chars[charDecoder.index % 4].code, charDecoder.position, key)
                advance(charDecoder, charDecoder)
            }
            // The first four characters serve only as a mask and are left out of the result.
            val decoded = String(chars, 4, chars.size - 4)
            val next = stateLow + 99
            stateHigh = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return decoded
        }

        private fun initKey() {
            // key is constant and is read by each decode.
            key = -6841747817343854399L

        }
    }

}
