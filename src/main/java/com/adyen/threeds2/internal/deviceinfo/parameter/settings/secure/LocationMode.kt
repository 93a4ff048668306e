/*
 * Reports the location setting as a device parameter whose result type depends on the API level.
 * Below Android P it reads a secure setting under a key decoded at run time and returns the raw
 * text as a StringValue. From P on it looks up a system service by a decoded name and, when that
 * is a LocationManager, returns its isLocationEnabled flag as a BooleanValue. Either branch gives
 * null when nothing is found, and one shared fallback turns that null into a NULL_OR_BLANK
 * failure. Names come from the companion's decodeString, which mixes a seed and a four-char key
 * block into a key that changes with each output char.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.location.LocationManager
import android.os.Build
import android.os.SystemClock
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.widget.ExpandableListView

import atd.cipher.MixCipherState
import atd.cipher.MixKeyIndex

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Supported32BitAbis
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SecureSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.jose.jwk.JsonWebKeyPair

/**
 * This piece of information shows if a user wanted GPS location/etc to be provided.
 * @param settings The secure system settings accessor.
 */
internal class LocationMode(
    private val application: Application,
    private val settings: Settings = SecureSettings(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        val settingsValue: DeviceParameterResult.Success? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            val param = decodeString(
                "",
                -1629771753 - TypedValue.complexToFraction(0, 0.0F, 0.0F).compareTo(0.0F),
                "",
                "\u0000\u0000\u0000\u0000",
                (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 43906).toChar()
            ).intern()
            // The value is not parsed here, so any non-null text, even an empty one, counts as
            // success.
            settings[param]?.let {
                DeviceParameterResult.Success.StringValue(
                    it
                )
            }
        } else {
            // A null service, or an object of another type, falls through the safe cast to null
            // instead of throwing.
            val param = decodeString(
                "",
                ExpandableListView.getPackedPositionGroup(0L),
                "",
                "\u0000\u0000\u0000\u0000",
                (KeyEvent.getMaxKeyCode() shr 16).toChar()
            ).intern()
            (application.getSystemService(param) as? LocationManager)?.let {
                DeviceParameterResult.Success.BooleanValue(
                    it.isLocationEnabled
                )
            }
        }
        return settingsValue
            ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        /**
         * The three keys are never used unmasked; each is xored with KEY_MASK in the per-char
         * step.
         */
        private const val LONG_KEY: Long = 8434283792442861117L

        private const val INT_KEY: Int = 660874813

        private const val CHAR_KEY: Char = '\ucbe0'

        private const val KEY_MASK: Long = 0x750c986c2764263dL

        @JvmField
        val IDENTIFIER: String = decodeString(
            "",
            View.MeasureSpec.makeMeasureSpec(0, 0),
            "",
            "\u0000\u0000\u0000\u0000",
            (KeyEvent.normalizeMetaState(0) + 37609).toChar()
        ).intern()

        /**
         * Decodes an obfuscated string constant using a rolling key derived from [seed] and [keyBlock].
         */
        private fun decodeString(seed: String, offset: Int, encoded: String, keyBlock: String, salt: Char): String {
            val key = keyBlock.toCharArray()
            val data = encoded.toCharArray()
            val seedChars = seed.toCharArray()
            val state = MixCipherState()
            val work = CharArray(seedChars.size)
            val keyCopy = CharArray(key.size)
            System.arraycopy(seedChars, 0, work, 0, seedChars.size)
            System.arraycopy(key, 0, keyCopy, 0, key.size)
            // Salting work[0] and shifting keyCopy[2] by offset make the key stream depend on the
            // caller's arguments. This needs a non-empty seed and a key block of at least three
            // chars.
            work[0] = (work[0].code xor salt.code).toChar()
            keyCopy[2] = keyCopy[2] + offset
            val decoded = CharArray(data.size)
            state.index = 0
            // Each pass emits one char, so the output is as long as encoded. work[state.index % 4]
            // reads up to index 3, so once encoded has four or more chars the seed needs at least
            // four as well.
            while (state.index < data.size) {
                val keyIndex = MixKeyIndex.next(state)
                val slot = Supported32BitAbis.Companion.targetIndex(state)
                DeviceParameterResult.Success.StringsListValue.mixState(
                    state,
                    work[state.index % 4].code * 32718,
                    keyCopy[keyIndex]
                )
                // The slot's key char is replaced and work[slot] takes the state.mixed left by
                // mixState, so later chars depend on a key that earlier chars have changed.
                keyCopy[slot] = JsonWebKeyPair.mixChar(work[slot].code * 32718, keyCopy[keyIndex])
                work[slot] = state.mixed
                // Only the low 16 bits survive the final toChar. The long key is masked in full,
                // and the int and char keys are cut to 32 and 16 bits. All of these are then xored
                // with the rolling key char and the data char.
                decoded[state.index] = (work[slot].code.toLong()
                    xor data[state.index].code.toLong()
                    xor (LONG_KEY xor KEY_MASK)
                    xor (INT_KEY.toLong() xor KEY_MASK).toInt().toLong()
                    xor (CHAR_KEY.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index++
            }
            return String(decoded)
        }
    }
}
