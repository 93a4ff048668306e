/*
 * Reports the installed-applications parameter as a RESTRICTED failure built by restrictedFailure,
 * without querying the package manager. The companion builds IDENTIFIER once: initKeys sets three
 * masked keys, then decode mixes a key array and a mix array position by position and XORs each
 * encoded char with the evolving key and the unmasked keys.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager

import android.graphics.Color
import android.view.ViewConfiguration

import atd.codec.ByteDecodeState
import atd.codec.KeyMixState

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Supported32BitAbis
import com.adyen.threeds2.internal.jose.jwk.JsonWebKeyPair

/**
 * @suppress
 */
internal class GetInstalledApplications : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
            val step = flowCounter + 117
            flowIndex = step % 128
            step % 2
            val result: DeviceParameterResult = restrictedFailure()
            val next = flowIndex + 117
            flowCounter = next % 128
            next % 2
            return result
        }

    protected fun restrictedFailure(): DeviceParameterResult.Failure {
        val failure = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.RESTRICTED)
        val step = flowCounter + 31
        flowIndex = step % 128
        if (step % 2 != 0) {
            6 / 0
        }
        return failure
    }

    companion object {

        private var decodeFlow: Int = 0

        private var decodeFlowNext: Int = 1

        private var charKey: Char = '\u0000'

        private var flowIndex: Int = 0

        private var longKey: Long = 0

        private var intKey: Int = 0

        private var flowCounter: Int = 1

        /**
         * decode uses all three keys only after XORing them with the same 64-bit constant, and
         * they must be set here before IDENTIFIER's decode runs.
         */
        private fun initKeys() {
            intKey = 660874813
            charKey = '\u263d'
            longKey = -801473976193409173L
        }

        @JvmField
        val IDENTIFIER: String = run {
            initKeys()
            val shift = ViewConfiguration.getMaximumFlingVelocity() shr 16
            val seed = (Color.green(0) + 22108).toChar()
            val objArr: Array<Any?> = arrayOfNulls(1)
            decode("", shift, "", "", seed, objArr)
            objArr[0] as String
        }.intern()

        init {
            val step = flowIndex + 21
            flowCounter = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes the identifier by mixing the key and mix arrays and stores it in out[0].
        private fun decode(keySource: String?, shift: Int, encoded: String?, mixSource: String?, seed: Char, out: Array<Any?>) {
            val mixChars: CharArray?
            if (mixSource != null) {
                val step = decodeFlow + 105
                decodeFlowNext = step % 128
                step % 2
                mixChars = mixSource.toCharArray()
                val next = decodeFlowNext + 69
                decodeFlow = next % 128
                next % 2
            } else {
                mixChars = null
            }
            val encodedChars = encoded?.toCharArray()
            val keyChars = keySource?.toCharArray()
            val state = KeyMixState()
            // The !! checks make keySource, mixSource and encoded required; key needs at least one
            // char and mix at least three for the seeding below.
            val keyLength = keyChars!!.size
            val key = CharArray(keyLength)
            val mixLength = mixChars!!.size
            val mix = CharArray(mixLength)
            System.arraycopy(keyChars, 0, key, 0, keyLength)
            System.arraycopy(mixChars, 0, mix, 0, mixLength)
            // Seeding: the first key char is XORed with seed and the third mix char is raised by
            // shift, so different arguments give different streams.
            key[0] = (key[0].code xor seed.code).toChar()
            mix[2] = (mix[2].code + shift.toChar().code).toChar()
            val resultLength = encodedChars!!.size
            val result = CharArray(resultLength)
            state.position = 0
            while (state.position < resultLength) {
                val step = decodeFlow + 67
                decodeFlowNext = step % 128
                step % 2
                val nextSlot = ByteDecodeState.nextSlot(state)
                // nextSlot and slot are read from the state before mixState updates it; the carry
                // it leaves becomes the new key char at slot, while mix[slot] is refreshed from
                // the old key char.
                val slot = Supported32BitAbis.targetIndex(state)
                DeviceParameterResult.Success.StringsListValue.mixState(
                    state,
                    key[state.position % 4].code * 32718, mix[nextSlot]
                )
                mix[slot] = JsonWebKeyPair.mixChar(key[slot].code * 32718, mix[nextSlot])
                key[slot] = state.carry
                val position = state.position
                val encodedChar = encodedChars[state.position]
                // The output char is key[slot] XOR the encoded char XOR the unmasked keys, where
                // intKey's term keeps 32 bits and charKey's only 16; equal key and encoded chars
                // cancel, leaving only the key terms, narrowed to a char.
                result[position] = ((key[slot].code xor encodedChar.code).toLong()
                        xor (longKey xor 0x750c986c2764263dL)
                        xor (intKey.toLong() xor 0x750c986c2764263dL).toInt().toLong()
                        xor (charKey.code.toLong() xor 0x750c986c2764263dL).toInt().toChar().code.toLong()).toInt().toChar()
                state.position++
            }
            out[0] = String(result)
        }
    }
}
