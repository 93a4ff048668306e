/*
 * Reports the telephony manufacturer code as a device parameter and holds a string IDENTIFIER
 * built once from a small char table. getDeviceParameterResult checks the API level, then reads
 * the TelephonyManager supplied by the TelephonyDeviceParameter base. The companion's decode runs
 * while the companion initialises and uses only its constants. Companion properties initialise in
 * declaration order, so key, the flags and table must stay declared above IDENTIFIER.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.os.Build
import android.text.TextUtils
import atd.decoding.DecodeState
import com.adyen.threeds2.internal.api.Request
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.VibrateOn
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Is6GhzBandSupported

internal class ManufacturerCode(application: Application) : TelephonyDeviceParameter(application) {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        // getManufacturerCode exists only from API 29 (Q), so older devices get
        // UNSUPPORTED_OR_DEPRECATED without the manager being touched.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A null manager or a null code falls through the Elvis operator to a NULL_OR_BLANK
            // failure.
            getTelephonyManager()?.manufacturerCode?.let { DeviceParameterResult.Success.StringValue(it) }
                    ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        } else {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        }
    }

    companion object {
        private val key: Int = -386062179
        private val useChars: Boolean = true
        private val useBytes: Boolean = true
        private val table: CharArray? = charArrayOf('\u295a', '\u294a', '\u2949', '\u294d')

        /**
         * JvmField exposes this as a plain static field to Java callers, and intern returns the
         * pooled instance of the string.
         */
        @JvmField
        val IDENTIFIER: String = run {
            val i = TextUtils.getOffsetBefore("", 0) + 127
            decode(null, i, null, "\u0084\u0083\u0082\u0081").intern()
        }

        // Decodes an obfuscated string through the mapped lookup table and the derived key.
        private fun decode(codes: IntArray?, offset: Int, chars: String?, bytes: String?): String {
            // ISO_8859_1 turns each char up to 0xFF into exactly one byte, and Kotlin bytes are
            // signed, so 0x81 reads as -127.
            val byteData = bytes?.toByteArray(Charsets.ISO_8859_1)
            val charData = chars?.toCharArray()
            val state = DecodeState()
            // Each table char goes through mapChar into a fresh array, which leaves table itself
            // unchanged.
            var lookup = table
            if (lookup != null) {
                val mapped = CharArray(lookup.size)
                for (i in lookup.indices) {
                    mapped[i] = Is6GhzBandSupported.mapChar(lookup[i])
                }
                lookup = mapped
            }
            val derivedKey = Request.v(key)
            // useBytes is a constant true, so this branch always runs and returns, and the chars
            // and codes arguments are not read.
            if (useBytes) {
                state.length = byteData!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    // Output is filled back to front from the input. Adding offset turns the
                    // signed byte into a table index (-127 + 127 = 0), and derivedKey is then
                    // subtracted from the mapped char.
                    result[state.index] = (lookup!![byteData[state.length - 1 - state.index] + offset].code - derivedKey).toChar()
                    VibrateOn.u(state, state)
                }
                return String(result)
            }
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
    }
}
