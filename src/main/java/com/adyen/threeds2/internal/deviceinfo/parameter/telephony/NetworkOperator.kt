/*
 * Reports the TelephonyManager network operator string, returning Failure(NULL_OR_BLANK) when the
 * network is CDMA, when no TelephonyManager is available, or when networkOperator is null. The
 * companion's init block builds IDENTIFIER once by calling initKeys and then decode. decode maps
 * each entry of encodedChars through two helpers, keyed by longKey, the seed and the position,
 * into a long, then narrows each long to a character.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.annotation.SuppressLint
import android.app.Application
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.telephony.TelephonyManager
import android.text.TextUtils
import atd.decoding.IndexCounter
import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure.Reason.NULL_OR_BLANK
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName

/**
 * DeviceParameter implementation that fetches the current network operator, unless the network is CDMA.
 *
 * See [TelephonyManager.getNetworkOperator].
 */
class NetworkOperator(application: Application) : TelephonyDeviceParameter(application) {

    @SuppressLint("MissingPermission")
    override fun getDeviceParameterResult(): DeviceParameterResult {
        stateB = (stateA + 105) % 128
        // The CDMA check runs first, so on CDMA networks the operator is never read.
        if (isNetworkCdma()) {
            return Failure(NULL_OR_BLANK)
        }
        val telephonyManager = getTelephonyManager()
        return telephonyManager?.also {
            stateB = (stateA + 33) % 128
        }?.networkOperator
            ?.let { DeviceParameterResult.Success.StringValue(it) }
            ?: Failure(NULL_OR_BLANK)
    }

    companion object {
        private var decoderStateA = 0
        private var decoderStateB = 1
        private var encodedChars: CharArray? = null
        private var stateA = 1
        private var longKey = 0L
        private var stateB = 0

        @JvmField
        val IDENTIFIER: String

        init {
            initKeys()
            val seed = (24649 - TextUtils.getCapsMode("", 0, 0)).toChar()
            // Color.argb(0, 0, 0, 0) is 0, so length is 4, one per entry of encodedChars.
            // resolveOpacity with equal arguments returns that value, 0, so reading starts at the
            // first entry.
            val length = Color.argb(0, 0, 0, 0) + 4
            val offset = Drawable.resolveOpacity(0, 0)
            val result = arrayOfNulls<Any>(1)
            decode(seed, length, offset, result)
            IDENTIFIER = (result[0] as String).intern()
            val counter = stateA + 37
            stateB = counter % 128
            if (counter % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Restores the parameter identifier from its encoded form and stores it in result[0].
        private fun decode(seed: Char, length: Int, offset: Int, result: Array<Any?>) {
            // decode works in two passes: the first fills one long per position, and the second
            // narrows each long to a character.
            val indexCounter = IndexCounter()
            val values = LongArray(length)
            indexCounter.position = 0
            while (indexCounter.position < length) {
                // position + offset must stay within encodedChars. With offset 0 and length 4, the
                // indices 0..3 match the four entries set by initKeys.
                values[indexCounter.position] = GetInstallerPackageName.n(NoEntryChallengeInput.k(encodedChars!![indexCounter.position
                        + offset].code), indexCounter.position.toLong(), longKey, seed.code)
                // The loop ends only because advance moves indexCounter.position forward. Both
                // loops rely on it.
                CancelledChallengeInput.advance(indexCounter, indexCounter)
                decoderStateA = (decoderStateB + 55) % 128
            }
            val chars = CharArray(length)
            indexCounter.position = 0
            while (indexCounter.position < length) {
                val counter = decoderStateA + 111
                decoderStateB = counter % 128
                if (counter % 2 == 0) {
                    chars[indexCounter.position] = values[indexCounter.position].toInt().toChar()
                    CancelledChallengeInput.advance(indexCounter, indexCounter)
                    throw ArithmeticException("/ by zero")
                }
                // toInt().toChar() keeps only the low 16 bits of each computed long.
                chars[indexCounter.position] = values[indexCounter.position].toInt().toChar()
                CancelledChallengeInput.advance(indexCounter, indexCounter)
            }
            result[0] = String(chars)
        }

        /**
         * This must run before decode, which dereferences encodedChars with !! and reads longKey.
         */
        private fun initKeys() {
            longKey = 3191830038510990296L
            encodedChars = charArrayOf('\uca40', '\u13a1', '\u7911', '\u4688')
        }
    }
}
