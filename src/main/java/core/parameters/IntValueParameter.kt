/*
 * Supplies one device-data value as an integer: getDeviceData decodes a key, reads it from a
 * ValueSource, converts it and returns DeviceParameterResult.Success.IntValue only when the number
 * is at most 255 and the shared counter checks accept it, otherwise a NULL_OR_BLANK failure.
 * decryptString first maps every charTable entry through a reflective method, copies the slice
 * chosen by params, and, when text is given, rewrites each char with one of two reflective methods
 * picked by the matching text byte and fed the previous output char. It then optionally rotates,
 * reverses and subtracts a key. Reflective targets come from ReflectionCache.loadClass with names
 * from decodeName and are cached in ReflectionCache.methods; initStringTable and initCharTable
 * must run before decoding.
 */
package core.parameters

import android.app.Application
import android.graphics.Color
import android.graphics.ImageFormat
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import core.decoding.DecodeCursor
import core.reflection.ReflectionCache
import core.settings.ApplicationValueSource
import core.settings.ValueSource
import java.lang.reflect.Method

/**
 * The public constructor wraps the Application in an ApplicationValueSource; the application
 * argument is not kept as a field.
 */
class IntValueParameter private constructor(application: Application, private val parameters: ValueSource) : com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber() {

    constructor(application: Application) : this(
        application = application,
        parameters = ApplicationValueSource(application)
    )

