/*
 * Reports the number of system shared library names as an IntValue, or a NULL_OR_BLANK failure
 * when the package manager returns null. Loading the class sets four character keys, then decodes
 * IDENTIFIER two characters at a time through 16 mixing rounds per pair. The result is cut to the
 * requested length. The counters stateIndex and stateOffset, and decodeCounter and decodeToggle,
 * are shared companion state, each kept in 0..127 by modulo 128.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager

import android.app.Application
import android.text.TextUtils

import atd.decoder.CharPairState

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods

class GetSystemSharedLibraryNames constructor(private val application: Application) : DeviceParameter() {
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val step = stateOffset + 91
        stateIndex = step % 128
        val systemSharedLibraryNames = application.packageManager.systemSharedLibraryNames
        // A null array maps to a failure, while an empty array gives IntValue(0).
        return if (systemSharedLibraryNames != null) {
            val next = stateIndex + 27
            stateOffset = next % 128
            if (next % 2 != 0) {
                DeviceParameterResult.Success.IntValue(systemSharedLibraryNames.size)
                throw NullPointerException()
            }
            val value = DeviceParameterResult.Success.IntValue(systemSharedLibraryNames.size)
            val last = stateIndex + 1
            stateOffset = last % 128
            if (last % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            value
        } else {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }
    }

    companion object {
        private const val XOR_MASK: Long = 0x7ccf099184049c05L
        private var decodeCounter: Int = 0
        private var decodeToggle: Int = 1
        private var key0: Char = '\u0000'
        private var key3: Char = '\u0000'
        private var key2: Char = '\u0000'
        private var stateIndex: Int = 1
        private var key1: Char = '\u0000'
        @JvmField
        val IDENTIFIER: String
        private var stateOffset: Int = 0

        init {
            initKeys()
            // The length sets how many decoded characters are kept. It must not exceed the decoded
            // array size, or String(decoded, 0, length) throws.
            val length = TextUtils.getOffsetBefore("", 0) + 4
            val result = arrayOfNulls<Any>(1)
            decode("\u3780\u8a5e\ufa6a\ue4bb", length, result)
            IDENTIFIER = (result[0] as String).intern()
            val step = stateIndex + 101
            stateOffset = step % 128
        }

        // Decodes an obfuscated string pair by pair in 16 rounds and stores it in result[0].
        private fun decode(encoded: String, length: Int, result: Array<Any?>) {
            val step = decodeCounter + 113
            decodeToggle = step % 128
            if (step % 2 == 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            val chars = encoded.toCharArray()
            val state = CharPairState()
            val decoded = CharArray(chars.size)
            state.index = 0
            val pair = CharArray(2)
            // Each iteration consumes a pair, so an odd-length input would make chars[state.index
            // + 1] fall outside the array.
            while (state.index < chars.size) {
                val next = decodeToggle + 9
                decodeCounter = next % 128
                val toggle = next % 2
                // delta starts at 58224 and drops by 40503 each round; after the first round it is
                // 17721.
                var delta = 58224
                if (toggle != 0) {
                    pair[1] = chars[state.index]
                    pair[0] = chars[state.index shl 1]
                } else {
                    pair[0] = chars[state.index]
                    pair[1] = chars[state.index + 1]
                }
                // Each round first replaces the second character using the first, then replaces
                // the first using the new second. The order matters because the second update
                // reads mixed.
                for (round in 0 until 16) {
                    val right = pair[1]
                    val left = pair[0]
                    // The key0 and key2 values are xored with the mask before use, while key1 and
                    // key3 go to h unchanged.
                    val mixed = PermissionRequestedChecker.h(
                        right.code,
                        (left.code + delta) xor ((left.code shl 4) + (key0.code.toLong() xor XOR_MASK).toInt().toChar().code),
                        left.code ushr 5,
                        key1.code
                    )
                    pair[1] = mixed
                    pair[0] = PermissionRequestedChecker.h(
                        pair[0].code,
                        (mixed.code + delta) xor ((mixed.code shl 4) + (key2.code.toLong() xor XOR_MASK).toInt().toChar().code),
                        mixed.code ushr 5,
                        key3.code
                    )
                    delta -= 40503
                }
                decoded[state.index] = pair[0]
                decoded[state.index + 1] = pair[1]
                // The loop relies on advanceBlock to move state.index past the pair just written.
                EnabledInputMethods.Companion.advanceBlock(state, state)
            }
            // Characters beyond length are dropped from the result.
            result[0] = String(decoded, 0, length)
        }

        /**
         * These keys are read only by the mixing rounds in decode.
         */
        private fun initKeys() {
            key0 = '\ub4a5'
            key1 = '\u1f41'
            key3 = '\u4262'
            key2 = '\u8450'
        }
    }
}
