/*
 * Reports whether the device is running in safe mode, as a BooleanValue taken straight from
 * PackageManager.isSafeMode. There is no failure path. Loading the class fills encodedChars and
 * scrambleKey, then decodes IDENTIFIER from a window of encodedChars. The window's start and size
 * come from platform-derived values.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager

import android.app.Application
import android.graphics.ImageFormat
import android.view.ViewConfiguration

import atd.decoder.CharIndexState

import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

class IsSafeMode constructor(private val application: Application) : DeviceParameter() {
    override fun getDeviceParameterResult(): DeviceParameterResult.Success.BooleanValue {
        val step = stateOffset + 89
        stateIndex = step % 128
        val value = DeviceParameterResult.Success.BooleanValue(application.packageManager.isSafeMode)
        val next = stateIndex + 125
        stateOffset = next % 128
        return value
    }

    companion object {
        private var decodeCounter: Int = 0
        private var decodeToggle: Int = 1
        private var scrambleKey: Long = 0L
        /**
         * As a lateinit property, this is set by initKeys before decode runs; reading it earlier
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var encodedChars: CharArray
        private var stateIndex: Int = 1
        @JvmField
        val IDENTIFIER: String
        private var stateOffset: Int = 0

        init {
            initKeys()
            // The seed, length and offset each combine a constant with a platform call. The window
            // from offset to offset + length must stay inside the four entries of encodedChars, or
            // indexing throws.
            val seed = (ImageFormat.getBitsPerPixel(0) + 1).toChar()
            val length = (ViewConfiguration.getFadingEdgeLength() shr 16) + 4
            val offset = ViewConfiguration.getWindowTouchSlop() shr 8
            val result = arrayOfNulls<Any>(1)
            decode(seed, length, offset, result)
            IDENTIFIER = (result[0] as String).intern()
            val step = stateIndex + 25
            stateOffset = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string and stores it in result[0].
        private fun decode(seed: Char, length: Int, offset: Int, result: Array<Any?>) {
            val state = CharIndexState()
            val scrambled = LongArray(length)
            state.index = 0
            // The first pass feeds each character through k, then through n with its index,
            // scrambleKey and the seed.
            while (state.index < length) {
                val step = decodeCounter + 79
                decodeToggle = step % 128
                // Calling n initializes GetInstallerPackageName first, and its companion
                // initializer loads the native library.
                scrambled[state.index] = GetInstallerPackageName.n(
                    NoEntryChallengeInput.k(encodedChars[state.index + offset].code),
                    state.index.toLong(),
                    scrambleKey,
                    seed.code
                )
                CancelledChallengeInput.advance(state, state)
            }
            val decoded = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val step = decodeToggle + 39
                decodeCounter = step % 128
                if (step % 2 != 0) {
                    decoded[state.index] = scrambled[state.index].toInt().toChar()
                    CancelledChallengeInput.advance(state, state)
                    throw NullPointerException()
                }
                // Each long is narrowed to its low 16 bits to form one output character.
                decoded[state.index] = scrambled[state.index].toInt().toChar()
                CancelledChallengeInput.advance(state, state)
            }
            // The result has exactly length characters.
            result[0] = String(decoded)
        }

        private fun initKeys() {
            scrambleKey = 3041891534033697382L
            encodedChars = charArrayOf('\uaa09', '\uba57', '\u8a26', '\u9af6')
        }
    }
}
