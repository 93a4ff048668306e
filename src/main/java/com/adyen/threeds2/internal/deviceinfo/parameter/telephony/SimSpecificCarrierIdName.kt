/*
 * Reports the SIM-specific carrier name on API 29 and above, turning the CharSequence into a
 * String. The companion fills keyChars in its init block before IDENTIFIER is decoded.
 * decryptString takes a window of the key table mapped through Response.Builder.x. It can then
 * chain-decode that window, rotate it left, reverse it and subtract a shift, in that fixed order.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.os.Build

import atd.cipher.DecryptIndex

import com.adyen.threeds2.internal.api.Response
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoCaps
import com.adyen.threeds2.internal.event.CompletionEventImpl
import com.adyen.threeds2.internal.parameters.AuthenticationRequestParametersImpl

/**
 * Returns the name of the SIM-specific carrier.
 * This requires api level 29+ (Android 10+).
 */
internal class SimSpecificCarrierIdName(application: Application) : TelephonyDeviceParameter(application) {
    /**
     * The elvis wraps the whole if. A null manager and a null name both end as NULL_OR_BLANK,
     * while the pre-29 branch already yields a non-null failure and passes through untouched.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult =
        if (Build.VERSION.SDK_INT >= 29) {
            getTelephonyManager()
                ?.simSpecificCarrierIdName
                ?.toString()
                ?.let { DeviceParameterResult.Success.StringValue(it) }
        } else {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        } ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)

    companion object {
        private var keyChars: CharArray? = null
        private fun initKeyChars() {
            keyChars = charArrayOf()
        }

        init {
            initKeyChars()
        }

        @JvmField
        val IDENTIFIER: String = decryptString("", false, intArrayOf()).intern()

        // Takes a slice of the decoded key table, then chain-decodes, rotates, optionally reverses and shifts it.
        private fun decryptString(x: String?, z: Boolean, esInt: IntArray): String {
            // Each char of x becomes one ISO-8859-1 byte. A byte equal to 1 sends that position to
            // decodeFlaggedChar. A null x skips the chain-decoding step.
            val sB = x?.toByteArray(Charsets.ISO_8859_1)

            val m = DecryptIndex()
            // esInt holds, in order, the start in the key table, the length, the shift to subtract
            // and the rotation. It needs at least four entries.
            val s = esInt[0]
            val len = esInt[1]
            val keyPos = esInt[2]
            val b = esInt[3]
            var key = keyChars
            if (key != null) {
                // The mapped chars go into a fresh array, so keyChars itself is left unchanged.
                val mapped = CharArray(key.size)
                for (i in key.indices) {
                    mapped[i] = Response.Builder.x(key[i].code)
                }
                key = mapped
            }
            var output = CharArray(len)
            // s + len must not exceed the table size, or arraycopy throws.
            System.arraycopy(key, s, output, 0, len)
            if (sB != null) {
                val res = CharArray(len)
                m.index = 0
                var prev: Char = 0.toChar()
                while (m.index < len) {
                    if (sB[m.index].toInt() == 1) {
                        res[m.index] = TextAutoCaps.Companion.decodeFlaggedChar(output[m.index], prev)
                    } else {
                        res[m.index] = AuthenticationRequestParametersImpl.decodeChar(output[m.index], prev)
                    }
                    prev = res[m.index]
                    // Termination depends on this call advancing m.index, since the loop has no
                    // other increment.
                    CompletionEventImpl.advanceCursor(m, m)
                }
                output = res
            }
            run {
                // This rotates left by b. For example, with len 5 and b 2, "abcde" becomes
                // "cdeab": "ab" is copied to positions 3..4 and "cde" to 0..2. b must not exceed
                // len.
                if (b > 0) {
                    val result = CharArray(len)
                    output.copyInto(result, 0, 0, len)
                    result.copyInto(output, len - b, 0, b)
                    result.copyInto(output, 0, b, b + len - b)
                }
            }
            run {
                if (z) {
                    val result2 = CharArray(len)
                    var index = 0
                    while (index < len) {
                        result2[index] = output[len - index - 1]
                        index++
                    }
                    output = result2
                }
            }
            run {
                // keyPos only gates the step, and the subtraction reads esInt[2], which holds the
                // same value. With a shift of 3, 'd' becomes 'a'.
                if (keyPos > 0) {
                    var result = 0
                    while (result < len) {
                        output[result] = (output[result].code - esInt[2]).toChar()
                        result++
                    }
                }

            }
            // output.size equals len on every path, so the full array is returned.
            return String(output, 0, output.size)
        }
    }
}
