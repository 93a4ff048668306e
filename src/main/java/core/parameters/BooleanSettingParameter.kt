/*
 * Reports a boolean device parameter: it decrypts a lookup key, reads the value stored under it
 * from a ValueSource and parses it into a success or failure result. The nested EnvironmentCheck
 * runs a chain of environment tests and returns a four-slot result array. Names and keys are
 * produced at run time by decrypt, decodeString and the table walkers decodeName and
 * decodeMethodName. Reflective targets are resolved once and kept in ClassDecryptor.methodCache
 * under fixed int keys. The companion init must set nameBytes and cipherKey before decrypt runs,
 * and it constructs EnvironmentCheck so that class's tables are ready as well.
 */
package core.parameters

import android.app.Application
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKTransactionID
import core.cipher.BlockState
import core.cipher.CharState
import core.loader.ClassDecryptor
import core.storage.ApplicationValueSource
import core.storage.ValueSource
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.Reader
import java.lang.reflect.Method

/**
 * Device parameter that reports a boolean read from a [ValueSource] under an encrypted key.
 */
class BooleanSettingParameter private constructor(
    application: Application,
    private val repository: ValueSource
) : getSDKReferenceNumber() {

    /**
     * Public entry point: wires in an ApplicationValueSource built from the same Application, so
     * callers never pass a ValueSource themselves.
     */
    constructor(application: Application) : this(application, ApplicationValueSource(application))

    /**
     * Decrypts the lookup key, reads the stored value under it and maps it to a result. A value
     * that getSDKTransactionID.getSDKReferenceNumber parses becomes Success.BooleanValue. An
     * absent value, or one that does not parse, falls through to the Failure at the end.
     */
    override fun getDeviceData(): DeviceParameterResult {
        val source = repository
        val encryptedKey = intArrayOf()
        val keyLength = TextUtils.indexOf("", "", 0, 0) + 12
        val decodedKey = arrayOfNulls<Any>(1)
        // decrypt turns each pair of ints into four chars and keeps only the first keyLength of
        // them, so keyLength must not exceed twice the array's size.
        decrypt(encryptedKey, keyLength, decodedKey)
        // decrypt always stores a String in slot 0, so the cast holds, and interning lets equal
        // keys share one instance. A null from getValue sends control straight to the Failure
        // branch.
        val value = source.getValue((decodedKey[0] as String).intern())
        if (value != null) {
            // The data counters stay in 0..127 because of the modulo. From the init value
            // dataCounter 0, step is 21 and dataCounterNext becomes 21.
            val step = dataCounter + 21
            dataCounterNext = step % 128
            val parsed = getSDKTransactionID.getSDKReferenceNumber(value)
            if (parsed != null) {
                // Continuing that example, dataCounterNext 21 plus 9 gives next 30, which becomes
                // the new dataCounter. Being even, it skips the branch below and reaches the
                // Success return.
                val next = dataCounterNext + 9
                dataCounter = next % 128
                if (next % 2 != 0) {
                    DeviceParameterResult.Success.BooleanValue(parsed)
                    throw NullPointerException()
                }
                return DeviceParameterResult.Success.BooleanValue(parsed)
            }
        }
        // Reached when nothing is stored under the key or the stored value does not parse. The
        // counter update that follows does not change the returned result.
        val result = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        val step = dataCounter + 97
        dataCounterNext = step % 128
        return result
    }

    /**
     * Runs the environment checks of the SDK. The returned array holds the input code, the resulting code,
     * an optional detail string and the value computed for that result.
     */
    class EnvironmentCheck private constructor() {

        /**
         * Only instantiated by the outer companion init. Constructing it initialises the class,
         * which runs the companion init below and fills the decode tables.
         */
        constructor(marker: Byte) : this()

        companion object {
            // Byte table walked by decodeName, set by initNameTable. Every evaluate path
            // dereferences it with !!, so initNameTable must have run first.
            private var nameBytes: ByteArray? = null
            private var nameSeed = 0
            // Byte table walked by decodeMethodName, set by initMethodNameTable before any name is
            // decoded.
            private var methodNameBytes: ByteArray? = null
            private var methodNameSeed = 0
            // loopCounter/loopCounterNext and checkCounter/checkCounterNext are step counters kept
            // in 0..127 by modulo. They are read only to compute their own next values and never
            // reach a returned result.
            private var loopCounter = 0
            private var loopCounterNext = 0
            private var checkCounter = 0
            private var checkCounterNext = 0
            // Folded, together with a fixed constant, into every char value that decodeString
            // produces.
            private var charKey = 0L

            // Runs on first use of EnvironmentCheck. It sets both tables and charKey before
            // decodeString, decodeName or decodeMethodName can be called.
            init {
                initMethodNameTable()
                loopCounter = 0
                loopCounterNext = 1
                initNameTable()
                checkCounter = 0
                checkCounterNext = 1
                charKey = -6913046068029853864L
            }

            /**
             * Decodes [s] char by char through the reflective helpers, starting from [seed]; the text goes to out[0].
             */
            private fun decodeString(s: String, seed: Int, out: Array<Any?>) {
                // First pass: each char code goes through a reflective (Int, Any, Any) -> Long
                // call that also reads and updates state, whose key starts at seed. The results
                // are collected in values by position.
                val chars = s.toCharArray()
                val state = CharState()
                state.key = seed
                val length = chars.size
                val values = LongArray(length)
                state.index = 0
                // Nothing in this loop body changes state.index directly; the loop depends on the
                // second reflective call to move it on.
                while (state.index < chars.size) {
                    // position is captured before the calls because the advancing call changes
                    // state.index.
                    val position = state.index
                    val c = chars[state.index]
                    val value = try {
                        // The Method is resolved only on a cache miss. The class comes from
                        // ClassDecryptor.loadClass and the name from decodeMethodName, and the
                        // Method is stored under this fixed key so later chars and later calls
                        // skip the lookup.
                        var method = ClassDecryptor.methodCache[962978490]
                        if (method == null) {
                            val classId = KeyEvent.normalizeMetaState(0) + 689
                            val classKey = (ExpandableListView.getPackedPositionChild(0L) + 16023).toChar()
                            val timeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = ClassDecryptor.loadClass(classId, classKey, timeout.compareTo(0L) + 31) as Class<*>
                            val nameLength: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(nameLength, nameLength.toShort(), nameLength, name)
                            method = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ClassDecryptor.methodCache[962978490] = method
                        }
                        (method as Method).invoke(null, c.code, state, state) as Long
                    } catch (e: Throwable) {
                        // Reflective invoke wraps exceptions thrown by the target. Rethrowing the
                        // cause lets callers see the original exception type, and the wrapper is
                        // thrown itself when it carries no cause.
                        throw e.cause ?: e
                    }
                    // Each value is masked with charKey xor a constant. Only the low 16 bits
                    // survive the char conversion in the second pass.
                    values[position] = value xor (charKey xor -0x1eea880574422a42L)
                    try {
                        // This cache key is shared with the second pass, so whichever pass
                        // resolves the method first provides it to the other.
                        var method = ClassDecryptor.methodCache[-46730980]
                        if (method == null) {
                            method = (ClassDecryptor.loadClass(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 417,
                                (KeyEvent.getModifierMetaStateMask().toByte() + 29018).toChar(),
                                24 - Color.alpha(0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ClassDecryptor.methodCache[-46730980] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Second pass rebuilds the text from the masked values. state.index is reset to 0
                // first, and the loop again relies on the reflective call to advance it.
                val result = CharArray(length)
                state.index = 0
                // Counter bookkeeping only; it has no effect on the decoded text.
                var step = loopCounter + 21
                loopCounterNext = step % 128
                while (state.index < chars.size) {
                    result[state.index] = values[state.index].toInt().toChar()
                    try {
                        var method = ClassDecryptor.methodCache[-46730980]
                        if (method == null) {
                            method = (ClassDecryptor.loadClass(
                                417 - Drawable.resolveOpacity(0, 0),
                                ((ViewConfiguration.getLongPressTimeout() shr 16) + 29017).toChar(),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 24
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ClassDecryptor.methodCache[-46730980] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    step = loopCounterNext + 33
                    loopCounter = step % 128
                }
                // The decoded text always has exactly as many chars as the input string.
                out[0] = String(result)
            }

            // Runs up to three groups of checks in order and returns at the first hit. Slot 1
            // differs from code only on a hit, because each hit xors code with a nonzero constant
            // (1, 2, 0xa or 0x14). Slot 3 holds the int the shared reflective helper returns for
            // seed, a flag and a code-derived argument. The flag is 0 on a miss and 16 on a hit.
            @JvmStatic
            fun evaluate(code: Int, seed: Int): Array<Any?> {
                val step = checkCounter + 53
                checkCounterNext = step % 128
                var result: Array<Any?>? = null
                try {
                    val names = arrayOfNulls<String>(2)
                    val firstName = arrayOfNulls<Any>(1)
                    // getThreadPriority returns a nice value in -20..19, so adding 20 gives 0..39
                    // and shifting right by 6 yields 0. The seed is therefore 2203; the same term
                    // appears in later seeds.
                    decodeString("", 2203 - ((Process.getThreadPriority(0) + 20) shr 6), firstName)
                    names[0] = (firstName[0] as String).intern()
                    val secondName = arrayOfNulls<Any>(1)
                    decodeString("", View.MeasureSpec.makeMeasureSpec(0, 0) + 25561, secondName)
                    names[1] = (secondName[0] as String).intern()
                    var index = 0
                    // Stage one tries each of the two decoded names as a no-argument static
                    // boolean method on a decoded class. The first name that returns true ends the
                    // loop with a hit; getting through both names without a true yields a miss.
                    while (true) {
                        if (index >= 2) {
                            // Miss result: slot 1 keeps code unchanged and the helper gets 0 as
                            // its middle argument.
                            val candidate = arrayOf<Any?>(intArrayOf(code), intArrayOf(code), null, IntArray(1))
                            // mask and argument combine code with fixed constants through NOT, OR
                            // and weighted sums. Only the resulting int is passed on, and Int
                            // overflow wraps silently.
                            val mask = (0xdec36a5e.toInt() or code.inv()).inv()
                            val argument = (0x1c416802 or mask or (0x213c95a1 or code).inv()) * -338 - 1931390745 +
                                (mask or (0x3d7dfda3 or code).inv()) * 338
                            val value = try {
                                var method = ClassDecryptor.methodCache[552468314]
                                if (method == null) {
                                    val type = ClassDecryptor.loadClass(
                                        2244 - Color.blue(0),
                                        ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 46664).toChar(),
                                        TextUtils.indexOf("", "") + 26
                                    ) as Class<*>
                                    // Indexes 17 and 22 of nameBytes drive decodeName, so the
                                    // table must be filled by initNameTable beforehand.
                                    val table = nameBytes!!
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(table[17].toInt(), table[22].toInt(), table[22].toInt(), name)
                                    method = type.getMethod(
                                        name[0] as String,
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType
                                    )
                                    ClassDecryptor.methodCache[552468314] = method
                                }
                                (method as Method).invoke(null, seed, 0, argument) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            (candidate[3] as IntArray)[0] = value
                            result = candidate
                            break
                        }
                        val methodName = names[index]
                        // The class name is decoded again on every pass through the loop rather
                        // than kept between names.
                        val classSeed = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2657
                        val className = arrayOfNulls<Any>(1)
                        decodeString("", classSeed, className)
                        val type = Class.forName((className[0] as String).intern())
                        // invoke is given the Class object as receiver, which a static method
                        // ignores. A result that is not a Boolean makes the cast throw, and the
                        // outer catch turns that into the stage-one error result.
                        if (!(type.getMethod(methodName).invoke(type) as Boolean)) {
                            index++
                            continue
                        }
                        // Hit: slot 1 is code xor 1, so code 0 becomes 1 and code 6 becomes 7.
                        val candidate = arrayOf<Any?>(intArrayOf(code), intArrayOf(code xor 1), null, IntArray(1))
                        val inverted = code.inv()
                        val argument = -1638377747 + (code or 0x3223d1f0) * -50 +
                            ((inverted or 0xf3bfd3fc.toInt()).inv() or (0xffddffaf.toInt() or code).inv()) * 50 +
                            ((0xf39dd3ac.toInt() or inverted).inv() or 0xc402c03 or (inverted or 0x3223d1f0).inv()) * 50
                        // The helper receives the flag 16 here, marking the hit.
                        val value = try {
                            var method = ClassDecryptor.methodCache[552468314]
                            if (method == null) {
                                val loaded = ClassDecryptor.loadClass(
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2244,
                                    (46664 - View.MeasureSpec.getMode(0)).toChar(),
                                    26 - Color.green(0)
                                ) as Class<*>
                                val table = nameBytes!!
                                val name = arrayOfNulls<Any>(1)
                                decodeName(table[17].toInt(), table[22].toInt(), table[22].toInt(), name)
                                method = loaded.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ClassDecryptor.methodCache[552468314] = method
                            }
                            (method as Method).invoke(null, seed, 16, argument) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        (candidate[3] as IntArray)[0] = value
                        result = candidate
                        break
                    }
                } catch (e: Exception) {
                    val candidate = arrayOf<Any?>(intArrayOf(code), intArrayOf(code xor 2), null, IntArray(1))
                    val inverted = code.inv()
                    val argument = -754320282 + (0xd38ebed7.toInt() or inverted).inv() * -783 +
                        ((inverted or 0x118aba97).inv() or 0xd304bc53.toInt()) * 783
                    val value = try {
                        var method = ClassDecryptor.methodCache[552468314]
                        if (method == null) {
                            val classId = 2243 - TextUtils.indexOf("", '0')
                            val classKey = (46664 - View.resolveSizeAndState(0, 0, 0)).toChar()
                            val cpuTime = Process.getElapsedCpuTime()
                            val type = ClassDecryptor.loadClass(classId, classKey, 27 - cpuTime.compareTo(0L)) as Class<*>
                            val table = nameBytes!!
                            val name = arrayOfNulls<Any>(1)
                            decodeName(table[17].toInt(), table[22].toInt(), table[22].toInt(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ClassDecryptor.methodCache[552468314] = method
                        }
                        (method as Method).invoke(null, seed, 16, argument) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    (candidate[3] as IntArray)[0] = value
                    result = candidate
                }
                // result is non-null here because every path above assigns it or throws. A
                // stage-one hit is returned at once.
                val first = result!!
                if (code != (first[1] as IntArray)[0]) {
                    return first
                }
                // Stage two resolves a no-argument static method returning Long, calls it, and
                // mixes its value with code and a base constant.
                val counterValue = try {
                    var method = ClassDecryptor.methodCache[-1569067441]
                    if (method == null) {
                        val classId = Color.blue(0) + 2396
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val type = ClassDecryptor.loadClass(
                            classId,
                            (-1 - packedPosition.compareTo(0L)).toChar(),
                            Color.rgb(0, 0, 0) + 16777244
                        ) as Class<*>
                        val table = nameBytes!!
                        val name = arrayOfNulls<Any>(1)
                        decodeName(table[22].toInt(), table[17].toInt(), table[17].toInt(), name)
                        method = type.getMethod(name[0] as String)
                        ClassDecryptor.methodCache[-1569067441] = method
                    }
                    (method as Method).invoke(null) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The expression below uses only Long arithmetic, so overflow wraps. allBits is
                // -1, which makes xor with it a bitwise NOT.
                val base = 1522687843L
                val allBits = -1L
                val invertedBase = base xor allBits
                val wide = code.toLong()
                val mixed = 303 * base + -301 * counterValue +
                    -302 * (((invertedBase or (wide xor allBits) or counterValue) xor allBits) or
                        ((base or counterValue or wide) xor allBits)) +
                    -604 * ((invertedBase or counterValue or wide) xor allBits) +
                    302 * ((((counterValue xor allBits) or base) xor allBits) or (allBits xor (counterValue or wide))) +
                    -1611321632
                val inverted = code.inv()
                val masked = (0x9d04d9b9.toInt() or code).inv()
                // high takes the upper 32 bits of mixed and low the lower 32 bits, each ANDed with
                // a mask computed from code.
                val high = (mixed shr 32).toInt() and (-334238508 +
                    ((0xd50d09b or inverted).inv() or masked) * 1150 +
                    ((0x62fb2646 or inverted).inv() or masked) * -575 +
                    ((0xd50d09b or code).inv() or (0xf2af2f64.toInt() or inverted).inv()) * 575)
                val low = mixed.toInt() and (-635053948 + (0x57fe57d7 or code) * -627 +
                    ((0xfe0bfee8.toInt() or code).inv() or 0xa861a93e.toInt()) * -627 +
                    ((0x1f40117 or inverted).inv() or (0xa861a93e.toInt() or code).inv()) * 627)
                val second: Array<Any?>
                // A hit needs high OR low to equal exactly 1. Any other value, including 0, is a
                // miss.
                if ((high or low) == 1) {
                    val next = checkCounter + 87
                    checkCounterNext = next % 128
                    // Hit: slot 1 is code xor 0xa, so code 0 becomes 10 and code 10 becomes 0.
                    second = arrayOf(intArrayOf(code), intArrayOf(code xor 0xa), null, IntArray(1))
                    val argument = -1130291381 + ((0xfe266aac.toInt() or code).inv() or 0xc353970f.toInt()) * -964 +
                        ((0xfe266aac.toInt() or inverted).inv() or 0x1519503) * -964
                    val value = try {
                        var method = ClassDecryptor.methodCache[552468314]
                        if (method == null) {
                            val type = ClassDecryptor.loadClass(
                                KeyEvent.getModifierMetaStateMask().toByte() + 2245,
                                (46664 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                                ((Process.getThreadPriority(0) + 20) shr 6) + 26
                            ) as Class<*>
                            val table = nameBytes!!
                            val name = arrayOfNulls<Any>(1)
                            decodeName(table[17].toInt(), table[22].toInt(), table[22].toInt(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ClassDecryptor.methodCache[552468314] = method
                        }
                        (method as Method).invoke(null, seed, 16, argument) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (second[3] as IntArray)[0] = value
                } else {
                    // Miss: code is unchanged and the flag is 0, so the check below falls through
                    // to stage three.
                    second = arrayOf(intArrayOf(code), intArrayOf(code), null, IntArray(1))
                    val argument = ((0xd2ff3e2b.toInt() or inverted).inv() or 0x1000044) * -241 - 1575446068 +
                        ((0xd3ff3e6f.toInt() or inverted).inv() or 0x10853c2b) * 241
                    val value = try {
                        var method = ClassDecryptor.methodCache[552468314]
                        if (method == null) {
                            val classId = (ViewConfiguration.getTouchSlop() shr 8) + 2244
                            val classKey = (46664 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val type = ClassDecryptor.loadClass(classId, classKey, timeout.compareTo(0L) + 25) as Class<*>
                            val table = nameBytes!!
                            val name = arrayOfNulls<Any>(1)
                            decodeName(table[17].toInt(), table[22].toInt(), table[22].toInt(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ClassDecryptor.methodCache[552468314] = method
                        }
                        (method as Method).invoke(null, seed, 0, argument) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (second[3] as IntArray)[0] = value
                }
                // Only a stage-two hit returns here; a miss moves on to the file checks.
                if (code != (second[1] as IntArray)[0]) {
                    return second
                }
                // First file: keep its first line unless it equals the expected value.
                var line: String?
                try {
                    // complexToFloat(0) yields 0.0, so the sign term is 0 and the path seed is
                    // 28837.
                    val friction = TypedValue.complexToFloat(0)
                    val pathSeed = (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 28837
                    val path = arrayOfNulls<Any>(1)
                    decodeString("", pathSeed, path)
                    val file = File((path[0] as String).intern())
                    // When canRead is false the file is never opened and line stays null.
                    if (file.canRead()) {
                        // Both readers are closed on success and on failure. A rethrown Exception
                        // is then caught below and leaves line null, while an Error propagates.
                        val reader: Reader = FileReader(file)
                        val bufferedReader = BufferedReader(reader)
                        val matches: Boolean
                        try {
                            line = bufferedReader.readLine()
                            val expected = arrayOfNulls<Any>(1)
                            decodeString("", TextUtils.getTrimmedLength("") + 56311, expected)
                            matches = line == (expected[0] as String).intern()
                        } catch (e: Throwable) {
                            reader.close()
                            bufferedReader.close()
                            throw e
                        }
                        reader.close()
                        bufferedReader.close()
                        // A first line equal to the expected text is discarded. line keeps only a
                        // differing line, or null when the file is empty.
                        if (matches) {
                            line = null
                        }
                    } else {
                        line = null
                    }
                } catch (e: Exception) {
                    line = null
                }
                // firstMatch is true only if the second file is readable and its first line equals
                // the decoded text. An unreadable file or any Exception gives false.
                val firstMatch = try {
                    val cpuTime = Process.getElapsedCpuTime()
                    val pathSeed = 11468 - cpuTime.compareTo(0L)
                    val path = arrayOfNulls<Any>(1)
                    decodeString("", pathSeed, path)
                    val file = File((path[0] as String).intern())
                    if (file.canRead()) {
                        val reader: Reader = FileReader(file)
                        val bufferedReader = BufferedReader(reader)
                        try {
                            val content = bufferedReader.readLine()
                            val expected = arrayOfNulls<Any>(1)
                            decodeString("", TextUtils.lastIndexOf("", '0') + 61052, expected)
                            // The comparison is the value of the try expression, and finally
                            // closes both readers whether or not readLine throws.
                            content == (expected[0] as String).intern()
                        } finally {
                            reader.close()
                            bufferedReader.close()
                        }
                    } else {
                        false
                    }
                } catch (e: Exception) {
                    false
                }
                // The third file is only read when the second file matched.
                if (firstMatch) {
                    val secondMatch = try {
                        val pathSeed = ((Process.getThreadPriority(0) + 20) shr 6) + 9391
                        val path = arrayOfNulls<Any>(1)
                        decodeString("", pathSeed, path)
                        val file = File((path[0] as String).intern())
                        if (file.canRead()) {
                            val reader: Reader = FileReader(file)
                            val bufferedReader = BufferedReader(reader)
                            try {
                                val content = bufferedReader.readLine()
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                // currentThreadTimeMillis is never negative, so compareTo(-1) is 1
                                // and the seed is 61051.
                                val expectedSeed = 61052 - threadTime.compareTo(-1L)
                                val expected = arrayOfNulls<Any>(1)
                                decodeString("", expectedSeed, expected)
                                content == (expected[0] as String).intern()
                            } finally {
                                reader.close()
                                bufferedReader.close()
                            }
                        } else {
                            false
                        }
                    } catch (e: Exception) {
                        false
                    }
                    // A hit needs the third file to match as well and a first line kept from the
                    // first file. That line becomes the detail in slot 2.
                    if (secondMatch && line != null) {
                        // Hit: slot 1 is code xor 0x14, so code 1 becomes 21.
                        val found = arrayOf<Any?>(intArrayOf(code), intArrayOf(code xor 0x14), line, IntArray(1))
                        val argument = 915874379 + ((0xf17bca50.toInt() or inverted).inv() or 0x84) * 168 +
                            (0xffffff7b.toInt() or code).inv() * 168 +
                            ((0xcffe376b.toInt() or inverted).inv() or 0x3001c810 or
                                (code or 0xf17bcad4.toInt()).inv()) * 168
                        val value = try {
                            var method = ClassDecryptor.methodCache[552468314]
                            if (method == null) {
                                val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val type = ClassDecryptor.loadClass(
                                    packedGroup.compareTo(0L) + 2244,
                                    (46664 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                    KeyEvent.normalizeMetaState(0) + 26
                                ) as Class<*>
                                val table = nameBytes!!
                                val name = arrayOfNulls<Any>(1)
                                decodeName(table[17].toInt(), table[22].toInt(), table[22].toInt(), name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ClassDecryptor.methodCache[552468314] = method
                            }
                            (method as Method).invoke(null, seed, 16, argument) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        (found[3] as IntArray)[0] = value
                        return found
                    }
                }
                // Fallback when every stage missed: code is unchanged, there is no detail and the
                // flag is 0.
                val last = arrayOf<Any?>(intArrayOf(code), intArrayOf(code), null, IntArray(1))
                val argument = 1036744906 +
                    ((0xcd05d181.toInt() or inverted).inv() or (0x3bfbefff or code).inv()) * -831 +
                    (0xcf8fdfc5.toInt() or code).inv() * -1662 +
                    ((code or 0x32fa2e7e).inv() or
                        ((0xf474303a.toInt() or inverted).inv() or (0xb8bcfc5 or code).inv())) * 831
                val value = try {
                    var method = ClassDecryptor.methodCache[552468314]
                    if (method == null) {
                        val type = ClassDecryptor.loadClass(
                            ExpandableListView.getPackedPositionType(0L) + 2244,
                            (46663 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            26 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        ) as Class<*>
                        val table = nameBytes!!
                        val name = arrayOfNulls<Any>(1)
                        decodeName(table[17].toInt(), table[22].toInt(), table[22].toInt(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ClassDecryptor.methodCache[552468314] = method
                    }
                    (method as Method).invoke(null, seed, 0, argument) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (last[3] as IntArray)[0] = value
                return last
            }

            // Builds an ISO-8859-1 string of 21 - i1 * 18 bytes, so i1 = 1 gives 3 bytes. The
            // first byte is 105 - i * 2. Each next byte is the previous one minus
            // nameBytes[offset] plus 3, with offset starting at i2 * 20 + 4 and moving one step
            // per byte. A null table shifts the start value and offset first.
            private fun decodeName(i: Int, i1: Int, i2: Int, out: Array<Any?>) {
                val size = 21 - i1 * 18
                var offset = i2 * 20 + 4
                val table = nameBytes
                var value = 105 - i * 2
                val result = ByteArray(size)
                var position = 0
                if (table == null) {
                    value = size + -value + 3
                    offset++
                }
                while (true) {
                    val next = position + 1
                    result[position] = value.toByte()
                    // The byte is written before the size test, so a size of 1 returns one byte
                    // without reading the table.
                    if (next == size) {
                        // ISO-8859-1 maps each byte to the char with the same unsigned value, so
                        // bytes come back as chars one to one.
                        out[0] = String(result, Charsets.ISO_8859_1)
                        return
                    }
                    value = value + -table!![offset] + 3
                    offset++
                    position = next
                }
            }

            // Builds b * 2 + 1 bytes. The first byte is s * 2 + 118, and each next byte adds
            // methodNameBytes[offset], with offset starting at 4 - b1 * 3. With b = 0 the loop
            // ends after the first byte and never reads the table.
            private fun decodeMethodName(b: Byte, s: Short, b1: Byte, out: Array<Any?>) {
                val table = methodNameBytes
                val last = b * 2
                var offset = 4 - b1 * 3
                var value = s * 2 + 118
                val result = ByteArray(last + 1)
                var position = 0
                if (table == null) {
                    value = offset + value
                    offset++
                }
                while (true) {
                    result[position] = value.toByte()
                    if (position == last) {
                        out[0] = String(result, Charsets.ISO_8859_1)
                        return
                    }
                    position++
                    value += table!![offset]
                    offset++
                }
            }

            // Sets nameBytes and nameSeed. Called from the companion init before any evaluate call
            // can reach decodeName.
            @JvmStatic
            internal fun initNameTable() {
                nameBytes = byteArrayOf()
                nameSeed = 165
            }

            // Sets methodNameBytes and methodNameSeed. Called first in the companion init because
            // decodeString depends on decodeMethodName.
            @JvmStatic
            internal fun initMethodNameTable() {
                methodNameBytes = byteArrayOf()
                methodNameSeed = 193
            }
        }
    }

    companion object {
        /**
         * Table walked by the outer decodeName. decrypt dereferences it with !! and uses its size
         * when resolving the key method.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * Key material for decrypt. Each entry goes through a reflective int -> int method before
         * it is used as a round key.
         */
        private var cipherKey: IntArray? = null
        /**
         * cipherCounter/cipherCounterNext are step counters kept in 0..127. In decrypt, their
         * parity only chooses which branch resolves the key method.
         */
        private var cipherCounter = 0
        private var cipherCounterNext = 0
        /**
         * Data counters shared with getDeviceData, where the parity of their sum selects a branch.
         */
        private var dataCounter = 0
        private var dataCounterNext = 0

        /**
         * Order matters: nameBytes and cipherKey must be set before any decrypt call. Constructing
         * EnvironmentCheck here forces that class's own companion init to run as well.
         */
        init {
            nameSeed = 0
            initNameTable()
            cipherCounter = 0
            cipherCounterNext = 1
            dataCounter = 0
            dataCounterNext = 1
            initCipherKey()
            ViewConfiguration.getScrollBarFadeDuration()
            EnvironmentCheck(0.toByte())
            val step = dataCounter + 113
            dataCounterNext = step % 128
        }

        /**
         * Decrypts [data] block by block with the round keys derived from [cipherKey];
         * the first [length] chars go to out[0].
         */
        private fun decrypt(data: IntArray, length: Int, out: Array<Any?>) {
            // Derives round keys from cipherKey in two passes, then decrypts data as 64-bit blocks
            // built from int pairs and writes the text into out[0].
            val state = BlockState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            var firstKey = cipherKey
            val keyMethodId = 2050190164
            // First key pass: every cipherKey entry is mapped through the cached int -> int method
            // into decodedKey. The parity of the counter step picks which of two branches resolves
            // that method.
            if (firstKey != null) {
                val size = firstKey.size
                val decodedKey = IntArray(size)
                var index = 0
                while (index < size) {
                    val step = cipherCounterNext + 87
                    cipherCounter = step % 128
                    if (step % 2 != 0) {
                        val entry = firstKey[index]
                        decodedKey[index] = try {
                            // Shared cache key for the key method, used by both passes, so the
                            // class load and name decoding happen once.
                            var method = ClassDecryptor.methodCache[keyMethodId]
                            if (method == null) {
                                val type = ClassDecryptor.loadClass(
                                    KeyEvent.getDeadChar(0, 0) + 1862,
                                    (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 21
                                ) as Class<*>
                                // nameOffset is nameLength - 3 narrowed to a byte. In the outer
                                // decodeName it sets the name length to nameOffset * 4 + 1.
                                val nameLength = nameBytes!!.size.toByte()
                                val nameOffset = (nameLength - 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameLength.toShort(), nameOffset, nameOffset.toInt(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ClassDecryptor.methodCache[keyMethodId] = method
                            }
                            (method as Method).invoke(null, entry) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        continue
                    }
                    val entry = firstKey[index]
                    decodedKey[index] = try {
                        var method = ClassDecryptor.methodCache[keyMethodId]
                        if (method == null) {
                            val classId = (Process.myTid() shr 22) + 1862
                            val timeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = ClassDecryptor.loadClass(
                                classId,
                                (timeout.compareTo(0L) - 1).toChar(),
                                20 - TextUtils.indexOf("", '0', 0)
                            ) as Class<*>
                            val nameLength = nameBytes!!.size.toByte()
                            val nameOffset = (nameLength - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameLength.toShort(), nameOffset, nameOffset.toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ClassDecryptor.methodCache[keyMethodId] = method
                        }
                        (method as Method).invoke(null, entry) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index++
                }
                firstKey = decodedKey
            }
            // keyLength comes from the first pass. Both passes map the same cipherKey entries, so
            // the second pass has the same size and the arraycopy fits.
            val keyLength = firstKey!!.size
            val roundKeys = IntArray(keyLength)
            var secondKey = cipherKey
            // Second key pass: the same mapping again, producing the array that is copied into
            // roundKeys.
            if (secondKey != null) {
                val counter = cipherCounter
                val step = counter + 11
                cipherCounterNext = step % 128
                val size = secondKey.size
                val decodedKey = IntArray(size)
                cipherCounterNext = (counter + 37) % 128
                for (index in 0 until size) {
                    val entry = secondKey[index]
                    decodedKey[index] = try {
                        var method = ClassDecryptor.methodCache[keyMethodId]
                        if (method == null) {
                            val type = ClassDecryptor.loadClass(
                                View.MeasureSpec.getSize(0) + 1862,
                                TextUtils.indexOf("", "", 0).toChar(),
                                21 - TextUtils.getCapsMode("", 0, 0)
                            ) as Class<*>
                            val nameLength = nameBytes!!.size.toByte()
                            val nameOffset = (nameLength - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameLength.toShort(), nameOffset, nameOffset.toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ClassDecryptor.methodCache[keyMethodId] = method
                        }
                        (method as Method).invoke(null, entry) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                secondKey = decodedKey
            }
            System.arraycopy(secondKey!!, 0, roundKeys, 0, keyLength)
            state.index = 0
            // Each iteration reads data[state.index] and data[state.index + 1], so data must hold
            // complete int pairs. The reflective call at the end of the body is what advances
            // state.index.
            while (state.index < data.size) {
                // Each int yields two 16-bit chars, high half first. These are joined back into
                // the 32-bit left and right halves.
                block[0] = (data[state.index] shr 16).toChar()
                block[1] = data[state.index].toChar()
                block[2] = (data[state.index + 1] shr 16).toChar()
                block[3] = data[state.index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // reverseKey is called once before the rounds and once after each block. Each
                // block therefore starts from the same roundKeys when that call undoes itself.
                BlockState.reverseKey(roundKeys)
                val step = cipherCounter + 85
                cipherCounterNext = step % 128
                // Sixteen Feistel rounds. left is xored with the round key and passed through
                // BlockState.feistel, and the reflective call combines that result with state into
                // the new right while the old right becomes left. roundKeys[0..17] are used, so
                // cipherKey needs at least 18 entries.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockState.feistel(state.left)
                    val value = try {
                        var method = ClassDecryptor.methodCache[929629307]
                        if (method == null) {
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val type = ClassDecryptor.loadClass(
                                timeout.compareTo(0L) + 1298,
                                ((ViewConfiguration.getFadingEdgeLength() shr 16) + 49321).toChar(),
                                View.getDefaultSize(0, 0) + 33
                            ) as Class<*>
                            val nameLength: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameLength.toShort(), nameLength, nameLength.toInt(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ClassDecryptor.methodCache[929629307] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                }
                // The swap undoes the last round's exchange before the final round keys are
                // applied: index 16 to right and index 17 to left.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor roundKeys[16]
                state.left = state.left xor roundKeys[17]
                // ushr brings the upper half down without sign bits, and toChar keeps the low 16
                // bits of each half.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlockState.reverseKey(roundKeys)
                // Output chars go to positions 2 * state.index through 2 * state.index + 3, four
                // per int pair. This fits chars, which is exactly twice data's length.
                chars[state.index * 2] = block[0]
                chars[state.index * 2 + 1] = block[1]
                chars[state.index * 2 + 2] = block[2]
                chars[state.index * 2 + 3] = block[3]
                try {
                    var method = ClassDecryptor.methodCache[1109131256]
                    if (method == null) {
                        val friction = ViewConfiguration.getScrollFriction()
                        val type = ClassDecryptor.loadClass(
                            2062 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 17
                        ) as Class<*>
                        // nameSeed and 5 sets the name size. With nameSeed 83 from initNameTable,
                        // 83 and 5 is 1, so nameLength is 1 and nameOffset is 0.
                        val nameLength = (nameSeed and 5).toByte()
                        val nameOffset = (nameLength - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameLength.toShort(), nameOffset, nameOffset.toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ClassDecryptor.methodCache[1109131256] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars become the result. A length above twice data.size makes
            // the String constructor throw.
            out[0] = String(chars, 0, length)
        }

        /**
         * Sets the key array that both key passes in decrypt read. It must run before the first
         * decrypt call.
         */
        @JvmStatic
        internal fun initCipherKey() {
            cipherKey = intArrayOf()
        }

        /**
         * Builds b * 4 + 1 bytes, so b = 1 gives 5. The first byte is 120 - s, and each next byte
         * subtracts nameBytes[offset], with offset starting at 3 - i * 4. A null table shifts the
         * start value and offset. With b = 0 a single byte is produced and the table is not read.
         */
        private fun decodeName(s: Short, b: Byte, i: Int, out: Array<Any?>) {
            var offset = 3 - i * 4
            val table = nameBytes
            val size = b * 4 + 1
            var value = 120 - s
            val result = ByteArray(size)
            var position = 0
            if (table == null) {
                value = -value + size
                offset++
            }
            while (true) {
                result[position] = value.toByte()
                position++
                if (position == size) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value = -table!![offset] + value
                offset++
            }
        }

        /**
         * Sets nameBytes and nameSeed. The companion init calls it before initCipherKey, and
         * decrypt reads both values.
         */
        @JvmStatic
        internal fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 83
        }
    }
}
