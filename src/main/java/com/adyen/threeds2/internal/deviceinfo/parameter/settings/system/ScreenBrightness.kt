/*
 * Reads one system setting, parses it as a positive integer and reports it only when it passes an
 * upper bound. The lookup key is built at run time by decode. decode combines a seed string, a
 * four-character key and data characters through rotating key state. It needs initKeys to have set
 * the masked long, int and char keys first. IDENTIFIER is filled once at class initialisation, and
 * each result call decodes its lookup key again, choosing arguments by the parity of a counter
 * kept within 0..127.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.os.SystemClock
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import atd.cipher.CharChainState
import atd.cipher.KeyRotationState
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Supported32BitAbis
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SystemSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.toPositiveIntOrNull
import com.adyen.threeds2.internal.jose.jwk.JsonWebKeyPair

/**
 * Device parameter read from the system settings as a positive integer of at most 255.
 */
internal class ScreenBrightness(
    application: Application,
    private val settings: Settings = SystemSettings(application),
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
            val entry = resultCounter + 37
            initCounter = entry % 128
            val out = arrayOfNulls<Any>(1)
            val value: String?
            if (entry % 2 == 0) {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                decode(
                    "",
                    -224900819 shr elapsedRealtime.compareTo(1L),
                    "",
                    "\u0000\u0000\u0000\u0000",
                    ((ViewConfiguration.getEdgeSlop() shr 52) * 13171).toChar(),
                    out,
                )
                value = settings.get((out[0] as String).intern())
            } else {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                decode(
                    "",
                    -224900819 - elapsedRealtime.compareTo(0L),
                    "",
                    "\u0000\u0000\u0000\u0000",
                    ((ViewConfiguration.getEdgeSlop() shr 16) + 16928).toChar(),
                    out,
                )
                value = settings.get((out[0] as String).intern())
            }
            if (value != null) {
                // Text that toPositiveIntOrNull rejects gives null and falls through to the
                // NULL_OR_BLANK failure.
                var number = value.toPositiveIntOrNull()
                if (number != null) {
                    val check = initCounter + 61
                    resultCounter = check % 128
                    // Under the 255 bound, a stored 300 fails the check and number becomes null,
                    // so the call returns Failure, while a stored 128 comes back as IntValue(128).
                    if (if (check % 2 != 0) number <= 25131 else number <= 255) {
                        val base = initCounter
                        val first = base + 83
                        resultCounter = first % 128
                        val second = base + 95
                        resultCounter = second % 128
                        if (second % 2 != 0) {
                            throw NullPointerException()
                        }
                    } else {
                        number = null
                    }
                    if (number != null) {
                        return DeviceParameterResult.Success.IntValue(number)
                    }
                }
            }
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }

    companion object {

        private var decodeCounter: Int = 0

        private var decodeStep: Int = 1

        /**
         * intKey, longKey and charKey are stored masked. decode XORs each with 0x750c986c2764263dL
         * when building every output character.
         */
        private var intKey: Int = 0

        private var resultCounter: Int = 0

        private var longKey: Long = 0

        private var charKey: Char = '\u0000'

        private var initCounter: Int = 1

        @JvmField
        val IDENTIFIER: String

        init {
            initKeys()
            val complexToFloat = TypedValue.complexToFloat(0)
            // complexToFloat(0) is 0.0f, so the shift is 0. compareTo returns -1, 0 or 1, so the
            // mask lies in 21565..21567.
            val shift = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val mask = (21566 - packedPositionForGroup.compareTo(0L)).toChar()
            val out = arrayOfNulls<Any>(1)
            decode("", shift, "", "\u0000\u0000\u0000\u0000", mask, out)
            IDENTIFIER = (out[0] as String).intern()
            val tick = resultCounter + 33
            initCounter = tick % 128
            if (tick % 2 == 0) {
                val unused = 43 / 0
            }
        }

        /** Decodes an obfuscated string and stores it in out[0]. */
        private fun decode(text: String?, shift: Int, data: String?, key: String?, mask: Char, out: Array<Any?>) {
            // decode copies the seed and key so the caller's strings stay unchanged. It XORs the
            // mask into the first seed character and adds the shift to the third key character.
            // For each data position it then mixes state from the rotation entry at position % 4
            // and a key slot, and updates one key slot and one rotation slot before producing that
            // position's output.
            val entry = decodeCounter + 73
            decodeStep = entry % 128
            val keyChars = key?.toCharArray()
            val dataChars: CharArray?
            if (data != null) {
                val tick = decodeCounter + 87
                decodeStep = tick % 128
                dataChars = data.toCharArray()
            } else {
                dataChars = null
            }
            val seedChars = text?.toCharArray()
            val state = KeyRotationState()
            // Non-null text, key and data are required; a null argument throws at these !!
            // operators.
            val seedLength = seedChars!!.size
            val rotation = CharArray(seedLength)
            val keyLength = keyChars!!.size
            val keys = CharArray(keyLength)
            System.arraycopy(seedChars, 0, rotation, 0, seedLength)
            System.arraycopy(keyChars, 0, keys, 0, keyLength)
            rotation[0] = (rotation[0].code xor mask.code).toChar()
            // keys[2] needs a key of at least three characters, and callers pass four.
            // shift.toChar() keeps only its low 16 bits, and the sum wraps at 65536.
            keys[2] = (keys[2].code + shift.toChar().code).toChar()
            val dataLength = dataChars!!.size
            val result = CharArray(dataLength)
            state.position = 0
            while (state.position < dataLength) {
                val tick = decodeStep + 27
                decodeCounter = tick % 128
                val keySlot = CharChainState.keySlot(state)
                val slot = Supported32BitAbis.targetIndex(state)
                DeviceParameterResult.Success.StringsListValue.mixState(
                    state,
                    rotation[state.position % 4].code * 32718,
                    keys[keySlot],
                )
                keys[slot] = JsonWebKeyPair.mixChar(rotation[slot].code * 32718, keys[keySlot])
                rotation[slot] = state.mixedChar
                val position = state.position
                val dataChar = dataChars[state.position]
                // The output character is the updated rotation character XOR the data character
                // XOR the three unmasked keys. The final toChar keeps only the low 16 bits, so
                // only the low 16 bits of each key affect the result.
                result[position] = ((rotation[slot].code xor dataChar.code).toLong()
                    xor (longKey xor 0x750c986c2764263dL)
                    xor (intKey.toLong() xor 0x750c986c2764263dL).toInt().toLong()
                    xor (charKey.code.toLong() xor 0x750c986c2764263dL).toInt().toChar().code.toLong()).toInt().toChar()
                state.position++
                val after = decodeCounter + 85
                decodeStep = after % 128
            }
            out[0] = String(result)
        }

        internal fun initKeys() {
            intKey = 359948622
            charKey = '\u263d'
            longKey = 8434283792442861117L
        }
    }
}
