package sdk.deviceinfo

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.Build
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import java.lang.reflect.Method
import sdk.cipher.CipherCursor
import sdk.reflect.MethodCache

/**
 * Device parameter reporting the system-on-chip model; unsupported below API 31.
 */
class SocModelParameter : DeviceParameter() {

    /**
     * Shared static state for the outer class. The counter fields are updated modulo 128 on each
     * call of getDeviceParameterResult and each pass through the init block, so after the first
     * update they stay in 0..127.
     */
    companion object {
        /**
         * Starts at 0; it is written from flowFlag + 81 in getDeviceParameterResult, and its
         * parity then picks which SDK threshold is tested.
         */
        private var flowCounter: Int = 0
        private var keySeed: Long = 0L
        private var keyMask: Int = 0
        private var keyChar: Char = '\u0000'
        /**
         * Written as a value modulo 128 from flowCounter. getDeviceParameterResult reads it to
         * derive the next flowCounter.
         */
        private var flowFlag: Int = 0

        /**
         * Runs once, when the class is loaded. flowFlag is set to 1 and then overwritten below, so
         * its final value after initialization comes from the line that takes flowCounter + 49.
         */
        init {
            flowFlag = 1
            // Fills keySeed, keyMask and keyChar with fixed values before anything else in the
            // class can read them.
            initKeys()
            Color.red(0)
            ViewConfiguration.getEdgeSlop()
            // Constructing a StateCheck loads that nested class and runs its companion init block,
            // so its string and method-name tables are filled before any evaluate call.
            StateCheck(0.toByte())
            // flowCounter is still 0 here because its initializer runs before this block. That
            // makes next = 49 and flowFlag = 49 % 128 = 49.
            val next: Int = flowCounter + 49
            flowFlag = next % 128
            val parity: Int = next % 2
        }

        /**
         * Exposed to Java callers as a static method. It only assigns the three key fields and
         * keeps no other state.
         */
        @JvmStatic
        internal fun initKeys() {
            keySeed = -2685785751894978046L
            keyMask = 1458778038
            keyChar = '\u2fb6'
        }
    }

    /**
     * Chooses between an unsupported Failure and the SoC model string. Worked case: with flowFlag
     * 49, next = 130, flowCounter becomes 2, and 130 is even, so the test is SDK_INT < 31. After a
     * Failure, flowFlag becomes (2 + 49) % 128 = 51, so the next call gives next = 132, which is
     * still even.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val zero: Int = 2 % 2
        // The parity of next decides which SDK threshold applies on the line below, and next % 128
        // becomes the new flowCounter.
        val next: Int = flowFlag + 81
        flowCounter = next % 128
        // An odd next compares SDK_INT against 48 and an even next compares it against 31. A true
        // comparison yields the Failure, a false one the Success.
        return if ((if (next % 2 != 0) Build.VERSION.SDK_INT < 48 else Build.VERSION.SDK_INT < 31)) {
            // Below API 31 the reason reported is UNSUPPORTED_OR_DEPRECATED. No attempt is made to
            // read the model on that path.
            val result: DeviceParameterResult =
                DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
            // Only the Failure path advances flowFlag. The Success path leaves it unchanged, so
            // repeated successful calls see the same flowFlag each time.
            val after: Int = flowCounter + 49
            flowFlag = after % 128
            val parity: Int = after % 2
            result
        } else {
            // Build.SOC_MODEL exists in the platform from API 31 on, which is why this branch is
            // reached only when the SDK comparison above is false.
            DeviceParameterResult.Success.StringValue(Build.SOC_MODEL)
        }
    }

    /**
     * Computes a check value from the given inputs and the runtime environment.
     * Results are returned as {[value], [value or a variant of it], null, [computed value]}.
     */
    class StateCheck private constructor() {

        /**
         * The public constructor takes a marker byte and ignores it, delegating to the private
         * no-argument constructor. The outer companion uses it to force this class to load.
         */
        constructor(marker: Byte) : this()

