/*
 * Reads one secure-settings value through an injected Settings reader and reports it as a string
 * device parameter only when it passes a pattern and length check. The public IDENTIFIER, the
 * settings key and the validation pattern are all built at run time by the companion's
 * decodeString from offset, rotation, reverse and length arguments. The init block must set the
 * cipher key before the first decode. The companion also keeps counters that each call advances
 * modulo 128, and their parity picks branches, so results depend on the order of earlier calls.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration

import atd.cipher.CharCipherState

import com.adyen.threeds2.exception.InvalidInputException
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SecureSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.event.RuntimeErrorEventImpl

import kotlin.text.Regex

/**
 * The settings reader defaults to a SecureSettings built from the application, and any other
 * Settings can be passed in its place.
 */
internal class AndroidId(
    application: Application,
    private val settings: Settings = SecureSettings(application)
) : DeviceParameter() {

    companion object {
        /**
         * decodeStep and decodeState change only inside decodeString, while stepCounter and
         * stepState change in the lookup and validation paths.
         */
        private var decodeStep = 0
        private var decodeState = 1
        /**
         * Stays zero until initCipherKey runs, so the init block calls that before it decodes
         * anything.
         */
        private var cipherKey = 0
        private var stepCounter = 1
        private var stepState = 0

        @JvmField
        val IDENTIFIER: String

        init {
            initCipherKey()
            val offset = 59 - Process.getGidForName("")
            val rotation = -TextUtils.indexOf("", '0', 0)
            val length = 3 - Process.getGidForName("")
            val out = arrayOfNulls<Any>(1)
            decodeString(offset, rotation, "", true, length, out)
            // intern returns the pooled canonical instance, so equal decoded strings share one
            // object.
            IDENTIFIER = (out[0] as String).intern()
            // With stepCounter at its starting value of 1, this leaves stepState at 58.
            val step = stepCounter + 57
            stepState = step % 128
        }

        /**
         * Returns true only when the whole id matches the pattern, the id is exactly 16 characters
         * long and stepState + 107 is odd. For example, stepCounter 41 gives stepState 120 and
         * lengthStep 227, which is odd, so a matching 16-character id passes.
         */
        private fun isValidId(androidId: String): Boolean {
            val offset = TextUtils.lastIndexOf("", '0') + 71
            val rotation = 6 - (ViewConfiguration.getFadingEdgeLength() shr 16)
            val length = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 12
            val out = arrayOfNulls<Any>(1)
            decodeString(offset, rotation, "", false, length, out)
            val pattern = (out[0] as String).intern()
            if (Regex(pattern).matches(androidId)) {
                val step = stepCounter + 79
                stepState = step % 128
                if (androidId.length == 16) {
                    val lengthStep = stepState + 107
                    stepCounter = lengthStep % 128
                    return lengthStep % 2 != 0
                }
            }
            return false
        }

        // Shifts each character, mixes it with the cipher key, then rotates and optionally reverses the result.
        private fun decodeString(
            offset: Int,
            rotation: Int,
            encoded: String?,
            reverse: Boolean,
            length: Int,
            out: Array<Any?>
        ) {
            // A null input stays uncast, so for any positive length the !! dereference below
            // throws.
            var source: Any? = encoded
            if (encoded != null) {
                val step = decodeStep + 87
                decodeState = step % 128
                source = encoded.toCharArray()
            }
            val chars = source as CharArray?
            val state = CharCipherState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val step = decodeStep + 73
                decodeState = step % 128
                state.current = chars!![state.index]
                // Adding an Int to a Char wraps modulo 65536, so large offsets cycle back through
                // the character range.
                result[state.index] = state.current + offset
                val index = state.index
                result[index] = InvalidInputException.mixChar(result[index], cipherKey)
                RuntimeErrorEventImpl.t(state, state)
            }
            // This rotates left by rotation places: "abcde" with rotation 2 becomes "cdeab".
            if (rotation > 0) {
                val step = decodeState + 69
                decodeStep = step % 128
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val step = decodeStep + 97
                    decodeState = step % 128
                    if (step % 2 == 0) {
                        reversed[state.index] = result[length shr state.index]
                    } else {
                        // On odd steps each slot takes its mirror character, so index 0 takes
                        // index length - 1.
                        reversed[state.index] = result[length - state.index - 1]
                    }
                    RuntimeErrorEventImpl.t(state, state)
                }
                result = reversed
            }
            // out is a one-slot holder, and callers read the decoded string back from out[0].
            out[0] = String(result)
        }

        private fun initCipherKey() {
            cipherKey = 1599387417
        }
    }

    /**
     * Chooses between two decode parameter sets by the parity of stepState + 111, then reads the
     * setting under the decoded key. For example, stepState 58 gives 169, which is odd, so the
     * second branch runs.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val step = stepState + 111
        stepCounter = step % 128
        var androidId: String?
        if (step % 2 == 0) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val offset = 46 % elapsedRealtime.compareTo(0L)
            val rotation = 0 / (ViewConfiguration.getLongPressTimeout() shr 89)
            val length = TextUtils.indexOf("", "", 1) + 11
            val out = arrayOfNulls<Any>(1)
            decodeString(offset, rotation, "", true, length, out)
            androidId = settings.get((out[0] as String).intern())
        } else {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val offset = elapsedRealtime.compareTo(0L) + 106
            val rotation = 1 - (ViewConfiguration.getLongPressTimeout() shr 16)
            val length = TextUtils.indexOf("", "", 0) + 10
            val out = arrayOfNulls<Any>(1)
            decodeString(offset, rotation, "", true, length, out)
            androidId = settings.get((out[0] as String).intern())
        }
        // An absent setting and a value that fails isValidId both end in the same NULL_OR_BLANK
        // failure.
        if (androidId != null) {
            if (!isValidId(androidId)) {
                androidId = null
            }
            if (androidId != null) {
                val value = DeviceParameterResult.Success.StringValue(androidId)
                val successStep = stepState + 99
                stepCounter = successStep % 128
                return value
            }
        }
        val result = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        val failureStep = stepCounter + 35
        stepState = failureStep % 128
        return result
    }
}
