/*
 * Looks up one secure-settings value under a key decoded at run time and reports it as a string
 * device parameter, or as a NULL_OR_BLANK failure when the setting is absent. The companion's
 * decodeString turns int arrays into text by running each pair of ints as one block through a
 * Feistel round loop, using keys unmasked from cipherKeys. Because of this, initCipherKeys must
 * run before any decode, and the init block makes sure it does. Counters in the companion advance
 * modulo 128 on each call, and their parity selects branches.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.view.ViewConfiguration

import atd.cipher.BlockCipherState

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.common.OsName
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SecureSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AlwaysFinishActivities
import com.adyen.threeds2.internal.util.DestroyableString

internal class DefaultInputMethod(
    application: Application,
    private val settings: Settings = SecureSettings(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        val step = stepCounter + 69
        stepState = step % 128
        val encoded = intArrayOf()
        val length = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 20
        val out = arrayOfNulls<Any>(1)
        decodeString(encoded, length, out)
        // The key is decoded on every call, and settings.get gives null when the setting is
        // missing.
        val defaultInputMethod = settings.get((out[0] as String).intern())
        if (defaultInputMethod != null) {
            val successStep = stepCounter + 81
            stepState = successStep % 128
            val value: DeviceParameterResult
            if (successStep % 2 != 0) {
                value = DeviceParameterResult.Success.StringValue(defaultInputMethod)
                val trap = 75 / 0
            } else {
                value = DeviceParameterResult.Success.StringValue(defaultInputMethod)
            }
            return value
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        private var decodeStep = 0
        private var decodeState = 1
        private var stepCounter = 1
        /**
         * Stays null until initCipherKeys runs, and decodeString dereferences it with !!, so
         * decoding before that would throw NullPointerException.
         */
        private var cipherKeys: IntArray? = null
        private var stepState = 0

        @JvmField
        val IDENTIFIER: String

        init {
            initCipherKeys()
            val encoded = intArrayOf(-1452426994, 1657655481)
            // For any jump-tap timeout below 65536 the shift yields 0, so length is 4, which keeps
            // all four characters of the two-int block.
            val length = 4 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val out = arrayOfNulls<Any>(1)
            decodeString(encoded, length, out)
            IDENTIFIER = (out[0] as String).intern()
            // With stepCounter at its starting value of 1 the step is 102, which is even, so
            // initialization completes without throwing.
            val step = stepCounter + 101
            stepState = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Decodes pairs of ints as 64-bit blocks with a 16-round Feistel network.
        private fun decodeString(encoded: IntArray, length: Int, out: Array<Any?>) {
            val state = BlockCipherState()
            val block = CharArray(4)
            val result = CharArray(encoded.size * 2)
            // This unmasked copy is used only for its size, and each unmask writes into a new
            // array, so cipherKeys itself is left unchanged.
            var keys = cipherKeys
            if (keys != null) {
                val size = keys.size
                val unmasked = IntArray(size)
                for (i in 0 until size) {
                    val step = decodeState + 21
                    decodeStep = step % 128
                    unmasked[i] = AlwaysFinishActivities.Companion.unmaskKey(keys[i])
                }
                keys = unmasked
            }
            val size = keys!!.size
            val roundKeys = IntArray(size)
            // A second unmasked copy supplies the round keys that are copied into roundKeys.
            var source = cipherKeys
            if (source != null) {
                val sourceSize = source.size
                val unmasked = IntArray(sourceSize)
                for (i in 0 until sourceSize) {
                    val step = decodeState + 63
                    decodeStep = step % 128
                    unmasked[i] = AlwaysFinishActivities.Companion.unmaskKey(source[i])
                }
                source = unmasked
            }
            System.arraycopy(source, 0, roundKeys, 0, size)
            state.index = 0
            while (state.index < encoded.size) {
                val step = decodeState + 81
                decodeStep = step % 128
                // toChar keeps the low 16 bits, so each int splits into a high and a low char; for
                // example 0x00410042 gives 0x0041 and 0x0042.
                block[0] = (encoded[state.index] shr 16).toChar()
                block[1] = encoded[state.index].toChar()
                block[2] = (encoded[state.index + 1] shr 16).toChar()
                block[3] = encoded[state.index + 1].toChar()
                // Shifting the high char back by 16 and adding the low char rebuilds each original
                // int exactly.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // permuteKeys runs on the same array before and after each block, and indexes 16
                // and 17 are read after the loop, so roundKeys needs at least 18 entries.
                BlockCipherState.permuteKeys(roundKeys)
                var round = 0
                while (round < 16) {
                    val roundStep = decodeStep + 87
                    decodeState = roundStep % 128
                    if (roundStep % 2 == 0) {
                        state.left = state.left xor roundKeys[round]
                        val mixed = OsName.Companion.mixRound(state, BlockCipherState.feistel(state.left), state, state)
                        state.left = state.right
                        state.right = mixed
                        round += 43
                        continue
                    }
                    state.left = state.left xor roundKeys[round]
                    val mixed = OsName.Companion.mixRound(state, BlockCipherState.feistel(state.left), state, state)
                    state.left = state.right
                    state.right = mixed
                    round++
                }
                // Swapping once more undoes the exchange made in the last round, and then keys 16
                // and 17 are XORed into the halves.
                val left = state.left
                state.left = state.right
                state.right = left
                state.right = state.right xor roundKeys[16]
                state.left = state.left xor roundKeys[17]
                val finalLeft = state.left
                val finalRight = state.right
                // ushr is a logical shift, so the high half is not sign-extended before toChar
                // takes its low 16 bits.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlockCipherState.permuteKeys(roundKeys)
                // Each int yields two chars, so result holds encoded.size * 2 chars, and this
                // block's four chars go from index * 2 onward.
                result[state.index * 2] = block[0]
                result[state.index * 2 + 1] = block[1]
                result[state.index * 2 + 2] = block[2]
                result[state.index * 2 + 3] = block[3]
                DestroyableString.l(state, state)
            }
            // Cutting the string to length drops any padding characters left in the final block.
            out[0] = String(result, 0, length)
        }

        private fun initCipherKeys() {
            cipherKeys = intArrayOf()
        }
    }
}
