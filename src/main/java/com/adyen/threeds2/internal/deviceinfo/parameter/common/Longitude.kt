/*
 * Supplies the device's longitude as a device parameter, read through a shared Location helper.
 * getDeviceParameterResult asks Location for the longitude field and maps each LocationResult case
 * to a DeviceParameterResult. Values outside the valid longitude range are rejected. The companion
 * computes IDENTIFIER once, when the class loads, by running a keyed character decode.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.common

import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierIdName
import strings.decoding.KeyedDecodeCursor

/**
 * Instance of [DeviceParameter] that uses Location as the source for it's value
 */
internal class Longitude(
    private val location: Location
) : DeviceParameter() {
    companion object {
        /**
         * Declared before IDENTIFIER so it is already set when IDENTIFIER's initializer calls
         * decode. If it were placed below, decode would read its default of 0.
         */
        private val decodeKey = 328497074483755071L

        @JvmField
        val IDENTIFIER = decode("", 6427).intern()

        /**
         * Decodes an encoded string character by character with the given key
         */
        private fun decode(encoded: String, key: Int): String {
            val chars = encoded.toCharArray()
            val cursor = KeyedDecodeCursor()
            cursor.key = key
            val codes = LongArray(chars.size)
            cursor.index = 0
            while (cursor.index < chars.size) {
                // Each character code is transformed with the cursor's key, then XORed with a
                // constant built from two fixed longs. The second loop truncates each result to a
                // char.
                codes[cursor.index] = SimCarrierIdName.d(chars[cursor.index].code, cursor, cursor) xor
                    (decodeKey xor 0x754218d93382158bL)
                ChallengeMessageRequest.advance(cursor, cursor)
            }
            val result = CharArray(chars.size)
            cursor.index = 0
            while (cursor.index < chars.size) {
                result[cursor.index] = codes[cursor.index].toInt().toChar()
                ChallengeMessageRequest.advance(cursor, cursor)
            }
            return String(result)
        }
    }

    /**
     * Out-of-range values are reported as NULL_OR_BLANK, the same as having no location. The range
     * is inclusive, so 180.0 and -180.0 pass while 181.0 fails.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult =
        when (val locationResult = location.getLocationField { it.longitude }) {
            is LocationResult.Success -> locationResult.field.takeIf { it in -180.0..180.0 }?.let { DeviceParameterResult.Success.DoubleValue(it) }
                ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
            LocationResult.Failure.EmptyOrNull -> DeviceParameterResult.Failure(
                DeviceParameterResult.Failure.Reason.NULL_OR_BLANK
            )
            // Only this branch reports MISSING_PERMISSION. The when covers every case of the
            // sealed LocationResult, so no else branch is needed.
            LocationResult.Failure.MissingPermissions -> DeviceParameterResult.Failure(
                DeviceParameterResult.Failure.Reason.MISSING_PERMISSION
            )
        }
}
