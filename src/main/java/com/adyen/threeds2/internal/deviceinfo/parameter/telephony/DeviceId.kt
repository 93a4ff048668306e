/*
 * Reads the phone's hardware identifier through TelephonyManager and reports it as a string device
 * parameter, and builds the class's IDENTIFIER once at class load. getDeviceParameterResult uses
 * IMEI or MEID, chosen by phone type, on API 26 and later, and the deprecated deviceId before
 * that. A null manager, a null identifier or a SecurityException each end as a NULL_OR_BLANK
 * failure. The companion's decode turns a slice of an encoded character table into text through a
 * fixed order of unmasking, chained per-character mixing, rotation, reversal and shifting. The
 * counters live in the companion and are shared by all instances.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import android.telephony.TelephonyManager
import atd.decoder.DecodeCursor
import com.adyen.threeds2.internal.api.Response
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoCaps
import com.adyen.threeds2.internal.event.CompletionEventImpl
import com.adyen.threeds2.internal.parameters.AuthenticationRequestParametersImpl

internal class DeviceId(application: Application) : TelephonyDeviceParameter(application) {

    @SuppressLint("MissingPermission")
    override fun getDeviceParameterResult(): DeviceParameterResult {
        // The try covers both SDK branches because reading these identifiers without the needed
        // privilege throws SecurityException, which is reported here as NULL_OR_BLANK rather than
        // as MISSING_PERMISSION.
        try {
            // Build.VERSION_CODES.O is API 26, the level at which TelephonyManager gained getImei
            // and getMeid.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // get phone imei or imeiMeid
                getTelephonyManager()?.let(::readImeiOrMeid)
            } else {
                val step = controlParity + 7
                controlCounter = step % 128
                // get phone  deviceId
                getTelephonyManager()?.let(::readDeviceId)
            }?.let {
                // Only null becomes a failure; any non-null string, including an empty one, is
                // wrapped as a StringValue.
                val result = DeviceParameterResult.Success.StringValue(it)
                val step = controlCounter + 75
                controlParity = step % 128
                result
            }
                ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        } catch (securityException: SecurityException) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        }
    }

    @Suppress("DEPRECATION")
    private fun readDeviceId(telephonyManager: TelephonyManager): String? {
        val step = controlCounter + 37
        controlParity = step % 128
        if (step % 2 == 0) {
            telephonyManager.deviceId
            throw NullPointerException()
        }
        return telephonyManager.deviceId
    }

    /**
     * Picks the identifier by radio type: CDMA phones report their MEID, GSM phones their IMEI,
     * and any other type, such as PHONE_TYPE_NONE or PHONE_TYPE_SIP, gives null, which the caller
     * turns into NULL_OR_BLANK.
     */
    private fun readImeiOrMeid(telephonyManager: TelephonyManager): String? {
        val step = controlParity + 59
        controlCounter = step % 128
        return when (telephonyManager.phoneType) {
            TelephonyManager.PHONE_TYPE_CDMA -> telephonyManager.meid
            TelephonyManager.PHONE_TYPE_GSM -> telephonyManager.imei
            else -> {
                val next = controlParity + 107
                controlCounter = next % 128
                if (next % 2 != 0) {
                    val fault = 46 / 0
                }
                null
            }
        }
    }

    companion object {
        // Counters driving the obfuscated control flow.
        private var decodeCounter = 0
        private var decodeParity = 1
        private var controlParity = 1
        private var controlCounter = 0

        /**
         * Set by initDecodeKeys. decode unmasks a local copy and never writes this field, so every
         * decode starts from the same table.
         */
        private var encodedChars: CharArray? = null

        @JvmField
        val IDENTIFIER: String

        init {
            initDecodeKeys()
            val keys = intArrayOf()
            val result = arrayOfNulls<Any>(1)
            decode("", false, keys, result)
            IDENTIFIER = (result[0] as String).intern()
            val step = controlParity + 93
            controlCounter = step % 128
            if (step % 2 != 0) {
                val fault = 62 / 0
            }
        }

        // Decodes the embedded identifier text and stores it in result[0].
        private fun decode(input: String?, reverse: Boolean, keys: IntArray, result: Array<Any?>) {
            var bytes: ByteArray? = null
            val step = decodeCounter + 101
            decodeParity = step % 128
            if (step % 2 == 0) {
                val fault = 69 / 0
                if (input != null) {
                    bytes = input.toByteArray(charset("ISO-8859-1"))
                }
            } else if (input != null) {
                // ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so bytes lines up
                // with the slice index for index, and input needs at least length characters for
                // the mixing loop.
                bytes = input.toByteArray(charset("ISO-8859-1"))
            }
            val cursor = DecodeCursor()
            // keys must hold at least four ints, in this order: start offset in the table, slice
            // length, shift amount and rotation count.
            val start = keys[0]
            val length = keys[1]
            val shift = keys[2]
            val rotation = keys[3]
            var source = encodedChars
            if (source != null) {
                val sourceStep = decodeParity + 55
                decodeCounter = sourceStep % 128
                val size = source.size
                val unmasked = CharArray(size)
                for (index in 0 until size) {
                    // Every table character goes through Response.Builder.x before any slicing, so
                    // start and length index the unmasked table.
                    unmasked[index] = Response.Builder.x(source[index].code)
                }
                source = unmasked
            }
            var chars = CharArray(length)
            // Copies length characters beginning at start. If start + length runs past the table,
            // this throws ArrayIndexOutOfBoundsException, and a null table throws
            // NullPointerException.
            System.arraycopy(source, start, chars, 0, length)
            if (bytes != null) {
                val mixed = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (cursor.index < length) {
                    if (bytes[cursor.index] == 1.toByte()) {
                        val flaggedStep = decodeParity + 83
                        decodeCounter = flaggedStep % 128
                        mixed[cursor.index] = TextAutoCaps.Companion.decodeFlaggedChar(chars[cursor.index], previous)
                    } else {
                        mixed[cursor.index] = AuthenticationRequestParametersImpl.decodeChar(chars[cursor.index], previous)
                    }
                    previous = mixed[cursor.index]
                    CompletionEventImpl.advanceCursor(cursor, cursor)
                }
                chars = mixed
            }
            // Rotates left by rotation: with "abcde" and rotation 2, split is 3, copy[0..2) goes
            // to positions 3 and 4, and copy[2..5) goes to the front, which gives "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Runs after rotation; for example, "abc" becomes "cba". Doing the two steps in the
            // other order gives a different string whenever rotation is positive.
            if (reverse) {
                val reverseStep = decodeParity + 65
                decodeCounter = reverseStep % 128
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    cursor.index++
                    val loopStep = decodeParity + 51
                    decodeCounter = loopStep % 128
                }
                chars = reversed
            }
            // On the branch that moves the cursor forward, keys[2] is subtracted from each
            // character code; for example, 'f' (102) minus 5 gives 'a' (97).
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    val shiftStep = decodeParity + 23
                    decodeCounter = shiftStep % 128
                    val next: Int
                    if (shiftStep % 2 != 0) {
                        chars[cursor.index] = (chars[cursor.index].code * keys[3]).toChar()
                        next = cursor.index
                    } else {
                        chars[cursor.index] = (chars[cursor.index].code - keys[2]).toChar()
                        next = cursor.index + 1
                    }
                    cursor.index = next
                }
            }
            val text = String(chars)
            val endStep = decodeParity + 89
            decodeCounter = endStep % 128
            result[0] = text
        }

        private fun initDecodeKeys() {
            encodedChars = charArrayOf()
        }
    }
}
