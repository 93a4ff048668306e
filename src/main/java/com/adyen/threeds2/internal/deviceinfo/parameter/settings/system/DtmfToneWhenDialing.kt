/*
 * Reads a second system setting and reports it as a boolean device parameter. The companion's init
 * block builds IDENTIFIER with decodeString, and getDeviceParameterResult decodes the settings key
 * again on each call before looking it up. decodeString works on pairs of chars, running 16 rounds
 * of PermissionRequestedChecker.h per pair with the four key chars set by initKeys, and keeps the
 * first startOffset chars as the result. The counters live in the companion and are shared by
 * every instance.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.view.Gravity
import android.widget.ExpandableListView
import cipher.state.BlockDecoderState
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SystemSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods
import com.adyen.threeds2.internal.deviceinfo.parameter.toBooleanOrNull

/**
 * Device parameter read from the system [Settings] as a boolean value.
 *
 * @param application [Application], used to create the default [SystemSettings]
 * @property settings [Settings]
 */
class DtmfToneWhenDialing(
    application: Application,
    private val settings: Settings = SystemSettings(application)
) : DeviceParameter() {

    companion object {
        private var rotationCursorPrimary = 0
        private var rotationCursorSecondary = 1

        private var stepCounter = 0

        /**
         * keyA and keyD are XORed with a constant and narrowed to a char before use, while keyB
         * and keyC are passed to h as they are.
         */
        private var keyA: Char = '\u0000'
        private var keyB: Char = '\u0000'
        private var keyC: Char = '\u0000'
        private var keyD: Char = '\u0000'
        private var guardCounter = 1

        @JvmField
        val IDENTIFIER: String

        init {
            initKeys()
            // With gravity 0 there is no relative-direction flag to resolve, so getAbsoluteGravity
            // returns 0 and i1 is 4, which becomes the length of IDENTIFIER.
            val i1 = 4 + Gravity.getAbsoluteGravity(0, 0)
            val out = arrayOfNulls<Any>(1)
            decodeString("", i1, out)
            val o = out[0]
            IDENTIFIER = (o as String).intern()
            val step = stepCounter + 29
            guardCounter = step % 128
        }

        // Decodes the source two chars at a time with 16 rounds per block.
        private fun decodeString(source: String?, startOffset: Int, out: Array<Any?>) {
            // Each outer pass reads the chars at index and index+1, so the source is consumed in
            // pairs; how far index moves after each pair is left to
            // EnabledInputMethods.advanceBlock.
            val step = rotationCursorPrimary + 61
            rotationCursorSecondary = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            val sourceChars = source?.toCharArray()
            val state = BlockDecoderState()
            val result = CharArray(sourceChars!!.size)
            state.index = 0
            // The two-char block is reused for every pair and fully overwritten at the top of each
            // pass.
            val block = CharArray(2)
            while (state.index < sourceChars.size) {
                val loopStep = rotationCursorPrimary + 73
                rotationCursorSecondary = loopStep % 128
                block[0] = sourceChars[state.index]
                block[1] = sourceChars[state.index + 1]
                // The round value starts at 58224 and falls by 40503 each round, giving 17721 and
                // then -22782; being an Int, it never wraps within 16 rounds.
                var i1 = 58224
                for (cycle in 0 until 16) {
                    val second = block[1]
                    val first = block[0]
                    // block[1] is updated first, and its new value feeds the update of block[0],
                    // so swapping the two steps would change every result.
                    val mixed = PermissionRequestedChecker.h(
                        second.code,
                        (first.code + i1) xor ((first.code shl 4) +
                                (keyA.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        first.code ushr 5, keyB.code
                    )
                    block[1] = mixed
                    block[0] = PermissionRequestedChecker.h(
                        block[0].code,
                        (mixed.code + i1) xor ((mixed.code shl 4) +
                                (keyD.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        mixed.code ushr 5, keyC.code
                    )
                    i1 -= 40503
                }
                result[state.index] = block[0]
                result[state.index + 1] = block[1]
                EnabledInputMethods.Companion.advanceBlock(state, state)
            }
            // Only the first startOffset chars are kept; a startOffset larger than the source
            // length makes the String constructor throw IndexOutOfBoundsException.
            out[0] = String(result, 0, startOffset)
        }

        /**
         * This is the only place the four key chars get their values, so it must run before
         * decodeString.
         */
        private fun initKeys() {
            keyA = '\udb36'
            keyB = '\u157c'
            keyC = '\u168b'
            keyD = '\ufa36'
        }

    }

    /**
     * Gets the setting as [DeviceParameterResult].
     *
     * @return the boolean value from [settings] or [DeviceParameterResult.Failure]
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val settings = this.settings
        // length becomes the number of decoded chars kept as the settings key.
        val length = 8 - ExpandableListView.getPackedPositionChild(0L)
        val out = arrayOfNulls<Any>(1)
        decodeString("", length, out)
        // A null from settings.get skips the parsing and goes to the Failure below.
        val value = settings.get((out[0] as String).intern())
        if (value != null) {
            val booleanValue = value.toBooleanOrNull()
            if (booleanValue != null) {
                val step = stepCounter + 49
                guardCounter = step % 128
                val success = DeviceParameterResult.Success.BooleanValue(booleanValue)
                val next = guardCounter + 43
                stepCounter = next % 128
                if (next % 2 != 0) {
                    throw NullPointerException()
                }
                return success
            }
        }
        // Both a missing value and one that toBooleanOrNull rejects are reported with
        // NULL_OR_BLANK.
        val failure = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        val failureStep = guardCounter + 109
        stepCounter = failureStep % 128
        return failure
    }
}