        /**
         * Static state shared by every StateCheck call: two byte tables with their key ints, four
         * counters updated modulo 128, and the character source that decodeString reads.
         */
        companion object {
            // Read by decodeName and by evaluate, by index. Fixed positions such as 6, 7, 8, 14,
            // 18, 29 and 63 supply the length and start arguments for decodeName.
            private var stringTable: ByteArray? = null
            // Overwritten to 237 by initStringTable during init. evaluate shifts it right by 2
            // (237 ushr 2 = 59) to get a decodeName start value.
            private var stringTableKey: Int = 0
            // Read only by decodeMethodName, which subtracts its bytes from a running value to
            // build each character.
            private var methodNameTable: ByteArray? = null
            // Set to 58 by initMethodNameTable alongside the table.
            private var methodNameKey: Int = 0
            // decodeCounter and decodeFlag are advanced alternately inside decodeString. Their
            // parity picks the starting position of the per-byte decoding loop.
            private var decodeCounter: Int = 0
            private var decodeFlag: Int = 0
            // checkCounter and checkFlag are advanced inside evaluate. Several branches test their
            // parity.
            private var checkCounter: Int = 0
            private var checkFlag: Int = 0
            // Character source for decodeString. When non-null, every character is mapped through
            // a reflected call before the requested slice is copied out.
            private var encodedChars: CharArray? = null

            // Order matters here. stringTableKey is first cleared to 0 and then set to 237 by
            // initStringTable, and both tables are filled before any decode method can run.
            init {
                stringTableKey = 0
                methodNameTable = null
                initMethodNameTable()
                decodeCounter = 0
                decodeFlag = 1
                initStringTable()
                checkCounter = 0
                checkFlag = 1
                encodedChars = charArrayOf()
            }

            // Decodes a string from the encoded character table using the given offset, count, shift and rotation.
            private fun decodeString(input: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
                // raw starts as the input string and is replaced by its byte array when the input
                // is non-null. Those bytes later choose, per position, which of two reflected
                // character functions to apply.
                var raw: Any? = input
                val zero: Int = 2 % 2
                val next: Int = decodeFlag + 87
                decodeCounter = next % 128
                if (next % 2 != 0) {
                    val trap: Int = 4 / 0
                    if (input != null) {
                        raw = input.toByteArray(charset(""))
                    }
                } else if (input != null) {
                    raw = input.toByteArray(charset(""))
                }
                // A null input leaves bytes null, and then the whole per-position pass below is
                // skipped.
                val bytes: ByteArray? = raw as ByteArray?
                val cursor = CipherCursor()
                // Index reads with no length check: params must hold at least four ints, or an
                // ArrayIndexOutOfBoundsException is thrown.
                val offset: Int = params[0]
                val count: Int = params[1]
                val shift: Int = params[2]
                val rotation: Int = params[3]
                // encodedChars itself is not modified. The mapped characters go into a new array
                // that replaces the local reference.
                var source: CharArray? = encodedChars
                if (source != null) {
                    val step: Int = decodeFlag + 61
                    decodeCounter = step % 128
                    val parity: Int = step % 2
                    val length: Int = source.size
                    val mapped = CharArray(length)
                    for (index in 0 until length) {
                        val original: Char = source[index]
                        // Each char is passed, as its int code, to a static one-int method
                        // resolved by reflection. The Method is cached under -1708792688, so class
                        // loading and name decoding happen only on the first miss.
                        val charValue: Char = try {
                            val args = arrayOf<Any?>(original.code)
                            var method: Any? = MethodCache.methods.get(-1708792688)
                            if (method == null) {
                                val owner = MethodCache.loadClass(
                                    TextUtils.getOffsetAfter("", 0) + 2313,
                                    (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                    TextUtils.indexOf("", '0', 0, 0) + 25
                                ) as Class<*>
                                val base: Byte = 0
                                val bumped: Byte = (base + 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                // A length of 0 makes decodeMethodName produce a one-byte name
                                // without reading methodNameTable.
                                decodeMethodName(base.toShort(), bumped, (bumped - 1).toByte(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                MethodCache.methods.put(-1708792688, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Reflection wraps thrown exceptions. Rethrowing the cause passes the
                            // target method's own exception to the caller, and falls back to the
                            // exception itself when it has no cause.
                            throw e.cause ?: e
                        }
                        mapped[index] = charValue
                    }
                    source = mapped
                }
                // This copy needs offset + count to be at most the source length, otherwise
                // System.arraycopy throws IndexOutOfBoundsException. A null source also makes it
                // throw.
                var chars = CharArray(count)
                System.arraycopy(source, offset, chars, 0, count)
                // Each output position is computed from the sliced char and the previously decoded
                // char. bytes must therefore hold at least count entries.
                if (bytes != null) {
                    val step: Int = decodeCounter + 87
                    decodeFlag = step % 128
                    val decoded: CharArray
                    var previous: Char
                    if (step % 2 == 0) {
                        decoded = CharArray(count)
                        cursor.position = 1
                        previous = '\u0001'
                    } else {
                        decoded = CharArray(count)
                        cursor.position = 0
                        previous = '\u0000'
                    }
                    while (cursor.position < count) {
                        val round: Int = decodeCounter + 37
                        decodeFlag = round % 128
                        // Both arms of the inner condition test the same thing: a byte equal to 1
                        // selects the method cached under 10570995, and any other byte selects the
                        // one cached under -502074319.
                        if (if (round % 2 == 0) bytes[cursor.position] == 1.toByte() else bytes[cursor.position] == 1.toByte()) {
                            val branch: Int = decodeCounter + 41
                            decodeFlag = branch % 128
                            val parity: Int = branch % 2
                            val position: Int = cursor.position
                            val current: Char = chars[cursor.position]
                            val charValue: Char = try {
                                val args = arrayOfNulls<Any>(2)
                                // Argument order for both two-int calls is (current char code,
                                // previous decoded char code).
                                args[1] = previous.code
                                args[0] = current.code
                                var method: Any? = MethodCache.methods.get(10570995)
                                if (method == null) {
                                    val classId: Int = 557 - MotionEvent.axisFromString("")
                                    val classKey: Char = (5485 - android.os.Process.getGidForName("")).toChar()
                                    val scrollFriction: Float = ViewConfiguration.getScrollFriction()
                                    val owner = MethodCache.loadClass(
                                        classId,
                                        classKey,
                                        (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 22
                                    ) as Class<*>
                                    val base: Byte = 0
                                    val same: Byte = base
                                    val nameOut = arrayOfNulls<Any>(1)
                                    // This call passes 0 for all three arguments, so the name is
                                    // again one byte long and methodNameTable is not read.
                                    decodeMethodName(base.toShort(), same, same, nameOut)
                                    method = owner.getMethod(
                                        nameOut[0] as String,
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType
                                    )
                                    MethodCache.methods.put(10570995, method)
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Writes at the position captured before the call, so a change to the
                            // cursor inside the reflected method cannot shift where the result
                            // lands.
                            decoded[position] = charValue
                        } else {
                            val position: Int = cursor.position
                            val current: Char = chars[cursor.position]
                            val charValue: Char = try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = previous.code
                                args[0] = current.code
                                var method: Any? = MethodCache.methods.get(-502074319)
                                if (method == null) {
                                    method = (MethodCache.loadClass(
                                        Gravity.getAbsoluteGravity(0, 0) + 201,
                                        (TextUtils.indexOf("", '0', 0) + 1).toChar(),
                                        23 - android.os.Process.getGidForName("")
                                    ) as Class<*>)
                                        .getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                    MethodCache.methods.put(-502074319, method)
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[position] = charValue
                        }
                        // Chains the positions: the char just produced becomes the second argument
                        // for the next position.
                        previous = decoded[cursor.position]
                        // The loop has no other change to cursor.position. It ends only because
                        // this reflected call, which receives the cursor twice and is cached under
                        // -399400818, moves the position forward.
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            var method: Any? = MethodCache.methods.get(-399400818)
                            if (method == null) {
                                val owner = MethodCache.loadClass(
                                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 854,
                                    ExpandableListView.getPackedPositionType(0L).toChar(),
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 24
                                ) as Class<*>
                                val base: Byte = 0
                                val bumped: Byte = (base + 3).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                // Arguments 0, 3 and 0: length 0 keeps the name to one byte, and
                                // only the base value differs from the other one-byte lookups.
                                decodeMethodName(base.toShort(), bumped, (bumped - 3).toByte(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                MethodCache.methods.put(-399400818, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Replaces the sliced chars only when a byte array was supplied. Otherwise the
                    // raw slice continues to the later steps.
                    chars = decoded
                }
                // A left rotation by rotation places. Example: count 5, rotation 2, "abcde"
                // becomes "cdeab", because copy[0..1] goes to positions 3..4 and copy[2..4] goes
                // to 0..2. A rotation larger than count makes split negative, and arraycopy then
                // throws.
                if (rotation > 0) {
                    val copy = CharArray(count)
                    System.arraycopy(chars, 0, copy, 0, count)
                    val split: Int = count - rotation
                    System.arraycopy(copy, 0, chars, split, rotation)
                    System.arraycopy(copy, rotation, chars, 0, split)
                }
                // Builds the mirror image: position i takes chars[count - 1 - i]. For example,
                // "abc" becomes "cba".
                if (reverse) {
                    val step: Int = decodeCounter + 91
                    decodeFlag = step % 128
                    val parity: Int = step % 2
                    val reversed = CharArray(count)
                    cursor.position = 0
                    while (cursor.position < count) {
                        val round: Int = decodeCounter + 21
                        decodeFlag = round % 128
                        val roundParity: Int = round % 2
                        reversed[cursor.position] = chars[count - cursor.position - 1]
                        cursor.position++
                    }
                    chars = reversed
                }
                // Subtracts shift from each char code. For example, 'd' with shift 3 becomes 'a'.
                // The subtraction wraps within the 16-bit Char range.
                if (shift > 0) {
                    cursor.position = 0
                    while (cursor.position < count) {
                        val step: Int = decodeFlag + 67
                        decodeCounter = step % 128
                        val parity: Int = step % 2
                        chars[cursor.position] = chars[cursor.position] - params[2]
                        cursor.position++
                        val after: Int = decodeFlag + 45
                        decodeCounter = after % 128
                        val afterParity: Int = after % 2
                    }
                }
                // The final chars become a new String in out[0]. Callers read it from there and
                // intern it.
                out[0] = String(chars)
            }

            // Every return is a four-slot array: slot 0 is an IntArray holding value, slot 1 holds
            // value or value with some bits flipped, slot 2 is null, and slot 3 holds the Int
            // result of a reflected three-int call (key, a flag of 0 or 16, a value-derived int).
            // Each branch uses its own mixing constants. All branches share methodKey, so
            // whichever branch runs first caches the Method for the others.
            @JvmStatic
            fun evaluate(context: Context?, value: Int, key: Int): Array<Any?> {
                val zero: Int = 2 % 2
                val methodKey: Int = 552468314
                val noFlags: Int = 0
                // A null context short-circuits every environment check. Slots 0 and 1 both hold
                // value, and the flag argument is 0.
                if (context == null) {
                    val step: Int = checkFlag + 49
                    checkCounter = step % 128
                    val parity: Int = step % 2
                    val result = arrayOfNulls<Any>(4)
                    val first = IntArray(1)
                    result[0] = first
                    val second = IntArray(1)
                    result[1] = second
                    result[3] = IntArray(1)
                    first[0] = value
                    second[0] = value
                    result[2] = null
                    // Combines value's bits with fixed masks and weights in Int arithmetic.
                    // Overflow wraps silently, so the result is only meaningful as the reflected
                    // method's third argument.
                    val mixed: Int = 915078279 + ((value or 0x2ae0b4b6).inv() or 0xec5ab672.toInt()) * -668 +
                        (0x2ae0b4b6 or (0xec5ab672.toInt() or value).inv()) * 1336 +
                        (value or 0xeefab6f6.toInt()) * 668
                    val intValue: Int = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = mixed
                        args[1] = noFlags
                        args[0] = key
                        // The same cache key is used in six places. Every lookup must therefore
                        // resolve the same static (int, int, int) method, or a cached entry would
                        // be invoked with the wrong meaning.
                        var method: Any? = MethodCache.methods.get(methodKey)
                        if (method == null) {
                            val classId: Int = TextUtils.indexOf("", '0') + 2245
                            val scrollFriction: Float = ViewConfiguration.getScrollFriction()
                            val owner = MethodCache.loadClass(
                                classId,
                                ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 46663).toChar(),
                                26 - Color.blue(0)
                            ) as Class<*>
                            val table: ByteArray? = stringTable
                            // The method name's length comes from stringTable[63] minus one, its
                            // start from stringTable[8], and its base from that start masked with
                            // 0x26. Every three-int lookup repeats this same derivation.
                            val nameLength: Byte = (table!![63] - 1).toByte()
                            val nameStart: Byte = table[8]
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameLength, nameStart.toShort(), (nameStart.toInt() and 0x26).toByte().toShort(), nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            MethodCache.methods.put(methodKey, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (result[3] as IntArray)[0] = intValue
                    return result
                }
                // A no-argument method, found by decoded class and method names and not cached, is
                // invoked on the context. Its result is the object whose int field is tested
                // below.
                val service: Any? = try {
                    val classParams = intArrayOf()
                    val classOut = arrayOfNulls<Any>(1)
                    decodeString("", classParams, true, classOut)
                    val owner: Class<*> = Class.forName((classOut[0] as String).intern())
                    val methodParams = intArrayOf()
                    val methodOut = arrayOfNulls<Any>(1)
                    decodeString("", methodParams, true, methodOut)
                    owner.getMethod((methodOut[0] as String).intern()).invoke(context)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The field's class and name are decoded separately. The field is read from the
                // service object with getInt, so it must be a public int field.
                val fieldClassParams = intArrayOf()
                val fieldClassOut = arrayOfNulls<Any>(1)
                decodeString("", fieldClassParams, false, fieldClassOut)
                val fieldOwner: Class<*> = Class.forName((fieldClassOut[0] as String).intern())
                val fieldNameParams = intArrayOf()
                val fieldNameOut = arrayOfNulls<Any>(1)
                decodeString("", fieldNameParams, true, fieldNameOut)
                val result: Array<Any?>
                // When bit 2 (value 2) of that field is set, this branch flips the low bit of slot
                // 1 and passes 16 as the flag. Otherwise both slots keep value and the flag is 0.
                if ((fieldOwner.getField((fieldNameOut[0] as String).intern()).getInt(service) and 2) != 0) {
                    val step: Int = checkFlag + 89
                    checkCounter = step % 128
                    val parity: Int = step % 2
                    result = arrayOfNulls(4)
                    val first = IntArray(1)
                    result[0] = first
                    val second = IntArray(1)
                    result[1] = second
                    result[3] = IntArray(1)
                    first[0] = value
                    // Flipping bit 0 always changes the value. For example, 6 becomes 7 and 7
                    // becomes 6, so the slot-1 comparison below is true for this branch.
                    second[0] = value xor 1
                    result[2] = null
                    val inverted: Int = value.inv()
                    val mask: Int = (0x2a177d94 or inverted).inv()
                    val mixed: Int = 8823131 + (0x1468802b or mask) * -712 +
                        ((inverted or 0xeb977fd4.toInt()).inv() or (0x3e7ffdbf or value).inv()) * -712 +
                        (0xeb917f50.toInt() or mask) * 712
                    val intValue: Int = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = mixed
                        // 16 is passed as the middle argument here. Every path that leaves slot 1
                        // equal to value passes 0 instead.
                        args[1] = 16
                        args[0] = key
                        var method: Any? = MethodCache.methods.get(methodKey)
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                2243 - TextUtils.lastIndexOf("", '0', 0, 0),
                                (46664 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                                26 - Color.alpha(0)
                            ) as Class<*>
                            val table: ByteArray? = stringTable
                            val nameLength: Byte = (table!![63] - 1).toByte()
                            val nameStart: Byte = table[8]
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameLength, nameStart.toShort(), (nameStart.toInt() and 0x26).toByte().toShort(), nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            MethodCache.methods.put(methodKey, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (result[3] as IntArray)[0] = intValue
                } else {
                    result = arrayOfNulls(4)
                    val first = IntArray(1)
                    result[0] = first
                    val second = IntArray(1)
                    result[1] = second
                    result[3] = IntArray(1)
                    first[0] = value
                    second[0] = value
                    result[2] = null
                    val inverted: Int = value.inv()
                    val mixed: Int = 1848900699 + (0xc3efe7ec.toInt() or inverted) * 184 +
                        ((inverted or 0x1efe5a8).inv() or 0xc28602cc.toInt()) * 184
                    val intValue: Int = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = mixed
                        args[1] = noFlags
                        args[0] = key
                        var method: Any? = MethodCache.methods.get(methodKey)
                        if (method == null) {
                            val classId: Int = 2292 - AndroidCharacter.getMirror('0').code
                            val packedPositionForGroup: Long = ExpandableListView.getPackedPositionForGroup(0)
                            val owner = MethodCache.loadClass(
                                classId,
                                (46664 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)).toChar(),
                                ImageFormat.getBitsPerPixel(0) + 27
                            ) as Class<*>
                            val table: ByteArray? = stringTable
                            val nameLength: Byte = (table!![63] - 1).toByte()
                            val nameStart: Byte = table[8]
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameLength, nameStart.toShort(), (nameStart.toInt() and 0x26).toByte().toShort(), nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            MethodCache.methods.put(methodKey, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (result[3] as IntArray)[0] = intValue
                }
                // Only the flag-bit branch makes slot 1 differ from value, so this is where that
                // branch's result is returned. Later checks run only when the bit was clear.
                if ((result[1] as IntArray)[0] != value) {
                    val step: Int = checkFlag + 67
                    checkCounter = step % 128
                    if (step % 2 != 0) {
                        throw NullPointerException()
                    }
                    return result
                }
                // A set is obtained from a no-argument static method cached under 490796978. Its
                // membership is then tested against static field values below.
                val states: Set<*>? = try {
                    var method: Any? = MethodCache.methods.get(490796978)
                    if (method == null) {
                        val length: Float = PointF.length(0.0f, 0.0f)
                        val uptimeMillis: Long = SystemClock.uptimeMillis()
                        val owner = MethodCache.loadClass(
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 1457,
                            (41773 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar(),
                            TextUtils.indexOf("", '0', 0, 0) + 30
                        ) as Class<*>
                        val table: ByteArray? = stringTable
                        val nameLength: Byte = table!![29]
                        val nameStart: Byte = table[14]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(nameLength, nameStart.toShort(), nameLength.toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String)
                        MethodCache.methods.put(490796978, method)
                    }
                    (method as Method).invoke(null) as Set<*>?
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The named static field is read with get(null), and the check records whether its
                // value is in the set. The set must be non-null, because states!! throws
                // otherwise.
                val fieldHolder = MethodCache.loadClass(
                    1457 - Color.green(0),
                    ((android.os.Process.myPid() shr 22) + 41772).toChar(),
                    29 - View.resolveSize(0, 0)
                ) as Class<*>
                val table: ByteArray? = stringTable
                val fieldNameLength: Byte = (table!![7] - 1).toByte()
                val fieldNameBase: Byte = (table[6] - 1).toByte()
                val constantNameOut = arrayOfNulls<Any>(1)
                decodeName(fieldNameLength, 49, fieldNameBase.toShort(), constantNameOut)
                var flagged: Boolean = states!!.contains(fieldHolder.getField(constantNameOut[0] as String).get(null))
                // If the first constant is absent, flagged takes the membership of a second static
                // constant. Its name comes from stringTable[29] and [14].
                if (!flagged) {
                    val step: Int = checkCounter + 37
                    checkFlag = step % 128
                    if (step % 2 == 0) {
                        val otherHolder = MethodCache.loadClass(
                            (android.os.Process.myTid() shr 22) + 1457,
                            (View.resolveSize(0, 0) + 41772).toChar(),
                            28 - TextUtils.lastIndexOf("", '0')
                        ) as Class<*>
                        val otherLength: Byte = table[29]
                        val otherStart: Byte = table[14]
                        val otherOut = arrayOfNulls<Any>(1)
                        decodeName(otherLength, otherStart.toShort(), otherLength.toShort(), otherOut)
                        states.contains(otherHolder.getField(otherOut[0] as String).get(null))
                        throw NullPointerException()
                    }
                    val degrees: Double = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val otherHolder = MethodCache.loadClass(
                        1457 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 41773).toChar(),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 29
                    ) as Class<*>
                    val otherLength: Byte = table[29]
                    val otherStart: Byte = table[14]
                    val otherOut = arrayOfNulls<Any>(1)
                    decodeName(otherLength, otherStart.toShort(), otherLength.toShort(), otherOut)
                    flagged = states.contains(otherHolder.getField(otherOut[0] as String).get(null))
                }
                // This path applies only when one of the constants was in the set and the device
                // runs exactly API 30. Slots 0 and 1 both hold value and the flag is 0.
                if (flagged && Build.VERSION.SDK_INT == 30) {
                    val versionResult = arrayOfNulls<Any>(4)
                    val first = IntArray(1)
                    versionResult[0] = first
                    val second = IntArray(1)
                    versionResult[1] = second
                    versionResult[3] = IntArray(1)
                    first[0] = value
                    second[0] = value
                    versionResult[2] = null
                    val inverted: Int = value.inv()
                    // Like the other mixes, this wraps on Int overflow. The two additive constants
                    // are summed together with everything else.
                    val mixed: Int = 1312243227 +
                        ((inverted or 0xcf9e57f7.toInt()).inv() or (0xfeebaa4c.toInt() or inverted).inv()) * -184 +
                        (0x6880044 or (0xf863aa08.toInt() or inverted).inv() or (0xc91657b3.toInt() or inverted).inv()) * 184 +
                        1049530184
                    val intValue: Int = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = mixed
                        args[1] = noFlags
                        args[0] = key
                        var method: Any? = MethodCache.methods.get(methodKey)
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                2244 - TextUtils.indexOf("", ""),
                                (46664 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                                Color.alpha(0) + 26
                            ) as Class<*>
                            val nameLength: Byte = (table[63] - 1).toByte()
                            val nameStart: Byte = table[8]
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameLength, nameStart.toShort(), (nameStart.toInt() and 0x26).toByte().toShort(), nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            MethodCache.methods.put(methodKey, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (versionResult[3] as IntArray)[0] = intValue
                    return versionResult
                }
                // equals records whether a system-level string lookup matches an expected decoded
                // value. The method used depends on the SDK level, with API 33 and below on the
                // first path.
                val equals: Boolean = try {
                    // SDK_INT above 33 yields 0 and takes the second path. Any level up to 33
                    // yields 1 and takes the first path, which compares strings directly.
                    if ((if (Build.VERSION.SDK_INT > 33) 0 else 1) != 0) {
                        val propertyParams = intArrayOf()
                        val propertyOut = arrayOfNulls<Any>(1)
                        decodeString("", propertyParams, false, propertyOut)
                        val propertyName: String = (propertyOut[0] as String).intern()
                        // A static method taking one String, cached under 416364664, is called
                        // with the decoded property name. Its result may be any object.
                        val propertyValue: Any? = try {
                            val args = arrayOf<Any?>(propertyName)
                            var method: Any? = MethodCache.methods.get(416364664)
                            if (method == null) {
                                val packedPositionForGroup: Long = ExpandableListView.getPackedPositionForGroup(0)
                                val owner = MethodCache.loadClass(
                                    1486 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                                    (16176 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                                    36 - TextUtils.indexOf("", "")
                                ) as Class<*>
                                val nameLength: Byte = table[18]
                                val nameStart: Byte = (nameLength.toInt() or 0x20).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(nameLength, nameStart.toShort(), (nameStart - 4).toByte().toShort(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, String::class.java)
                                MethodCache.methods.put(416364664, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val expectedParams = intArrayOf()
                        val expectedOut = arrayOfNulls<Any>(1)
                        decodeString("", expectedParams, false, expectedOut)
                        // Kotlin == calls equals, so a null propertyValue simply gives false, and
                        // a non-String result never matches.
                        propertyValue == (expectedOut[0] as String).intern()
                    } else {
                        val propertyParams = intArrayOf()
                        val propertyOut = arrayOfNulls<Any>(1)
                        decodeString("", propertyParams, false, propertyOut)
                        val propertyName: String = (propertyOut[0] as String).intern()
                        // On the newer path, a static String-to-Long method cached under
                        // -1512020881 is called. Its result is folded with value to decide whether
                        // matches is 1.
                        val matches: Int = try {
                            val args = arrayOf<Any?>(propertyName)
                            var method: Any? = MethodCache.methods.get(-1512020881)
                            if (method == null) {
                                val owner = MethodCache.loadClass(
                                    2270 - TextUtils.indexOf("", "", 0),
                                    (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                                    Color.alpha(0) + 20
                                ) as Class<*>
                                val nameLength: Byte = (table[18] - 1).toByte()
                                // stringTableKey is 237 after init, so nameStart is 59, and 59 and
                                // 0xec gives 40 as the base passed to decodeName.
                                val nameStart: Byte = (stringTableKey ushr 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(nameLength, nameStart.toShort(), (nameStart.toInt() and 0xec).toByte().toShort(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, String::class.java)
                                MethodCache.methods.put(-1512020881, method)
                            }
                            // A null result makes this cast throw. The exception is rethrown by
                            // the catch below and then turned into false by the outer catch.
                            val longValue: Long = (method as Method).invoke(null, *args) as Long
                            val mixConstant: Long = 438793117
                            val negativeWeight: Long = -406
                            val allBits: Long = -1
                            val invertedResult: Long = longValue xor allBits
                            val widened: Long = value.toLong()
                            val invertedWidened: Long = widened xor allBits
                            // Mixes the returned long with value and a fixed constant in Long
                            // arithmetic, wrapping on overflow. Only the exact bit pattern matters
                            // to the test below.
                            val mixed: Long = -405 * mixConstant + 407 * longValue +
                                (((invertedResult or widened) xor allBits) or ((invertedWidened or mixConstant or longValue) xor allBits)) * negativeWeight +
                                negativeWeight * ((invertedResult or invertedWidened or mixConstant) xor allBits) +
                                406 * (((invertedWidened or longValue) xor allBits) or (((mixConstant xor allBits) or widened) xor allBits)) +
                                278013131
                            val inverted: Int = value.inv()
                            val upperMask: Int = (0xf837f06c.toInt() or value).inv()
                            val lowerMask: Int = (0xd3a6463c.toInt() or value).inv()
                            // Masks the upper 32 bits and the lower 32 bits of mixed with two
                            // value-derived ints. ORing the two masked halves must give exactly 1
                            // for matches to be 1.
                            if ((((mixed shr 32).toInt() and (-334238508 +
                                    ((0xb21db9e8.toInt() or inverted).inv() or upperMask) * 1150 +
                                    ((0x7c80f93 or inverted).inv() or upperMask) * -575 +
                                    ((0xb21db9e8.toInt() or value).inv() or (0x4de24617 or inverted).inv()) * 575)) or
                                    (mixed.toInt() and (818884229 +
                                    ((0x2c59b9c3 or value).inv() or 0xd2a64418.toInt() or (0x29509be6 or value).inv()) * -880 +
                                    ((0x2c59b9c3 or inverted).inv() or 0xd6af6419.toInt() or lowerMask) * -880 +
                                    lowerMask * 880))) == 1
                            ) 1 else 0
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        if (matches == 1) {
                            val step: Int = checkFlag + 71
                            checkCounter = step % 128
                            if (step % 2 != 0) {
                                val quotient: Int = 4 / 2
                            }
                            true
                        } else {
                            false
                        }
                    }
                } catch (e: Exception) {
                    // Any Exception raised on either path, including causes rethrown by the inner
                    // catches, makes equals false. An Error still propagates out of evaluate.
                    false
                }
                // A match returns a result whose slot 1 differs from value by the bits of 0xa. For
                // example, 5 xor 10 = 15. The flag argument is 16.
                if (equals) {
                    val matchResult = arrayOfNulls<Any>(4)
                    val first = IntArray(1)
                    matchResult[0] = first
                    val second = IntArray(1)
                    matchResult[1] = second
                    matchResult[3] = IntArray(1)
                    first[0] = value
                    second[0] = value xor 0xa
                    matchResult[2] = null
                    val inverted: Int = value.inv()
                    val mixed: Int = 2092561665 +
                        ((0xc9451e12.toInt() or value).inv() or 0x3030e1a9 or (0x7cb1c56 or value).inv()) * -754 +
                        ((0xcfcf1e56.toInt() or value).inv() or (0x37fbfdff or inverted).inv()) * -754 +
                        (0xc9451e12.toInt() or inverted) * 754
                    val intValue: Int = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = mixed
                        args[1] = 16
                        args[0] = key
                        var method: Any? = MethodCache.methods.get(methodKey)
                        if (method == null) {
                            val classId: Int = 2243 - TextUtils.indexOf("", '0')
                            val classKey: Char = (46712 - AndroidCharacter.getMirror('0').code).toChar()
                            val length: Float = PointF.length(0.0f, 0.0f)
                            val owner = MethodCache.loadClass(
                                classId,
                                classKey,
                                (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 26
                            ) as Class<*>
                            val freshTable: ByteArray? = stringTable
                            val nameLength: Byte = (freshTable!![63] - 1).toByte()
                            val nameStart: Byte = freshTable[8]
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameLength, nameStart.toShort(), (nameStart.toInt() and 0x26).toByte().toShort(), nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            MethodCache.methods.put(methodKey, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (matchResult[3] as IntArray)[0] = intValue
                    return matchResult
                }
                // Reached only when no earlier check returned. Slots 0 and 1 both hold value, and
                // the flag is 0.
                val defaultResult = arrayOfNulls<Any>(4)
                val first = IntArray(1)
                defaultResult[0] = first
                val second = IntArray(1)
                defaultResult[1] = second
                defaultResult[3] = IntArray(1)
                first[0] = value
                second[0] = value
                defaultResult[2] = null
                val inverted: Int = value.inv()
                val sharedMask: Int = (0xf15b12c9.toInt() or inverted).inv() or 0x4ec32 or (0x2fe1110d or inverted).inv()
                val mixed: Int = -1511299903 + ((value or 0xdebeeff6.toInt()).inv() or sharedMask) * 590 +
                    sharedMask * -1180 +
                    ((0xd01eeef2.toInt() or inverted).inv() or (inverted or 0xea4ed36).inv()) * 590
                val intValue: Int = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = mixed
                    args[1] = noFlags
                    args[0] = key
                    var method: Any? = MethodCache.methods.get(methodKey)
                    if (method == null) {
                        // Android thread priorities run from -20 to 19, so adding 20 gives 0..39,
                        // and shifting right by 6 gives 0. The class id is therefore 2244.
                        val classId: Int = 2244 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                        val classKey: Char = (46663 - MotionEvent.axisFromString("")).toChar()
                        val complexToFraction: Float = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = MethodCache.loadClass(
                            classId,
                            classKey,
                            26 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
                        ) as Class<*>
                        val freshTable: ByteArray? = stringTable
                        val nameLength: Byte = (freshTable!![63] - 1).toByte()
                        val nameStart: Byte = freshTable[8]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(nameLength, nameStart.toShort(), (nameStart.toInt() and 0x26).toByte().toShort(), nameOut)
                        method = owner.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        MethodCache.methods.put(methodKey, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (defaultResult[3] as IntArray)[0] = intValue
                return defaultResult
            }

            // Decodes a name from the string table.
            private fun decodeName(length: Byte, start: Short, base: Short, out: Array<Any?>) {
                // index is incremented before each table read. The first byte read is therefore at
                // start + 5, and the table must extend to start + 5 + (30 - length) - 1.
                var index: Int = start + 4
                var current: Int = base + 65
                val table: ByteArray? = stringTable
                // Example: length 28 gives a 3-byte buffer and last = 2. The loop then writes
                // three bytes and reads the table twice.
                val decoded = ByteArray(31 - length)
                val last: Int = 30 - length
                var position: Int
                if (table == null) {
                    // With no table, current is adjusted once. The loop can still finish without
                    // reading the table only when last is 0, that is, when length is 30.
                    current = current + -last + 6
                    position = 0
                } else {
                    position = 0
                }
                while (true) {
                    index++
                    decoded[position] = current.toByte()
                    val nextPosition: Int = position + 1
                    if (position == last) {
                        // The hibyte-0 String constructor turns each byte b into the char (b and
                        // 0xff), so bytes above 127 map to chars 128..255 rather than being
                        // decoded as UTF-8.
                        out[0] = java.lang.String(decoded, 0).toString()
                        return
                    }
                    current = current + -table!![index] + 6
                    position = nextPosition
                }
            }

            // Decodes a method name from the method name table.
            private fun decodeMethodName(length: Short, base: Byte, start: Byte, out: Array<Any?>) {
                val last: Int = length * 3
                var current: Int = base * 2 + 98
                var index: Int = 3 - start * 3
                val table: ByteArray? = methodNameTable
                val decoded = ByteArray(last + 1)
                var position: Int
                if (table == null) {
                    // With no table, current is reflected around last. As in the loop below, the
                    // table is read only if more than one byte is needed.
                    current = -current + last
                    position = 0
                } else {
                    position = 0
                }
                while (true) {
                    index++
                    decoded[position] = current.toByte()
                    val nextPosition: Int = position + 1
                    // The check comes after the write and before the table read, so the final byte
                    // is stored without an extra table access.
                    if (position == last) {
                        out[0] = java.lang.String(decoded, 0).toString()
                        return
                    }
                    current = -table!![index] + current
                    position = nextPosition
                }
            }

            // Called from the companion init after the method-name table is filled. It leaves
            // stringTable non-null and sets stringTableKey to 237, replacing the 0 written earlier
            // in init.
            @JvmStatic
            internal fun initStringTable() {
                stringTable = byteArrayOf()
                stringTableKey = 237
            }

            // Called first in the companion init. It fills methodNameTable and sets methodNameKey
            // to 58 before decodeString can need decodeMethodName.
            @JvmStatic
            internal fun initMethodNameTable() {
                methodNameTable = byteArrayOf()
                methodNameKey = 58
            }
        }
    }
}
