/*
 * Reports the SIM carrier name from TelephonyManager.getSimCarrierIdName as a string device
 * parameter, with a string identifier for it. Below API 28 the method returns
 * UNSUPPORTED_OR_DEPRECATED without touching TelephonyManager. Otherwise a missing manager or a
 * null name both fall through to one NULL_OR_BLANK failure. The companion init decodes IDENTIFIER
 * with the same 16-round two-character block transform as PhoneType, using its own round values.
 * It then loads the native library behind the external function d, which SimCountryIso's decoder
 * also calls through this companion.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils

import atd.strings.BlockCursor

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods

public class SimCarrierIdName(application: Application) : TelephonyDeviceParameter(application) {
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val step = counter + 101
        parity = step % 128
        // getSimCarrierIdName was added in API 28, so older devices must not reach the call.
        if (Build.VERSION.SDK_INT < 28) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        }
        val telephonyManager: TelephonyManager? = getTelephonyManager()
        if (telephonyManager != null) {
            val next = counter + 3
            parity = next % 128
            // The name comes back as a nullable CharSequence; only null is rejected, so an empty
            // name is still returned as a success.
            val simCarrierIdName: CharSequence? = telephonyManager.getSimCarrierIdName()
            if (simCarrierIdName != null) {
                val name = simCarrierIdName.toString()
                return DeviceParameterResult.Success.StringValue(name)
            }
        }

        // Shared exit for both a null manager and a null carrier name.
        val result: DeviceParameterResult = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        val last = parity + 3
        counter = last % 128
        return result
    }

    public companion object {
        // Control-flow counters.
        private var decodeParity = 0
        private var decodeCounter = 1
        private var parity = 0
        private var counter = 0

        // Round keys of the string decoder.
        private var roundKey1 = '\u0000'
        private var roundKey2 = '\u0000'
        private var roundMask1 = '\u0000'
        private var roundMask2 = '\u0000'

        @JvmField
        val IDENTIFIER: String

        init {
            counter = 1
            initKeys()
            // TextUtils.indexOf returns -1 when the character is absent, which is always the case
            // in an empty string, so length is -1 + 5 = 4.
            val length = TextUtils.indexOf("", '0', 0) + 5
            val result = arrayOfNulls<Any>(1)
            decode("\uc646\ud6fa\u8e88\u3b02", length, result)
            IDENTIFIER = (result[0] as String).intern()
            // d is external, so this load must finish before any call to d; because companion init
            // runs during class initialization, touching SimCarrierIdName.Companion elsewhere
            // triggers the load first.
            System.loadLibrary("aa867d")
            val step = parity + 63
            counter = step % 128
        }

        // Native helper used by string decoding.
        @JvmStatic
        external fun d(value: Int, state: Any?, extra: Any?): Long

        // Decodes an obfuscated string two characters at a time over 16 rounds.
        private fun decode(encoded: String, length: Int, out: Array<Any?>) {
            val entry = decodeCounter + 53
            decodeParity = entry % 128
            val chars: CharArray
            if (entry % 2 != 0) {
                chars = encoded.toCharArray()
                val crash = 36 / 0
            } else {
                chars = encoded.toCharArray()
            }
            val cursor = BlockCursor()
            val decoded = CharArray(chars.size)
            cursor.index = 0
            val block = CharArray(2)
            // Each pass handles one two-character block, so the input length must be even.
            while (cursor.index < chars.size) {
                val step = decodeCounter + 43
                decodeParity = step % 128
                var round: Int
                if (step % 2 != 0) {
                    block[1] = chars[cursor.index]
                    block[1] = chars[cursor.index ushr 1]
                    round = 1
                } else {
                    block[0] = chars[cursor.index]
                    block[1] = chars[cursor.index + 1]
                    round = 0
                }
                // The round sum follows the same sequence as in PhoneType: 58224, then 17721, then
                // -22782, and so on.
                var sum = 58224
                // Each round updates block[1] from block[0], then block[0] from the new block[1];
                // the order of the two halves matters.
                while (round < 16) {
                    val inner = decodeParity + 95
                    decodeCounter = inner % 128
                    val right = block[1]
                    val left = block[0]
                    // The constant xor plus toInt().toChar() limits roundKey1's contribution to
                    // its low 16 bits, and likewise for roundKey2 below.
                    val mixed = PermissionRequestedChecker.h(
                        right.code,
                        (left.code + sum) xor ((left.code shl 4) + (roundKey1.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        left.code ushr 5,
                        roundMask1.code
                    )
                    block[1] = mixed
                    block[0] = PermissionRequestedChecker.h(
                        block[0].code,
                        (mixed.code + sum) xor ((mixed.code shl 4) + (roundKey2.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        mixed.code ushr 5,
                        roundMask2.code
                    )
                    sum -= 40503
                    round++
                    val after = decodeCounter + 117
                    decodeParity = after % 128
                }
                // Both halves are written back at the block's own positions, so output order
                // matches input order.
                decoded[cursor.index] = block[0]
                decoded[cursor.index + 1] = block[1]
                // The loop advances only through advanceBlock moving cursor.index.
                EnabledInputMethods.Companion.advanceBlock(cursor, cursor)
            }
            // The result holds length characters, here all four.
            out[0] = String(decoded, 0, length)
        }

        /**
         * Fixed round values, set before the single decode in init.
         */
        private fun initKeys() {
            roundKey1 = '\u7195'
            roundMask1 = '\u9ae4'
            roundMask2 = '\u7268'
            roundKey2 = '\u3a2d'
        }
    }
}
