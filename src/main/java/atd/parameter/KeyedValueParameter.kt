/*
 * Supplies one device data point by asking a value source for the string stored under a key that
 * is built at run time. getDeviceData gets the key from decode, queries the source once, and wraps
 * a non-null answer as a string success or reports a NULL_OR_BLANK failure. decode runs a
 * two-character, grid-based substitution over an encoded char array, then XORs every output char
 * with a fixed mask. It maps its character table and grid width through methods that it finds by
 * reflection and caches in ReflectionCache, and decodeName builds those method names from
 * nameData. The companion counters and tables are static mutable state shared by every instance,
 * and the code reads and writes them without synchronization.
 */
package atd.parameter

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import atd.cipher.CipherState
import atd.runtime.ReflectionCache
import atd.source.ApplicationValueSource
import atd.source.ValueSource

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult

import java.lang.reflect.Method

/**
 * Device parameter that reads a string from a [ValueSource] under an encoded key.
 */
class KeyedValueParameter private constructor(

    application: Application,

    private val valueSource: ValueSource

) : DeviceParameter() {

    /**
     * Public entry point that delegates with an ApplicationValueSource built from the same
     * application; the application argument itself is not kept in a field.
     */
    constructor(

        application: Application

    ) : this(application, ApplicationValueSource(application))

    /**
     * Only null is treated as missing here, so an empty or blank string returned by the source
     * still comes back as a StringValue success.
     */
    override fun getDeviceData(): DeviceParameterResult {
        2 % 2
        // flowCounterB becomes (flowCounterA + 41) mod 128; for example, flowCounterA 0 gives 41.
        // The bare remainder on the next line is evaluated and its result discarded.
        val step = flowCounterA + 41
        flowCounterB = step % 128
        step % 2
        val source = valueSource
        // getPackedPositionGroup(0L) yields group 0, so length is 32, and Color.argb(0, 0, 0, 0)
        // is 0, so shift is 73.
        val length = 32 - ExpandableListView.getPackedPositionGroup(0L)
        val shift = (Color.argb(0, 0, 0, 0) + 73).toByte()
        val out = arrayOfNulls<Any>(1)
        decode(length, "", shift, out)
        // The decoded key is cast to String and interned before the lookup, so equal keys share
        // one String instance.
        val value = source.getValue((out[0] as String as java.lang.String).intern())
        if (value != null) {
            // The success path advances flowCounterA as (flowCounterB + 97) mod 128, keeping it
            // within 0 to 127.
            val returnStep = flowCounterB + 97
            flowCounterA = returnStep % 128
            if (returnStep % 2 != 0) {
                DeviceParameterResult.Success.StringValue(value)
                throw NullPointerException()
            }
            return DeviceParameterResult.Success.StringValue(value)
        }
        val result: DeviceParameterResult =
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        // The failure path also advances flowCounterA, so both outcomes change the shared
        // counters.
        val failureStep = flowCounterB + 1
        flowCounterA = failureStep % 128
        failureStep % 2
        return result
    }

    /**
     * Nested type whose public constructor ignores its Byte argument and delegates to the private
     * no-argument constructor; the init block creates one and discards it.
     */
    class Marker private constructor() {

        constructor(value: Byte) : this()
    }

    companion object {

        /**
         * Byte table that decodeName adds, byte by byte, into its running value; initNameData
         * assigns it.
         */
        private var nameData: ByteArray? = null
        private var nameSeed: Int = 0

        /**
         * Grid of characters that decode indexes by row times width plus column, after it maps
         * each entry through a reflected method; initCharTable assigns it.
         */
        private var charTable: CharArray? = null
        /**
         * Mapped through the same cached method as the table entries, and the code of the result
         * becomes the grid width that decode uses as row length and modulus.
         */
        private var charKey: Char = '\u0000'

        /**
         * Counters that decode updates, each always reduced mod 128 after an addition.
         */
        private var cipherCounterA: Int = 0
        private var cipherCounterB: Int = 0
        private var flowCounterA: Int = 0
        private var flowCounterB: Int = 0

        /**
         * initNameData and initCharTable must run here, before any call to decode, because decode
         * reads charTable and charKey and decodeName reads nameData. The counters start at 0 and
         * 1, and the results of the TextUtils and View calls are discarded.
         */
        init {
            initNameData()
            cipherCounterA = 0
            cipherCounterB = 1
            flowCounterA = 0
            flowCounterB = 1
            initCharTable()
            TextUtils.getCapsMode("", 0, 0)
            View.combineMeasuredStates(0, 0)
            Marker(0.toByte())
            val step = flowCounterA + 97
            flowCounterB = step % 128
            step % 2
        }

        // Decodes a digraph-enciphered string of the given length into out[0].
        private fun decode(length: Int, encoded: String?, shift: Byte, out: Array<Any?>) {
            2 % 2
            // chars is null when encoded is null; the later reads use !!, so a null input throws
            // NullPointerException at the first character read.
            val chars = encoded?.toCharArray()
            val state = CipherState()
            // Each table entry goes through the reflected int-to-char method into a fresh array,
            // which then replaces only the local table; charTable itself keeps its unmapped
            // contents.
            var table = charTable
            if (table != null) {
                val step = cipherCounterA + 73
                cipherCounterB = step % 128
                val size: Int
                val mapped: CharArray
                var i: Int
                if (step % 2 == 0) {
                    size = table.size
                    mapped = CharArray(size)
                    i = 1
                } else {
                    size = table.size
                    mapped = CharArray(size)
                    i = 0
                }
                while (i < size) {
                    val loopStep = cipherCounterA + 69
                    cipherCounterB = loopStep % 128
                    loopStep % 2
                    val c = table[i]
                    val mappedChar = try {
                        val args = arrayOf<Any?>(c.code)
                        // The method is looked up by numeric id in methodCache. On a miss, the
                        // class is loaded, the name is decoded, and a static method taking one int
                        // is found and stored, so later calls skip the reflective lookup.
                        var method: Any? = ReflectionCache.methodCache.get(-1709775791)
                        if (method == null) {
                            val classId = ExpandableListView.getPackedPositionChild(0L) + 2314
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val loaded = ReflectionCache.loadClass(
                                classId,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 24
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), (zero.toInt() or 0x37).toByte().toShort(), (-1).toByte(), nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache.put(-1709775791, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Unwraps the cause when one exists, so an exception thrown inside the
                        // invoked method reaches the caller directly instead of wrapped in an
                        // InvocationTargetException.
                        throw e.cause ?: e
                    }
                    mapped[i] = mappedChar
                    i++
                    val nextStep = cipherCounterA + 85
                    cipherCounterB = nextStep % 128
                    nextStep % 2
                }
                table = mapped
            }
            val key = charKey
            // Uses the same cache id and loading path as the table mapping, so the key and the
            // table entries go through the same method.
            val keyChar = try {
                val args = arrayOf<Any?>(key.code)
                var method: Any? = ReflectionCache.methodCache.get(-1709775791)
                if (method == null) {
                    val loaded = ReflectionCache.loadClass(
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2313,
                        Drawable.resolveOpacity(0, 0).toChar(),
                        View.MeasureSpec.getSize(0) + 24
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(zero.toInt(), (zero.toInt() or 0x37).toByte().toShort(), (-1).toByte(), nameOut)
                    method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.methodCache.put(-1709775791, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The output has exactly length chars, so the encoded input must supply at least that
            // many.
            val result = CharArray(length)
            val pairLength: Int
            // For an odd length, the last char is decoded on its own and the pair loop covers the
            // rest; in the subtracting branch, length 5 gives pairLength 4 and result[4] =
            // chars[4] - shift.
            if (length % 2 != 0) {
                val step = cipherCounterA + 117
                cipherCounterB = step % 128
                if (step % 2 == 0) {
                    pairLength = length + 111
                    result[pairLength] = chars!![pairLength] + shift.toInt()
                } else {
                    pairLength = length - 1
                    result[pairLength] = chars!![pairLength] - shift.toInt()
                }
            } else {
                pairLength = length
            }
            if (pairLength > 1) {
                val step = cipherCounterB + 49
                cipherCounterA = step % 128
                step % 2
                state.index = 0
                // Each pass handles two chars starting at state.index and then advances the index
                // by 2, so a pairLength of 4 runs twice, at index 0 and at index 2.
                while (state.index < pairLength) {
                    val loopStep = cipherCounterA + 95
                    cipherCounterB = loopStep % 128
                    if (loopStep % 2 == 0) {
                        state.first = chars!![state.index]
                        state.second = chars[state.index shr 1]
                    } else {
                        state.first = chars!![state.index]
                        state.second = chars[state.index + 1]
                    }
                    // A pair of identical chars is only shifted down; with shift 73, two chars of
                    // code 122 both become code 49 before the final XOR.
                    if (state.first == state.second) {
                        result[state.index] = state.first - shift.toInt()
                        result[state.index + 1] = state.second - shift.toInt()
                        val sameStep = cipherCounterA + 99
                        cipherCounterB = sameStep % 128
                        sameStep % 2
                    } else {
                        // The thirteen arguments alternate between the shared state object and the
                        // grid width. The branches below read the row and column fields of state,
                        // which this method never assigns, so they take whatever values state
                        // holds after this call.
                        val columnMatch = try {
                            val args = arrayOfNulls<Any>(13)
                            args[12] = state
                            args[11] = keyChar.code
                            args[10] = state
                            args[9] = state
                            args[8] = keyChar.code
                            args[7] = state
                            args[6] = state
                            args[5] = keyChar.code
                            args[4] = state
                            args[3] = state
                            args[2] = keyChar.code
                            args[1] = state
                            args[0] = state
                            var method: Any? = ReflectionCache.methodCache.get(700818725)
                            if (method == null) {
                                val loaded = ReflectionCache.loadClass(
                                    Process.getGidForName("") + 1920,
                                    (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                                    View.resolveSize(0, 0) + 29
                                ) as Class<*>
                                val zero: Byte = 0
                                val seed: Byte = zero
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(zero.toInt(), seed.toShort(), (seed - 1).toByte(), nameOut)
                                method = loaded.getMethod(
                                    nameOut[0] as String, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java
                                )
                                ReflectionCache.methodCache.put(700818725, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // When the returned value equals the second column, the first output index
                        // comes from another reflected method. The second index is secondRow times
                        // width plus secondColumn; for example, width 5, row 2 and column 3 give
                        // 13.
                        if (columnMatch == state.secondColumn) {
                            val firstIndex = try {
                                val args = arrayOfNulls<Any>(11)
                                args[10] = state
                                args[9] = keyChar.code
                                args[8] = state
                                args[7] = keyChar.code
                                args[6] = keyChar.code
                                args[5] = state
                                args[4] = state
                                args[3] = keyChar.code
                                args[2] = keyChar.code
                                args[1] = state
                                args[0] = state
                                var method: Any? = ReflectionCache.methodCache.get(-248084636)
                                if (method == null) {
                                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val loaded = ReflectionCache.loadClass(
                                        (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 1722,
                                        (Color.alpha(0) + 48634).toChar(),
                                        24 - Color.argb(0, 0, 0, 0)
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(zero.toInt(), (zero.toInt() or 0x31).toByte().toShort(), (-1).toByte(), nameOut)
                                    method = loaded.getMethod(
                                        nameOut[0] as String, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java,
                                        Int::class.javaPrimitiveType, Any::class.java
                                    )
                                    ReflectionCache.methodCache.put(-248084636, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * keyChar.code + state.secondColumn
                            result[state.index] = table!![firstIndex]
                            result[state.index + 1] = table[secondIndex]
                        } else if (state.firstRow == state.secondRow) {
                            state.firstColumn = (state.firstColumn + keyChar.code - 1) % keyChar.code
                            state.secondColumn = (state.secondColumn + keyChar.code - 1) % keyChar.code
                            val firstIndex = state.firstRow * keyChar.code + state.firstColumn
                            val secondIndex = state.secondRow * keyChar.code + state.secondColumn
                            result[state.index] = table!![firstIndex]
                            result[state.index + 1] = table[secondIndex]
                            val rowStep = cipherCounterA + 11
                            cipherCounterB = rowStep % 128
                            if (rowStep % 2 == 0) {
                                2 / 3
                            }
                        } else {
                            val firstIndex = state.firstRow * keyChar.code + state.secondColumn
                            val secondIndex = state.secondRow * keyChar.code + state.firstColumn
                            result[state.index] = table!![firstIndex]
                            result[state.index + 1] = table[secondIndex]
                        }
                    }
                    state.index += 2
                }
            }
            // The XOR mask is applied to all length positions after substitution, including any
            // position that neither the single-char step nor the pair loop wrote.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        /**
         * Sets the character table and the key that decode reads; the init block calls this before
         * anything can decode.
         */
        internal fun initCharTable() {
            charTable = charArrayOf()
            charKey = '\uf941'
        }

        // Builds a reflective member name from the byte table into out[0].
        private fun decodeName(lengthFactor: Int, seed: Short, offset: Byte, out: Array<Any?>) {
            var value = 122 - seed
            val data = nameData
            var dataIndex = offset + 4
            val scaled = lengthFactor * 4
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            val index0: Int
            if (data == null) {
                value += dataIndex
                index0 = 0
            } else {
                index0 = 0
            }
            var index = index0
            while (true) {
                bytes[index] = value.toByte()
                dataIndex++
                if (index == last) {
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                index++
                value = data!![dataIndex] + value
            }
        }

        /**
         * Assigns the byte table and seed; the init block calls this first, before any reflective
         * name is built.
         */
        internal fun initNameData() {
            nameData = byteArrayOf()
            nameSeed = 230
        }
    }
}
