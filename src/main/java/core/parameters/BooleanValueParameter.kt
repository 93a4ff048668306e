/*
 * Supplies one device-data value as a boolean: getDeviceData decodes a key string, reads that key
 * from a ValueSource, converts the raw value and wraps it in
 * DeviceParameterResult.Success.BooleanValue, or else returns a NULL_OR_BLANK failure. The key is
 * rebuilt at run time by decryptString, which shifts each input character by an offset, passes it
 * through a reflectively loaded method together with note, and then optionally rotates and
 * reverses the buffer. Reflective targets are resolved through ReflectionCache.loadClass with
 * method names built by decodeName, and stored in ReflectionCache.methods under fixed integer keys
 * so later calls reuse them. The companion's counters and tables are shared by every instance, and
 * its init block must run initStringTable and initNote before any decoding.
 */
package core.parameters

import android.app.Application
import android.graphics.Color
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import core.decoding.DecodeState
import core.reflection.ReflectionCache
import core.settings.ApplicationValueSource
import core.settings.ValueSource
import java.lang.reflect.Method

/**
 * The private constructor takes the ValueSource directly, while the public one builds an
 * ApplicationValueSource from the Application; the application argument itself is not kept as a
 * field.
 */
class BooleanValueParameter private constructor(application: Application, private val parameters: ValueSource) : com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber() {

    constructor(application: Application) : this(
        application = application,
        parameters = ApplicationValueSource(application)
    )

