/*
 * Reads one system setting and reports it as a boolean device parameter. The companion's init
 * block runs decodeString once at class load to build IDENTIFIER. Each call to
 * getDeviceParameterResult runs decodeString again to get the settings key, looks that key up in
 * settings, and parses the value with toBooleanOrNull. initKeys must run before the first decode,
 * because decodeString mixes the key masks it sets into every output char. The companion counters
 * are class-wide, so every instance and every decode steps the same values.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import cipher.state.ChainDecoderState
import cipher.state.StreamDecoderState
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Supported32BitAbis
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SystemSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.toBooleanOrNull
import com.adyen.threeds2.internal.jose.jwk.JsonWebKeyPair

/**
 * Device parameter read from the system [Settings] as a boolean value.
 *
 * @param application [Application], used to create the default [SystemSettings]
 * @property settings [Settings]
 */
class DtmfToneTypeWhenDialing(
    application: Application,
    private val settings: Settings = SystemSettings(application)
) : DeviceParameter() {

    companion object {
        /**
         * Each counter update takes a non-negative sum modulo 128, so from these starting values
         * every counter stays within 0..127.
         */
        private var rotationCursorPrimary = 0
        private var rotationCursorSecondary = 1
        private var keyMaskLong = 0L
        private var stepCounter = 0
        private var keyMaskChar = '\u0000'
        private var keyMaskInt = 0
        private var guardCounter = 1

        @JvmField
        val IDENTIFIER: String

        /**
         * initKeys runs first because the init block's decodeString call reads keyMaskLong,
         * keyMaskInt and keyMaskChar, which would otherwise still hold zero.
         */
        init {
            initKeys()
            // The result is passed as decodeString's offset, which is added to keyChars[2] before
            // decoding starts.
            val packedPositionType = ExpandableListView.getPackedPositionType(0L)
            val mask = (56925 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
            val out = arrayOfNulls<Any>(1)
            decodeString("", packedPositionType, "", "", mask, out)
            // decodeString leaves a String in out[0] whenever it returns normally, so this cast
            // holds, and intern makes equal keys share one instance.
            IDENTIFIER = (out[0] as String).intern()
            val step = stepCounter + 53
            guardCounter = step % 128
        }

        // Decodes [data] with a four-char rolling state built from [stateSeed] and [keySeed].
        private fun decodeString(
            stateSeed: String?,
            offset: Int,
            data: String?,
            keySeed: String?,
            mask: Char,
            out: Array<Any?>
        ) {
            // A null stateSeed, keySeed or data passes the branches below but then fails at the !!
            // dereferences with a NullPointerException.
            val keySeedChars = keySeed?.toCharArray()
            val dataChars: CharArray?
            if (data != null) {
                val step = rotationCursorPrimary + 29
                rotationCursorSecondary = step % 128
                if (step % 2 == 0) {
                    data.toCharArray()
                    throw NullPointerException()
                }
                dataChars = data.toCharArray()
            } else {
                dataChars = null
            }
            val stateSeedChars: CharArray?
            if (stateSeed != null) {
                val step = rotationCursorSecondary + 13
                rotationCursorPrimary = step % 128
                stateSeedChars = stateSeed.toCharArray()
            } else {
                stateSeedChars = null
            }
            val state = StreamDecoderState()
            // The loop reads stateChars[index % 4] and this method writes keyChars[2], so
            // stateSeed must hold at least four chars and keySeed at least three.
            val length = stateSeedChars!!.size
            val stateChars = CharArray(length)
            val keyLength = keySeedChars!!.size
            val keyChars = CharArray(keyLength)
            // Both working arrays are copied so the loop can overwrite slots as it goes without
            // touching the seed arrays.
            System.arraycopy(stateSeedChars, 0, stateChars, 0, length)
            System.arraycopy(keySeedChars, 0, keyChars, 0, keyLength)
            // The mask is applied only to the first state char and the offset only to the third
            // key char; toChar keeps the low 16 bits, so 0x12345 becomes 0x2345.
            stateChars[0] = (stateChars[0].code xor mask.code).toChar()
            keyChars[2] = (keyChars[2].code + offset.toChar().code).toChar()
            val dataLength = dataChars!!.size
            val output = CharArray(dataLength)
            state.index = 0
            // Each pass writes exactly one output char for the data char at the same index, so the
            // output is as long as data.
            while (state.index < dataLength) {
                val step = rotationCursorPrimary + 101
                rotationCursorSecondary = step % 128
                val readSlot = ChainDecoderState.readSlot(state)
                val writeSlot = Supported32BitAbis.Companion.targetIndex(state)
                DeviceParameterResult.Success.StringsListValue.mixState(
                    state,
                    stateChars[state.index % 4].code * 32718, keyChars[readSlot]
                )
                keyChars[writeSlot] = JsonWebKeyPair.mixChar(stateChars[writeSlot].code * 32718, keyChars[readSlot])
                stateChars[writeSlot] = state.mixedChar
                val index = state.index
                val dataChar = dataChars[state.index]
                // The output char is the updated state char XOR the data char XOR three mask
                // terms, each XORed with the same constant and cut down to its own width before
                // the final 16-bit cast.
                output[index] = ((stateChars[writeSlot].code xor dataChar.code).toLong() xor
                        (keyMaskLong xor 0x750c986c2764263dL) xor
                        (keyMaskInt.toLong() xor 0x750c986c2764263dL).toInt().toLong() xor
                        (keyMaskChar.code.toLong() xor 0x750c986c2764263dL).toInt().toChar().code.toLong()
                        ).toInt().toChar()
                state.index++
                val next = rotationCursorSecondary + 57
                rotationCursorPrimary = next % 128
            }
            out[0] = String(output)
        }

        /**
         * These are the only writes to the three mask fields, so every decode depends on this call
         * having run.
         */
        private fun initKeys() {
            keyMaskInt = 660874813
            keyMaskChar = '\u263d'
            keyMaskLong = -3722233001084985088L
        }

    }

    /**
     * Gets the setting as [DeviceParameterResult].
     *
     * @return the boolean value from [settings] or [DeviceParameterResult.Failure]
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val settings = this.settings
        val uptimeMillis = SystemClock.uptimeMillis()
        // The offset is 1 minus the sign of the uptime: an uptime of 5000 ms gives a sign of 1 and
        // an offset of 0, while an uptime of 0 gives an offset of 1.
        val offset = 1 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
        // A fade duration below 65536 shifts to 0, which leaves the mask at 20291.
        val mask = ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 20291).toChar()
        val out = arrayOfNulls<Any>(1)
        decodeString("", offset, "", "", mask, out)
        // settings.get may return null, and that case falls through to the Failure below.
        val value = settings.get((out[0] as String).intern())
        // A boolean is returned only when the value is present and toBooleanOrNull accepts it.
        if (value != null) {
            val step = stepCounter + 107
            guardCounter = step % 128
            val booleanValue = value.toBooleanOrNull()
            if (booleanValue != null) {
                val success = DeviceParameterResult.Success.BooleanValue(booleanValue)
                val next = guardCounter + 65
                stepCounter = next % 128
                return success
            }
        }
        // Both a missing value and an unparseable one end here with the same NULL_OR_BLANK reason.
        val failure = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        val failureStep = stepCounter + 49
        guardCounter = failureStep % 128
        return failure
    }

}
