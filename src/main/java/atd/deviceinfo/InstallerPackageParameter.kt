package atd.deviceinfo

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Build
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import atd.cipher.BlockCursor
import atd.cipher.KeyedCursor
import atd.cipher.PlayfairState
import atd.runtime.ReflectionCache

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.lang.reflect.Method
import java.lang.reflect.Array as ReflectArray

/** Reports the package name of the installer of the host application. */
class InstallerPackageParameter(private val application: Application) : getSDKReferenceNumber() {

    /**
     * Both branches produce a nullable installer name and share one ending: a non-null name
     * becomes a StringValue success and null becomes a NULL_OR_BLANK failure. Exceptions from the
     * package manager or from the reflective lookups are not caught here. They reach the caller,
     * after reflection wrappers have been stripped.
     */
    override fun getDeviceData(): DeviceParameterResult {
        val installingPackageName: String?
        if (Build.VERSION.SDK_INT >= 30) {
            // Each counter step adds a fixed increment and takes the result modulo 128, so with
            // their starting values the counters stay within 0..127. Here the parity of the sum
            // picks a branch. With flowState at 0 the sum is 115, which is odd, so execution goes
            // on to the real lookup and flowCounter becomes 115. An even sum, such as 128 from
            // flowState 13, takes the branch below.
            val next = flowState + 115
            flowCounter = next % 128
            if (next % 2 == 0) {
                // In the even branch the lookup still runs, but its result is discarded and a
                // NullPointerException is thrown, so the method ends without a result.
                application.packageManager.getInstallSourceInfo(application.packageName).installingPackageName
                throw NullPointerException()
            }
            // getInstallSourceInfo exists from API 30 and throws
            // PackageManager.NameNotFoundException for an unknown package. installingPackageName
            // may be null, and the null case is handled after the branch.
            installingPackageName = application.packageManager
                .getInstallSourceInfo(application.packageName).installingPackageName
        } else {
            // Below API 30 the installer comes from a PackageManager method found by reflection.
            // The manager and the package name are captured first, so the reflective call acts on
            // the same objects the API 30 path uses.
            val packageManager: PackageManager = application.packageManager
            val packageName = application.packageName
            val next = flowCounter + 13
            flowState = next % 128
            // The class name and the method name each come from invokeDecoded, which writes its
            // text into a one-element array. For any tap timeout below 65536 the shift by 16
            // yields 0, so the class-name key is 34057. The method-name key is derived the same
            // way and comes to 46279.
            installingPackageName = try {
                val args = arrayOf<Any?>(packageName)
                val classNameOut = arrayOfNulls<Any>(1)
                invokeDecoded("", (ViewConfiguration.getTapTimeout() shr 16) + 34057, classNameOut)
                // The method looked up must take exactly one String parameter. Its result is cast
                // to a nullable String, so any other return type fails with ClassCastException.
                val packageManagerClass = Class.forName(classNameOut[0] as String)
                val methodNameOut = arrayOfNulls<Any>(1)
                invokeDecoded("", (ViewConfiguration.getKeyRepeatDelay() shr 16) + 46279, methodNameOut)
                packageManagerClass.getMethod(methodNameOut[0] as String, String::class.java)
                    .invoke(packageManager, *args) as String?
            } catch (e: Throwable) {
                // Method.invoke wraps an exception thrown by its target in
                // InvocationTargetException. Rethrowing the cause lets callers see the original
                // exception, and a Throwable with no cause is rethrown as it is. Every reflective
                // call below uses the same unwrapping.
                throw e.cause ?: e
            }
            // This counter step runs only on the pre-30 path, and only after the lookup succeeded.
            val after = flowState + 61
            flowCounter = after % 128
        }
        // Only null leads to failure here. Any non-null string, including an empty one, is wrapped
        // as a success.
        if (installingPackageName != null) {
            return DeviceParameterResult.Success.StringValue(installingPackageName)
        }
        val result: DeviceParameterResult =
            DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        // The counters advance again only on the failure path, because a success returns before
        // this step.
        val next = flowCounter + 31
        flowState = next % 128
        return result
    }