    /**
     * Success needs both a non-null read and a non-null conversion; any null along the way falls
     * through to the single Failure return at the end.
     */
    override fun getDeviceData(): DeviceParameterResult {
        val unused = 2 % 2
        val reader = parameters
        // offset, length and rotation are derived from platform query results instead of literals
        // and are passed straight to decryptString.
        val offset = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 116
        val length = 9 - android.os.Process.getGidForName("")
        val rotation = 10 - KeyEvent.keyCodeFromString("")
        val result = arrayOfNulls<Any>(1)
        // reverse is true here, so the decoded characters are reversed after rotation; the
        // one-element result array is the out-parameter that receives the string.
        decryptString(offset, true, length, "", rotation, result)
        // The decoded key is interned before lookup, so equal keys share one String instance.
        val value = reader.read((result[0] as String).intern())
        if (value != null) {
            // Steps the shared counter pair; the % 128 keeps stateA in 0..127.
            val step = stateB + 31
            stateA = step % 128
            val parity = step % 2
            // A null conversion result leads to the failure return below rather than a success.
            val booleanValue = com.adyen.threeds2.internal.deviceinfo.parameter.getSDKTransactionID.getSDKReferenceNumber(value)
            if (booleanValue != null) {
                val deviceValue = DeviceParameterResult.Success.BooleanValue(booleanValue)
                val step2 = stateA + 81
                stateB = step2 % 128
                val parity2 = step2 % 2
                return deviceValue
            }
        }
        // Reached when the key has no stored value or the conversion yields null; both cases
        // report NULL_OR_BLANK.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    /**
     * The public constructor ignores its byte argument and delegates to the private no-argument
     * one; the companion init creates one instance and discards it.
     */
    class Marker private constructor() {
        constructor(flag: Byte) : this()
    }

    companion object {
        /**
         * stringTable is the byte source that decodeName walks; it stays null until
         * initStringTable runs.
         */
        private var stringTable: ByteArray? = null
        private var stringTableSeed = 0
        /**
         * note is the key handed with every character to the reflective transform in
         * decryptString; it is 0 until initNote runs.
         */
        private var note = 0
        private var sequenceA = 0
        private var sequenceB = 0
        /**
         * Every update of these counters goes through % 128, so they stay in 0..127, and all
         * instances and calls share them.
         */
        private var stateA = 0
        private var stateB = 0

        /**
         * initStringTable runs first so decodeName finds a non-null table; the platform calls and
         * the Marker instance here discard their results.
         */
        init {
            initStringTable()
            sequenceA = 0
            sequenceB = 1
            stateA = 0
            stateB = 1
            initNote()
            ExpandableListView.getPackedPositionForChild(0, 0)
            View.getDefaultSize(0, 0)
            android.os.Process.getGidForName("")
            Marker(0.toByte())
            val step = stateA + 39
            stateB = step % 128
            val parity = step % 2
        }

        // Decodes an obfuscated string into result[0].
        private fun decryptString(offset: Int, reverse: Boolean, length: Int, text: String?, rotation: Int, result: Array<Any?>) {
            val unused = 2 % 2
            val chars: CharArray?
            if (text != null) {
                val step = sequenceB + 3
                sequenceA = step % 128
                val parity = step % 2
                chars = text.toCharArray()
            } else {
                chars = null
            }
            // state carries index, current character and shift between this method and the
            // reflective method that advances it; the loop exits only once that method moves
            // state.index up to length.
            val state = DecodeState()
            var buffer = CharArray(length)
            state.index = 0
            // Each pass handles one character: adds offset to its code, replaces it with the
            // reflective transform of that char and note, then advances state. Example: offset 3
            // and input 'a' (97) give char 100 before the transform.
            while (true) {
                if (state.index >= length) {
                    // Left-rotates the buffer by rotation places, moving the first rotation chars
                    // to the end: length 5, rotation 2, "abcde" becomes "cdeab". rotation above
                    // length makes arraycopy throw.
                    if (rotation > 0) {
                        state.shift = rotation
                        val copy = CharArray(length)
                        System.arraycopy(buffer, 0, copy, 0, length)
                        System.arraycopy(copy, 0, buffer, length - state.shift, state.shift)
                        System.arraycopy(copy, state.shift, buffer, 0, length - state.shift)
                    }
                    // The index in this reversal loop is advanced only by the reflective call, so
                    // that method must increment state.index for the loop to end.
                    if (reverse) {
                        val reverseStep = sequenceA + 11
                        sequenceB = reverseStep % 128
                        val reverseParity = reverseStep % 2
                        val reversed = CharArray(length)
                        state.index = 0
                        while (state.index < length) {
                            reversed[state.index] = buffer[length - state.index - 1]
                            try {
                                // Uses the same cache key as the per-character loop below, so
                                // whichever path runs first fills the entry and the other reuses
                                // it.
                                var method: Any? = ReflectionCache.methods.get(-1388326022)
                                if (method == null) {
                                    val classSeed = 1721 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                                    val classKey = (48634 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                                    val elapsedRealtime = SystemClock.elapsedRealtime()
                                    // The third argument is 23 plus the sign of elapsedRealtime,
                                    // which is -1, 0 or 1.
                                    val type = ReflectionCache.loadClass(
                                        classSeed,
                                        classKey,
                                        (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 23
                                    ) as Class<*>
                                    val names = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 1, names)
                                    method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                                    ReflectionCache.methods.put(-1388326022, method)
                                }
                                // Advances the decode state.
                                (method as Method).invoke(null, state, state)
                            } catch (e: Throwable) {
                                // Reflection wraps exceptions from the target in
                                // InvocationTargetException; rethrowing its cause surfaces the
                                // original one, falling back to the wrapper when there is no
                                // cause.
                                throw e.cause ?: e
                            }
                        }
                        val doneStep = sequenceA + 97
                        sequenceB = doneStep % 128
                        val doneParity = doneStep % 2
                        buffer = reversed
                    }
                    // The buffer, after optional rotation and reversal, becomes the decoded
                    // string.
                    val decrypted = String(buffer)
                    val step = sequenceA + 23
                    sequenceB = step % 128
                    val parity = step % 2
                    result[0] = decrypted
                    return
                }
                val step = sequenceA + 65
                sequenceB = step % 128
                val parity = step % 2
                // text must be non-null whenever length is above zero, because chars is null
                // otherwise.
                state.current = chars!![state.index]
                // toChar truncates offset plus the code to 16 bits, so large sums wrap around.
                buffer[state.index] = (offset + state.current.code).toChar()
                val position = state.index
                val c = buffer[position]
                // The same note key is applied at every position.
                val key = note
                val charValue = try {
                    var method: Any? = ReflectionCache.methods.get(139968170)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            1186 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            (MotionEvent.axisFromString("") + 1).toChar(),
                            46 - View.resolveSizeAndState(0, 0, 0)
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, names)
                        method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(139968170, method)
                    }
                    (method as Method).invoke(null, c.code, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The transformed char overwrites the shifted one before state advances to the
                // next index.
                buffer[position] = charValue
                try {
                    var method: Any? = ReflectionCache.methods.get(-1388326022)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            1721 - KeyEvent.normalizeMetaState(0),
                            (48634 - Color.red(0)).toChar(),
                            24 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, names)
                        method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-1388326022, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Sets the key decryptString passes to its per-character transform; the companion init
         * calls this before any decoding.
         */
        internal fun initNote() {
            note = 1029304931
        }

        // Decodes a reflective member name from the string table into result[0].
        private fun decodeName(positionSeed: Byte, lengthSeed: Byte, valueSeed: Short, result: Array<Any?>) {
            // Builds length+1 bytes: the first is the start value and each later byte is the
            // previous value minus the next table byte, decoded as ISO-8859-1 so every byte maps
            // to one char. With lengthSeed 0 the result is one char from the start value alone and
            // no table byte is read.
            val table = stringTable
            val length = lengthSeed * 4
            var position = positionSeed * 3 + 4
            var value = 68 - valueSeed * 2
            val bytes = ByteArray(length + 1)
            var index: Int
            // A null table replaces the valueSeed-based start with position minus length.
            if (table == null) {
                index = 0
                value = position + -length
                position++
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                // The check follows the write, so exactly length+1 bytes are filled before
                // returning.
                if (index == length) {
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += -table!![position]
                position++
            }
        }

        /**
         * Installs the table decodeName reads and sets stringTableSeed with it.
         */
        internal fun initStringTable() {
            stringTable = byteArrayOf()
            stringTableSeed = 145
        }
    }
}
