/*
 * Supplies the SDK transaction ID as a device parameter: getDeviceData builds a lookup key with
 * decodeMistake, asks the AuthenticationRequestParameters source for the ID under that key, and
 * wraps the answer as a string success or a NULL_OR_BLANK failure. decodeMistake works from
 * companion tables set once in the static initializer. It maps characters through methods found by
 * reflection and cached in ReflectionCache, then applies the rotation, reversal and shift given by
 * a four-entry layout. decodeMethodName builds the reflective method names from keyBytes. The
 * companion counters slot, cursor, flowState and flowSeed are shared mutable state, advanced
 * modulo 128 on each call, and their parity picks between branches.
 */
package atd.v

import android.app.Application
import android.graphics.Color
import android.graphics.PointF
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import atd.decoder.ChallengeResultError
import atd.reflect.ReflectionCache
import atd.source.AppStringSource
import atd.source.AuthenticationRequestParameters
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber
import java.lang.reflect.Method

/**
 * Takes the transaction ID source explicitly; the application argument is not kept as a field.
 */
class ChallengeResult private constructor(
    application: Application,
    private val transactionIds: AuthenticationRequestParameters
) : getSDKReferenceNumber() {

    /**
     * Wraps the application in an AppStringSource, which serves as the
     * AuthenticationRequestParameters that getDeviceData queries.
     */
    constructor(application: Application) : this(application, AppStringSource(application))

    companion object {
        // Key read by decodeMethodName, which subtracts successive entries from a running value to
        // form each next byte of a name.
        private var keyBytes: ByteArray? = null
        // Its low four bits seed the name for the first reflective lookup in decodeMistake.
        private var keySeed: Int = 0
        // Alphabet for decodeMistake; each character is remapped, and then a window of the
        // remapped copy is taken.
        private var charTable: CharArray? = null
        // slot, cursor, flowState and flowSeed are reduced modulo 128 on every update, and their
        // parity chooses branches.
        private var slot: Int = 0
        private var cursor: Int = 1
        private var flowState: Int = 0
        private var flowSeed: Int = 1

        // Runs once, before any companion function, so both tables are set before decodeMistake or
        // decodeMethodName reads them.
        init {
            decodeBytes()
            decodeText()
            val next = flowSeed + 25
            flowState = next % 128
            val parity = next % 2
        }

        @JvmStatic
        private fun decodeBytes() {
            // Sets the key and seed that decodeMethodName and the first lookup in decodeMistake
            // depend on.
            keyBytes = byteArrayOf()
            keySeed = 82
        }

        @JvmStatic
        private fun decodeText() {
            // Sets the alphabet that decodeMistake copies from.
            charTable = CharArray(0)
        }

        // Decodes an encoded string from the character table into out[0].
        @JvmStatic
        private fun decodeMistake(
            text: String?,
            layout: IntArray,
            reverse: Boolean,
            out: Array<Any?>
        ) {
            // When text is given it becomes a byte array; at each position its byte picks which of
            // two character mappings is used.
            var source: Any? = text
            val zero = 2 % 2
            var step = cursor
            val next = step + 19
            slot = next % 128
            val parity = next % 2
            if (text != null) {
                step += 23
                slot = step % 128
                val textParity = step % 2
                source = (text as java.lang.String).getBytes("")
            }
            val bytes = source as ByteArray?
            val state = ChallengeResultError()
            // layout holds four ints: start offset into the table, output length, subtraction
            // shift and rotation count; for example [10, 4, 0, 1] copies table entries 10 to 13
            // and then rotates them by one.
            val start = layout[0]
            val length = layout[1]
            val shift = layout[2]
            val rotation = layout[3]
            var table = charTable
            // Each table character goes through a one-argument method found by reflection, which
            // gives a remapped copy; charTable itself is not reassigned.
            if (table != null) {
                val tableLength = table.size
                val mappedTable = CharArray(tableLength)
                for (position in 0 until tableLength) {
                    val value = table[position]
                    val mapped: Char = try {
                        val args = arrayOf<Any?>(value.code)
                        // Methods are cached in ReflectionCache.methodCache under an integer key,
                        // so the class load and name building happen on a miss and are reused
                        // after that.
                        var method: Any? = ReflectionCache.methodCache.get(-1708792688)
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val targetClass = ReflectionCache.loadClass(
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 2313,
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 24
                            ) as Class<*>
                            // The method name comes from decodeMethodName, seeded with keySeed's
                            // low four bits, with a count two less than that seed.
                            val nameSeed = (keySeed and 0xf).toByte()
                            val nameCount = (nameSeed - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(nameSeed.toInt(), nameCount.toShort(), (nameCount - 1).toByte().toInt(), name)
                            method = targetClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache.put(-1708792688, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (thrown: Throwable) {
                        // Rethrows the cause so callers see the exception raised inside the
                        // invoked method rather than the reflection wrapper.
                        throw thrown.cause ?: thrown
                    }
                    mappedTable[position] = mapped
                }
                table = mappedTable
            }
            var chars = CharArray(length)
            // Takes the window of length characters starting at start.
            System.arraycopy(table, start, chars, 0, length)
            // Runs only when text was given: each position is mapped by a two-argument method that
            // receives the current char and the previously decoded char, so each output feeds the
            // next.
            if (bytes != null) {
                val branch = cursor + 63
                slot = branch % 128
                val decoded: CharArray
                // Parity of cursor+63 decides whether decoding starts at index 0 or at index 1;
                // when it starts at 1, position 0 of decoded keeps the char value 0.
                if (branch % 2 != 0) {
                    decoded = CharArray(length)
                    state.index = 1
                } else {
                    decoded = CharArray(length)
                    state.index = 0
                }
                var previous = '\u0000'
                while (state.index < length) {
                    if (bytes[state.index].toInt() == 1) {
                        val position = state.index
                        val current = chars[state.index]
                        val mapped: Char = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method: Any? = ReflectionCache.methodCache.get(10570995)
                            if (method == null) {
                                val targetClass = ReflectionCache.loadClass(
                                    557 - ExpandableListView.getPackedPositionChild(0L),
                                    (5486 - KeyEvent.getDeadChar(0, 0)).toChar(),
                                    22 - TextUtils.indexOf("", '0', 0)
                                ) as Class<*>
                                val nameSeed = 3.toByte()
                                val nameCount = (nameSeed - 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(nameSeed.toInt(), nameCount.toShort(), (nameCount - 1).toByte().toInt(), name)
                                method = targetClass.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methodCache.put(10570995, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        decoded[position] = mapped
                    } else {
                        val position = state.index
                        val current = chars[state.index]
                        val mapped: Char = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method: Any? = ReflectionCache.methodCache.get(-502074319)
                            if (method == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                method = (ReflectionCache.loadClass(
                                    (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 201,
                                    View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                                    TextUtils.indexOf("", "") + 24
                                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                ReflectionCache.methodCache.put(-502074319, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                        decoded[position] = mapped
                    }
                    // The char just decoded becomes the previous argument for the next position.
                    previous = decoded[state.index]
                    // The loop body has no increment; state.index changes only through this call,
                    // which receives state as both arguments.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method: Any? = ReflectionCache.methodCache.get(-399400818)
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val targetClass = ReflectionCache.loadClass(
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 854,
                                (48 - AndroidCharacter.getMirror('0').code).toChar(),
                                Color.alpha(0) + 24
                            ) as Class<*>
                            val nameSeed = 0.toByte()
                            val nameCount = nameSeed
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(nameSeed.toInt(), nameCount.toShort(), (nameCount - 1).toByte().toInt(), name)
                            method = targetClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache.put(-399400818, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (thrown: Throwable) {
                        throw thrown.cause ?: thrown
                    }
                }
                // cursor is advanced from slot once the pass is done.
                val after = slot + 5
                cursor = after % 128
                val afterParity = after % 2
                chars = decoded
            }
            // Rotates left by rotation; for length 5 and rotation 2, split is 3, so "abcde"
            // becomes "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reverses the whole buffer into a new array.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    state.index++
                }
                chars = reversed
            }
            // Subtracts the shift from every char code; for example 'd' with shift 3 becomes 'a'.
            if (shift > 0) {
                state.index = 0
                while (state.index < length) {
                    chars[state.index] = (chars[state.index].code - layout[2]).toChar()
                    state.index++
                }
            }
            // Only out[0] carries the result.
            out[0] = String(chars)
        }

        // Builds a reflective method name from the key bytes into out[0].
        @JvmStatic
        private fun decodeMethodName(base: Int, count: Short, start: Int, out: Array<Any?>) {
            // position is incremented before each key read, so key bytes are read from index
            // start+5 upward, one for each byte after the first.
            var position = start + 4
            val key = keyBytes
            // The result is 1-4*count bytes long and last = -4*count is its final index; count -1
            // gives five bytes, and count 0 gives one.
            val scaled = count * 4
            // The first byte comes from base alone; each later byte is the previous value minus
            // the next key byte.
            var value = 104 - base * 2
            val result = ByteArray(1 - scaled)
            val last = 0 - scaled
            var index: Int
            // With no key, the start value is offset by 4*count.
            if (key == null) {
                index = 0
                value += -last
            } else {
                index = 0
            }
            while (true) {
                position++
                result[index] = value.toByte()
                // Stops right after writing index last, so every slot of result is filled; the
                // bytes are read as ISO-8859-1, one char per byte.
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += -key!![position]
            }
        }
    }

    /**
     * Parity of flowSeed+55 decides whether the decoded key is reversed before the source is asked
     * for the ID with the interned key.
     */
    override fun getDeviceData(): DeviceParameterResult {
        val zero = 2 % 2
        val next = flowSeed + 55
        flowState = next % 128
        val sdkTransactionID: String?
        if (next % 2 != 0) {
            val source = this.transactionIds
            val layout = intArrayOf()
            val out = arrayOfNulls<Any>(1)
            decodeMistake("", layout, false, out)
            sdkTransactionID = source.getSDKTransactionID((out[0] as String).intern())
        } else {
            val source = this.transactionIds
            val layout = intArrayOf()
            val out = arrayOfNulls<Any>(1)
            decodeMistake("", layout, true, out)
            sdkTransactionID = source.getSDKTransactionID((out[0] as String).intern())
        }
        // A non-null ID becomes a StringValue success.
        if (sdkTransactionID != null) {
            val value: DeviceParameterResult = DeviceParameterResult.Success.StringValue(sdkTransactionID)
            val after = flowSeed + 101
            flowState = after % 128
            if (after % 2 != 0) {
                val trap = 83 / 0
            }
            return value
        }
        // A null ID becomes a NULL_OR_BLANK failure; this path updates flowSeed from flowState,
        // the reverse of the success path.
        val result: DeviceParameterResult =
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        val after = flowState + 53
        flowSeed = after % 128
        val parity = after % 2
        return result
    }
}
