/*
 * Reports one boolean device parameter from the secure settings, using the same lookup, parsing
 * and failure mapping as the other secure-setting parameters. Here decodeString takes a source
 * string and a shift. It copies the source characters and turns each one into a long through d and
 * a KeyCursor that carries the shift. It mixes that long with key in one of two ways chosen by
 * counter parity, then narrows each long to a char. The output has exactly as many characters as
 * the source.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.os.SystemClock
import android.view.ViewConfiguration
import atd.decoder.KeyCursor
import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SecureSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierIdName
import com.adyen.threeds2.internal.deviceinfo.parameter.toBooleanOrNull
import kotlin.math.sign

/**
 * Device parameter read as a boolean value from the secure settings.
 */
class AccessibilityEnabled(
    application: Application,
    private val settings: Settings = SecureSettings(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        cursor = (counter + 1) % 128
        // The shift comes from the touch slop plus a constant. The decoded key is interned before
        // the lookup.
        return settings.get(decodeString("", (ViewConfiguration.getTouchSlop() shr 8) + 18859).intern())?.toBooleanOrNull()?.let { value ->
            DeviceParameterResult.Success.BooleanValue(
                value = value
            ).also {
                val next = counter + 27
                cursor = next % 128
                if (next % 2 == 0) {
                    throw NullPointerException()
                }
            }
        } ?: DeviceParameterResult.Failure(
            reason = DeviceParameterResult.Failure.Reason.NULL_OR_BLANK
        )
    }

    companion object {
        private var stateHigh = 0

        private var stateLow = 1

        private var cursor = 1

        private var key = 0L

        private var counter = 0

        @JvmField
        val IDENTIFIER: String

        init {
            // initKey assigns key, which decodeString reads, so it has to run before IDENTIFIER is
            // decoded.
            initKey()
            IDENTIFIER = decodeString("", SystemClock.uptimeMillis().sign + 40350).intern()
            val next = cursor + 3
            counter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Decodes an obfuscated string constant.
         */
        private fun decodeString(
            source: String?,
            shift: Int
        ): String {
            var sourceChars: CharArray? = null
            // source must be non-null: if it is null, sourceChars stays null and the !! below
            // throws NullPointerException.
            if (source != null) {
                val next = stateHigh + 31
                stateLow = next % 128
                if (next % 2 == 0) {
                    sourceChars = source.toCharArray()
                    val trap = 71 / 0
                } else {
                    sourceChars = source.toCharArray()
                }
            }
            val chars = sourceChars!!
            val keyCursor = KeyCursor()
            // The shift travels on keyCursor, which is passed to d with each character code.
            keyCursor.shift = shift
            // An empty source gives zero-length arrays, skips both loops and returns an empty
            // string.
            val length = chars.size
            val values = LongArray(length)
            keyCursor.index = 0
            while (keyCursor.index < chars.size) {
                // The branch is fixed for the whole loop: each iteration adds 33 + 123 = 156, an
                // even number, and reducing modulo 128 keeps parity. With stateHigh 0 on the first
                // call, stateLow becomes 31, next is 64, and the xor branch runs for every
                // character.
                val next = stateLow + 33
                stateHigh = next % 128
                if (next % 2 != 0) {
                    // In this branch the value is the remainder of d's result modulo (key %
                    // 8449343172051604875L).
                    values[keyCursor.index] = SimCarrierIdName.Companion.d(chars[keyCursor.index].code, keyCursor, keyCursor) % (key % 8449343172051604875L)
                } else {
                    val index = keyCursor.index
                    val shifted = SimCarrierIdName.Companion.d(chars[keyCursor.index].code, keyCursor, keyCursor)
                    // In this branch the value is d's result xored with key and a fixed 64-bit
                    // constant.
                    values[index] = 0x754218d93382158BL xor key xor shifted
                }
                ChallengeMessageRequest.advance(keyCursor, keyCursor)
                stateLow = (stateHigh + 123) % 128
            }
            val decoded = CharArray(length)
            keyCursor.index = 0
            while (keyCursor.index < chars.size) {
                // Only the low 16 bits of each long survive the conversion to Char.
                decoded[keyCursor.index] = values[keyCursor.index].toInt().toChar()
                ChallengeMessageRequest.advance(keyCursor, keyCursor)
            }
            return String(decoded)
        }

        private fun initKey() {
            // key is constant and is read on every decode.
            key = -1481603571383680713L

        }
    }

}
