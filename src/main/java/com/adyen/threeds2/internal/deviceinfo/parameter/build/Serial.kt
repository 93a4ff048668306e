/*
 * Reports the device serial from Build.getSerial on API 26 and above. A SecurityException becomes
 * MISSING_PERMISSION, and a serial equal to a string produced by decodeString is treated as
 * absent. getDeviceParameterResult and readSerial advance sequenceCursor and sequenceStep around
 * each step. cipherTable, marker and decodeKey are set in init and feed the decoding. decodeString
 * calls helper methods found by reflection through ClassResolver and keeps them in its method
 * cache, so each id is searched for only once.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.build

import android.graphics.PointF
import android.media.AudioTrack
import android.os.Build
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration

import atd.cipher.CipherState
import atd.loader.ClassResolver

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

import java.lang.reflect.Method

internal class Serial : DeviceParameter() {
    override fun getDeviceParameterResult(): DeviceParameterResult {
        // With sequenceStep at 1 after init, branch is 6 on the first call. The even case
        // therefore applies, and devices below API 26, where getSerial does not exist, get
        // UNSUPPORTED_OR_DEPRECATED. An odd branch would compare against 120 instead.
        val branch = sequenceStep + 5
        sequenceCursor = branch % 128
        if (if (branch % 2 != 0) Build.VERSION.SDK_INT < 120 else Build.VERSION.SDK_INT < 26) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        }

        var serial: String? = null
        var matchesDecoded = false
        try {
            serial = readSerial()
            val complexToFloat = TypedValue.complexToFloat(0)
            // TypedValue.complexToFloat(0) is 0, so the sign term is 0 and length is 7, which is
            // the number of chars decodeString writes.
            val length = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 7
            val offset = (TextUtils.lastIndexOf("", '0') + 92).toByte()
            val decoded = arrayOfNulls<Any>(1)
            // decodeString writes its string into decoded[0], and the cast below relies on that
            // slot being filled.
            decodeString(length, "", offset, decoded)
            matchesDecoded = serial == (decoded[0] as String).intern()
        } catch (e: SecurityException) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        }

        // A serial equal to the decoded value is treated as missing.
        if (!matchesDecoded) {
            // On the first call readSerial leaves sequenceCursor at 116. sequenceStep then becomes
            // 107 and check is 162, which is even, so sequenceCursor ends at 34.
            val next = sequenceCursor + 119
            sequenceStep = next % 128
            val check = sequenceStep + 55
            sequenceCursor = check % 128
            if (check % 2 != 0) {
                throw NullPointerException()
            }
        } else {
            val next = sequenceStep + 29
            sequenceCursor = next % 128
            // Clearing serial sends the matching case to the same MISSING_PERMISSION result as a
            // denied permission.
            serial = null
        }

        return try {
            if (serial != null) {
                DeviceParameterResult.Success.StringValue(serial)
            } else {
                DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
            }
        } catch (e: SecurityException) {
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        }
    }

    class ConstructorMarker private constructor() {
        constructor(ignored: Byte) : this()
    }

    companion object {
        // The key is hidden data, blank in this tree.
        @JvmField
        val IDENTIFIER: String = ""

        /**
         * Holds the byte steps that decodeName adds one by one to build a name; initDecodeKey sets
         * it.
         */
        private var decodeKey: ByteArray? = null
        private var decodeOffset: Int = 0
        /**
         * Passed to a reflected helper whose char result, keyChar, is the grid width used in all
         * the index arithmetic in decodeString.
         */
        private var marker: Char = '\u0000'
        /**
         * Its chars are mapped through a reflected helper on every decodeString call to form the
         * lookup grid. The mapped copy is local, so this array stays as initTables set it.
         */
        private var cipherTable: CharArray? = null
        /**
         * decodeString writes stateA and stateB in turn, and its final XOR pass picks its mask
         * from stateA.
         */
        private var stateA: Int = 0
        private var stateB: Int = 0
        /**
         * Counters advanced by getDeviceParameterResult and readSerial. Their parity selects the
         * version threshold and decides the throw in the non-matching branch.
         */
        private var sequenceCursor: Int = 0
        private var sequenceStep: Int = 0

        /**
         * Runs once when the class is initialized, so the decode inputs are in place and the
         * counters start at cursor 0 and step 1 before any call. The last step then moves
         * sequenceCursor to 58.
         */
        init {
            initDecodeKey()
            stateA = 0
            stateB = 1
            sequenceCursor = 0
            sequenceStep = 1
            initTables()
            CdmaCellLocation.convertQuartSecToDecDegrees(0)
            ViewConfiguration.getScrollBarSize()
            ConstructorMarker(0.toByte())
            val next = sequenceStep + 57
            sequenceCursor = next % 128
        }

        /**
         * Build.getSerial throws SecurityException without phone-state permission, and in that
         * case the second counter update is skipped. Starting from sequenceStep 1, the counters
         * move to cursor 116 and then to step 113.
         */
        private fun readSerial(): String? {
            val next = sequenceStep + 115
            sequenceCursor = next % 128
            val serial: String? = Build.getSerial()
            val after = sequenceCursor + 125
            sequenceStep = after % 128
            return serial
        }

        // Decodes a string pairwise through the cipher table; resolved methods are cached by id.
        private fun decodeString(length: Int, encoded: String?, offset: Byte, out: Array<Any?>) {
            val entry = stateB + 59
            stateA = entry % 128
            // input is null when encoded is null, and any later read through input!! then throws
            // NullPointerException. So encoded must be non-null and at least length chars long
            // whenever length is above 0.
            val input = encoded?.toCharArray()
            val state = CipherState()
            var table = cipherTable
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                var index = 0
                while (index < size) {
                    val original = table[index]
                    val converted = try {
                        val args = arrayOf<Any?>(original.code)
                        // The same cache id serves this lookup and the keyChar lookup, so
                        // whichever runs first stores the method that both reuse. On a cache hit,
                        // the class search and decodeName are skipped.
                        var method: Any? = ClassResolver.methodCache.get(-1709775791)
                        if (method == null) {
                            val length1 = PointF.length(0.0f, 0.0f)
                            val minVolume = AudioTrack.getMinVolume()
                            val target = ClassResolver.resolveClass(
                                2313 - (if (length1 > 0.0f) 1 else if (length1 == 0.0f) 0 else -1),
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                TextUtils.indexOf("", "", 0) + 24
                            ) as Class<*>
                            val nameLength: Byte = 0
                            val nameStart: Byte = nameLength
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameLength.toShort(), nameStart.toShort(), nameStart.toShort(), name)
                            // invoke is called with a null receiver, which works only for a static
                            // method, here one that takes an int and returns a boxed Char.
                            method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache.put(-1709775791, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the helper's own exception in
                        // InvocationTargetException. Rethrowing its cause lets callers catch the
                        // original type, such as SecurityException.
                        throw e.cause ?: e
                    }
                    mapped[index] = converted
                    index++
                    val step = stateB + 15
                    stateA = step % 128
                }
                // Only the local table is replaced, so cipherTable keeps its unmapped chars and
                // the mapping runs again on the next call.
                table = mapped
            }

            val keyChar = try {
                val args = arrayOf<Any?>(marker.code)
                var method: Any? = ClassResolver.methodCache.get(-1709775791)
                if (method == null) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val target = ClassResolver.resolveClass(
                        2314 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                        (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                        23 - TextUtils.indexOf("", '0')
                    ) as Class<*>
                    val nameLength: Byte = 0
                    val nameStart: Byte = nameLength
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameLength.toShort(), nameStart.toShort(), nameStart.toShort(), name)
                    method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ClassResolver.methodCache.put(-1709775791, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val result = CharArray(length)
            val pairedLength: Int
            // An odd length leaves the last char unpaired, and it is only shifted down by offset.
            // For length 7, chars 0 to 5 form three pairs and char 6 stands alone.
            if (length % 2 != 0) {
                pairedLength = length - 1
                result[pairedLength] = (input!![pairedLength].code - offset).toChar()
            } else {
                pairedLength = length
            }
            if (pairedLength > 1) {
                val step = stateB + 19
                stateA = step % 128
                state.position = 0
                // Each pass reads input[position] and input[position + 1], so the loop advances by
                // two and needs an even pairedLength to stay in bounds.
                while (state.position < pairedLength) {
                    state.first = input!![state.position]
                    state.second = input[state.position + 1]
                    // Two equal chars are not looked up in the grid; both are simply shifted down
                    // by offset.
                    if (state.first == state.second) {
                        result[state.position] = (state.first.code - offset).toChar()
                        result[state.position + 1] = (state.second.code - offset).toChar()
                    } else {
                        val column = try {
                            // The argument order must match the parameter types passed to
                            // getMethod below, or invoke throws IllegalArgumentException.
                            val args = arrayOf<Any?>(
                                state, state, keyChar.code, state, state, keyChar.code, state,
                                state, keyChar.code, state, state, keyChar.code, state
                            )
                            var method: Any? = ClassResolver.methodCache.get(700818725)
                            if (method == null) {
                                val first = Gravity.getAbsoluteGravity(0, 0) + 1919
                                val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val target = ClassResolver.resolveClass(
                                    first,
                                    (if (convertQuartSecToDecDegrees > 0.0) 1
                                    else if (convertQuartSecToDecDegrees == 0.0) 0 else -1).toChar(),
                                    28 - TextUtils.indexOf("", '0', 0)
                                ) as Class<*>
                                val nameLength: Byte = 0
                                val nameStart: Byte = nameLength
                                val name = arrayOfNulls<Any>(1)
                                decodeName(
                                    nameLength.toShort(), nameStart.toShort(),
                                    (nameStart.toInt() or 0x37).toByte().toShort(), name
                                )
                                method = target.getMethod(
                                    name[0] as String, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java
                                )
                                ClassResolver.methodCache.put(700818725, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The helper's result chooses among three pairings. If it equals column2,
                        // the first index comes from a second helper. If the rows are equal, both
                        // columns shift. Otherwise the columns are swapped.
                        if (column == state.column2) {
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, keyChar.code, keyChar.code, state, state,
                                    keyChar.code, keyChar.code, state, keyChar.code, state
                                )
                                var method: Any? = ClassResolver.methodCache.get(-248084636)
                                if (method == null) {
                                    val target = ClassResolver.resolveClass(
                                        1721 - (android.os.Process.myTid() shr 22),
                                        (48634 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                                        24 - View.combineMeasuredStates(0, 0)
                                    ) as Class<*>
                                    val nameLength: Byte = 0
                                    val nameStart: Byte = nameLength
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(
                                        nameLength.toShort(), nameStart.toShort(),
                                        (nameStart.toInt() or 6).toByte().toShort(), name
                                    )
                                    method = target.getMethod(
                                        name[0] as String, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java,
                                        Int::class.javaPrimitiveType, Any::class.java
                                    )
                                    ClassResolver.methodCache.put(-248084636, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.row2 * keyChar.code + state.column2
                            result[state.position] = table!![firstIndex]
                            result[state.position + 1] = table[secondIndex]
                        } else if (state.row1 == state.row2) {
                            // Adding width - 1 before the modulo moves each column one place left
                            // with wrap-around: with width 5, column 3 becomes 2 and column 0
                            // becomes 4. The new columns are written back into state.
                            state.column1 = (state.column1 + keyChar.code - 1) % keyChar.code
                            state.column2 = (state.column2 + keyChar.code - 1) % keyChar.code
                            val firstIndex = state.row1 * keyChar.code + state.column1
                            val secondIndex = state.row2 * keyChar.code + state.column2
                            result[state.position] = table!![firstIndex]
                            result[state.position + 1] = table[secondIndex]
                        } else {
                            // The pair takes the opposite corners of their rectangle. With width
                            // 5, row1 0, column1 1, row2 2 and column2 3, the indices are 3 and
                            // 11.
                            val firstIndex = state.row1 * keyChar.code + state.column2
                            val secondIndex = state.row2 * keyChar.code + state.column1
                            result[state.position] = table!![firstIndex]
                            result[state.position + 1] = table[secondIndex]
                        }
                    }
                    state.position += 2
                }
            }

            var index = 0
            while (index < length) {
                // stateA does not change inside this loop, so step and its parity are the same on
                // every pass. Either every char is XORed with 0x359a, or only chars 0, 95, 190 and
                // so on get 0x76ef.
                val step = stateA + 125
                stateB = step % 128
                if (step % 2 == 0) {
                    result[index] = (result[index].code xor 0x76ef).toChar()
                    index += 95
                    continue
                }
                result[index] = (result[index].code xor 0x359a).toChar()
                index++
            }
            out[0] = String(result)
        }

        /**
         * Public and static, so calling it again resets cipherTable and marker to these values.
         */
        @JvmStatic
        fun initTables() {
            cipherTable = charArrayOf()
            marker = '\uf947'
        }

        /**
         * Builds a string of count * 2 + 1 bytes. The first byte is seed + 67, and each later byte
         * adds the next decodeKey entry, starting at index 4 - start * 2, to the running value.
         * When decodeKey is null, the first byte is 4 - start * 2 + count * 2 instead, and any
         * count above 0 then throws at key!!. For count 0 only the first byte is written and
         * decodeKey is never read.
         */
        private fun decodeName(count: Short, start: Short, seed: Short, out: Array<Any?>) {
            var index = 4 - start * 2
            val last = count * 2
            val key = decodeKey
            var value = seed + 67
            val bytes = ByteArray(last + 1)
            var position: Int
            if (key == null) {
                position = 0
                value = index + last
                index++
            } else {
                position = 0
            }
            while (true) {
                // toByte keeps the low 8 bits, so a running value of 200 becomes byte -56, which
                // ISO-8859-1 reads back as char 200.
                bytes[position] = value.toByte()
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += key!![index]
                index++
            }
        }

        /**
         * Public and static, so a later call replaces decodeKey and changes every name decodeName
         * builds from then on.
         */
        @JvmStatic
        fun initDecodeKey() {
            decodeKey = byteArrayOf()
            decodeOffset = 37
        }
    }
}
