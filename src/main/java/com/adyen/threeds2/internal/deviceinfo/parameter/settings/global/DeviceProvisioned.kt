/*
 * Reports a global device setting as a boolean device parameter, read through an injectable
 * Settings source. getDeviceParameterResult decodes the setting name with decodeString, choosing
 * one of two argument sets from the parity of a shared counter. It then looks the name up and
 * parses it with toBooleanOrNull, or returns a NULL_OR_BLANK failure. decodeString shifts each
 * input char by an offset, mixes it with keyInt, rotates the buffer left and can reverse it. The
 * companion init runs initKeys first, so keyInt is set before IDENTIFIER is decoded.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import atd.decoding.ShiftState
import com.adyen.threeds2.exception.InvalidInputException
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.GlobalSettings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.toBooleanOrNull
import com.adyen.threeds2.internal.event.RuntimeErrorEventImpl

class DeviceProvisioned(
    application: Application,
    private val settings: Settings = GlobalSettings(application)
) : DeviceParameter() {

    override fun getDeviceParameterResult(): DeviceParameterResult {
        val entry = stateCounterB + 95
        stateCounterA = entry % 128
        val out = arrayOfNulls<Any>(1)
        // The arm depends on the parity of stateCounterB + 95, which changes across calls. The
        // arms pass different lengths: makeMeasureSpec(1, 0) is 1, so 121 shr 1 gives 60, while
        // makeMeasureSpec(0, 0) + 18 gives 18. In the first arm, ushr 38 on an Int shifts by 38
        // and 31, that is 6.
        if (entry % 2 != 0) {
            decodeString(
                29471 shr ExpandableListView.getPackedPositionGroup(0L),
                106 shl (ViewConfiguration.getScrollBarSize() ushr 38),
                "", true,
                121 shr View.MeasureSpec.makeMeasureSpec(1, 0), out
            )
        } else {
            decodeString(
                ExpandableListView.getPackedPositionGroup(0L) + 217,
                (ViewConfiguration.getScrollBarSize() shr 8) + 11,
                "", true,
                View.MeasureSpec.makeMeasureSpec(0, 0) + 18, out
            )
        }
        // intern() returns the pooled copy of the decoded name before the lookup.
        val value = settings.get((out[0] as String).intern())
        if (value != null) {
            val parse = stateCounterB + 53
            stateCounterA = parse % 128
            // toBooleanOrNull gives null for text it does not accept, and that null falls through
            // to the NULL_OR_BLANK failure.
            val parsed = value.toBooleanOrNull()
            if (parsed != null) {
                val exit = stateCounterB + 93
                stateCounterA = exit % 128
                if (exit % 2 != 0) {
                    DeviceParameterResult.Success.BooleanValue(parsed)
                    throw NullPointerException()
                }
                return DeviceParameterResult.Success.BooleanValue(parsed)
            }
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        // Opaque state counters used only by the protection layer.
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private var stateCounterA = 0
        private var stateCounterB = 0

        /**
         * Mixed into every decoded char; it stays zero until initKeys assigns it.
         */
        private var keyInt = 0

        @JvmField
        val IDENTIFIER: String

        init {
            stateCounterB = 1
            initKeys()
            // The packed position is folded to a sign (-1, 0 or 1) and subtracted from 164 to form
            // the offset, so the offset is 163, 164 or 165.
            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            val out = arrayOfNulls<Any>(1)
            decodeString(
                164 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 3,
                "", true,
                TextUtils.getTrimmedLength("") + 4, out
            )
            // IDENTIFIER is decoded once, when the class loads, and exposed to Java as a static
            // field.
            IDENTIFIER = (out[0] as String).intern()
            val check = stateCounterA + 85
            stateCounterB = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string into out[0]: shift, rotate, then optionally reverse.
        private fun decodeString(offset: Int, rotation: Int, data: String?, reverse: Boolean, length: Int, out: Array<Any?>) {
            val start = decodeCounterB + 29
            decodeCounterA = start % 128
            val dataChars = data?.toCharArray()
            val state = ShiftState()
            // decoded holds exactly length chars, so data must have at least length chars, or the
            // indexing into dataChars throws.
            var decoded = CharArray(length)
            state.index = 0
            // Each char is shifted by offset, cut to 16 bits by toChar and mixed with keyInt.
            // state.index is not incremented in this loop itself; the loop relies on
            // RuntimeErrorEventImpl.t(state, state) to advance it.
            while (state.index < length) {
                val step = decodeCounterB + 113
                decodeCounterA = step % 128
                state.current = dataChars!![state.index]
                decoded[state.index] = (state.current.code + offset).toChar()
                val index = state.index
                decoded[index] = InvalidInputException.mixChar(decoded[index], keyInt)
                RuntimeErrorEventImpl.t(state, state)
            }
            // Rotates left by state.rotation. For example, with length 5 and rotation 2, "abcde"
            // becomes "cdeab": copy[2..5) moves to the front and copy[0..2) to the end. A rotation
            // larger than length makes arraycopy throw.
            if (rotation > 0) {
                val step = decodeCounterB + 11
                decodeCounterA = step % 128
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(decoded, 0, copy, 0, length)
                System.arraycopy(copy, 0, decoded, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, decoded, 0, length - state.rotation)
                val done = decodeCounterB + 29
                decodeCounterA = done % 128
            }
            if (reverse) {
                val step = decodeCounterB + 49
                decodeCounterA = step % 128
                val reversed = CharArray(length)
                state.index = if (step % 2 != 0) 1 else 0
                while (state.index < length) {
                    // Mirrors the buffer: with length 4, index 0 takes decoded[3] and index 3
                    // takes decoded[0].
                    reversed[state.index] = decoded[length - state.index - 1]
                    RuntimeErrorEventImpl.t(state, state)
                    val next = decodeCounterB + 17
                    decodeCounterA = next % 128
                }
                decoded = reversed
            }
            out[0] = String(decoded)
        }

        /**
         * Sets the value that decodeString mixes into each char; init calls it before the first
         * decode.
         */
        internal fun initKeys() {
            keyInt = 1599387506
        }
    }
}
