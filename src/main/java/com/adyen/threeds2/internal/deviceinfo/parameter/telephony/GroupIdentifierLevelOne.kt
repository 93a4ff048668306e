/*
 * Reads the SIM's Group Identifier Level 1 and reports it as a string device parameter, but only
 * when the app holds phone-state permission or carrier privileges; otherwise it reports
 * MISSING_PERMISSION. The permission check comes from an injectable PermissionChecker that
 * defaults to DefaultPermissionChecker. A companion decode builds IDENTIFIER once at class load
 * from a slice of an encoded character table: it unmasks the table, mixes each character with the
 * one decoded before it, then rotates, reverses and shifts the slice. Counters live in the
 * companion, so all instances share them.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.telephony

import android.annotation.SuppressLint
import android.app.Application
import android.telephony.TelephonyManager
import atd.decoder.DecodeCursor
import com.adyen.threeds2.internal.api.Response
import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoCaps
import com.adyen.threeds2.internal.event.CompletionEventImpl
import com.adyen.threeds2.internal.parameters.AuthenticationRequestParametersImpl

/**
 * Passing a different PermissionChecker changes the permission decision without touching the
 * application; the default checks against the given application.
 */
internal class GroupIdentifierLevelOne constructor(
    application: Application,
    permissionChecker: PermissionChecker = DefaultPermissionChecker(application)
) : TelephonyDeviceParameter(
    application,
    permissionChecker
) {

    @SuppressLint("MissingPermission")
    override fun getDeviceParameterResult(): DeviceParameterResult {
        // Either isReadPhoneStatePermissionGranted or appHasCarrierPrivileges is enough. When both
        // are false, the method returns MISSING_PERMISSION without asking for a TelephonyManager.
        return if (isReadPhoneStatePermissionGranted() || appHasCarrierPrivileges()) {
            // A null manager or a null GID1 falls through to NULL_OR_BLANK. There is no
            // SecurityException catch here, so one thrown while reading groupIdLevel1 propagates
            // to the caller.
            getTelephonyManager()?.let(::readGroupIdLevelOne)?.let {
                val step = controlParity + 7
                controlCounter = step % 128
                DeviceParameterResult.Success.StringValue(it)
            }
                ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK).also {
                    val step = controlCounter + 99
                    controlParity = step % 128
                }
        } else {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        }
    }

    /**
     * TelephonyManager.getGroupIdLevel1 returns null when the value is unavailable, and that null
     * flows back to the caller unchanged.
     */
    private fun readGroupIdLevelOne(telephonyManager: TelephonyManager): String? {
        val step = controlCounter + 81
        controlParity = step % 128
        if (step % 2 == 0) {
            telephonyManager.groupIdLevel1
            throw NullPointerException()
        }
        val groupIdLevel1 = telephonyManager.groupIdLevel1
        val next = controlParity + 75
        controlCounter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return groupIdLevel1
    }

    companion object {
        // Counters driving the obfuscated control flow.
        private var decodeCounter = 0
        private var decodeParity = 1
        private var controlParity = 1
        private var controlCounter = 0

        /**
         * initDecodeKeys sets this before decode reads it. decode only ever unmasks a copy, so the
         * stored table is never altered.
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
            val step = controlParity + 113
            controlCounter = step % 128
        }

        // Decodes the embedded identifier text and stores it in result[0].
        private fun decode(input: String?, reverse: Boolean, keys: IntArray, result: Array<Any?>) {
            var bytes: ByteArray? = null
            if (input != null) {
                val step = decodeParity + 5
                decodeCounter = step % 128
                if (step % 2 != 0) {
                    input.toByteArray(charset("ISO-8859-1"))
                    throw NullPointerException()
                }
                // ISO-8859-1 encodes each char as a single byte, so bytes[i] is the flag for slice
                // position i and input must be at least length characters long.
                bytes = input.toByteArray(charset("ISO-8859-1"))
            }
            val cursor = DecodeCursor()
            // keys must hold at least four entries: start, length, shift and rotation. A shorter
            // array throws ArrayIndexOutOfBoundsException before any decoding.
            val start = keys[0]
            val length = keys[1]
            val shift = keys[2]
            val rotation = keys[3]
            var source = encodedChars
            if (source != null) {
                val size = source.size
                val unmasked = CharArray(size)
                val sourceStep = decodeCounter + 105
                decodeParity = sourceStep % 128
                for (index in 0 until size) {
                    unmasked[index] = Response.Builder.x(source[index].code)
                }
                source = unmasked
            }
            var chars = CharArray(length)
            // start + length must fit inside the unmasked table; otherwise System.arraycopy
            // throws.
            System.arraycopy(source, start, chars, 0, length)
            if (bytes != null) {
                val mixStep = decodeParity + 83
                decodeCounter = mixStep % 128
                val mixed: CharArray
                var previous: Char
                if (mixStep % 2 != 0) {
                    mixed = CharArray(length)
                    cursor.index = 0
                    previous = '\u0001'
                } else {
                    mixed = CharArray(length)
                    cursor.index = 0
                    previous = '\u0000'
                }
                while (cursor.index < length) {
                    val loopStep = decodeCounter + 29
                    decodeParity = loopStep % 128
                    // A flag byte of exactly 1 selects TextAutoCaps' flagged decoder and any other
                    // byte the plain one. Both decoders receive the previously decoded character,
                    // which chains the output in the original order.
                    if (bytes[cursor.index] == 1.toByte()) {
                        val flaggedStep = decodeCounter + 31
                        decodeParity = flaggedStep % 128
                        if (flaggedStep % 2 == 0) {
                            mixed[cursor.index] = TextAutoCaps.Companion.decodeFlaggedChar(chars[cursor.index], previous)
                            val fault = 81 / 0
                        } else {
                            mixed[cursor.index] = TextAutoCaps.Companion.decodeFlaggedChar(chars[cursor.index], previous)
                        }
                    } else {
                        mixed[cursor.index] = AuthenticationRequestParametersImpl.decodeChar(chars[cursor.index], previous)
                    }
                    previous = mixed[cursor.index]
                    // The loop relies on CompletionEventImpl.advanceCursor to move cursor.index
                    // forward; without that, it does not terminate.
                    CompletionEventImpl.advanceCursor(cursor, cursor)
                }
                chars = mixed
            }
            // Rotates left by rotation: "wxyz" with rotation 1 gives split 3, puts 'w' at the end
            // and moves "xyz" to the front, which gives "xyzw".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Applied after rotation; for example, "xyzw" reversed is "wzyx". Swapping these two
            // steps changes the result.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    cursor.index++
                }
                chars = reversed
            }
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    // Subtracts keys[2] from each character code, for example 'h' (104) minus 3
                    // gives 'e' (101). Because this is done per character, its position relative
                    // to rotation and reversal does not change the result.
                    chars[cursor.index] = (chars[cursor.index].code - keys[2]).toChar()
                    cursor.index++
                }
            }
            // The text is delivered through result[0], which the companion init casts to String
            // and interns.
            result[0] = String(chars)
        }

        /**
         * This must run first in the companion init, since decode reads encodedChars as soon as it
         * starts.
         */
        private fun initDecodeKeys() {
            encodedChars = charArrayOf()
        }
    }
}
