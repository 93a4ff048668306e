/*
 * Reports the SIM carrier ID as an integer device parameter, together with a string identifier for
 * it. getDeviceParameterResult first checks the API level, because
 * TelephonyManager.getSimCarrierId exists only from API 28; older devices get an
 * UNSUPPORTED_OR_DEPRECATED failure. On newer devices the inherited getTelephonyManager supplies
 * the manager, and a null manager gives NULL_OR_BLANK. IDENTIFIER is computed once in the
 * companion init. initKeys sets three key values, then decode derives a key stream from a key
 * literal, a seed literal and two runtime shifts, and xors it over a data literal.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.graphics.Color
import android.os.Build
import android.os.SystemClock
import android.telephony.TelephonyManager

import atd.strings.KeyStreamIndex
import atd.strings.KeyStreamState

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Supported32BitAbis
import com.adyen.threeds2.internal.jose.jwk.JsonWebKeyPair

class SimCarrierId(application: Application) : TelephonyDeviceParameter(application) {
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val step = counter + 93
        parity = step % 128
        // API 28 is Android 9, the first level with getSimCarrierId.
        if (Build.VERSION.SDK_INT < 28) {
            val result: DeviceParameterResult = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
            val next = counter + 95
            parity = next % 128
            if (next % 2 == 0) {
                val crash = 74 / 0
            }
            return result
        }

        val telephonyManager: TelephonyManager? = getTelephonyManager()
        if (telephonyManager != null) {
            val next = counter + 63
            parity = next % 128
            // getSimCarrierId returns -1 (UNKNOWN_CARRIER_ID) when the carrier is unknown, and
            // that value is still wrapped as a success.
            return DeviceParameterResult.Success.IntValue(telephonyManager.getSimCarrierId())
        }
        // Reached on API 28 or later when getTelephonyManager() yields null.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        // Control-flow counters.
        private var decodeCounter = 0
        private var decodeParity = 1
        private var parity = 1
        private var counter = 0

        // Keys of the string decoder.
        private var charKey = '\u0000'
        private var intKey = 0
        private var longKey = 0L

        @JvmField
        val IDENTIFIER: String

        init {
            // initKeys has to precede decode, since every output character mixes in all three key
            // values.
            initKeys()
            // currentThreadTimeMillis is never negative, so the three-way comparison yields 1 and
            // seedShift is 1 - 1 = 0; decode then adds 0 to stream[2].
            val threadTime = SystemClock.currentThreadTimeMillis()
            val seedShift = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1
            // Color.green(0) is the green byte of 0, which is 0, so keyShift is the Char with code
            // 31042, later xored into keys[0].
            val keyShift = (31042 - Color.green(0)).toChar()
            val result = arrayOfNulls<Any>(1)
            // Arguments map in order to key, seedShift, data, seed, keyShift and out; the output
            // has the data literal's length.
            decode("\uc975\u21eb\u428c\uf479", seedShift, "\ub56c\ub331\ua1ff\ua9df", "\u0000\u0000\u0000\u0000", keyShift, result)
            IDENTIFIER = (result[0] as String).intern()
            val step = parity + 101
            counter = step % 128
        }

        // Decodes an obfuscated string by xoring it with a key stream derived from the key and seed.
        private fun decode(key: String, seedShift: Int, data: String, seed: String, keyShift: Char, out: Array<Any?>) {
            val entry = decodeCounter + 25
            decodeParity = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            // seed needs at least three characters for stream[2], and key at least four for
            // keys[state.index % 4]; every target index must also fit both arrays.
            val seedChars = seed.toCharArray()
            val dataChars = data.toCharArray()
            val keyStep = decodeParity + 77
            decodeCounter = keyStep % 128
            if (keyStep % 2 != 0) {
                key.toCharArray()
                throw NullPointerException()
            }
            val keyChars = key.toCharArray()
            val state = KeyStreamState()
            val keyLength = keyChars.size
            val keys = CharArray(keyLength)
            val seedLength = seedChars.size
            val stream = CharArray(seedLength)
            // keys and stream are working arrays the loop overwrites in place as it goes.
            System.arraycopy(keyChars, 0, keys, 0, keyLength)
            System.arraycopy(seedChars, 0, stream, 0, seedLength)
            keys[0] = (keys[0].code xor keyShift.code).toChar()
            stream[2] = (stream[2].code + seedShift.toChar().code).toChar()
            val dataLength = dataChars.size
            val decoded = CharArray(dataLength)
            state.index = 0
            while (state.index < dataLength) {
                // source and target are taken from state before mixState runs, so both reflect the
                // state at the start of this character.
                val source = KeyStreamIndex.sourceIndex(state)
                val target = Supported32BitAbis.Companion.targetIndex(state)
                // mixState receives state, the key at index % 4 times 32718 and the source stream
                // value; its outcome is read back as state.value two lines below.
                DeviceParameterResult.Success.StringsListValue.mixState(state, keys[state.index % 4].code * 32718, stream[source])
                stream[target] = JsonWebKeyPair.mixChar(keys[target].code * 32718, stream[source])
                // Storing state.value in keys[target] carries state forward, so later characters
                // that read this slot see the updated key.
                keys[target] = state.value
                val index = state.index
                val dataChar = dataChars[state.index]
                // The final toInt().toChar() keeps only the low 16 bits, so only those bits of the
                // key, data and masked-key terms reach the output; the intKey and charKey terms
                // are already cut to 32 and 16 bits before the long xor.
                decoded[index] = ((keys[target].code xor dataChar.code).toLong()
                        xor (longKey xor 0x750c986c2764263dL)
                        xor (intKey.toLong() xor 0x750c986c2764263dL).toInt().toLong()
                        xor (charKey.code.toLong() xor 0x750c986c2764263dL).toInt().toChar().code.toLong()).toInt().toChar()
                // One output character per data character.
                state.index++
            }
            out[0] = String(decoded)
        }

        /**
         * Fixed key values; per the narrowing in decode, only the low 16 bits of each after
         * masking affect the result.
         */
        private fun initKeys() {
            intKey = 660874813
            charKey = '\ufe2b'
            longKey = 8434283792442861117L
        }
    }
}
