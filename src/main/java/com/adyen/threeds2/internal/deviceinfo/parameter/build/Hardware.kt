/*
 * Reports the device's hardware name, read from Build.HARDWARE, as a string device parameter, and
 * keeps its parameter name in IDENTIFIER. getDeviceParameterResult hands off to
 * deviceParameterValue, and both step the shared companion counters callCounter and callParity as
 * they run. IDENTIFIER is built once, when the companion is first initialized. initKeyTable fills
 * keyTable, then decode copies a slice of that table and runs it through per-character, rotation,
 * reversal and shift steps, so initKeyTable has to run before decode.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.build

import android.os.Build
import atd.decoding.DecodeCursor
import com.adyen.threeds2.internal.api.Response
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoCaps
import com.adyen.threeds2.internal.event.CompletionEventImpl
import com.adyen.threeds2.internal.parameters.AuthenticationRequestParametersImpl

class Hardware : DeviceParameter() {

    /**
     * The returned value is whatever deviceParameterValue builds; the counter arithmetic around
     * the call changes only callParity and never touches the result.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val i = callCounter + 25
        callParity = i % 128
        val i1 = i % 2
        val value: DeviceParameterResult = deviceParameterValue()
        val i2 = callCounter + 67
        callParity = i2 % 128
        val i3 = i2 % 2
        return value
    }

    /**
     * Build.HARDWARE is read on every call, so the value comes from the running device rather than
     * from a stored copy.
     */
    protected fun deviceParameterValue(): DeviceParameterResult.Success.StringValue {
        val i = callParity + 87
        callCounter = i % 128
        val i1 = i % 2
        val value = DeviceParameterResult.Success.StringValue(Build.HARDWARE)
        val i2 = callCounter + 23
        callParity = i2 % 128
        if (i2 % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    companion object {
        /**
         * decodeCounter and decodeParity are touched only inside decode, and every update is
         * reduced modulo 128, so both stay in the range 0..127.
         */
        private var decodeCounter = 0
        private var decodeParity = 1
        private var callParity = 1
        /**
         * Source characters that decode slices by offset and length; it stays null until
         * initKeyTable runs, and decode never uses it directly but works on a mapped copy.
         */
        private var keyTable: CharArray? = null
        private var callCounter = 0

        /**
         * Device parameter name.
         */
        @JvmField
        val IDENTIFIER: String

        /**
         * Order matters here: keyTable must be set before decode reads it, and decode hands its
         * result back through os[0], which is then cast, interned and stored.
         */
        init {
            initKeyTable()
            val params = intArrayOf()
            val os = arrayOfNulls<Any>(1)
            decode("", false, params, os)
            IDENTIFIER = (os[0] as String).intern()
            val i = callParity + 41
            callCounter = i % 128
            if (i % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Decodes [s] with the key table and [params] (offset, length, shift, rotation) into out[0].
         */
        private fun decode(s: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            // When s is non-null, o is replaced by its ISO-8859-1 bytes; a null s leaves bs null,
            // which skips the per-character flag step further down.
            var o: Any? = s
            var i = decodeParity
            val i1 = i + 119
            decodeCounter = i1 % 128
            val i2 = i1 % 2
            if (s != null) {
                i += 111
                decodeCounter = i % 128
                if (i % 2 != 0) {
                    s.toByteArray(Charsets.ISO_8859_1)
                    throw NullPointerException()
                }
                o = s.toByteArray(Charsets.ISO_8859_1)
            }
            val bs = o as ByteArray?
            val cursor = DecodeCursor()
            // params holds the offset into the table, the output length, the amount subtracted
            // from each char, and the rotation count, in that order.
            val i3 = params[0]
            val i4 = params[1]
            val i5 = params[2]
            val i6 = params[3]
            // Every entry is mapped through Response.Builder.x into a fresh array, so the stored
            // keyTable itself is never modified.
            var table = keyTable
            if (table != null) {
                val i7 = decodeParity + 109
                decodeCounter = i7 % 128
                val i8 = i7 % 2
                val length = table.size
                val transformed = CharArray(length)
                for (i9 in 0 until length) {
                    transformed[i9] = Response.Builder.x(table[i9].code)
                }
                table = transformed
            }
            // The working buffer is the i4 characters starting at offset i3 of the mapped table.
            var cs = CharArray(i4)
            System.arraycopy(table, i3, cs, 0, i4)
            if (bs != null) {
                val i7 = decodeParity + 73
                decodeCounter = i7 % 128
                val i8 = i7 % 2
                val cs1 = CharArray(i4)
                cursor.position = 0
                var c = '\u0000'
                while (cursor.position < i4) {
                    if (bs[cursor.position].toInt() == 1) {
                        val i9 = decodeParity + 105
                        decodeCounter = i9 % 128
                        cs1[cursor.position] = (null as TextAutoCaps.Companion?)!!
                            .decodeFlaggedChar(cs[cursor.position], c)
                    } else {
                        cs1[cursor.position] = AuthenticationRequestParametersImpl.decodeChar(cs[cursor.position], c)
                    }
                    c = cs1[cursor.position]
                    CompletionEventImpl.advanceCursor(cursor, cursor)
                }
                cs = cs1
            }
            // Rotates left by i6 positions; for example, with i4 = 5 and i6 = 2, "abcde" becomes
            // "cdeab".
            if (i6 > 0) {
                val i7 = decodeParity + 71
                decodeCounter = i7 % 128
                val i8 = i7 % 2
                val cs1 = CharArray(i4)
                System.arraycopy(cs, 0, cs1, 0, i4)
                val i9 = i4 - i6
                System.arraycopy(cs1, 0, cs, i9, i6)
                System.arraycopy(cs1, i6, cs, 0, i9)
            }
            // Reverses the buffer, so "abc" becomes "cba".
            if (reverse) {
                val cs1 = CharArray(i4)
                cursor.position = 0
                while (cursor.position < i4) {
                    cs1[cursor.position] = cs[i4 - cursor.position - 1]
                    cursor.position++
                }
                cs = cs1
            }
            if (i5 > 0) {
                cursor.position = 0
                while (cursor.position < i4) {
                    val i7 = decodeParity + 99
                    decodeCounter = i7 % 128
                    val i8: Int
                    if (i7 % 2 != 0) {
                        cs[cursor.position] = (cs[cursor.position].code - params[3]).toChar()
                        i8 = cursor.position % 0
                    } else {
                        // Subtracts params[2] from each char code; with a shift of 3, 'd' becomes
                        // 'a'.
                        cs[cursor.position] = (cs[cursor.position].code - params[2]).toChar()
                        i8 = cursor.position + 1
                    }
                    cursor.position = i8
                }
            }
            // The caller reads the result back from out[0] and casts it to String.
            out[0] = String(cs)
        }

        private fun initKeyTable() {
            keyTable = charArrayOf()
        }
    }
}
