/*
 * Looks up one setting through Settings, using a key rebuilt at runtime, and returns it as a
 * string result only when the whole value matches a regex that is also rebuilt at runtime;
 * otherwise it returns a NULL_OR_BLANK failure. decodeString works on pairs of chars over 16
 * rounds, using keyA to keyD and a running sum, and keeps only the requested number of output
 * chars. init calls initKeys before it decodes IDENTIFIER, and the counters are shared static
 * state kept modulo 128.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.graphics.Color
import android.view.KeyEvent
import atd.cipher.BlockCipherState
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SystemSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods

/**
 * settings defaults to SystemSettings over the given application.
 */
internal class UserRotation(
    application: Application,
    private val settings: Settings = SystemSettings(application),
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
            val decoded = arrayOfNulls<Any>(1)
            // The second argument is how many decoded chars are kept, so it must not exceed the
            // length of the encoded string.
            decodeString("", 13 - KeyEvent.normalizeMetaState(0), decoded)
            val identifier = settings.get((decoded[0] as String).intern())

            // Regex.matches accepts only a match of the entire value, not a substring.
            return identifier
                ?.takeIf {
                    val matches = it.matchesPattern()
                    if (matches) {
                        val counter = pendingIndex + 91
                        stateIndex = counter % 128
                        if (counter % 2 == 0) {
                            throw NullPointerException()
                        }
                    }
                    matches
                }
                ?.let {
                    // pendingIndex is advanced only on the success path.
                    val counter = stateIndex + 21
                    pendingIndex = counter % 128
                    DeviceParameterResult.Success.StringValue(it)
                }
                ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }

    companion object {
        // Control-flow counters
        private var offsetCounter = 0
        private var stepCounter = 1
        private var keyA: Char = '\u0000'
        private var keyB: Char = '\u0000'
        private var keyC: Char = '\u0000'
        private var keyD: Char = '\u0000'
        private var stateIndex = 1
        private var pendingIndex = 0

        @JvmField
        val IDENTIFIER: String

        init {
            initKeys()
            val decoded = arrayOfNulls<Any>(1)
            // toByte keeps only the low 8 bits of the mask before the subtraction.
            decodeString("", 3 - KeyEvent.getModifierMetaStateMask().toByte(), decoded)
            IDENTIFIER = (decoded[0] as String).intern()
            val counter = stateIndex + 7
            pendingIndex = counter % 128
        }

        /**
         * The pattern is decoded and compiled again on every call; a pattern that fails to compile
         * makes Regex throw.
         */
        private fun String.matchesPattern(): Boolean {
            val decoded = arrayOfNulls<Any>(1)
            decodeString("", 6 - Color.argb(0, 0, 0, 0), decoded)
            val pattern = (decoded[0] as String).intern()
            val matches = Regex(pattern).matches(this)
            val counter = stateIndex + 19
            pendingIndex = counter % 128
            if (counter % 2 != 0) {
                throw NullPointerException()
            }
            return matches
        }

        // Decodes an obfuscated string literal two chars at a time (16 rounds per block)
        // and stores the first `length` chars in result[0]
        private fun decodeString(
            encoded: String?,
            length: Int,
            result: Array<Any?>,
        ) {
            val encodedChars: CharArray?
            if (encoded != null) {
                val counter = offsetCounter + 29
                stepCounter = counter % 128
                if (counter % 2 == 0) {
                    encodedChars = encoded.toCharArray()
                    val quotient = 57 / 0
                } else {
                    encodedChars = encoded.toCharArray()
                }
            } else {
                encodedChars = null
            }
            // The encoded string must be non-null, or the !! check throws.
            val chars = encodedChars!!
            val state = BlockCipherState()
            val output = CharArray(chars.size)
            state.position = 0
            // Reading chars[state.position + 1] needs an even char count; an odd last char would
            // index past the end of the array.
            val block = CharArray(2)
            val counter = stepCounter + 121
            offsetCounter = counter % 128
            while (state.position < chars.size) {
                block[0] = chars[state.position]
                block[1] = chars[state.position + 1]
                // sum starts at 58224 and drops by 40503 in each round, ending at 58224 - 16 ×
                // 40503 = -589824, so it goes negative as an Int.
                var sum = 58224
                for (round in 0 until 16) {
                    val roundCounter = stepCounter + 61
                    offsetCounter = roundCounter % 128
                    val second = block[1]
                    val first = block[0]
                    // The second char is recomputed from the first char shifted left by 4, the
                    // first char shifted right by 5, the sum and keyA; then the first char is
                    // recomputed from the new second char and keyC.
                    val mixed = PermissionRequestedChecker.h(
                        second.code,
                        (first.code + sum) xor ((first.code shl 4) + (keyB.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        first.code ushr 5,
                        keyA.code
                    )
                    block[1] = mixed
                    block[0] = PermissionRequestedChecker.h(
                        block[0].code,
                        (mixed.code + sum) xor ((mixed.code shl 4) + (keyD.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        mixed.code ushr 5,
                        keyC.code
                    )
                    sum -= 40503
                }
                // The loop ends only once advanceBlock moves state.position to or past chars.size.
                output[state.position] = block[0]
                output[state.position + 1] = block[1]
                EnabledInputMethods.Companion.advanceBlock(state, state)
            }
            // A length above the output size, or a negative length, makes this String constructor
            // throw.
            result[0] = String(output, 0, length)
        }

        /**
         * decodeString reads all four keys, so these must be assigned before the first decode.
         */
        private fun initKeys() {
            keyB = '\u7946'
            keyA = '\u993c'
            keyC = '\u82a0'
            keyD = '\u4851'
        }
    }
}
