/*
 * Reports the app's locale as a "language-country" string, and fails when either part is empty.
 * The ApplicationLocale source defaults to DefaultApplicationLocale but can be injected. The
 * companion IDENTIFIER is decoded at class initialisation. decode splits pairs of ints into 64-bit
 * blocks and runs each block through 16 Feistel rounds keyed from KEY_SCHEDULE, then applies two
 * final whitening keys.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.common

import android.app.Application
import android.graphics.Color
import android.os.Build

import atd.cipher.BlockCipherState

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AlwaysFinishActivities
import com.adyen.threeds2.internal.util.DestroyableString

internal class Locale(
    application: Application,
    private val applicationLocale: ApplicationLocale = DefaultApplicationLocale(application)
) : DeviceParameter() {

    companion object {
        /**
         * Holds 18 masked entries: indices 0..15 feed the rounds and 16..17 whiten the halves
         * after them. Each entry is unmasked through unmaskKey before use.
         */
        private val KEY_SCHEDULE = intArrayOf(
            1494198781, -127853855, 985285915, -2006796338, -1196583342,
            54890358, 1449633760, 1959024360, -806826929, -241518540, -1623855191, -837806346, 957164142,
            2030414395, -2079657819, 1732542124, 693855332, 372621085
        )

        @JvmField
        val IDENTIFIER: String = decode(intArrayOf(258848388, -984113565), 4 - Color.blue(0)).intern()

        private fun unmaskedKeys(): IntArray =
            IntArray(KEY_SCHEDULE.size) { AlwaysFinishActivities.unmaskKey(KEY_SCHEDULE[it]) }

        // Decodes the given blocks with a 16-round Feistel network keyed by KEY_SCHEDULE.
        private fun decode(encoded: IntArray, length: Int): String {
            val state = BlockCipherState()
            val block = CharArray(4)
            val decoded = CharArray(encoded.size * 2)
            val keyCount = unmaskedKeys().size
            val keys = IntArray(keyCount)
            System.arraycopy(unmaskedKeys(), 0, keys, 0, keyCount)
            state.index = 0
            // Each block consumes encoded[index] and encoded[index + 1], so encoded must hold an
            // even number of ints. Splitting an int into two chars and rejoining them rebuilds the
            // original 32-bit half.
            while (state.index < encoded.size) {
                block[0] = (encoded[state.index] shr 16).toChar()
                block[1] = encoded[state.index].toChar()
                block[2] = (encoded[state.index + 1] shr 16).toChar()
                block[3] = encoded[state.index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                BlockCipherState.permuteKeys(keys)
                var round = 0
                // Each round XORs the left half with its round key, mixes it, and then shifts the
                // halves: the old right becomes left and the mixed value becomes right.
                while (round < 16) {
                    state.left = state.left xor keys[round]
                    val mixed = OsName.mixRound(state, BlockCipherState.substitute(state.left), state, state)
                    state.left = state.right
                    state.right = mixed
                    round++
                }
                // This swap undoes the exchange from the last round before keys[16] and keys[17]
                // are applied.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor keys[16]
                state.left = state.left xor keys[17]
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlockCipherState.permuteKeys(keys)
                // A block writes four chars starting at index*2. A single two-int input therefore
                // fills decoded[0..3]. length must not exceed encoded.size * 2.
                decoded[state.index * 2] = block[0]
                decoded[state.index * 2 + 1] = block[1]
                decoded[state.index * 2 + 2] = block[2]
                decoded[state.index * 2 + 3] = block[3]
                DestroyableString.l(state, state)
            }
            return String(decoded, 0, length)
        }
    }

    override fun getDeviceParameterResult(): DeviceParameterResult {
        // From API 24 (N) the first entry of the locale list is used; earlier versions read the
        // single locale.
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            applicationLocale.getLocales(0)
        } else {
            applicationLocale.locale
        }
        val language = locale.language
        val country = locale.country
        // A language with no country fails as NULL_OR_BLANK. For example, "en" with country "US"
        // yields "en-US".
        return if (language.isEmpty() || country.isEmpty()) {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        } else {
            DeviceParameterResult.Success.StringValue("$language-$country")
        }
    }
}
