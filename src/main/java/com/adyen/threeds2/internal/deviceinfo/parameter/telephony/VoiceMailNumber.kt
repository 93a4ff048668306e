/*
 * Reads the voice mail number from the telephony service and returns it as a device parameter
 * result. The permission and null handling match the alpha-tag parameter. At class load, initKeys
 * sets a masked table-width key and a masked character table. decode then unmasks them and
 * rebuilds IDENTIFIER pair by pair from a grid of that width, applying a final XOR to every
 * character. The counter fields are companion-wide mutable state updated modulo 128 as these
 * methods run.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.app.Application
import android.telephony.TelephonyManager
import android.view.ViewConfiguration

import stringdecoding.support.CharMask
import stringdecoding.support.CharPairState

import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.PasspointFqdn

/**
 * Passes the application and the permission checker, which defaults to one built from the
 * application, to TelephonyDeviceParameter.
 */
class VoiceMailNumber(application: Application, permissionChecker: PermissionChecker = DefaultPermissionChecker(application)) : TelephonyDeviceParameter(application, permissionChecker) {

    /**
     * Resolves the value of the voice mail number.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        // Either the phone-state permission or carrier privileges is enough to proceed;
        // MISSING_PERMISSION is returned only when both are missing.
        if (!isReadPhoneStatePermissionGranted() && !appHasCarrierPrivileges()) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        }
        val telephonyManager = getTelephonyManager()
        if (telephonyManager != null) {
            val voiceMailNumber = readVoiceMailNumber(telephonyManager)
            // Only null is rejected; any non-null number, even an empty one, is returned as a
            // StringValue success.
            if (voiceMailNumber != null) {
                flowCounterA = (flowCounterB + 43) % 128
                return DeviceParameterResult.Success.StringValue(voiceMailNumber)
            }
        }
        // Reached both when the manager is null and when the number is null.
        val result: DeviceParameterResult = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        flowCounterA = (flowCounterB + 11) % 128
        return result
    }

    companion object {

        @JvmField
        val IDENTIFIER: String

        // Opaque-predicate counters
        private var decodeCounterA: Int = 0
        private var decodeCounterB: Int = 1
        private var flowCounterA: Int = 0
        private var flowCounterB: Int = 1

        /**
         * Both fields hold masked values that are unmasked inside decode; they are set only by
         * initKeys.
         */
        private var tableWidthKey: Char = '\u0000'
        private var cipherTable: CharArray? = null

        init {
            initKeys()
            // Fade duration shifted right by 16 is 0 for any duration below 65536, giving a length
            // of 4.
            val length = 4 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
            // The default scroll delay shifted right by 16 is likewise 0 for small delays, giving
            // an offset of 85.
            val offset = ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 85).toByte()
            val out = arrayOfNulls<Any>(1)
            decode(length, offset, "", out)
            IDENTIFIER = (out[0] as String).intern()
            val counter = flowCounterA + 117
            flowCounterB = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Called only after the permission gate passes, and it returns the platform value
         * unchanged, possibly null.
         */
        private fun readVoiceMailNumber(manager: TelephonyManager): String? {
            val counter = flowCounterB + 99
            flowCounterA = counter % 128
            val voiceMailNumber = manager.voiceMailNumber
            if (counter % 2 != 0) {
                val quotient = 54 / 0
            }
            flowCounterB = (flowCounterA + 103) % 128
            return voiceMailNumber
        }

        // Decodes an obfuscated string into out[0] using a character-pair table.
        private fun decode(length: Int, offset: Byte, encoded: String?, out: Array<Any?>) {
            val chars = encoded?.toCharArray()
            val state = CharPairState()
            val table = cipherTable
            val unmaskedTable: CharArray?
            if (table != null) {
                decodeCounterA = (decodeCounterB + 79) % 128
                val size = table.size
                unmaskedTable = CharArray(size)
                for (index in 0 until size) {
                    unmaskedTable[index] = CharMask.unmask(table[index])
                }
                decodeCounterB = (decodeCounterA + 125) % 128
            } else {
                unmaskedTable = table
            }
            val width = CharMask.unmask(tableWidthKey)
            val result = CharArray(length)
            val pairLength: Int
            // With an odd length, the last character has no partner and is decoded by subtracting
            // the offset alone. For length 5, pairLength is 4 and result[4] = chars[4] - offset.
            if (length % 2 != 0) {
                decodeCounterA = (decodeCounterB + 69) % 128
                pairLength = length - 1
                result[pairLength] = (chars!![pairLength].code - offset).toChar()
            } else {
                pairLength = length
            }
            if (pairLength > 1) {
                state.position = 0
                while (state.position < pairLength) {
                    state.firstChar = chars!![state.position]
                    state.secondChar = chars[state.position + 1]
                    // Identical characters in a pair skip the table and are each shifted back by
                    // the offset.
                    if (state.firstChar == state.secondChar) {
                        result[state.position] = (state.firstChar.code - offset).toChar()
                        result[state.position + 1] = (state.secondChar.code - offset).toChar()
                    } else if (GetInstallerPackageName.Companion.i(state, state, width.code, state, state, width.code, state, state, width.code, state, state, width.code,
                            state) == state.secondColumn) {
                        decodeCounterB = (decodeCounterA + 111) % 128
                        val firstIndex = PasspointFqdn.Companion.shiftedIndex(state, state, width, width, state, state, width, width, state, width, state)
                        val secondIndex = state.secondRow * width.code + state.secondColumn
                        result[state.position] = unmaskedTable!![firstIndex]
                        result[state.position + 1] = unmaskedTable[secondIndex]
                    } else if (state.firstRow == state.secondRow) {
                        decodeCounterA = (decodeCounterB + 23) % 128
                        state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                        state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                        val firstIndex = state.firstRow * width.code + state.firstColumn
                        val secondIndex = state.secondRow * width.code + state.secondColumn
                        result[state.position] = unmaskedTable!![firstIndex]
                        result[state.position + 1] = unmaskedTable[secondIndex]
                    } else {
                        val firstIndex = state.firstRow * width.code + state.secondColumn
                        val secondIndex = state.secondRow * width.code + state.firstColumn
                        result[state.position] = unmaskedTable!![firstIndex]
                        result[state.position + 1] = unmaskedTable[secondIndex]
                        decodeCounterA = (decodeCounterB + 63) % 128
                    }
                    state.position += 2
                }
            }
            // The XOR with 0x359a covers every position, including an odd trailing character
            // decoded outside the pair loop.
            for (index in 0 until length) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        @JvmStatic
        internal fun initKeys() {
            // The key and the empty table are stored masked; decode unmasks them with CharMask
            // before use.
            tableWidthKey = '\uda08'
            cipherTable = charArrayOf()
        }
    }

}
