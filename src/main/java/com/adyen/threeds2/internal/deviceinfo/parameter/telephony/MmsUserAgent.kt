/*
 * Reports the MMS user agent from TelephonyManager as a device parameter and builds a static
 * IDENTIFIER once, when the companion initialises. decode maps the three table chars through
 * mapChar. Because useBytes is true, it then takes the final byte loop. That loop reads the
 * ISO_8859_1 bytes of its input back to front, shifts each signed byte by offset into a table
 * index and subtracts a key-derived value.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.graphics.Color
import atd.decoding.DecodeState
import com.adyen.threeds2.internal.api.Request
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.VibrateOn
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Is6GhzBandSupported

internal class MmsUserAgent(application: Application) : TelephonyDeviceParameter(application) {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        // Unlike ManufacturerCode there is no API-level check, and a null manager or a null value
        // yields NULL_OR_BLANK.
        return getTelephonyManager()?.mmsUserAgent?.let { DeviceParameterResult.Success.StringValue(it) }
                ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        private val key: Int = -386061962
        private val useChars: Boolean = true
        private val useBytes: Boolean = true
        private val table: CharArray? = charArrayOf('\u2937', '\u2926', '\u2921')

        @JvmField
        val IDENTIFIER: String = run {
            // Color.red(0) extracts bits 16–23 of 0, which is 0, so offset is 127.
            val i = Color.red(0) + 127
            decode(null, i, null, "\u0083\u0082\u0082\u0081").intern()
        }

        // Decodes an obfuscated string through the mapped lookup table and the derived key.
        private fun decode(codes: IntArray?, offset: Int, chars: String?, bytes: String?): String {
            // ISO_8859_1 maps each char up to 0xFF to a single signed byte, so chars from 0x80
            // upward become negative.
            val byteData = bytes?.toByteArray(Charsets.ISO_8859_1)
            val charData = chars?.toCharArray()
            val state = DecodeState()
            var lookup = table
            // The mapped copy replaces lookup for this call only, and table keeps its original
            // chars.
            if (lookup != null) {
                val mapped = CharArray(lookup.size)
                for (i in lookup.indices) {
                    mapped[i] = Is6GhzBandSupported.mapChar(lookup[i])
                }
                lookup = mapped
            }
            val derivedKey = Request.v(key)
            // The nested branches run only when useBytes is false, and since it is true, control
            // goes straight to the byte loop below.
            if (!useBytes) {
                if (useChars) {
                    state.length = charData!!.size
                    val result = CharArray(state.length)
                    state.index = 0
                    while (state.index < state.length) {
                        result[state.index] = (lookup!![charData[state.length - 1 - state.index].code - offset].code - derivedKey).toChar()
                        VibrateOn.u(state, state)
                    }
                    return String(result)
                }
                state.length = codes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    result[state.index] = (lookup!![codes[state.length - 1 - state.index] - offset].code - derivedKey).toChar()
                    state.index++
                }
                return String(result)
            }
            state.length = byteData!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                // The index is the signed byte plus 127, so 0x81 reads as -127 and picks entry 0.
                // With three table entries, only bytes 0x81 to 0x83 stay in range.
                result[state.index] = (lookup!![byteData[state.length - 1 - state.index] + offset].code - derivedKey).toChar()
                VibrateOn.u(state, state)
            }
            return String(result)
        }
    }
}
