/*
 * Reports the device's telephony phone type as an integer device parameter and carries a string
 * identifier for it. getDeviceParameterResult gets a TelephonyManager from the inherited
 * getTelephonyManager. It wraps getPhoneType() in an IntValue success, or returns a NULL_OR_BLANK
 * failure when no manager is available. IDENTIFIER is built once in the companion init: initKeys
 * fills the four round values, then decode runs a 16-round transform over two-character blocks of
 * a four-character literal.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.telephony.TelephonyManager
import android.view.MotionEvent

import atd.strings.BlockCursor

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods

/**
 * Nothing is cached, so every call queries TelephonyManager again.
 */
class PhoneType(application: Application) : TelephonyDeviceParameter(application) {
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val step = counter + 45
        parity = step % 128
        if (step % 2 == 0) {
            getTelephonyManager()
            throw NullPointerException()
        }
        val telephonyManager: TelephonyManager? = getTelephonyManager()
        if (telephonyManager != null) {
            // The raw Int from getPhoneType() is passed through unchanged, not mapped to a name.
            val value: DeviceParameterResult = DeviceParameterResult.Success.IntValue(telephonyManager.getPhoneType())
            val next = parity + 111
            counter = next % 128
            return value
        }
        // Reached when getTelephonyManager() yields null.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        // Control-flow counters.
        private var decodeParity = 0
        private var decodeCounter = 1
        private var counter = 0
        private var parity = 0

        // Round keys of the string decoder.
        private var roundKey1 = '\u0000'
        private var roundKey2 = '\u0000'
        private var roundMask1 = '\u0000'
        private var roundMask2 = '\u0000'

        /**
         * A static Java field, fixed once the companion init has run; it is interned, so equal
         * identifier strings share one instance.
         */
        @JvmField
        val IDENTIFIER: String

        init {
            parity = 1
            // initKeys has to run before decode, because decode reads all four round values on
            // every round and they otherwise still hold their declared defaults.
            initKeys()
            // MotionEvent.axisFromString returns -1 for a name it does not recognise, such as the
            // empty string, so length is -1 + 5 = 4, the full length of the literal below.
            val length = MotionEvent.axisFromString("") + 5
            val result = arrayOfNulls<Any>(1)
            // decode hands its String back through result[0].
            decode("\ua019\u3313\u3db9\u4f28", length, result)
            IDENTIFIER = (result[0] as String).intern()
            val step = counter + 125
            parity = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string two characters at a time over 16 rounds.
        private fun decode(encoded: String, length: Int, out: Array<Any?>) {
            val entry = decodeCounter + 37
            decodeParity = entry % 128
            val chars = encoded.toCharArray()
            val cursor = BlockCursor()
            val decoded = CharArray(chars.size)
            cursor.index = 0
            val block = CharArray(2)
            // Each pass consumes one two-character block, so the input must have even length; an
            // odd length would push chars[cursor.index + 1] out of bounds.
            while (cursor.index < chars.size) {
                block[0] = chars[cursor.index]
                block[1] = chars[cursor.index + 1]
                // sum starts at 58224 and drops by 40503 after each round, e.g. 17721 after round
                // one and -22782 after round two.
                var sum = 58224
                for (round in 0 until 16) {
                    val step = decodeCounter + 43
                    decodeParity = step % 128
                    val right = block[1]
                    val left = block[0]
                    // The right character is combined through h with the left one, the round sum
                    // and roundKey1/roundMask1; the xor with the constant followed by
                    // toInt().toChar() keeps only the low 16 bits of the key term.
                    val mixed = PermissionRequestedChecker.h(
                        right.code,
                        (left.code + sum) xor ((left.code shl 4) + (roundKey1.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        left.code ushr 5,
                        roundMask1.code
                    )
                    block[1] = mixed
                    // This half uses the just-updated right value (mixed), so the two assignments
                    // cannot be reordered without changing every output.
                    block[0] = PermissionRequestedChecker.h(
                        block[0].code,
                        (mixed.code + sum) xor ((mixed.code shl 4) + (roundKey2.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        mixed.code ushr 5,
                        roundMask2.code
                    )
                    sum -= 40503
                }
                decoded[cursor.index] = block[0]
                decoded[cursor.index + 1] = block[1]
                // The loop ends only because advanceBlock moves cursor.index forward; the same
                // cursor is passed as both arguments.
                EnabledInputMethods.Companion.advanceBlock(cursor, cursor)
            }
            // Only the first length characters are kept; with length 4 and four input characters
            // nothing is dropped.
            val result = String(decoded, 0, length)
            val exit = decodeCounter + 121
            decodeParity = exit % 128
            out[0] = result
        }

        private fun initKeys() {
            roundKey1 = '\u8fe7'
            roundMask1 = '\ubbfb'
            roundMask2 = '\ucda5'
            roundKey2 = '\u66d0'
        }
    }
}
