/*
 * Supplies Build.FINGERPRINT as a string result, and at class load builds IDENTIFIER with a block
 * decoder over pairs of characters. decodeString runs 16 rounds per two-char block, updating the
 * two halves in turn through PermissionRequestedChecker.h with the four char keys set by
 * initTable. It then keeps the first length chars. The companion counters are shared by all
 * instances; only flowState is ever written.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.build

import android.os.Build
import android.text.TextUtils
import atd.decoding.DecodeCounter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods

/**
 * Class that represents the "Fingerprint" build parameter.
 *
 * The fingerprint string.
 */
internal class Fingerprint : DeviceParameter() {

    /**
     * Returns the value for the [Fingerprint] param.
     *
     * @return The value for the [Fingerprint] param.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        // flowCounter is never assigned, so it stays 0 and these updates always set flowState to
        // 121 and then 9.
        val step = flowCounter + 121
        flowState = step % 128
        val value = DeviceParameterResult.Success.StringValue(
            deviceParameterResultValue()
        )
        val nextStep = flowCounter + 9
        flowState = nextStep % 128
        return value
    }

    /**
     * With flowCounter fixed at 0, step is always 81, which is odd, so Build.FINGERPRINT is
     * returned.
     */
    protected fun deviceParameterResultValue(): String {
        val step = flowCounter + 81
        flowState = step % 128
        if (step % 2 != 0) {
            return Build.FINGERPRINT
        }
        throw NullPointerException()
    }

    companion object {

        private var callIndexBase = 0
        private var callIndexStep = 1
        private var firstAddKey = '\u0000'
        private var flowCounter = 0
        private var firstMixKey = '\u0000'
        private var secondMixKey = '\u0000'
        private var secondAddKey = '\u0000'
        private var flowState = 0

        /**
         * Identifier of the parameter.
         */
        @JvmField
        val IDENTIFIER: String

        init {
            flowState = 1
            initTable()
            // With no requested modes, getCapsMode returns 0, so length is 4.
            val length = TextUtils.getCapsMode("", 0, 0) + 4
            val out = arrayOfNulls<Any>(1)
            decodeString("", length, out)
            IDENTIFIER = (out[0] as String).intern()
            val step = flowCounter + 99
            flowState = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Decodes [data] in blocks of two characters over 16 rounds and stores
         * the first [length] characters in [out].
         */
        private fun decodeString(
            data: String?,
            length: Int,
            out: Array<Any?>
        ) {
            val processedChars = data?.toCharArray()
            val state = DecodeCounter()
            val decodedChars = CharArray(processedChars!!.size)
            state.position = 0
            val tempChars = CharArray(2)
            // Reads chars in pairs, so the data length must be even or position + 1 overruns the
            // array.
            while (state.position < processedChars.size) {
                val blockStep = callIndexBase + 115
                callIndexStep = blockStep % 128
                tempChars[0] = processedChars[state.position]
                tempChars[1] = processedChars[state.position + 1]
                // x drops by 40503 each round (58224, 17721, -22782, ...), so every round mixes in
                // a different value.
                var x = 58224
                var i = 0
                while (i < 16) {
                    val roundStep = callIndexStep + 33
                    callIndexBase = roundStep % 128
                    val right = tempChars[1]
                    val left = tempChars[0]
                    // The new second half combines the old second half with (left + x) xor ((left
                    // shl 4) + the low 16 bits of firstAddKey xor the constant), plus left ushr 5
                    // and firstMixKey.
                    val mixed = PermissionRequestedChecker.h(
                        right.code,
                        (left.code + x) xor ((left.code shl 4) +
                            ((firstAddKey.code.toLong() xor 0x7ccf099184049c05L).toInt() and 0xFFFF)),
                        left.code ushr 5,
                        firstMixKey.code
                    )
                    tempChars[1] = mixed
                    // This uses the freshly mixed second half, so the two updates must keep this
                    // order.
                    tempChars[0] = PermissionRequestedChecker.h(
                        tempChars[0].code,
                        (mixed.code + x) xor ((mixed.code shl 4) +
                            ((secondAddKey.code.toLong() xor 0x7ccf099184049c05L).toInt() and 0xFFFF)),
                        mixed.code ushr 5,
                        secondMixKey.code
                    )
                    x -= 40503
                    i++
                    val endStep = callIndexStep + 117
                    callIndexBase = endStep % 128
                }
                decodedChars[state.position] = tempChars[0]
                decodedChars[state.position + 1] = tempChars[1]
                // advanceBlock must step position by 2 so that blocks do not overlap.
                EnabledInputMethods.advanceBlock(state, state)
            }
            // Keeps only the first length chars; length must not exceed the decoded size.
            out[0] = String(decodedChars, 0, length)
        }

        /**
         * Sets the four round keys; must run before decodeString.
         */
        private fun initTable() {
            firstAddKey = '\u29bc'
            firstMixKey = '\u5989'
            secondMixKey = '\u024c'
            secondAddKey = '\ud248'
        }
    }
}
