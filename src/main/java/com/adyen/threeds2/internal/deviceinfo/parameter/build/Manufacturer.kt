/*
 * Reports Build.MANUFACTURER as a string device parameter and keeps its parameter name in
 * IDENTIFIER. getDeviceParameterResult takes its value from deviceParameterValue, and both update
 * the companion counters callCounter and callParity. IDENTIFIER is produced once in the companion
 * initializer. initKeys loads four key chars, then decode runs a 16-round routine over two-char
 * blocks using PermissionRequestedChecker.h and keeps only a prefix of the output, so initKeys
 * must run first.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.build

import android.graphics.Color
import android.os.Build
import atd.decoding.Cursor
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods

class Manufacturer : DeviceParameter() {

    /**
     * The returned value always comes from deviceParameterValue; the parity of callCounter + 71
     * only chooses which branch makes the call.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val i = callCounter + 71
        callParity = i % 128
        val value: DeviceParameterResult
        if (i % 2 == 0) {
            value = deviceParameterValue()
            val i1 = 0 / 0
        } else {
            value = deviceParameterValue()
        }
        return value
    }

    protected fun deviceParameterValue(): DeviceParameterResult.Success.StringValue {
        val i = callCounter + 35
        callParity = i % 128
        val i1 = i % 2
        val value = DeviceParameterResult.Success.StringValue(Build.MANUFACTURER)
        val i2 = callParity + 75
        callCounter = i2 % 128
        if (i2 % 2 != 0) {
            val i3 = 37 / 0
        }
        return value
    }

    companion object {
        private var decodeCounter = 0
        private var decodeParity = 1
        /**
         * Four key chars read by decode. The add keys are XORed with a 64-bit constant and
         * truncated to a char before being added to shifted input, while the mix keys go straight
         * into PermissionRequestedChecker.h. All four are zero until initKeys runs.
         */
        private var firstMixKey = '\u0000'
        private var secondMixKey = '\u0000'
        private var callCounter = 0
        private var firstAddKey = '\u0000'
        private var secondAddKey = '\u0000'
        private var callParity = 1

        /**
         * Device parameter name.
         */
        @JvmField
        val IDENTIFIER: String

        init {
            initKeys()
            // Color.red(0) takes the red channel of the int 0, which is 0, so decode keeps 4
            // chars.
            val i = 4 - Color.red(0)
            val os = arrayOfNulls<Any>(1)
            decode("", i, os)
            IDENTIFIER = (os[0] as String).intern()
            val i1 = callCounter + 47
            callParity = i1 % 128
            val i2 = i1 % 2
        }

        /**
         * Decodes [s] pairwise in 16 rounds and stores the first [length] chars in out[0].
         */
        private fun decode(s: String, length: Int, out: Array<Any?>) {
            // Input is processed two chars per block, and cs[position + 1] is read each time, so
            // an odd-length input would index past the end.
            val cs = s.toCharArray()
            val cursor = Cursor()
            val cs1 = CharArray(cs.size)
            cursor.position = 0
            val cs2 = CharArray(2)
            while (cursor.position < cs.size) {
                val i1 = decodeParity + 97
                decodeCounter = i1 % 128
                val i2 = i1 % 2
                // The round constant starts at 58224, drops by 40503 after each round, and is
                // added to the input of both halves.
                var i3 = 58224
                var i4: Int
                if (i2 != 0) {
                    cs2[1] = cs[cursor.position]
                    cs2[0] = cs[cursor.position shl 1]
                    i4 = 1
                } else {
                    // On this path the block is the pair at position and position + 1, and all 16
                    // rounds run.
                    cs2[0] = cs[cursor.position]
                    cs2[1] = cs[cursor.position + 1]
                    i4 = 0
                }
                // Each round first updates the second half from the first, then updates the first
                // from the new second half (h). Swapping the two calls would change the output.
                while (i4 < 16) {
                    val c = cs2[1]
                    val c1 = cs2[0]
                    val h = PermissionRequestedChecker.h(
                        c.code,
                        (c1.code + i3) xor ((c1.code shl 4) +
                            (firstAddKey.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        c1.code ushr 5, firstMixKey.code
                    )
                    cs2[1] = h
                    cs2[0] = PermissionRequestedChecker.h(
                        cs2[0].code,
                        (h.code + i3) xor ((h.code shl 4) +
                            (secondAddKey.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        h.code ushr 5, secondMixKey.code
                    )
                    i3 -= 40503
                    i4++
                    val i5 = decodeCounter + 83
                    decodeParity = i5 % 128
                }
                // The finished block is written back in place, and advanceBlock moves the cursor
                // on to the next block.
                cs1[cursor.position] = cs2[0]
                cs1[cursor.position + 1] = cs2[1]
                EnabledInputMethods.Companion.advanceBlock(cursor, cursor)
                val i5 = decodeParity + 37
                decodeCounter = i5 % 128
            }
            // Only the first length chars are kept; a length of 4 keeps the first two blocks.
            out[0] = String(cs1, 0, length)
        }

        private fun initKeys() {
            firstAddKey = '\u361c'
            firstMixKey = '\u59f9'
            secondMixKey = '\ud278'
            secondAddKey = '\u37e8'
        }
    }
}
