/*
 * Reports the current network's ISO country code from TelephonyManager as a string result, and
 * accepts it only when it has exactly two characters. A missing manager, a null code or any other
 * length yields Failure(NULL_OR_BLANK). The companion's init block builds IDENTIFIER once at class
 * load by calling initKeys and then decode with fixed strings. decode runs a four-character key
 * and state through keystream helpers and XORs each encoded character with the evolving key
 * character and the stored keys.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.annotation.SuppressLint
import android.app.Application
import android.telephony.TelephonyManager
import android.widget.ExpandableListView
import atd.decoding.KeystreamState
import atd.decoding.StringDecoderState
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult.Failure.Reason.NULL_OR_BLANK
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Supported32BitAbis
import com.adyen.threeds2.internal.jose.jwk.JsonWebKeyPair

/**
 * DeviceParameter implementation that fetches the ISO country code equivalent of the current MCC (Mobile Country Code).
 *
 *
 * See [TelephonyManager.getNetworkCountryIso].
 *
 * @see TelephonyManager.getNetworkCountryIso
 */
class NetworkCountryIso internal constructor(application: Application) : TelephonyDeviceParameter(application) {

    /**
     * Lint's permission warning is suppressed, and no permission check is made here before
     * networkCountryIso is read.
     */
    @SuppressLint("MissingPermission")
    override fun getDeviceParameterResult(): DeviceParameterResult {
        stateB = (stateA + 111) % 128
        val telephonyManager = getTelephonyManager()
        // Each ?. short-circuits to the elvis failure. The also blocks only update counters and
        // pass their receiver through unchanged.
        return telephonyManager?.networkCountryIso?.also {
            stateA = (stateB + 13) % 128
        }?.takeIf { it.length == 2 }?.also{
            stateB = (stateA + 45) % 128
        }?.let { DeviceParameterResult.Success.StringValue(it) }
            ?: DeviceParameterResult.Failure(NULL_OR_BLANK)
    }

    companion object {
        private var decoderStateA = 0
        private var decoderStateB = 1
        private var charKey = '\u0000'
        private var intKey = 0
        private var longKey = 0L
        private var stateA = 1
        private var stateB = 0

        @JvmField
        val IDENTIFIER: String

        init {
            // initKeys must come first, because decode folds intKey, charKey and longKey into
            // every output character.
            initKeys()
            val packedPositionGroup = ExpandableListView.getPackedPositionGroup(0L)
            val mask = (46606 - ExpandableListView.getPackedPositionChild(0L)).toChar()
            val result = arrayOfNulls<Any>(1)
            decode("\u9233\ud2c5\u0f00\u1db6", packedPositionGroup, "\ucf64\ufcdf\u1adf\u0898", "\u0000\u0000\u0000\u0000", mask, result)
            IDENTIFIER = (result[0] as String).intern()
            stateB = (stateA + 97) % 128
        }

        // Restores the parameter identifier from its encoded form and stores it in result[0].
        private fun decode(keySeed: String?, shift: Int, encoded: String?, stateSeed: String?, mask: Char, result: Array<Any?>) {
            // A null argument leaves its array null, but the !! uses further down then throw
            // NullPointerException, so in practice all three strings are required.
            val stateChars: CharArray?
            if (stateSeed != null) {
                val counter = decoderStateB + 3
                decoderStateA = counter % 128
                if (counter % 2 != 0) {
                    stateSeed.toCharArray()
                    throw NullPointerException()
                }
                stateChars = stateSeed.toCharArray()
            } else {
                stateChars = null
            }
            val encodedChars: CharArray?
            if (encoded != null) {
                decoderStateB = (decoderStateA + 119) % 128
                encodedChars = encoded.toCharArray()
            } else {
                encodedChars = null
            }
            val keyChars: CharArray?
            if (keySeed != null) {
                keyChars = keySeed.toCharArray()
                decoderStateA = (decoderStateB + 121) % 128
            } else {
                keyChars = null
            }
            val keystream = KeystreamState()
            val keyLength = keyChars!!.size
            // Working on copies keeps the in-place edits to key and state (the XOR on the first
            // key character, the shift on the third state character) local to this call.
            val keyCopy = CharArray(keyLength)
            val stateLength = stateChars!!.size
            val stateCopy = CharArray(stateLength)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
            System.arraycopy(stateChars, 0, stateCopy, 0, stateLength)
            keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
            // This needs at least three state characters, and the position % 4 indexing below
            // needs at least four key characters.
            stateCopy[2] += shift
            val encodedLength = encodedChars!!.size
            val decoded = CharArray(encodedLength)
            keystream.position = 0
            // Each pass produces one output character, so the decoded string is exactly as long as
            // the encoded one.
            while (keystream.position < encodedLength) {
                decoderStateB = (decoderStateA + 19) % 128
                val sourceIndex = StringDecoderState.keyIndex(keystream)
                val targetIndex = Supported32BitAbis.targetIndex(keystream)
                // mixState advances the keystream from the current key character times 32718 and
                // the source state character. The state and key slots at targetIndex are then
                // overwritten, so the key keeps changing from one character to the next.
                DeviceParameterResult.Success.StringsListValue.mixState(keystream,
                    keyCopy[keystream.position % 4].code * 32718, stateCopy[sourceIndex])
                stateCopy[targetIndex] = JsonWebKeyPair.mixChar(keyCopy[targetIndex].code * 32718, stateCopy[sourceIndex])
                keyCopy[targetIndex] = keystream.output
                val position = keystream.position
                val encodedChar = encodedChars[keystream.position]
                // The output is the key character XOR the encoded character, XORed with three
                // terms. The longKey term stays 64-bit, the intKey term is narrowed to Int, and
                // the charKey term is narrowed to 16 bits. The final toInt().toChar() keeps only
                // the low 16 bits.
                decoded[position] = ((keyCopy[targetIndex].code xor encodedChar.code).toLong()
                        xor (longKey xor 0x750c986c2764263dL)
                        xor (intKey.toLong() xor 0x750c986c2764263dL).toInt().toLong()
                        xor (charKey.code.toLong() xor 0x750c986c2764263dL).toInt().toChar().code.toLong()).toInt().toChar()
                keystream.position++
            }
            result[0] = String(decoded)
        }

        private fun initKeys() {
            intKey = 660874813
            charKey = '\u1746'
            longKey = 8434283792442861117L
        }
    }
}