    /**
     * Companion state is shared by every instance and is set once by the init block below, before
     * any getDeviceData call can read it.
     */
    companion object {
        /**
         * Set by initNameTable and read by decodeBytes whenever the name being built is longer
         * than one byte.
         */
        private var nameTable: ByteArray? = null
        private var nameTableSeed = 0
        private var charKey = '\u0000'
        /**
         * XORed, together with a fixed 64-bit constant, into every value invokeDecoded produces.
         * It stays 0 until initLongKey runs in the init block.
         */
        private var longKey = 0L
        private var charTable: CharArray? = null
        /**
         * flowState and flowCounter are each written from the other's value throughout
         * getDeviceData, and their values decide the parity branch there.
         */
        private var flowState = 0
        private var flowCounter = 0

        /**
         * The order matters: initNameTable runs first, the counters are then reset to 0 and 1, and
         * the key and table are set before anything can call the decoders. Constructing
         * SignatureVerifier forces its companion's init block to run, so its tables and keys are
         * also in place before verify is used. The results of the ViewConfiguration and TextUtils
         * calls are discarded.
         */
        init {
            initNameTable()
            flowState = 0
            flowCounter = 1
            initLongKey()
            initCharTable()
            ViewConfiguration.getScrollBarSize()
            TextUtils.indexOf("", '0', 0, 0)
            SignatureVerifier(0.toByte())
            // With flowState at 0, this leaves flowCounter at 11 once initialization ends.
            val next = flowState + 11
            flowCounter = next % 128
        }

        /** Decodes [encoded] with [key] through dynamically loaded routines and stores the text in out[0]. */
        private fun invokeDecoded(encoded: String, key: Int, out: Array<Any?>) {
            // Works in two passes over one cursor. The first pass turns each input char into a
            // Long through a reflective method that receives the char code and the cursor, which
            // carries key. The second pass narrows each Long to a char. Neither loop increments
            // cursor.index itself; the index moves only through the second reflective call in each
            // loop, which receives the cursor, and the loops end when that call brings the index
            // to chars.size.
            val chars = encoded.toCharArray()
            val cursor = KeyedCursor()
            cursor.key = key
            val length = chars.size
            // Holds one Long per input char, so the output string is as long as the input.
            val mixed = LongArray(length)
            cursor.index = 0
            while (cursor.index < chars.size) {
                // The position is read before the reflective call. The value is therefore stored
                // at the index that was current when the char was read, whatever the call does to
                // the cursor.
                val position = cursor.index
                val c = chars[cursor.index]
                val decoded = try {
                    val args = arrayOf<Any?>(c.code, cursor, cursor)
                    // On a cache miss the declaring class comes from ReflectionCache.loadClass and
                    // the method name from decodeBytes, and the Method is then stored so later
                    // chars and later calls skip the lookup. It is invoked as a static method,
                    // with null as the receiver, and must return a Long.
                    var method = ReflectionCache.methodCache.get(962978490)
                    if (method == null) {
                        // For the platform's timeout and duration values below 65536 the shifts by
                        // 16 give 0. The arguments are then 689, the char with code 16022, and 32.
                        val decoderClass = ReflectionCache.loadClass(
                            689 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            ((ViewConfiguration.getPressedStateDuration() shr 16) + 16022).toChar(),
                            32 - (ViewConfiguration.getTapTimeout() shr 16)
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        // With all three arguments zero, decodeBytes computes last as 0, so it
                        // writes a single byte and returns without reading its table.
                        decodeBytes(zero.toShort(), zero.toShort(), zero.toInt(), nameOut)
                        method = decoderClass.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                        ReflectionCache.methodCache.put(962978490, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The stored value is the reflective result XORed with longKey and the constant,
                // so changing longKey changes every decoded char.
                mixed[position] = decoded xor (longKey xor 0xe11577fa8bbdd5beUL.toLong())
                // This call takes the cursor twice, and its result is ignored. It is the step that
                // moves cursor.index forward. Its Method is cached under -46730980, the same key
                // the second loop uses.
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method = ReflectionCache.methodCache.get(-46730980)
                    if (method == null) {
                        // AudioTrack.getMaxVolume() returns 1.0f, so compareTo gives 1 and the
                        // first argument is 417. getOffsetBefore on an empty string at offset 0
                        // gives 0, so the char code is 29017.
                        val maxVolume = AudioTrack.getMaxVolume()
                        method = (ReflectionCache.loadClass(
                            maxVolume.compareTo(0.0f) + 416,
                            (29017 - TextUtils.getOffsetBefore("", 0)).toChar(),
                            72 - AndroidCharacter.getMirror('0').code
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-46730980, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the low 16 bits of each Long survive: toInt keeps the low 32 bits and toChar
            // keeps the low 16. A stored value of 0x100000041, for example, yields the char with
            // code 0x41.
            val decodedChars = CharArray(length)
            cursor.index = 0
            while (cursor.index < chars.size) {
                decodedChars[cursor.index] = mixed[cursor.index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    // Whenever chars is non-empty, the first loop has already stored this key, so
                    // this miss branch runs only if the cache no longer holds that Method.
                    // getMinVolume returns 0.0f and getBitsPerPixel(0) returns -1, so the
                    // arguments again come to 417 and 29017.
                    var method = ReflectionCache.methodCache.get(-46730980)
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        method = (ReflectionCache.loadClass(
                            minVolume.compareTo(0.0f) + 417,
                            (29016 - ImageFormat.getBitsPerPixel(0)).toChar(),
                            23 - MotionEvent.axisFromString("")
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-46730980, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The decoded text goes back through out[0], the one-element array the caller passes
            // in.
            out[0] = String(decodedChars)
        }

        /**
         * Called once from the companion init block; invokeDecoded reads longKey for every char.
         */
        internal fun initLongKey() {
            longKey = 1790712339231128678L
        }

        /**
         * Sets charTable and charKey. Neither invokeDecoded nor decodeBytes reads them.
         */
        internal fun initCharTable() {
            charTable = charArrayOf()
            charKey = '\uf946'
        }

        /** Rebuilds a method name from the byte table and stores it in out[0]. */
        private fun decodeBytes(s: Short, s1: Short, i: Int, out: Array<Any?>) {
            // Builds last + 1 bytes, where last = s * 4. The first byte is i * 3 + 118. Each later
            // byte adds the table entry at the next position, which starts at 3 - s1 * 2 and is
            // incremented before each read, so the first read is at 4 - s1 * 2. For example, s = 1
            // and s1 = 0 give five bytes and read table indexes 4 through 7. The bytes become a
            // String in ISO-8859-1, one char per byte.
            var value = i * 3 + 118
            val table = nameTable
            val last = s * 4
            var position = 3 - s1 * 2
            val result = ByteArray(last + 1)
            var index: Int
            // Without a table, the starting value becomes position + last instead.
            if (table == null) {
                value = position + last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                position++
                val next = index + 1
                // The end check comes before the table read, so finishing the last byte reads no
                // table entry beyond the ones it needs.
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value += table!![position]
                index = next
            }
        }

        /**
         * Sets the table that decodeBytes reads. nameTableSeed is written only here.
         */
        internal fun initNameTable() {
            nameTable = byteArrayOf()
            nameTableSeed = 180
        }
    }

    /**
     * Holds no instance state. Both constructors do nothing, and all of the work happens in the
     * companion, so constructing one, as the outer init block does, serves only to run the
     * companion's init block.
     */
    class SignatureVerifier private constructor() {

        /**
         * marker is never stored or read.
         */
        constructor(marker: Byte) : this()

        companion object {
            // nameTable is read by decodeChars, and its byte at index 22 is read by verify to
            // choose the decodeChars arguments. methodNameTable is read by decodeWithSecondKey.
            private var nameTable: ByteArray? = null
            private var nameTableSeed = 0
            private var methodNameTable: ByteArray? = null
            private var methodNameTableSeed = 0
            // These counters are separate from the outer companion's counters of the same names.
            // decodeTea and decodePlayfair update them.
            private var flowState = 0
            private var flowCounter = 0
            // playfairGrid holds grid chars that decodePlayfair decodes before use. gridWidthKey
            // is decoded into the grid width.
            private var playfairGrid: CharArray? = null
            private var gridWidthKey = '\u0000'
            // teaKey1 and teaKey3 are folded into the mix values of each round in decodeTea.
            // teaKey2 and teaKey4 are passed to the reflective round method.
            private var teaKey3 = '\u0000'
            private var teaKey4 = '\u0000'
            private var teaKey1 = '\u0000'
            private var teaKey2 = '\u0000'

            // Runs once, when the class is initialized. Every decoder reads only fields set here,
            // so verify always finds them in place.
            init {
                initMethodNameTable()
                flowState = 0
                flowCounter = 1
                initNameTable()
                playfairGrid = charArrayOf()
                gridWidthKey = '\uf943'
                teaKey3 = '\ue719'
                teaKey4 = '\uec50'
                teaKey1 = '\u7335'
                teaKey2 = '\u7ac5'
            }

            /** Decodes [encoded] pairwise in 16 rounds and stores its first [length] chars in out[0]. */
            private fun decodeTea(encoded: String, length: Int, out: Array<Any?>) {
                // This first counter step gates the whole method: an odd sum throws
                // NullPointerException before any decoding starts. After class initialization
                // flowCounter is 1, so the first call computes 86, which is even, proceeds and
                // sets flowState to 86.
                val next = flowCounter + 85
                flowState = next % 128
                if (next % 2 != 0) {
                    encoded.toCharArray()
                    throw NullPointerException()
                }
                val chars = encoded.toCharArray()
                val cursor = BlockCursor()
                val decoded = CharArray(chars.size)
                cursor.index = 0
                val block = CharArray(2)
                // Chars are processed two at a time, and each iteration also reads chars[index +
                // 1], so encoded needs an even length. The cursor moves only through the
                // reflective call at the end of each iteration.
                while (cursor.index < chars.size) {
                    val step = flowCounter + 11
                    flowState = step % 128
                    block[0] = chars[cursor.index]
                    block[1] = chars[cursor.index + 1]
                    val stepBack = flowState + 105
                    flowCounter = stepBack % 128
                    // sum starts at 58224 for each block and drops by 40503 after every round.
                    // Round 0 uses 58224, round 1 uses 17721, and round 2 uses -22782; the
                    // arithmetic is Int and wraps without error.
                    var sum = 58224
                    for (round in 0 until 16) {
                        val right = block[1]
                        val left = block[0]
                        // The key term is teaKey1's code XORed with a 64-bit constant and then
                        // narrowed by toInt and toChar. Only the low 16 bits of that XOR are added
                        // to left shifted left by 4.
                        val leftMix = (left.code + sum) xor
                            ((left.code shl 4) + (teaKey1.code.toLong() xor 0xd80357e90bdc0e84UL.toLong()).toInt().toChar().code)
                        val leftShift = left.code ushr 5
                        val key2 = teaKey2
                        // The round method takes four Ints and returns a Char. The new right half
                        // is computed from the old right half, the two mix values and teaKey2.
                        val newRight = try {
                            val args = arrayOf<Any?>(right.code, leftMix, leftShift, key2.code)
                            var method = ReflectionCache.methodCache.get(59536824)
                            if (method == null) {
                                // Color.rgb(0, 0, 0) is -16777216, so the first argument is 1745.
                                // axisFromString on an empty string returns -1, giving char code
                                // 16682, and lastIndexOf on an empty string returns -1, giving 29.
                                // The second half-round's lookup reaches the same three values
                                // from other platform calls.
                                val roundClass = ReflectionCache.loadClass(
                                    -16775471 - Color.rgb(0, 0, 0),
                                    (MotionEvent.axisFromString("") + 16683).toChar(),
                                    28 - TextUtils.lastIndexOf("", '0', 0, 0)
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                // With s1 = 0, decodeWithSecondKey returns a one-char name whose
                                // code is 122 - 10 = 112, without reading its table.
                                decodeWithSecondKey(10.toByte(), zero.toShort(), zero.toShort(), nameOut)
                                method = roundClass.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methodCache.put(59536824, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The right half is updated before the second half-round, so rightMix is
                        // computed from the new right value and not the old one.
                        block[1] = newRight
                        val leftNow = block[0]
                        // Same shape as leftMix, but with teaKey3 and the freshly computed right
                        // half. The result goes to the round method together with the current left
                        // half and teaKey4.
                        val rightMix = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (teaKey3.code.toLong() xor 0xd80357e90bdc0e84UL.toLong()).toInt().toChar().code)
                        val rightShift = newRight.code ushr 5
                        val key4 = teaKey4
                        val newLeft = try {
                            val args = arrayOf<Any?>(leftNow.code, rightMix, rightShift, key4.code)
                            // This lookup shares the first half-round's cache key, so once the
                            // first half has stored the Method this miss branch is not taken while
                            // the entry stays cached.
                            var method = ReflectionCache.methodCache.get(59536824)
                            if (method == null) {
                                // The scroll bar size shifted right by 8 is 0 for sizes below 256,
                                // which keeps the value at 1745. elapsedRealtimeNanos is positive,
                                // so compareTo gives 1 and the char code is 16682.
                                val classId = (ViewConfiguration.getScrollBarSize() shr 8) + 1745
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val roundClass = ReflectionCache.loadClass(
                                    classId,
                                    (elapsedRealtimeNanos.compareTo(0L) + 16681).toChar(),
                                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 29
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeWithSecondKey(10.toByte(), zero.toShort(), zero.toShort(), nameOut)
                                method = roundClass.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methodCache.put(59536824, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        block[0] = newLeft
                        // The sum is decremented only after both halves, so the two halves of a
                        // round share one sum value.
                        sum -= 40503
                    }
                    // The decoded pair is written back to the two positions it was read from.
                    decoded[cursor.index] = block[0]
                    decoded[cursor.index + 1] = block[1]
                    // This advance call has its own cache key. The next block is read from
                    // wherever this call leaves cursor.index.
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = ReflectionCache.methodCache.get(1312076635)
                        if (method == null) {
                            // MeasureSpec.getSize(0), Color.green(0) and getPackedPositionType(0L)
                            // all give 0 here, so the arguments are 1596, char code 27824 and 25.
                            val advanceClass = ReflectionCache.loadClass(
                                View.MeasureSpec.getSize(0) + 1596,
                                (Color.green(0) + 27824).toChar(),
                                ExpandableListView.getPackedPositionType(0L) + 25
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeWithSecondKey(6.toByte(), zero.toShort(), zero.toShort(), nameOut)
                            method = advanceClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache.put(1312076635, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Only the first length chars are returned, so length must not exceed the number
                // of chars in encoded. Any decoded chars after them are dropped.
                out[0] = String(decoded, 0, length)
            }

            /** Decodes [encoded] with a Playfair-style grid, shifting by [shift], and stores the text in out[0]. */
            private fun decodePlayfair(length: Int, encoded: String, shift: Byte, out: Array<Any?>) {
                // Decoding state lives in a PlayfairState object, so the reflective helpers that
                // receive it can read and update its index, chars, rows and columns.
                val chars = encoded.toCharArray()
                val state = PlayfairState()
                var grid = playfairGrid
                // When playfairGrid is set, each of its chars is passed through a reflective
                // one-Int method, and the results replace the grid for this call only; the field
                // keeps the undecoded chars. When the field is null, grid stays null.
                if (grid != null) {
                    val size = grid.size
                    val decodedGrid = CharArray(size)
                    for (i in 0 until size) {
                        val c = grid[i]
                        val decodedChar = try {
                            val args = arrayOf<Any?>(c.code)
                            var method = ReflectionCache.methodCache.get(-1709775791)
                            if (method == null) {
                                // axisFromString on an empty string returns -1, and indexOf and
                                // lastIndexOf on an empty string also return -1. The arguments are
                                // therefore 2313, char code 0 and 24, and the width lookup below
                                // computes the same three values.
                                val charClass = ReflectionCache.loadClass(
                                    2312 - MotionEvent.axisFromString(""),
                                    (TextUtils.indexOf("", '0') + 1).toChar(),
                                    23 - TextUtils.lastIndexOf("", '0')
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeWithSecondKey(55.toByte(), zero.toShort(), zero.toShort(), nameOut)
                                method = charClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methodCache.put(-1709775791, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decodedGrid[i] = decodedChar
                    }
                    grid = decodedGrid
                }
                // The width is decoded from gridWidthKey through the same cached one-Int method as
                // the grid chars, and is used as an Int through width.code.
                val widthKey = gridWidthKey
                val width = try {
                    val args = arrayOf<Any?>(widthKey.code)
                    var method = ReflectionCache.methodCache.get(-1709775791)
                    if (method == null) {
                        val charClass = ReflectionCache.loadClass(
                            (ViewConfiguration.getEdgeSlop() shr 16) + 2313,
                            (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 25
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeWithSecondKey(55.toByte(), zero.toShort(), zero.toShort(), nameOut)
                        method = charClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(-1709775791, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val decoded = CharArray(length)
                val evenLength: Int
                // An odd length leaves one last char, which is decoded by subtracting shift from
                // it. For length 5, evenLength is 4 and decoded[4] becomes chars[4] - shift. The
                // pair loop then covers only the indexes below evenLength.
                if (length % 2 != 0) {
                    evenLength = length - 1
                    decoded[evenLength] = (chars[evenLength].code - shift).toChar()
                } else {
                    evenLength = length
                }
                // The loop steps by two and reads index and index + 1 only while index is below
                // evenLength, so every pair lies inside the even part.
                if (evenLength > 1) {
                    state.index = 0
                    while (state.index < evenLength) {
                        state.first = chars[state.index]
                        state.second = chars[state.index + 1]
                        // Two identical chars skip the grid; each is only shifted down by shift.
                        if (state.first == state.second) {
                            decoded[state.index] = (state.first.code - shift).toChar()
                            decoded[state.index + 1] = (state.second.code - shift).toChar()
                        } else {
                            // The rows and columns read below are never assigned in this method;
                            // they reach state through the reflective calls that receive it. This
                            // call's Int result is compared with secondColumn to choose the case.
                            val locatedColumn = try {
                                val args = arrayOf<Any?>(
                                    state, state, width.code, state, state, width.code, state,
                                    state, width.code, state, state, width.code, state
                                )
                                var method = ReflectionCache.methodCache.get(700818725)
                                if (method == null) {
                                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                    // getOffsetAfter on an empty string at offset 0 and
                                    // Color.red(0) are both 0, so the last two arguments are char
                                    // code 0 and 29. The first argument is 1920 minus the sign of
                                    // the process CPU time.
                                    val locateClass = ReflectionCache.loadClass(
                                        1920 - elapsedCpuTime.compareTo(0L),
                                        TextUtils.getOffsetAfter("", 0).toChar(),
                                        Color.red(0) + 29
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeWithSecondKey(zero, zero.toShort(), zero.toShort(), nameOut)
                                    method = locateClass.getMethod(
                                        nameOut[0] as String,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Any::class.java
                                    )
                                    ReflectionCache.methodCache.put(700818725, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // When the located value equals secondColumn, the first char's grid
                            // index comes from a second reflective helper, and the second char's
                            // index comes from its own row and column.
                            if (locatedColumn == state.secondColumn) {
                                val shiftedIndex = try {
                                    val args = arrayOf<Any?>(
                                        state, state, width.code, width.code, state, state,
                                        width.code, width.code, state, width.code, state
                                    )
                                    var method = ReflectionCache.methodCache.get(-248084636)
                                    if (method == null) {
                                        val classId = TextUtils.lastIndexOf("", '0', 0, 0) + 1722
                                        // lastIndexOf on an empty string returns -1 and
                                        // getPackedPositionForGroup(0) is 0, so the arguments are
                                        // 1721, char code 48634 and 24.
                                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                                        val minVolume = AudioTrack.getMinVolume()
                                        val columnClass = ReflectionCache.loadClass(
                                            classId,
                                            (48634 - packedPosition.compareTo(0L)).toChar(),
                                            minVolume.compareTo(0.0f) + 24
                                        ) as Class<*>
                                        val zero: Byte = 0
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeWithSecondKey(49.toByte(), zero.toShort(), zero.toShort(), nameOut)
                                        method = columnClass.getMethod(
                                            nameOut[0] as String,
                                            Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                            Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                            Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                        )
                                        ReflectionCache.methodCache.put(-248084636, method)
                                    }
                                    (method as Method).invoke(null, *args) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                // A grid index is row * width + column, so the grid is stored row
                                // by row. With width 5, row 2 and column 3 give index 13.
                                val secondIndex = state.secondRow * width.code + state.secondColumn
                                decoded[state.index] = grid!![shiftedIndex]
                                decoded[state.index + 1] = grid!![secondIndex]
                            } else if (state.firstRow == state.secondRow) {
                                // These counter steps run only in the same-row case. decodeTea's
                                // gate reads flowCounter, so the number of same-row pairs decoded
                                // here affects whether a later decodeTea call goes ahead.
                                val step = flowState + 31
                                flowCounter = step % 128
                                // In the same-row case both columns move one step left with
                                // wraparound. Width is added before taking the remainder, so
                                // column 0 becomes width - 1 and not -1. With width 5, column 0
                                // becomes 4 and column 3 becomes 2.
                                state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                                state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                                val firstIndex = state.firstRow * width.code + state.firstColumn
                                val secondIndex = state.secondRow * width.code + state.secondColumn
                                decoded[state.index] = grid!![firstIndex]
                                decoded[state.index + 1] = grid!![secondIndex]
                                val stepBack = flowCounter + 25
                                flowState = stepBack % 128
                            } else {
                                // When row and column both differ, each char takes the other
                                // char's column in its own row, which swaps the corners of the
                                // rectangle the two positions span.
                                val firstIndex = state.firstRow * width.code + state.secondColumn
                                val secondIndex = state.secondRow * width.code + state.firstColumn
                                decoded[state.index] = grid!![firstIndex]
                                decoded[state.index + 1] = grid!![secondIndex]
                            }
                        }
                        state.index += 2
                    }
                }
                for (i in 0 until length) {
                    // Every output char, including those decoded by shift alone, is finally XORed
                    // with 0x359a, which flips a fixed set of its 16 bits.
                    decoded[i] = (decoded[i].code xor 0x359a).toChar()
                }
                out[0] = String(decoded)
            }

            /**
             * Compares the signing certificates of the context's package with two expected values;
             * returns four slots whose last one holds the verdict computed for [token].
             */
            @JvmStatic
            fun verify(context: Context?, state: Int, token: Int): Array<Any?> {
                // methodKey caches the verdict method for all three return paths, so whichever
                // path misses the cache first stores it. Every path returns the same shape: slots
                // 0 and 1 each hold a one-element IntArray, slot 2 is null, and slot 3 holds the
                // verdict from that method, called with token, a flag value and a mask derived
                // from state.
                val methodKey = 552468314
                val noFlags = 0
                // A null context skips all of the lookups. Both IntArrays hold state unchanged,
                // and the verdict is computed with flag 0 and this path's mask.
                if (context == null) {
                    val result = arrayOfNulls<Any>(4)
                    val first = IntArray(1)
                    result[0] = first
                    val second = IntArray(1)
                    result[1] = second
                    result[3] = IntArray(1)
                    first[0] = state
                    second[0] = state
                    result[2] = null
                    val inverted = state.inv()
                    // The mask depends only on state and fixed constants. The products overflow
                    // Int and wrap, which Kotlin defines. Each return path has its own formula, so
                    // the same state gives a different mask for each outcome.
                    val mask = 899976855 + (state or 0x38213900) * 988 +
                        ((0x3b313b50 or inverted).inv() or 0x44c0a3) * -1976 +
                        ((state or 0xfcab3d0c.toInt()).inv() or 0x38213900 or (0x354c2f3 or inverted).inv()) * 988
                    val verdict = try {
                        val args = arrayOf<Any?>(token, noFlags, mask)
                        var method = ReflectionCache.methodCache.get(methodKey)
                        if (method == null) {
                            // normalizeMetaState(0) and PointF.length(0, 0) are both 0, and
                            // getMaxVolume is 1.0f, so the arguments are 2244, char code 46664 and
                            // 26.
                            val classId = 2244 - KeyEvent.normalizeMetaState(0)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val length = PointF.length(0.0f, 0.0f)
                            val verdictClass = ReflectionCache.loadClass(
                                classId,
                                (46665 - maxVolume.compareTo(0.0f)).toChar(),
                                26 - length.compareTo(0.0f)
                            ) as Class<*>
                            // The table byte at index 22 supplies all three decodeChars arguments,
                            // so that byte sets the name length: a byte b gives b * 3 + 21 chars.
                            val tableByte = nameTable!![22]
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChars(tableByte, tableByte.toShort(), tableByte.toShort(), nameOut)
                            method = verdictClass.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methodCache.put(methodKey, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (result[3] as IntArray)[0] = verdict
                    return result
                }
                // Everything from here to the matching catch runs under one handler that discards
                // any Throwable. A failed class lookup, a missing method or a failed cast
                // therefore ends in the same fallback result as finding no match.
                try {
                    // getThreadPriority returns a value from -20 to 19, so adding 20 and shifting
                    // right by 6 always gives 0, and the length is 38.
                    val classNameLength = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 38
                    val classShift = (TextUtils.lastIndexOf("", '0', 0, 0) + 116).toByte()
                    val classNameOut = arrayOfNulls<Any>(1)
                    // The decoded name picks the element type of a two-slot array, which holds the
                    // two expected values that each entry is compared against.
                    decodePlayfair(classNameLength, "", classShift, classNameOut)
                    @Suppress("UNCHECKED_CAST")
                    val expected = ReflectArray.newInstance(
                        Class.forName((classNameOut[0] as String).intern()), 2
                    ) as Array<Any?>
                    // getOffsetBefore on an empty string at offset 0 is 0, which gives a length of
                    // 31.
                    val firstTextLength = 31 - TextUtils.getOffsetBefore("", 0)
                    val firstTextOut = arrayOfNulls<Any>(1)
                    decodeTea("", firstTextLength, firstTextOut)
                    val firstText = (firstTextOut[0] as String).intern()
                    // Each expected value is built by looking up a decoded class name and calling
                    // its constructor that takes one String, passing the decoded text. The first
                    // text goes into slot 0 and the second into slot 1.
                    val firstExpected = try {
                        val args = arrayOf<Any?>(firstText)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        // The scroll friction is positive, so compareTo gives 1 and the length is
                        // 38.
                        val typeNameLength = scrollFriction.compareTo(0.0f) + 37
                        val typeShift = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 115).toByte()
                        val typeNameOut = arrayOfNulls<Any>(1)
                        decodePlayfair(typeNameLength, "", typeShift, typeNameOut)
                        Class.forName((typeNameOut[0] as String).intern())
                            .getDeclaredConstructor(String::class.java).newInstance(*args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    expected[0] = firstExpected
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    // complexToFraction(0, 0, 0) is 0, so compareTo gives 0 and the length is 31.
                    // indexOf on an empty string returns -1, so the shift is 79.
                    val secondTextLength = 31 - complexToFraction.compareTo(0.0f)
                    val secondTextShift = (TextUtils.indexOf("", '0') + 80).toByte()
                    val secondTextOut = arrayOfNulls<Any>(1)
                    decodePlayfair(secondTextLength, "", secondTextShift, secondTextOut)
                    val secondText = (secondTextOut[0] as String).intern()
                    val secondExpected = try {
                        val args = arrayOf<Any?>(secondText)
                        // Color.argb(0, 0, 0, 0) is 0 and getMirror('0') returns '0', code 48, so
                        // the length is 38 and the shift is 115.
                        val typeNameLength = Color.argb(0, 0, 0, 0) + 38
                        val typeShift = (163 - AndroidCharacter.getMirror('0').code).toByte()
                        val typeNameOut = arrayOfNulls<Any>(1)
                        decodePlayfair(typeNameLength, "", typeShift, typeNameOut)
                        Class.forName((typeNameOut[0] as String).intern())
                            .getDeclaredConstructor(String::class.java).newInstance(*args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    expected[1] = secondExpected
                    // manager is the result of a no-argument method on context, looked up by a
                    // name from decodePlayfair on a class named by decodeTea. ownName is obtained
                    // the same way, through a second method.
                    val manager = try {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val ownerNameLength = scrollFriction.compareTo(0.0f) + 22
                        val ownerNameOut = arrayOfNulls<Any>(1)
                        decodeTea("", ownerNameLength, ownerNameOut)
                        val ownerClass = Class.forName((ownerNameOut[0] as String).intern())
                        val methodNameLength = TextUtils.indexOf("", "", 0) + 17
                        val methodShift = (33 - TextUtils.lastIndexOf("", '0')).toByte()
                        val methodNameOut = arrayOfNulls<Any>(1)
                        decodePlayfair(methodNameLength, "", methodShift, methodNameOut)
                        ownerClass.getMethod((methodNameOut[0] as String).intern()).invoke(context)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val ownName = try {
                        val ownerNameLength = 23 - (ViewConfiguration.getScrollBarSize() shr 8)
                        val ownerNameOut = arrayOfNulls<Any>(1)
                        decodeTea("", ownerNameLength, ownerNameOut)
                        val ownerClass = Class.forName((ownerNameOut[0] as String).intern())
                        val methodNameLength = -16777202 - Color.rgb(0, 0, 0)
                        val methodShift = (View.resolveSizeAndState(0, 0, 0) + 70).toByte()
                        val methodNameOut = arrayOfNulls<Any>(1)
                        decodePlayfair(methodNameLength, "", methodShift, methodNameOut)
                        ownerClass.getMethod((methodNameOut[0] as String).intern()).invoke(context)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val info = try {
                        // info comes from calling a method on manager that takes a String and an
                        // int, with ownName and 64 as the arguments.
                        val args = arrayOf<Any?>(ownName, 64)
                        val minVolume = AudioTrack.getMinVolume()
                        val typeNameLength = 33 - minVolume.compareTo(0.0f)
                        val typeShift = ((android.os.Process.myTid() shr 22) + 79).toByte()
                        val typeNameOut = arrayOfNulls<Any>(1)
                        decodePlayfair(typeNameLength, "", typeShift, typeNameOut)
                        val managerClass = Class.forName((typeNameOut[0] as String).intern())
                        val methodNameLength = 14 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        val methodNameOut = arrayOfNulls<Any>(1)
                        decodeTea("", methodNameLength, methodNameOut)
                        managerClass.getMethod(
                            (methodNameOut[0] as String).intern(), String::class.java, Int::class.javaPrimitiveType
                        ).invoke(manager, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // A public field, named by decodeTea, is read from info and must hold an
                    // array. Its elements are checked in order until one of them matches.
                    val holderNameLength = TextUtils.getTrimmedLength("") + 30
                    val holderNameOut = arrayOfNulls<Any>(1)
                    decodeTea("", holderNameLength, holderNameOut)
                    val holderClass = Class.forName((holderNameOut[0] as String).intern())
                    val fieldNameLength = TextUtils.indexOf("", "", 0) + 10
                    val fieldNameOut = arrayOfNulls<Any>(1)
                    decodeTea("", fieldNameLength, fieldNameOut)
                    for (entry in holderClass.getField((fieldNameOut[0] as String).intern()).get(info) as Array<*>) {
                        // For each entry, a factory comes from a static one-String method, the
                        // entry's bytes from a no-argument method returning ByteArray, and a
                        // parsed object from a factory method taking an InputStream. Every name
                        // involved is decoded again for each entry.
                        val factoryTypeLength = 5 - View.combineMeasuredStates(0, 0)
                        val factoryTypeShift = (TextUtils.getCapsMode("", 0, 0) + 61).toByte()
                        val factoryTypeOut = arrayOfNulls<Any>(1)
                        decodePlayfair(factoryTypeLength, "", factoryTypeShift, factoryTypeOut)
                        val factoryType = (factoryTypeOut[0] as String).intern()
                        val factory = try {
                            val args = arrayOf<Any?>(factoryType)
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val factoryClassLength = 38 - elapsedCpuTime.compareTo(0L)
                            val factoryClassShift = (ImageFormat.getBitsPerPixel(0) + 32).toByte()
                            val factoryClassOut = arrayOfNulls<Any>(1)
                            decodePlayfair(factoryClassLength, "", factoryClassShift, factoryClassOut)
                            val factoryClass = Class.forName((factoryClassOut[0] as String).intern())
                            val methodNameLength = Color.blue(0) + 11
                            val methodNameOut = arrayOfNulls<Any>(1)
                            decodeTea("", methodNameLength, methodNameOut)
                            factoryClass.getMethod((methodNameOut[0] as String).intern(), String::class.java)
                                .invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val bytes = try {
                            val entryClassLength = ExpandableListView.getPackedPositionGroup(0L) + 28
                            val entryClassOut = arrayOfNulls<Any>(1)
                            decodeTea("", entryClassLength, entryClassOut)
                            val entryClass = Class.forName((entryClassOut[0] as String).intern())
                            val methodNameLength = 11 - (KeyEvent.getMaxKeyCode() shr 16)
                            val methodShift = (KeyEvent.getModifierMetaStateMask().toByte() + 90).toByte()
                            val methodNameOut = arrayOfNulls<Any>(1)
                            decodePlayfair(methodNameLength, "", methodShift, methodNameOut)
                            entryClass.getMethod((methodNameOut[0] as String).intern()).invoke(entry) as ByteArray
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The bytes are wrapped in a ByteArrayInputStream because the parser
                        // method takes an InputStream; it reads them from memory.
                        val stream = ByteArrayInputStream(bytes)
                        val parsed = try {
                            val args = arrayOf<Any?>(stream)
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val parserClassLength = elapsedRealtime.compareTo(0L) + 36
                            val parserClassShift = ((ViewConfiguration.getTapTimeout() shr 16) + 31).toByte()
                            val parserClassOut = arrayOfNulls<Any>(1)
                            decodePlayfair(parserClassLength, "", parserClassShift, parserClassOut)
                            val parserClass = Class.forName((parserClassOut[0] as String).intern())
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val methodNameLength = fraction.compareTo(0.0f) + 19
                            val methodShift = (View.combineMeasuredStates(0, 0) + 95).toByte()
                            val methodNameOut = arrayOfNulls<Any>(1)
                            decodePlayfair(methodNameLength, "", methodShift, methodNameOut)
                            parserClass.getMethod((methodNameOut[0] as String).intern(), InputStream::class.java)
                                .invoke(factory, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // A value read from parsed through a no-argument method is compared with
                        // slot 0 and then with slot 1, and that method is looked up and called
                        // again for each slot. Kotlin's == calls equals on the expected object,
                        // and the first equal pair ends the whole search.
                        for (index in 0 until 2) {
                            val candidate = expected[index]
                            val actual = try {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val parsedClassLength = 35 - elapsedRealtime.compareTo(0L)
                                val parsedClassShift = (96 - Color.blue(0)).toByte()
                                val parsedClassOut = arrayOfNulls<Any>(1)
                                decodePlayfair(parsedClassLength, "", parsedClassShift, parsedClassOut)
                                val parsedClass = Class.forName((parsedClassOut[0] as String).intern())
                                val methodNameLength = 22 - TextUtils.lastIndexOf("", '0')
                                val methodNameOut = arrayOfNulls<Any>(1)
                                decodeTea("", methodNameLength, methodNameOut)
                                parsedClass.getMethod((methodNameOut[0] as String).intern()).invoke(parsed)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Both slots of expected were filled earlier in this block, so
                            // candidate is non-null whenever this point is reached.
                            if (candidate!! == actual) {
                                val result = arrayOfNulls<Any>(4)
                                val first = IntArray(1)
                                result[0] = first
                                val second = IntArray(1)
                                result[1] = second
                                result[3] = IntArray(1)
                                first[0] = state
                                // On a match the second IntArray holds state with its lowest bit
                                // flipped, so 6 becomes 7. The null-context and fallback paths
                                // store state unchanged in both slots, so comparing the two slots
                                // separates a match from the other outcomes.
                                second[0] = state xor 1
                                result[2] = null
                                val inverted = state.inv()
                                val mask = 985664905 +
                                    ((0xc8c84819.toInt() or state).inv() or (0x377ff7ff or inverted).inv()) * -406 +
                                    (0xcfce4e5d.toInt() or inverted).inv() * -406 +
                                    ((0xf8b1b9a2.toInt() or state).inv() or (inverted or 0x3737b7e6).inv()) * 406
                                val verdict = try {
                                    // The match path passes 16 as the flag value, and the other
                                    // two paths pass 0.
                                    val args = arrayOf<Any?>(token, 16, mask)
                                    var method = ReflectionCache.methodCache.get(methodKey)
                                    if (method == null) {
                                        val verdictClass = ReflectionCache.loadClass(
                                            2243 - KeyEvent.getModifierMetaStateMask().toByte(),
                                            (46664 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                                            KeyEvent.normalizeMetaState(0) + 26
                                        ) as Class<*>
                                        val tableByte = nameTable!![22]
                                        val nameOut = arrayOfNulls<Any>(1)
                                        decodeChars(tableByte, tableByte.toShort(), tableByte.toShort(), nameOut)
                                        method = verdictClass.getMethod(
                                            nameOut[0] as String,
                                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                            Int::class.javaPrimitiveType
                                        )
                                        ReflectionCache.methodCache.put(methodKey, method)
                                    }
                                    (method as Method).invoke(null, *args) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                (result[3] as IntArray)[0] = verdict
                                return result
                            }
                        }
                    }
                } catch (ignored: Throwable) {
                }
                // Reached when no entry matched either expected value or when the guarded block
                // threw. The result has the same shape as the null-context result but uses its own
                // mask formula.
                val result = arrayOfNulls<Any>(4)
                val first = IntArray(1)
                result[0] = first
                val second = IntArray(1)
                result[1] = second
                result[3] = IntArray(1)
                first[0] = state
                second[0] = state
                result[2] = null
                val mask = -669601013 + ((0xcaa784c8.toInt() or state).inv() or 0x1080304) * 104 +
                    (state.inv() or 0x3d7dfb3f).inv() * -104 + (state or 0x92d830c) * 104
                val verdict = try {
                    val args = arrayOf<Any?>(token, noFlags, mask)
                    var method = ReflectionCache.methodCache.get(methodKey)
                    if (method == null) {
                        // These loadClass arguments come from different platform calls than on the
                        // other two paths but sit under the same cache key, so the class is loaded
                        // only by the first path that misses the cache.
                        val classId = 2244 - KeyEvent.keyCodeFromString("")
                        val classChar = (46664 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val verdictClass = ReflectionCache.loadClass(
                            classId, classChar, 27 - scrollFriction.compareTo(0.0f)
                        ) as Class<*>
                        val tableByte = nameTable!![22]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeChars(tableByte, tableByte.toShort(), tableByte.toShort(), nameOut)
                        method = verdictClass.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache.put(methodKey, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result[3] as IntArray)[0] = verdict
                return result
            }

            /** Rebuilds a method name from the byte table and stores it in out[0]. */
            private fun decodeChars(b: Byte, s: Short, s1: Short, out: Array<Any?>) {
                // Builds b * 3 + 21 bytes. The first is 103 - s * 4, and each later byte adds the
                // table entry at position plus 3, where position starts at s1 * 2 + 4 and advances
                // after each read. For b = 0, s = 0 and s1 = 0 that makes 21 bytes starting at
                // 103, reading table indexes 4 through 23. The bytes become a String in
                // ISO-8859-1.
                val last = b * 3
                val table = nameTable
                var position = s1 * 2 + 4
                var value = 103 - s * 4
                val result = ByteArray(last + 21)
                val end = last + 20
                var index: Int
                if (table == null) {
                    index = 0
                    value = position + end + 3
                    position++
                } else {
                    index = 0
                }
                while (true) {
                    result[index] = value.toByte()
                    // The end check comes before the next table read, so the final byte needs no
                    // further entry.
                    if (index == end) {
                        out[0] = String(result, Charsets.ISO_8859_1)
                        return
                    }
                    index++
                    value = value + table!![position] + 3
                    position++
                }
            }

            /** Rebuilds a method name from the second byte table and stores it in out[0]. */
            private fun decodeWithSecondKey(b: Byte, s: Short, s1: Short, out: Array<Any?>) {
                // Builds s1 * 3 + 1 bytes, starting from 122 - b and adding table entries from
                // index 4 - s * 4 onward. Every call here passes s1 = 0, so last is 0, the loop
                // writes one byte and returns before reading methodNameTable. The single char code
                // is 122 - b; for example, b = 6 gives 116.
                val last = s1 * 3
                var value = 122 - b
                var position = 3 - s * 4
                val table = methodNameTable
                val result = ByteArray(last + 1)
                var index: Int
                if (table == null) {
                    value = last + position
                    index = 0
                } else {
                    index = 0
                }
                while (true) {
                    // position is advanced before the store, so the first table read uses the
                    // incremented position.
                    position++
                    result[index] = value.toByte()
                    if (index == last) {
                        out[0] = String(result, Charsets.ISO_8859_1)
                        return
                    }
                    val delta = table!![position]
                    index++
                    value += delta
                }
            }

            // nameTableSeed is written only here; the decoders read the byte table.
            internal fun initNameTable() {
                nameTable = byteArrayOf()
                nameTableSeed = 79
            }

            // methodNameTableSeed is written only here; decodeWithSecondKey reads only
            // methodNameTable.
            internal fun initMethodNameTable() {
                methodNameTable = byteArrayOf()
                methodNameTableSeed = 65
            }
        }
    }
}
