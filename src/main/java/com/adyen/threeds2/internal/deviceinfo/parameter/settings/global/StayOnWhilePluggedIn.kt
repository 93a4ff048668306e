/*
 * Reports a global setting as a small positive integer. getDeviceParameterResult decodes the
 * setting key, reads it through Settings, parses it with toPositiveIntOrNull and returns IntValue
 * only for numbers up to 15; a null, unparsable or larger value returns a NULL_OR_BLANK failure.
 * decode builds a string by looking up characters in charTable after mapping each entry through
 * Is6GhzBandSupported.mapChar. It takes one of three input forms (bytes, chars or int codes),
 * chosen by flags that initKeys sets before IDENTIFIER is decoded in the companion init.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.text.TextUtils
import atd.decoding.ReverseLookupState
import com.adyen.threeds2.internal.api.Request
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.GlobalSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.VibrateOn
import com.adyen.threeds2.internal.deviceinfo.parameter.toPositiveIntOrNull
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Is6GhzBandSupported

internal class StayOnWhilePluggedIn(
    application: Application,
    private val settings: Settings = GlobalSettings(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        val entryStep = flowStep + 101
        flowStepAlt = entryStep % 128
        // TextUtils.indexOf returns -1 when '0' is absent from the empty string, so the offset is
        // 127. This matches the offset used in init.
        val offset = 126 - TextUtils.indexOf("", '0')
        val decoded = arrayOfNulls<Any>(1)
        decode(null, offset, null, "", decoded)
        // The key is decoded on every call and interned before the lookup.
        val value = settings.get((decoded[0] as String).intern())
        if (value != null) {
            var number = value.toPositiveIntOrNull()
            if (number != null) {
                val checkStep = flowStepAlt + 123
                flowStep = checkStep % 128
                // Bounds the accepted range. For example, "7" can come back as IntValue(7), while
                // "20" is set to null and ends in the failure.
                if (number <= 15) {
                    val keepStep = flowStep + 67
                    flowStepAlt = keepStep % 128
                    if (keepStep % 2 == 0) {
                        number = null
                    }
                } else {
                    number = null
                }
                if (number != null) {
                    val returnStep = flowStep + 63
                    flowStepAlt = returnStep % 128
                    if (returnStep % 2 == 0) {
                        DeviceParameterResult.Success.IntValue(number)
                        throw NullPointerException()
                    }
                    return DeviceParameterResult.Success.IntValue(number)
                }
            }
        }
        // Reached when the setting is missing, fails to parse or is out of range.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {

        private var decodeStep = 0
        private var decodeStepAlt = 1
        /**
         * useCharInput and useByteInput pick the input form in decode. Both are false until
         * initKeys runs.
         */
        private var useCharInput = false
        private var useByteInput = false
        private var flowStep = 0
        private var keyOffsetSeed = 0
        /**
         * charTable holds the lookup alphabet before mapping. decode never changes it and works on
         * a mapped copy instead.
         */
        private var charTable: CharArray? = null
        private var flowStepAlt = 1

        @JvmField
        val IDENTIFIER: String

        init {
            initKeys()
            // getOffsetBefore returns 0 for offset 0, so the offset is 127.
            val offset = TextUtils.getOffsetBefore("", 0) + 127
            val decoded = arrayOfNulls<Any>(1)
            decode(null, offset, null, "", decoded)
            // IDENTIFIER is decoded once, when the class is initialised.
            IDENTIFIER = (decoded[0] as String).intern()
            val step = flowStep + 13
            flowStepAlt = step % 128
            if (step % 2 == 0) {
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val halt = 42 / 0
            }
        }

        // Decodes an obfuscated string into out[0] by reverse lookup in the character table.
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decode(codes: IntArray?, offset: Int, charsText: String?, bytesText: String?, out: Array<Any?>) {
            val bytes = if (bytesText != null) (bytesText as java.lang.String).getBytes("") else null
            val chars = charsText?.toCharArray()
            val state = ReverseLookupState()
            val original = charTable
            // If charTable is null, table stays null, so any non-empty input reaching a table
            // lookup fails there.
            var table = original
            if (original != null) {
                val first = decodeStepAlt + 121
                decodeStep = first % 128
                val length = original.size
                // Each char of the mapped copy comes from mapChar applied to the matching original
                // char, and the copy keeps the original length.
                val transformed = CharArray(length)
                val second = decodeStep + 97
                decodeStepAlt = second % 128
                var i = 0
                while (i < length) {
                    val step = decodeStep + 87
                    decodeStepAlt = step % 128
                    if (step % 2 == 0) {
                        transformed[i] = Is6GhzBandSupported.mapChar(original[i])
                        i = i shl 1
                        continue
                    }
                    transformed[i] = Is6GhzBandSupported.mapChar(original[i])
                    i++
                }
                table = transformed
            }
            // The amount subtracted from every looked-up char comes from Request.v applied to
            // keyOffsetSeed. It is computed once per call.
            val offsetKey = Request.v(keyOffsetSeed)
            // The byte flag is checked first, so when both flags are set, as initKeys does, the
            // byte path wins and the other inputs are ignored.
            if (useByteInput) {
                state.length = bytes!!.size
                val output = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    // Bytes are read from the end, so the output is reversed. For example, with
                    // bytes [a, b] the first output char is table[b + offset] - offsetKey.
                    output[state.index] = table!![bytes[state.length - 1 - state.index] + offset] - offsetKey
                    // The index is not incremented here, so the loop relies on VibrateOn.u to move
                    // state forward.
                    VibrateOn.u(state, state)
                }
                out[0] = String(output)
                return
            }
            if (useCharInput) {
                state.length = chars!!.size
                val output = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    val step = decodeStep + 117
                    decodeStepAlt = step % 128
                    if (step % 2 == 0) {
                        output[state.index] =
                            (table!![chars[state.length shr state.index].code ushr offset].code / offsetKey).toChar()
                    } else {
                        output[state.index] =
                            table!![chars[state.length - 1 - state.index].code - offset] - offsetKey
                    }
                    VibrateOn.u(state, state)
                }
                out[0] = String(output)
                return
            }
            // Used only when neither flag is set. codes must then be non-null.
            state.length = codes!!.size
            val output = CharArray(state.length)
            state.index = 0
            val step = decodeStepAlt + 29
            decodeStep = step % 128
            while (state.index < state.length) {
                // Like the byte path, this reverses the input, but it subtracts the offset instead
                // of adding it.
                output[state.index] = table!![codes[state.length - 1 - state.index] - offset] - offsetKey
                state.index++
            }
            out[0] = String(output)
        }

        private fun initKeys() {
            // Must run before any decode call, because it sets the flags that choose the path and
            // the table decode reads.
            keyOffsetSeed = -386062268
            useCharInput = true
            useByteInput = true
            charTable = charArrayOf()
        }
    }
}
