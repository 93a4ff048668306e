/*
 * Reports one global device setting as text. getDeviceParameterResult decodes the setting key on
 * every call, looks it up through the injected Settings, and wraps any non-null value in
 * StringValue; otherwise it returns a NULL_OR_BLANK failure. The companion init loads the key
 * constants with initKeys before it decodes IDENTIFIER with the same routine, so decode always
 * runs with its keys in place.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.media.AudioTrack
import android.os.Process
import android.view.View
import android.view.ViewConfiguration
import atd.decoding.CharMixIndex
import atd.decoding.CharMixState
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Supported32BitAbis
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.GlobalSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.jose.jwk.JsonWebKeyPair

/**
 * The Settings source defaults to GlobalSettings built from the application. Any other Settings
 * passed in becomes the backend that getDeviceParameterResult queries.
 */
internal class NetworkPreference(
    application: Application,
    private val settings: Settings = GlobalSettings(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        // flowStep and flowStepAlt are shared companion counters, kept modulo 128. On this path
        // they do not affect the result.
        val entryStep = flowStepAlt + 117
        flowStep = entryStep % 128
        val offset = View.getDefaultSize(0, 0)
        val minVolume = AudioTrack.getMinVolume()
        // The mask depends only on the sign of the minimum volume. For example, a positive value
        // gives 34799, zero gives 34800 and a negative value gives 34801.
        val mask = (34800 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar()
        val decoded = arrayOfNulls<Any>(1)
        decode("", offset, "", "\u0000\u0000\u0000\u0000", mask, decoded)
        // The key is decoded again on each call and interned before the lookup.
        val value = settings.get((decoded[0] as String).intern())
        // Any non-null string is returned unchanged. Only a null lookup reaches the failure below.
        if (value != null) {
            return DeviceParameterResult.Success.StringValue(value)
        }
        val result: DeviceParameterResult =
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        val exitStep = flowStep + 119
        flowStepAlt = exitStep % 128
        return result
    }

    companion object {

        private var decodeStep = 0
        private var decodeStepAlt = 1
        private var flowStep = 1
        /**
         * keyLong, keyChar and keyInt stay zero until initKeys runs, and every output character of
         * decode depends on them.
         */
        private var keyLong = 0L
        private var keyChar = '\u0000'
        private var keyInt = 0
        private var flowStepAlt = 0

        @JvmField
        val IDENTIFIER: String

        init {
            // This must come before decode, or the key terms mixed into each output character
            // would still be zero.
            initKeys()
            // Thread priorities range from -20 to 19, so the sum is 0..39 and the shift by 6 makes
            // the offset 0.
            val offset = (Process.getThreadPriority(0) + 20) shr 6
            // Any touch slop below 256 shifts to 0, which makes the mask 48114.
            val mask = ((ViewConfiguration.getWindowTouchSlop() shr 8) + 48114).toChar()
            val decoded = arrayOfNulls<Any>(1)
            decode("", offset, "", "\u0000\u0000\u0000\u0000", mask, decoded)
            IDENTIFIER = (decoded[0] as String).intern()
            val step = flowStep + 19
            flowStepAlt = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string into out[0].
        private fun decode(
            keyText: String?,
            offset: Int,
            data: String?,
            seedText: String?,
            mask: Char,
            out: Array<Any?>
        ) {
            // keyText, data and seedText must be non-null (each is unwrapped with !!). The key
            // needs at least one char for keyCopy[0] and four for the index % 4 reads, and the
            // seed needs at least three for seedCopy[2].
            val seed: CharArray?
            if (seedText != null) {
                val before = decodeStep + 75
                decodeStepAlt = before % 128
                seed = seedText.toCharArray()
                val after = decodeStep + 61
                decodeStepAlt = after % 128
            } else {
                seed = null
            }
            val dataChars = data?.toCharArray()
            val keyChars = keyText?.toCharArray()
            val state = CharMixState()
            val keyLength = keyChars!!.size
            val keyCopy = CharArray(keyLength)
            val seedLength = seed!!.size
            val seedCopy = CharArray(seedLength)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
            System.arraycopy(seed, 0, seedCopy, 0, seedLength)
            // Only copies are changed, so the caller's strings are left untouched.
            keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
            seedCopy[2] = seedCopy[2] + offset
            val dataLength = dataChars!!.size
            val output = CharArray(dataLength)
            state.index = 0
            // Produces one output char per data char, so empty data yields an empty string.
            while (state.index < dataLength) {
                val step = decodeStep + 17
                decodeStepAlt = step % 128
                val source = CharMixIndex.sourceIndex(state)
                val target = Supported32BitAbis.targetIndex(state)
                DeviceParameterResult.Success.StringsListValue.mixState(
                    state,
                    keyCopy[state.index % 4].code * 32718, seedCopy[source]
                )
                // Each step updates both working arrays at target, so every later character
                // depends on all the earlier ones.
                seedCopy[target] = JsonWebKeyPair.mixChar(keyCopy[target].code * 32718, seedCopy[source])
                keyCopy[target] = state.output
                val index = state.index
                val dataChar = dataChars[state.index]
                // The keyLong, keyInt and keyChar terms are the same for every index. Only
                // keyCopy[target] and the data char change per position, and the result keeps the
                // low 16 bits.
                output[index] = (keyCopy[target].code.toLong() xor dataChar.code.toLong() xor
                        (keyLong xor 0x750c986c2764263dL) xor
                        (keyInt.toLong() xor 0x750c986c2764263dL).toInt().toLong() xor
                        (keyChar.code.toLong() xor 0x750c986c2764263dL).toInt().toChar().code.toLong()).toInt().toChar()
                state.index++
            }
            out[0] = String(output)
        }

        private fun initKeys() {
            keyInt = 660874813
            keyChar = '\u7644'
            keyLong = 8434283792442861117L
        }
    }
}
