/*
 * Always reports the setting as unsupported or deprecated, yet still exposes an IDENTIFIER decoded
 * once when the companion initializes. The companion decodes a four-character literal by passing
 * each character pair through 16 mixing rounds driven by four char keys that initKeys sets. The
 * decoded text is then cut to a length computed at run time. Counters shared by every instance
 * move modulo 128 at initialization and on each call.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.text.TextUtils

import atd.decoding.CharPairDecodeState

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker

internal class SysPropSettingVersion : DeviceParameter() {

    /**
     * No setting is read here; every call returns the same failure and only advances
     * callCounterBase.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult.Failure {
        val failure = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        val next = callCounter + 111
        callCounterBase = next % 128
        return failure
    }

    companion object {
        private var counter = 1
        private var counterBase = 0
        private var callCounter = 0
        private var callCounterBase = 1
        @JvmField
        val IDENTIFIER: String
        /**
         * These keys stay NUL until initKeys runs, and the decoding in init reads all four.
         */
        private var key1: Char = '\u0000'
        private var key2: Char = '\u0000'
        private var key3: Char = '\u0000'
        private var key4: Char = '\u0000'

        private fun initKeys() {
            key1 = '\u13fa'
            key2 = '\ud3a8'
            key3 = '\ud2e6'
            key4 = '\ua0ad'
        }
        init {
            initKeys()
            val total =
                3 - TextUtils.lastIndexOf("", '0', 0)
            IDENTIFIER =
                decodeString("\u64bf\ub5a6\u946b\u4ca0", total).intern()
            // callCounterBase is 1 here, so next is 100, which is even, and callCounter becomes
            // 100.
            val next = callCounterBase + 99
            callCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Decodes character pairs in 16 mixing rounds and keeps the first [total] characters.
        private fun decodeString(
            defaultStr: String?,
            total: Int
        ): String {
            // On the first call counter is 1, so first is 86 and counterBase becomes 86. Adding 43
            // gives 129, which is odd, so the literal is copied with toCharArray and counter goes
            // back to 1.
            val first = counter + 85
            var next = first % 128
            counterBase = next
            val cs = (if (defaultStr != null) {
                next += 43
                counter = next % 128
                if (next % 2 == 0) {
                    val chars = defaultStr.toCharArray()
                    // always throws ArithmeticException
                    63 / 0
                    chars
                } else {
                    defaultStr.toCharArray()
                }
            } else {
                defaultStr
            }) as CharArray
            val shiftContainer = CharPairDecodeState()
            val res = CharArray(cs.size)
            shiftContainer.index = 0
            val cs2 = CharArray(2)
            // Each pass reads cs[index] and cs[index+1], so the input is consumed in pairs, and
            // EnabledInputMethods.advanceBlock moves the index on afterwards.
            while (shiftContainer.index < cs.size) {
                val step = counter + 65
                counterBase = step % 128
                cs2[0] = cs[shiftContainer.index]
                cs2[1] = cs[shiftContainer.index + 1]
                // setting starts at 58224 and drops by 40503 after each of the 16 rounds. In each
                // round the second character is updated from the first using key1 and key2, then
                // the first from the new second using key4 and key3.
                var setting = 58224
                for (j in 0..15) {
                    val low = cs2[1]
                    val high = cs2[0]
                    val mixed = PermissionRequestedChecker.h(
                        low.code,
                        (high.code + setting) xor ((high.code shl 4) + (key1.code
                            .toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        high.code ushr 5,
                        key2.code
                    )
                    cs2[1] = mixed
                    cs2[0] = PermissionRequestedChecker.h(
                        cs2[0].code,
                        (mixed.code + setting) xor ((mixed.code shl 4) + (key4.code
                            .toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        mixed.code ushr 5,
                        key3.code
                    )
                    setting -= 40503
                }
                res[shiftContainer.index] = cs2[0]
                res[shiftContainer.index + 1] = cs2[1]
                EnabledInputMethods.advanceBlock(shiftContainer, shiftContainer)
            }
            // Only the first total characters are kept; a total larger than the input would make
            // the String constructor throw.
            return String(res, 0, total)
        }
    }
}
