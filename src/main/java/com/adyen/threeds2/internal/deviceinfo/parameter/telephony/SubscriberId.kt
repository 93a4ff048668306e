/*
 * Reports the subscriber ID from TelephonyManager.subscriberId. A SecurityException, a null
 * manager and a null ID all map to NULL_OR_BLANK. The companion sets keyLong and the lateinit
 * keyChars in init before IDENTIFIER is computed. decryptString turns d key chars, starting at e,
 * into longs and then narrows each to a char.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration

import atd.cipher.LongIndex

import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName

/**
 * Returns the unique subscriber ID.
 * A SecurityException while reading it is reported as a missing value.
 */
internal class SubscriberId(application: Application) : TelephonyDeviceParameter(application) {
    /**
     * The try covers the whole chain, so a SecurityException thrown inside readSubscriberId is
     * caught. Other exceptions still propagate.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult =
        try {
            getTelephonyManager()
                ?.let { readSubscriberId(it) }
                ?.let { DeviceParameterResult.Success.StringValue(it) }
                ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        } catch (e: SecurityException) {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }

    companion object {
        private var keyLong: Long = 0L
        private lateinit var keyChars: CharArray

        init {
            initKeys()
        }

        /**
         * MeasureSpec.getMode(0) is 0, so d is 4.
         */
        @JvmField
        val IDENTIFIER: String = decryptString(
            c = ((ViewConfiguration.getScrollBarSize() shr 8) + 42529).toChar(),
            d = View.MeasureSpec.getMode(0) + 4,
            e = TextUtils.getOffsetBefore("", 0)
        ).intern()

        // Decodes d chars of the key table starting at e into values, then narrows them to chars.
        private fun decryptString(c: Char, d: Int, e: Int): String {
            val state = LongIndex()
            val longs = LongArray(d)
            state.index = 0
            while (state.index < d) {
                // e + d must not exceed keyChars.size, or indexing throws.
                longs[state.index] = GetInstallerPackageName.n(
                    NoEntryChallengeInput.k(keyChars[state.index + e].code),
                    state.index.toLong(), keyLong, c.code
                )
                // The loop ends only if this call advances state.index.
                CancelledChallengeInput.advance(state, state)
            }
            val res = CharArray(d)
            // The index is reset here; without the reset, the second pass would start at d and
            // write nothing.
            state.index = 0
            while (state.index < d) {
                res[state.index] = longs[state.index].toInt().toChar()
                CancelledChallengeInput.advance(state, state)
            }
            return String(res)
        }

        /**
         * Without phone-state permission, reading subscriberId throws SecurityException, which
         * getDeviceParameterResult catches.
         */
        private fun readSubscriberId(manager: TelephonyManager): String? {
            return manager.subscriberId
        }

        /**
         * keyChars is lateinit, so it must be assigned here before decryptString reads it.
         * Otherwise the read throws UninitializedPropertyAccessException.
         */
        private fun initKeys() {
            keyLong = -1228305205164476486L
            keyChars = charArrayOf()
        }
    }
}
