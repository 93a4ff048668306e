/*
 * Reports a global setting's raw text as a string device parameter. getDeviceParameterResult
 * decodes the setting name, looks it up in the injected Settings, and wraps any non-null value in
 * Success.StringValue without parsing; a null gives a NULL_OR_BLANK failure. decodeString maps the
 * companion's table through Is6GhzBandSupported.mapChar, reads the input codes from last to first,
 * uses each adjusted code as an index into the mapped table, and subtracts a shift derived from
 * tableKey. initKeys sets the flags, table and key that choose the input form, and init calls it
 * before decoding IDENTIFIER.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.text.TextUtils
import android.view.ViewConfiguration
import atd.decoding.TableState
import com.adyen.threeds2.internal.api.Request
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.GlobalSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.VibrateOn
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Is6GhzBandSupported

class HttpProxy(
    application: Application,
    private val settings: Settings = GlobalSettings(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        val entry = stateCounterA + 21
        stateCounterB = entry % 128
        val out = arrayOfNulls<Any>(1)
        // The arm depends on the parity of stateCounterA + 21. Both arms pass null codes and chars
        // and differ only in the offset, 116 ushr getOffsetBefore or getOffsetBefore + 127.
        if (entry % 2 == 0) {
            decodeString(null, 116 ushr TextUtils.getOffsetBefore("", 0), null, "", out)
        } else {
            decodeString(null, TextUtils.getOffsetBefore("", 0) + 127, null, "", out)
        }
        val value = settings.get((out[0] as String).intern())
        if (value != null) {
            val convert = stateCounterB + 23
            stateCounterA = convert % 128
            // Any non-null text, including blank text, is accepted here; only a null lookup leads
            // to the failure.
            val result = DeviceParameterResult.Success.StringValue(value)
            val exit = stateCounterA + 15
            stateCounterB = exit % 128
            return result
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        // Opaque state counters used only by the protection layer.
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private var stateCounterA = 0
        private var stateCounterB = 1

        /**
         * useBytes is checked before useChars, so when both are true, as initKeys sets them, the
         * bytes path runs and the other two paths are not reached.
         */
        private var useBytes = false
        private var useChars = false
        /**
         * The stored table is never changed; each call builds a mapped copy of it.
         */
        private var table: CharArray? = null
        private var tableKey = 0

        @JvmField
        val IDENTIFIER: String

        init {
            initKeys()
            val out = arrayOfNulls<Any>(1)
            decodeString(null, (ViewConfiguration.getPressedStateDuration() shr 16) + 127, null, "", out)
            IDENTIFIER = (out[0] as String).intern()
            val check = stateCounterB + 13
            stateCounterA = check % 128
        }

        // Decodes an obfuscated string into out[0] by reverse lookup in the character table.
        private fun decodeString(codes: IntArray?, offset: Int, chars: String?, bytes: String?, out: Array<Any?>) {
            val start = decodeCounterB + 43
            decodeCounterA = start % 128
            if (start % 2 != 0) {
                val trap = 76 / 0
            }
            // ISO_8859_1 turns each char up to U+00FF into one signed byte, so chars from 128 to
            // 255 come out negative; for example, U+00E9 gives -23, which lowers the table index.
            val byteValues = bytes?.toByteArray(Charsets.ISO_8859_1)
            var charValues: CharArray? = null
            if (chars != null) {
                val step = decodeCounterA + 81
                decodeCounterB = step % 128
                charValues = chars.toCharArray()
                if (step % 2 == 0) {
                    val trap = 82 / 0
                }
            }
            val state = TableState()
            var lookup = table
            if (lookup != null) {
                val length = lookup.size
                val decodedTable = CharArray(length)
                for (index in 0 until length) {
                    decodedTable[index] = Is6GhzBandSupported.mapChar(lookup[index])
                }
                lookup = decodedTable
            }
            // Request.v(tableKey) gives the amount subtracted from every char taken from the
            // table.
            val shift = Request.v(tableKey)
            if (useBytes) {
                // bytes is required here; the index runs from the last byte to the first, and each
                // byte plus offset selects a table entry.
                state.length = byteValues!!.size
                val decoded = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    decoded[state.index] =
                        (lookup!![byteValues[state.length - 1 - state.index] + offset].code - shift).toChar()
                    VibrateOn.u(state, state)
                }
                out[0] = String(decoded)
                return
            }
            if (useChars) {
                val step = decodeCounterB + 93
                decodeCounterA = step % 128
                // Same reverse walk as the bytes path, but offset is subtracted from each char
                // code instead of added.
                state.length = charValues!!.size
                val decoded = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    decoded[state.index] =
                        (lookup!![charValues[state.length - 1 - state.index].code - offset].code - shift).toChar()
                    VibrateOn.u(state, state)
                }
                out[0] = String(decoded)
                return
            }
            // Runs when neither flag is set; codes is then required, offset is subtracted, and the
            // loop advances state.index itself.
            state.length = codes!!.size
            val decoded = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                decoded[state.index] =
                    (lookup!![codes[state.length - 1 - state.index] - offset].code - shift).toChar()
                state.index++
            }
            out[0] = String(decoded)
        }

        /**
         * useBytes and useChars are both set true here, which fixes decodeString on the bytes
         * path.
         */
        internal fun initKeys() {
            tableKey = -386062258
            useChars = true
            useBytes = true
            table = charArrayOf()
        }
    }
}
