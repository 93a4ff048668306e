/*
 * Reports the device's default WebView user agent as a string device parameter.
 * getDeviceParameterResult wraps the string from deviceUserAgent in a StringValue success. Both
 * methods step the shared companion counters stateOffset and stateIndex and pick a branch by the
 * parity of the sum; some branches throw instead of returning. When the companion initialises, it
 * builds IDENTIFIER once: initKey sets key first, and then decodeString turns a fixed char string
 * into the identifier, so decodeString depends on initKey having run.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.webview

import android.app.Application
import android.text.TextUtils
import android.webkit.WebSettings
import atd.decoding.CharDecodeState
import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierIdName

internal class WebViewUserAgent(
    private val application: Application
) : DeviceParameter() {

    /**
     * Each call adds 39 to stateOffset and stores the sum in stateIndex, which deviceUserAgent
     * then reads. From the initial state, i is 0+39=39, which is odd, so the else branch runs.
     * deviceUserAgent gives 39+25=64, which is even, so it returns the agent. Then i3 is
     * 64+45=109, which is odd, so the success is returned.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
            val i = stateOffset + 39
            stateIndex = i % 128
            return if (i % 2 == 0) {
                (deviceUserAgent())
                throw NullPointerException()
            } else {
                DeviceParameterResult.Success.StringValue(deviceUserAgent()).also {
                    val i3 = stateOffset + 45
                    stateIndex = i3 % 128
                    if (i3 % 2 == 0) {
                        throw ArithmeticException()
                    }
                }
            }
        }

    /**
     * Adds 25 to stateIndex and writes the result into stateOffset. The parity of that sum decides
     * whether the platform default user agent for the application is returned or an exception is
     * thrown.
     */
    protected fun deviceUserAgent(): String {
        val i = stateIndex + 25
        stateOffset = i % 128
        return if (i % 2 == 0) {
            WebSettings.getDefaultUserAgent(application)
        } else {
            WebSettings.getDefaultUserAgent(application)
            throw NullPointerException()
        }
    }

    internal companion object {
        // Counters driving the opaque branch checks.
        private var guardCounter = 0
        private var guardIndex = 1
        private var stateOffset = 0
        /**
         * Stays 0 until initKey runs, and decodeString reads it once per call.
         */
        private var key = 0L
        private var stateIndex = 1

        /**
         * Computed once during companion initialisation. stateOffset is still 0 here, so i is 71,
         * which is odd, and the decoded string is returned and interned.
         */
        @kotlin.jvm.JvmField
        val IDENTIFIER: String = run {
            stateIndex = 1
            initKey()
            val decodedClassName =
                decodeString(
                    "\u0132\u0d53\u1962\u2577",
                    TextUtils.getTrimmedLength("") + 3089
                ).intern()
            val i = stateOffset + 71
            stateIndex = i % 128
            if (i % 2 != 0) {
                return@run decodedClassName
            } else {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string, advancing the decode state once per character.
        @JvmStatic
        private fun decodeString(className: String?, sortIndex: Int): String {
            val i = guardCounter + 11
            guardIndex = i % 128
            val chars = (if (className != null) {
                val i1 = guardIndex + 3
                guardCounter = i1 % 128
                if (i1 % 2 != 0) {
                    className.toCharArray()
                    throw NullPointerException()
                }
                className.toCharArray()
            } else className) as CharArray

            val stateObject = CharDecodeState()
            stateObject.seed = sortIndex

            // key is read once into keyN. Each char code is passed through
            // SimCarrierIdName.Companion.d with the shared state, XORed with keyN xor the
            // constant, and stored as a long. The loop ends only once advance has moved index to
            // chars.size.
            val keyN = key
            val decodedLong = LongArray(chars.size)
            stateObject.index = 0
            val i4 = guardCounter + 107
            guardIndex = i4 % 128

            while (stateObject.index < chars.size) {
                decodedLong[stateObject.index] = (SimCarrierIdName.Companion.d(
                    chars[stateObject.index].code,
                    stateObject,
                    stateObject
                ) xor (keyN xor 0x754218d93382158bL))
                ChallengeMessageRequest.advance(stateObject, stateObject)
            }

            val builder = CharArray(decodedLong.size)
            stateObject.index = 0
            val i6 = guardCounter + 111
            guardIndex = i6 % 128

            // Narrows each stored long to Int and then to Char, so only the low 16 bits reach the
            // result.
            while (stateObject.index < chars.size) {
                val i8 = guardCounter + 73
                guardIndex = i8 % 128
                builder[stateObject.index] = decodedLong[stateObject.index].toInt().toChar()
                ChallengeMessageRequest.advance(stateObject, stateObject)
            }

            val result = String(builder)

            // With a four-char input starting from guardCounter 0, guardCounter becomes 14 and the
            // loop leaves guardIndex at 14+73=87. i9 is then 87+91=178, which is even, so the
            // string is returned and guardCounter becomes 50.
            val i9 = guardIndex + 91
            guardCounter = i9 % 128
            return if (i9 % 2 != 0) {
                throw NullPointerException()
            } else {
                result
            }
        }

        /**
         * Must run before decodeString, which XORs every char with this key.
         */
        @JvmStatic
        private fun initKey() {
            key = 7644636986290148600L
        }
    }
}
