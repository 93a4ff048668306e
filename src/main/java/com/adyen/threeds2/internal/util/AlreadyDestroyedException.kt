/*
 * Defines the exception that DestroyableString throws when it is read after destroy(). Its message
 * is computed once per construction by the companion's decode, which picks one of three input
 * paths from two flags and maps each input code through a shared table.
 */
package com.adyen.threeds2.internal.util

import android.view.ViewConfiguration

import atd.decoding.DecodeCursor

import com.adyen.threeds2.internal.api.Request
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.VibrateOn
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Is6GhzBandSupported

/**
 * With a double-tap timeout under 65536 the shift gives 0, so the offset is 127; only the empty
 * byte input is passed in.
 */
internal class AlreadyDestroyedException : Exception(
    decode(null, (ViewConfiguration.getDoubleTapTimeout() shr 16) + 127, null, "").intern()
) {
    companion object {
        /**
         * Checked in order: the byte path wins while this is true, then the char path, and only
         * then the int-array path.
         */
        private var decodeBytes = true
        private var decodeChars = true
        private var keySeed = -386062315
        private var table = charArrayOf()

        // Rebuilds a string by looking up each input code, read back to front, in the mapped table.
        private fun decode(codes: IntArray?, offset: Int, chars: String?, bytes: String?): String {
            // Bytes are signed, so ISO_8859_1 values above 127 become negative before the offset
            // is added.
            val byteInput = bytes?.toByteArray(Charsets.ISO_8859_1)
            val charInput = chars?.toCharArray()
            val cursor = DecodeCursor()
            // Each call rebuilds the mapped table from table, so an empty table makes any
            // non-empty input fail on lookup.
            val mapped = CharArray(table.size) { Is6GhzBandSupported.mapChar(table[it]) }
            val key = Request.v(keySeed)

            if (decodeBytes) {
                cursor.length = byteInput!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    // Output position i takes input position length-1-i, so the result comes out
                    // reversed; subtracting key from the Char wraps within the char range.
                    result[cursor.index] = mapped[byteInput[cursor.length - 1 - cursor.index] + offset] - key
                    VibrateOn.u(cursor, cursor)
                }
                return String(result)
            }

            if (decodeChars) {
                cursor.length = charInput!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    result[cursor.index] = mapped[charInput[cursor.length - 1 - cursor.index].code - offset] - key
                    VibrateOn.u(cursor, cursor)
                }
                return String(result)
            }

            // Unlike the other paths, this one advances the index directly and requires codes to
            // be non-null.
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                result[cursor.index] = mapped[codes[cursor.length - 1 - cursor.index] - offset] - key
                cursor.index++
            }
            return String(result)
        }
    }
}
