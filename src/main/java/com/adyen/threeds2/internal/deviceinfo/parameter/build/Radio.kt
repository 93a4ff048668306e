/*
 * Reports the baseband radio version from Build.getRadioVersion as a string device parameter, and
 * keeps its parameter name in IDENTIFIER. When the version is null, the result is Failure with
 * reason NULL_OR_BLANK instead. IDENTIFIER is produced once in the companion initializer: initKeys
 * loads four key chars, then decode runs 16 rounds of PermissionRequestedChecker.h over each
 * two-char block and keeps a prefix of the output.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.build

import android.os.Build
import android.view.View
import atd.decoding.Cursor
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods

class Radio : DeviceParameter() {

    /**
     * Only a null version leads to Failure; any non-null string, even an empty one, is wrapped
     * unchanged.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val i = callCounter + 91
        callParity = i % 128
        val i1 = i % 2
        val radioVersion = Build.getRadioVersion()
        if (radioVersion != null) {
            val value: DeviceParameterResult = DeviceParameterResult.Success.StringValue(radioVersion)
            val i2 = callCounter + 107
            callParity = i2 % 128
            val i3 = i2 % 2
            return value
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        private var decodeCounter = 0
        private var decodeParity = 1
        /**
         * Key chars for decode: the add keys are masked with a 64-bit constant before use, and the
         * mix keys are passed to PermissionRequestedChecker.h as they are. All four are zero until
         * initKeys runs.
         */
        private var firstAddKey = '\u0000'
        private var secondMixKey = '\u0000'
        private var callParity = 1
        private var secondAddKey = '\u0000'
        private var firstMixKey = '\u0000'
        private var callCounter = 0

        /**
         * Device parameter name.
         */
        @JvmField
        val IDENTIFIER: String

        init {
            initKeys()
            // View.MeasureSpec.getSize(0) is 0, so decode keeps 4 chars.
            val i = View.MeasureSpec.getSize(0) + 4
            val os = arrayOfNulls<Any>(1)
            decode("", i, os)
            IDENTIFIER = (os[0] as String).intern()
            val i1 = callParity + 45
            callCounter = i1 % 128
            val i2 = i1 % 2
        }

        /**
         * Decodes [s] pairwise in 16 rounds and stores the first [length] chars in out[0].
         */
        private fun decode(s: String, length: Int, out: Array<Any?>) {
            val i1 = decodeCounter + 117
            decodeParity = i1 % 128
            val i2 = i1 % 2
            val cs = s.toCharArray()
            val cursor = Cursor()
            val cs1 = CharArray(cs.size)
            cursor.position = 0
            val cs2 = CharArray(2)
            // Each pass takes the pair at position and position + 1, so the input length must be
            // even.
            while (cursor.position < cs.size) {
                cs2[0] = cs[cursor.position]
                cs2[1] = cs[cursor.position + 1]
                val i3 = decodeParity + 67
                decodeCounter = i3 % 128
                // The round constant starts at 58224 and drops by 40503 after each of the 16
                // rounds.
                var i5 = 58224
                for (i6 in 0 until 16) {
                    val c = cs2[1]
                    val c1 = cs2[0]
                    val h = PermissionRequestedChecker.h(
                        c.code,
                        (c1.code + i5) xor ((c1.code shl 4) +
                            (firstAddKey.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        c1.code ushr 5,
                        firstMixKey.code
                    )
                    cs2[1] = h
                    // The first half is updated from the freshly computed second half h, so the
                    // two updates must stay in this order.
                    cs2[0] = PermissionRequestedChecker.h(
                        cs2[0].code,
                        (h.code + i5) xor ((h.code shl 4) +
                            (secondAddKey.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        h.code ushr 5, secondMixKey.code
                    )
                    i5 -= 40503
                }
                cs1[cursor.position] = cs2[0]
                cs1[cursor.position + 1] = cs2[1]
                EnabledInputMethods.Companion.advanceBlock(cursor, cursor)
            }
            // Only the first length chars of the decoded buffer are kept.
            out[0] = String(cs1, 0, length)
        }

        private fun initKeys() {
            firstAddKey = '\ud0dd'
            firstMixKey = '\u2c56'
            secondMixKey = '\uc512'
            secondAddKey = '\ud2bf'
        }
    }
}