    override fun getDeviceData(): DeviceParameterResult {
        val unused = 2 % 2
        val reader = parameters
        // accepted becomes 1 only inside the range check; on every other path intValue is cleared
        // to null below.
        var accepted = 0
        val params = intArrayOf()
        val result = arrayOfNulls<Any>(1)
        decryptString("", params, false, result)
        // The decoded key is interned before the lookup, so equal keys share one String instance.
        val value = reader.read((result[0] as String).intern())
        if (value != null) {
            // A null conversion result skips straight to the failure return.
            var intValue: Int? = com.adyen.threeds2.internal.deviceinfo.parameter.getSDKTransactionID.AuthenticationRequestParameters(value)
            if (intValue != null) {
                // Only values at or below 255 can be accepted, and then only when the counter step
                // is even; there is no lower bound here, so negative values pass this check.
                if (intValue <= 255) {
                    val step = stateB + 71
                    stateA = step % 128
                    if (step % 2 == 0) {
                        accepted = 1
                    }
                }
                // A rejected value is set to null so the next check falls through to the failure
                // return.
                if (accepted != 1) {
                    val step = stateA + 77
                    stateB = step % 128
                    val parity = step % 2
                    intValue = null
                }
                if (intValue != null) {
                    val step = stateB + 101
                    stateA = step % 128
                    if (step % 2 != 0) {
                        DeviceParameterResult.Success.IntValue(intValue)
                        throw NullPointerException()
                    }
                    // The success value wraps the range-checked intValue unchanged.
                    val deviceValue = DeviceParameterResult.Success.IntValue(intValue)
                    val step2 = stateB + 29
                    stateA = step2 % 128
                    if (step2 % 2 != 0) {
                        throw NullPointerException()
                    }
                    return deviceValue
                }
            }
        }
        // Reached when the key has no value, conversion yields null, or the value was rejected;
        // all report NULL_OR_BLANK.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    /**
     * The public constructor ignores its byte argument; the companion init creates one instance
     * and discards it.
     */
    class Marker private constructor() {
        constructor(flag: Byte) : this()
    }

    companion object {
        /**
         * stringTable feeds decodeName and charTable feeds decryptString; both stay null until
         * their init functions run.
         */
        private var stringTable: ByteArray? = null
        private var stringTableSeed = 0
        private var charTable: CharArray? = null
        private var sequenceA = 0
        private var sequenceB = 0
        /**
         * All counters are updated through % 128, so they stay in 0..127, and every instance
         * shares them.
         */
        private var stateA = 0
        private var stateB = 0

        /**
         * initStringTable and initCharTable run here so both tables are set before the first
         * decode.
         */
        init {
            initStringTable()
            sequenceA = 0
            sequenceB = 1
            stateA = 0
            stateB = 1
            initCharTable()
            Marker(0.toByte())
            val step = stateB + 7
            stateA = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string from the char table into result[0].
        private fun decryptString(text: String?, params: IntArray, reverse: Boolean, result: Array<Any?>) {
            val unused = 2 % 2
            val step = sequenceA + 41
            sequenceB = step % 128
            val parity = step % 2
            // Reading text as ISO-8859-1 yields one byte per char, so bytes[i] lines up with
            // output position i; a null text skips the per-character pass entirely.
            val bytes = text?.toByteArray(Charsets.ISO_8859_1)
            val decoded = DecodeCursor()
            // params holds offset, length, key and rotation in that order and needs at least four
            // entries.
            val offset = params[0]
            val length = params[1]
            val key = params[2]
            val rotation = params[3]
            var table = charTable
            // Every charTable entry is mapped through a one-argument reflective method into a
            // fresh array, leaving charTable itself unchanged.
            if (table != null) {
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    val c = table[index]
                    val charValue = try {
                        var method: Any? = ReflectionCache.methods.get(-1708792688)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                2313 - (ViewConfiguration.getEdgeSlop() shr 16),
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                AndroidCharacter.getMirror('0').code - 24
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeName(0, 1, -1, names)
                            method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(-1708792688, method)
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = charValue
                }
                table = mapped
            }
            var chars = CharArray(length)
            // Copies length chars starting at offset; offset plus length must not exceed the table
            // size.
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val output = CharArray(length)
                decoded.index = 0
                var previous = '\u0000'
                while (decoded.index < length) {
                    val loopStep = sequenceB + 119
                    sequenceA = loopStep % 128
                    // Both arms of the parity test make the same comparison, so the branch depends
                    // only on whether the text byte at this position is 1.
                    if (if (loopStep % 2 != 0) bytes[decoded.index].toInt() == 1 else bytes[decoded.index].toInt() == 1) {
                        val position = decoded.index
                        val current = chars[decoded.index]
                        val charValue = try {
                            var method: Any? = ReflectionCache.methods.get(10570995)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    557 - TextUtils.lastIndexOf("", '0', 0, 0),
                                    (5486 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                                    Color.alpha(0) + 23
                                ) as Class<*>
                                val names = arrayOfNulls<Any>(1)
                                decodeName(0, 0, -1, names)
                                method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(10570995, method)
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        output[position] = charValue
                    } else {
                        val position = decoded.index
                        val current = chars[decoded.index]
                        val charValue = try {
                            var method: Any? = ReflectionCache.methods.get(-502074319)
                            if (method == null) {
                                method = (ReflectionCache.loadClass(
                                    201 - ExpandableListView.getPackedPositionType(0L),
                                    View.MeasureSpec.getSize(0).toChar(),
                                    ImageFormat.getBitsPerPixel(0) + 25
                                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(-502074319, method)
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        output[position] = charValue
                    }
                    // previous is read back from output after the write, so the next position
                    // chains on the transformed char, not the input char.
                    previous = output[decoded.index]
                    // The cursor is advanced only by this reflective call, so the target must
                    // increment decoded.index for the loop to end.
                    try {
                        var method: Any? = ReflectionCache.methods.get(-399400818)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                ImageFormat.getBitsPerPixel(0) + 855,
                                Color.alpha(0).toChar(),
                                Color.alpha(0) + 24
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeName(0, 3, -1, names)
                            method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(-399400818, method)
                        }
                        // Advances the cursor.
                        (method as Method).invoke(null, decoded, decoded)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = output
            }
            // Left-rotates by rotation places: length 5, rotation 2 turns "abcde" into "cdeab";
            // rotation above length gives a negative split and arraycopy throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Unlike the text pass, the reversal advances the cursor directly with ++.
            if (reverse) {
                val reversed = CharArray(length)
                decoded.index = 0
                val reverseStep = sequenceA + 29
                sequenceB = reverseStep % 128
                if (reverseStep % 2 == 0) {
                    val ignored = 4 / 3
                }
                while (decoded.index < length) {
                    reversed[decoded.index] = chars[length - decoded.index - 1]
                    decoded.index++
                }
                chars = reversed
            }
            // When key is positive, params[2] (the same value) is subtracted from every char,
            // wrapping modulo 65536: 'd' (100) with key 3 becomes 'a' (97).
            if (key > 0) {
                decoded.index = 0
                while (decoded.index < length) {
                    chars[decoded.index] = chars[decoded.index] - params[2]
                    decoded.index++
                }
            }
            // The final chars reflect every enabled step in order: mapping, per-char pass,
            // rotation, reversal, key subtraction.
            result[0] = String(chars)
        }

        /**
         * Installs the table decryptString slices from; the companion init calls this before
         * decoding.
         */
        internal fun initCharTable() {
            charTable = charArrayOf()
        }

        // Decodes a reflective member name from the string table into result[0].
        private fun decodeName(lengthSeed: Short, valueSeed: Short, start: Int, result: Array<Any?>) {
            // Produces lengthSeed*3+1 bytes: the first is the start value and each later byte adds
            // the next table byte to the running value, read from start+5 onward because position
            // is bumped before each read.
            var position = start + 4
            val table = stringTable
            val length = lengthSeed * 3
            var value = valueSeed * 2 + 98
            val bytes = ByteArray(length + 1)
            var index: Int
            // A null table only raises the start value by length.
            if (table == null) {
                index = 0
                value += length
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                // The increment comes before the length check, so the first table byte read is at
                // start+5, not start+4.
                position++
                if (index == length) {
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val b = table!![position]
                index++
                value += b
            }
        }

        /**
         * Installs the table decodeName reads and sets stringTableSeed with it.
         */
        internal fun initStringTable() {
            stringTable = byteArrayOf()
            stringTableSeed = 121
        }
    }
}
