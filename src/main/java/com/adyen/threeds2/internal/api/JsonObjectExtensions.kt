/*
 * Reads fields of protocol messages out of a kotlinx JsonObject and turns each into a FieldResult.
 * Each getter calls a private reader that classifies the raw value as Present, Missing, Empty or
 * InvalidFormat, then maps it to Success or to a Failure holding a ThreeDS2ChallengeException with
 * the matching ResultCode. Required getters fail on Missing, while the getOpt variants return
 * Success(null). Several paths go through dispatch, which picks a routine from the sum of its
 * first two keys. Every failure message starts with text built at call time by decryptText or
 * fillKey, which keep their state in this object's fields.
 */
package com.adyen.threeds2.internal.api

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import atd.cipher.KeyStreamState
import atd.cipher.PairCipherState
import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException
import com.adyen.threeds2.internal.result.MessageField
import com.adyen.threeds2.internal.result.ResultCode
import atd.runtime.ReflectionCache
import java.lang.reflect.Method
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int

// Reads and checks the fields of protocol messages; named as the facade the Java model classes call.
@Suppress("UNCHECKED_CAST")
object JsonObjectExtensionsKt {
    /**
     * keyBytes and keyOffset feed decodeMethodName, which names the methods that fillKey and
     * decryptText look up; initKeys sets both.
     */
    private var keyBytes: ByteArray? = null
    private var keyOffset: Int = 0
    /**
     * The four cursors are only ever assigned sums taken modulo 128, starting from 0 or 1, so each
     * stays within 0..127. Every caller of this object writes them.
     */
    private var cursorA = 0
    private var cursorB = 1
    private var sdkAppIdCursor = 0
    private var deviceDataCursor = 1
    /**
     * authParamsChars is the alphabet fillKey maps before decoding pairs. sdkReferenceChar gives
     * the row width of that alphabet, and sdkTransactionLong seeds decryptText.
     */
    private var authParamsChars = charArrayOf()
    private var sdkReferenceChar: Char = '\uf942'
    private var sdkTransactionLong: Long = 5692610325719439065L

    /**
     * Restores the declared starting values and calls initKeys, so keyBytes and keyOffset are set
     * before any decode helper looks up a method.
     */
    init {
        keyOffset = 0
        initKeys()
        cursorA = 0
        cursorB = 1
        sdkAppIdCursor = 0
        deviceDataCursor = 1
        authParamsChars = charArrayOf()
        sdkReferenceChar = '\uf942'
        sdkTransactionLong = 5692610325719439065L
    }

    // Routes to one of the packed implementations; the selector evaluates to keyA + keyB.
    @JvmStatic
    fun dispatch(args: Array<Any?>, keyA: Int, keyB: Int, keyC: Int): Any? {
        // Worked selectors, which equal keyA + keyB for any keyC. getOptString passes -1351290859
        // and 1351290860 for 1, readUuid passes 1994116073 and -1994116071 for 2, and getString by
        // key passes -1740739027 and 1740739030 for 3. isEmptyValue passes -276351768 and
        // 276351768 for 0. The keyC terms cancel, so the current time passed as keyC never changes
        // the route.
        val notB = keyB.inv()
        val selector = keyA * -103 + keyB * -103 +
            ((keyA.inv() or notB).inv() or (notB or keyC).inv()) * 104 +
            (keyB or (keyC.inv() or keyA)).inv() * -104 +
            (keyA or keyC) * 104
        // Any selector other than 1, 2 or 3 runs the empty-text test, so args must then hold a
        // single String or null.
        if (selector != 1) {
            if (selector != 2) {
                if (selector != 3) {
                    return isEmptyValueImpl(args)
                }
                // Selector 3 reads a required string by raw key. No MessageField is known here, so
                // failures carry MessageField.NONE and the message ends with the key itself.
                val jsonObject = args[0] as JsonObject
                val key = args[1] as String
                deviceDataCursor = (sdkAppIdCursor + 39) % 128
                val stringValue = readString(jsonObject, key)
                return when (stringValue) {
                    is FieldValue.Present -> {
                        // Present.unwrap takes the Present in slot 0 and returns its value; the
                        // three numbers after it are ignored.
                        val holder = arrayOfNulls<Any>(1)
                        holder[0] = stringValue
                        val content = FieldValue.Present.unwrap(holder, -825152795, 825152795,
                            System.identityHashCode(holder[0]))
                        val result = FieldResult.Success(content)
                        sdkAppIdCursor = (deviceDataCursor + 101) % 128
                        result
                    }
                    // Empty means the key is present but holds JSON null or text the empty-text
                    // test accepts. It is reported as MESSAGE_FIELD_EMPTY with
                    // DATA_ELEMENT_MISSING.
                    FieldValue.Empty -> {
                        val builder = StringBuilder()
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val seed = elapsedCpuTime.compareTo(0L) - 1
                        val holder = arrayOfNulls<Any>(1)
                        // decryptText writes the message prefix into holder[0]. The prefix is
                        // interned and the key appended, so the exception text reads prefix
                        // followed by field name.
                        decryptText("", seed, holder)
                        val message = builder.append((holder[0] as String).intern()).append(key).toString()
                        val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_MISSING,
                            ResultCode.MESSAGE_FIELD_EMPTY, MessageField.NONE)
                        // The Failure is returned, not thrown; the exception is raised only when a
                        // caller invokes getOrThrow.
                        FieldResult.Failure(ResultCode.MESSAGE_FIELD_EMPTY, exception)
                    }
                    // A key that is absent entirely maps to MESSAGE_FIELD_MISSING_REQUIRED, which
                    // keeps it distinct from a key that is present but empty.
                    FieldValue.Missing -> {
                        val builder = StringBuilder()
                        val length = 15 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        val shift = ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 33).toByte()
                        val holder = arrayOfNulls<Any>(1)
                        fillKey(length, "", shift, holder)
                        val message = builder.append((holder[0] as String).intern()).append(key).toString()
                        val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_MISSING,
                            ResultCode.MESSAGE_FIELD_MISSING_REQUIRED, MessageField.NONE)
                        FieldResult.Failure(ResultCode.MESSAGE_FIELD_MISSING_REQUIRED, exception)
                    }
                    // InvalidFormat here means the key holds an object or array instead of a
                    // primitive.
                    FieldValue.InvalidFormat -> {
                        val builder = StringBuilder()
                        val length = TextUtils.indexOf("", "") + 26
                        val shift = (Color.rgb(0, 0, 0) + 16777283).toByte()
                        val holder = arrayOfNulls<Any>(1)
                        fillKey(length, "", shift, holder)
                        val message = builder.append((holder[0] as String).intern()).append(key).toString()
                        val exception: Throwable = ThreeDS2ChallengeException(message,
                            ErrorType.DATA_ELEMENT_INVALID_FORMAT, ResultCode.MESSAGE_FIELD_INVALID_FORMAT, MessageField.NONE)
                        FieldResult.Failure(ResultCode.MESSAGE_FIELD_INVALID_FORMAT, exception)
                    }
                }
            }
            // Selector 2 is the UUID check. It returns a FieldValue rather than a FieldResult, so
            // getUuid and getOptUuid map the outcome themselves.
            return readUuidImpl(args)
        }
        // Selector 1 reads an optional string by MessageField: absence is a success with null, and
        // only empty or malformed values fail.
        val jsonObject = args[0] as JsonObject
        val data = args[1] as MessageField
        deviceDataCursor = (sdkAppIdCursor + 21) % 128
        val stringValue = readString(jsonObject, data.identifier)
        return when (stringValue) {
            is FieldValue.Present -> {
                val holder = arrayOfNulls<Any>(1)
                holder[0] = stringValue
                val content = FieldValue.Present.unwrap(holder, -825152795, 825152795,
                    System.identityHashCode(holder[0]))
                FieldResult.Success(content)
            }
            FieldValue.Missing -> {
                // Missing yields Success(null), which is why getOptString's result type allows
                // null.
                val result = FieldResult.Success(null)
                sdkAppIdCursor = (deviceDataCursor + 69) % 128
                result
            }
            // In the optional form an empty value still fails; only complete absence is accepted.
            FieldValue.Empty -> {
                val builder = StringBuilder()
                val length = 16 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                val shift = (83 - KeyEvent.keyCodeFromString("")).toByte()
                val holder = arrayOfNulls<Any>(1)
                fillKey(length, "", shift, holder)
                // The message appends the MessageField itself, so its string form, not its
                // identifier, follows the prefix.
                val message = builder.append((holder[0] as String).intern()).append(data).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.MESSAGE_FIELD_EMPTY, data)
                FieldResult.Failure(ResultCode.MESSAGE_FIELD_EMPTY, exception, data)
            }
            // An object or array under the key gives MESSAGE_FIELD_INVALID_FORMAT, and the failure
            // keeps data so callers can report which field failed.
            FieldValue.InvalidFormat -> {
                val builder = StringBuilder()
                val seed = TextUtils.getTrimmedLength("")
                val holder = arrayOfNulls<Any>(1)
                decryptText("", seed, holder)
                val message = builder.append((holder[0] as String).intern()).append(data).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.MESSAGE_FIELD_INVALID_FORMAT, data)
                FieldResult.Failure(ResultCode.MESSAGE_FIELD_INVALID_FORMAT, exception, data)
            }
        }
    }

    /**
     * Reads a required integer. A JSON number and a numeric string both count, because readInt
     * parses the primitive's content. Null or empty text gives MESSAGE_FIELD_EMPTY, anything
     * unparsable gives MESSAGE_FIELD_INVALID_FORMAT, and absence gives
     * MESSAGE_FIELD_MISSING_REQUIRED.
     */
    @JvmStatic
    fun getInt(jsonObject: JsonObject, data: MessageField): FieldResult<Int> {
        val step = sdkAppIdCursor + 51
        deviceDataCursor = step % 128
        if (step % 2 != 0) {
            val intValue = readInt(jsonObject, data.identifier)
            return when (intValue) {
                is FieldValue.Present -> {
                    val holder = arrayOfNulls<Any>(1)
                    holder[0] = intValue
                    val content = FieldValue.Present.unwrap(holder, -825152795, 825152795,
                        System.identityHashCode(holder[0]))
                    // The cast only restates the type: unwrap returns Any?, while readInt placed
                    // an Int in the Present.
                    val result = FieldResult.Success(content) as FieldResult<Int>
                    sdkAppIdCursor = (deviceDataCursor + 39) % 128
                    result
                }
                FieldValue.Empty -> {
                    val builder = StringBuilder()
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val length = 23 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val shift = (34 - uptimeMillis.compareTo(0L)).toByte()
                    val holder = arrayOfNulls<Any>(1)
                    fillKey(length, "", shift, holder)
                    // data.identifier is the field's JSON key, so the message names exactly the
                    // key that was read.
                    val message = builder.append((holder[0] as String).intern()).append(data.identifier).toString()
                    val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_MISSING,
                        ResultCode.MESSAGE_FIELD_EMPTY, data)
                    FieldResult.Failure(ResultCode.MESSAGE_FIELD_EMPTY, exception, data)
                }
                // Content that int cannot parse, such as 1.5, true or an out-of-range number,
                // lands here, as does an object or array.
                FieldValue.InvalidFormat -> {
                    val builder = StringBuilder()
                    val seed = -1 - MotionEvent.axisFromString("")
                    val holder = arrayOfNulls<Any>(1)
                    decryptText("", seed, holder)
                    val message = builder.append((holder[0] as String).intern()).append(data.identifier).toString()
                    val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                        ResultCode.MESSAGE_FIELD_INVALID_FORMAT, data)
                    FieldResult.Failure(ResultCode.MESSAGE_FIELD_INVALID_FORMAT, exception, data)
                }
                FieldValue.Missing -> {
                    val builder = StringBuilder()
                    val length = (ViewConfiguration.getFadingEdgeLength() shr 16) + 15
                    val shift = (TextUtils.indexOf("", "", 0) + 33).toByte()
                    val holder = arrayOfNulls<Any>(1)
                    fillKey(length, "", shift, holder)
                    val message = builder.append((holder[0] as String).intern()).append(data.identifier).toString()
                    val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_MISSING,
                        ResultCode.MESSAGE_FIELD_MISSING_REQUIRED, data)
                    FieldResult.Failure(ResultCode.MESSAGE_FIELD_MISSING_REQUIRED, exception, data)
                }
            }
        }
        readInt(jsonObject, data.identifier)
        throw NullPointerException()
    }

    // Decodes an obfuscated string literal into container[0].
    private fun decryptText(s: String?, i: Int, container: Array<Any?>) {
        // The input chars and a seed derived from sdkTransactionLong go to KeyStreamState.prepare.
        // From position 4 on, a reflective helper replaces each char, given that char XORed with
        // one of the first four, its offset and the seed. A second helper then advances keyState.
        // The first four chars are dropped from the result.
        var source: Any? = s
        val step = cursorB + 29
        cursorA = step % 128
        if (step % 2 != 0) {
            val quotient = 75 / 0
        }
        // A null s leaves source null, so prepare receives a null CharArray.
        if (s != null) {
            source = s.toCharArray()
            cursorA = (cursorB + 83) % 128
        }
        val chars = source as CharArray?
        val keyState = KeyStreamState()
        // The key passed to prepare is sdkTransactionLong XORed with a fixed constant, while the
        // raw field value serves as the per-char seed below.
        val decoded = KeyStreamState.prepare(sdkTransactionLong xor 0x3c0ae1afdad8d0adL, chars, i)
        keyState.position = 4
        // position % 4 pairs each char with one of the first four: position 9 pairs with position
        // 1, and position 12 with position 0.
        while (keyState.position < decoded.size) {
            keyState.offset = keyState.position - 4
            val target = keyState.position
            val mixed = (decoded[keyState.position].code xor decoded[keyState.position % 4].code).toLong()
            val offset = keyState.offset.toLong()
            val seed = sdkTransactionLong
            val charValue = try {
                val args = arrayOf<Any?>(mixed, offset, seed)
                // Both helper Methods are found once and stored in ReflectionCache.methodCache
                // under fixed keys, so later calls skip the class and name lookup.
                var method = ReflectionCache.methodCache.get(-1024136788)
                if (method == null) {
                    val pointLength = PointF.length(0.0f, 0.0f)
                    method = (ReflectionCache.loadClass(
                        2749 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                        (54838 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                        29 - View.MeasureSpec.getSize(0)
                    ) as Class<*>).getMethod("", Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType)
                    ReflectionCache.methodCache.put(-1024136788, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Reflection wraps the helper's exception; its cause is rethrown when present, so
                // callers see the original type.
                throw e.cause ?: e
            }
            // Each decoded char replaces its input in place. The first four chars are never
            // written, so every position XORs against the original four.
            decoded[target] = charValue
            try {
                val args = arrayOf<Any?>(keyState, keyState)
                var method = ReflectionCache.methodCache.get(-719904898)
                if (method == null) {
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val classKey = 1401 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                    val classChar = ((android.os.Process.myTid() shr 22) + 16690).toChar()
                    val complexFloat = TypedValue.complexToFloat(0)
                    val cls = ReflectionCache.loadClass(classKey, classChar,
                        (if (complexFloat > 0.0f) 1 else if (complexFloat == 0.0f) 0 else -1) + 22) as Class<*>
                    val nameShift = (keyOffset + 1).toByte()
                    val zero = 0.toByte()
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeMethodName(nameShift, zero.toShort(), zero.toInt(), nameHolder)
                    method = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methodCache.put(-719904898, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            cursorB = (cursorA + 1) % 128
        }
        // The four leading chars serve only as XOR partners, so the text is decoded.size - 4 chars
        // long.
        container[0] = String(decoded, 4, decoded.size - 4)
    }

    /**
     * Reads a required boolean. JSON null or empty text counts as Empty. A number such as 1 or a
     * word such as yes is InvalidFormat, because booleanOrNull returns null for it.
     */
    @JvmStatic
    fun requiredBoolean(jsonObject: JsonObject, data: MessageField): FieldResult<Boolean> {
        deviceDataCursor = (sdkAppIdCursor + 59) % 128
        val booleanValue = readBoolean(jsonObject, data.identifier)
        return when (booleanValue) {
            is FieldValue.Present -> {
                val holder = arrayOfNulls<Any>(1)
                holder[0] = booleanValue
                val content = FieldValue.Present.unwrap(holder, -825152795, 825152795,
                    System.identityHashCode(holder[0]))
                FieldResult.Success(content) as FieldResult<Boolean>
            }
            FieldValue.Empty -> {
                val builder = StringBuilder()
                val length = 23 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                val shift = (33 - KeyEvent.keyCodeFromString("")).toByte()
                val holder = arrayOfNulls<Any>(1)
                fillKey(length, "", shift, holder)
                val message = builder.append((holder[0] as String).intern()).append(data.identifier).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_MISSING,
                    ResultCode.MESSAGE_FIELD_EMPTY, data)
                FieldResult.Failure(ResultCode.MESSAGE_FIELD_EMPTY, exception, data)
            }
            FieldValue.InvalidFormat -> {
                val builder = StringBuilder()
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val seed = if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
                val holder = arrayOfNulls<Any>(1)
                decryptText("", seed, holder)
                val message = builder.append((holder[0] as String).intern()).append(data.identifier).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.MESSAGE_FIELD_INVALID_FORMAT, data)
                val result = FieldResult.Failure(ResultCode.MESSAGE_FIELD_INVALID_FORMAT, exception, data)
                val step = deviceDataCursor + 55
                sdkAppIdCursor = step % 128
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                result
            }
            FieldValue.Missing -> {
                val builder = StringBuilder()
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val length = 16 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                val shift = ((ViewConfiguration.getEdgeSlop() shr 16) + 33).toByte()
                val holder = arrayOfNulls<Any>(1)
                fillKey(length, "", shift, holder)
                val message = builder.append((holder[0] as String).intern()).append(data.identifier).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_MISSING,
                    ResultCode.MESSAGE_FIELD_MISSING_REQUIRED, data)
                FieldResult.Failure(ResultCode.MESSAGE_FIELD_MISSING_REQUIRED, exception, data)
            }
        }
    }

    /**
     * Reads a required string by MessageField. Missing, empty and non-primitive values each map to
     * their own ResultCode, and every failure carries data so the failing field can be reported.
     */
    @JvmStatic
    fun getString(jsonObject: JsonObject, data: MessageField): FieldResult<String> {
        sdkAppIdCursor = (deviceDataCursor + 71) % 128
        val stringValue = readString(jsonObject, data.identifier)
        return when (stringValue) {
            is FieldValue.Present -> {
                val holder = arrayOfNulls<Any>(1)
                holder[0] = stringValue
                val content = FieldValue.Present.unwrap(holder, -825152795, 825152795,
                    System.identityHashCode(holder[0]))
                FieldResult.Success(content) as FieldResult<String>
            }
            FieldValue.Empty -> {
                val builder = StringBuilder()
                val length = 14 - TextUtils.indexOf("", '0')
                val shift = (33 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toByte()
                val holder = arrayOfNulls<Any>(1)
                fillKey(length, "", shift, holder)
                // As in the selector 1 path, the MessageField's string form follows the prefix
                // here, not its identifier.
                val message = builder.append((holder[0] as String).intern()).append(data).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_MISSING,
                    ResultCode.MESSAGE_FIELD_EMPTY, data)
                val result = FieldResult.Failure(ResultCode.MESSAGE_FIELD_EMPTY, exception, data)
                sdkAppIdCursor = (deviceDataCursor + 51) % 128
                result
            }
            FieldValue.Missing -> {
                val builder = StringBuilder()
                val length = View.resolveSizeAndState(0, 0, 0) + 15
                val shift = (32 - ImageFormat.getBitsPerPixel(0)).toByte()
                val holder = arrayOfNulls<Any>(1)
                fillKey(length, "", shift, holder)
                val message = builder.append((holder[0] as String).intern()).append(data).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_MISSING,
                    ResultCode.MESSAGE_FIELD_MISSING_REQUIRED, data)
                FieldResult.Failure(ResultCode.MESSAGE_FIELD_MISSING_REQUIRED, exception, data)
            }
            FieldValue.InvalidFormat -> {
                val builder = StringBuilder()
                val minVolume = AudioTrack.getMinVolume()
                val length = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 15
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val shift = (zoomControlsTimeout.compareTo(0L) + 32).toByte()
                val holder = arrayOfNulls<Any>(1)
                fillKey(length, "", shift, holder)
                val message = builder.append((holder[0] as String).intern()).append(data).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_MISSING,
                    ResultCode.MESSAGE_FIELD_INVALID_FORMAT, data)
                FieldResult.Failure(ResultCode.MESSAGE_FIELD_INVALID_FORMAT, exception, data)
            }
        }
    }

    // Decodes an obfuscated string literal into container[0] with a pair substitution table.
    private fun fillKey(i: Int, data: String?, shift: Byte, container: Array<Any?>) {
        // fillKey maps every alphabet char through a reflective helper and gets the row width the
        // same way from sdkReferenceChar. It then decodes the input two chars at a time against
        // the mapped alphabet, and finally XORs every output char with 0x359a. The output is
        // always i chars long.
        cursorB = (cursorA + 3) % 128
        val chars = data?.toCharArray()
        val state = PairCipherState()
        // Mapping fills a new array of the same size, so authParamsChars itself is left unchanged.
        var alphabet: CharArray? = authParamsChars
        if (alphabet != null) {
            val size = alphabet.size
            val mapped = CharArray(size)
            for (index in 0 until size) {
                val c = alphabet[index]
                val charValue = try {
                    val args = arrayOf<Any?>(c.code)
                    var method = ReflectionCache.methodCache.get(-1709775791)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2313,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                            23 - TextUtils.lastIndexOf("", '0')
                        ) as Class<*>
                        val nameShift = (keyOffset or 0x23).toByte()
                        val zero = 0.toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeMethodName(nameShift, zero.toShort(), zero.toInt(), nameHolder)
                        // This helper takes one int and returns a Char. The width lookup below
                        // shares the same cached Method under -1709775791.
                        method = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(-1709775791, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mapped[index] = charValue
            }
            alphabet = mapped
        }
        // The reference char goes through the same helper as the alphabet chars, and the code of
        // the result is used as the row width in every index below.
        val referenceChar = sdkReferenceChar
        val width = try {
            val args = arrayOf<Any?>(referenceChar.code)
            var method = ReflectionCache.methodCache.get(-1709775791)
            if (method == null) {
                val cls = ReflectionCache.loadClass(
                    View.MeasureSpec.makeMeasureSpec(0, 0) + 2313,
                    (android.os.Process.getGidForName("") + 1).toChar(),
                    (ViewConfiguration.getEdgeSlop() shr 16) + 24
                ) as Class<*>
                val nameShift = (keyOffset or 0x23).toByte()
                val zero = 0.toByte()
                val nameHolder = arrayOfNulls<Any>(1)
                decodeMethodName(nameShift, zero.toShort(), zero.toInt(), nameHolder)
                method = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methodCache.put(-1709775791, method)
            }
            (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // An odd i leaves one unpaired last char, which is only shifted down. With i = 5, pairs
        // start at 0 and 2, and index 4 becomes chars[4] - shift.
        val output = CharArray(i)
        val pairEnd: Int
        if (i % 2 != 0) {
            cursorA = (cursorB + 51) % 128
            pairEnd = i - 1
            output[pairEnd] = (chars!![pairEnd].code - shift).toChar()
        } else {
            pairEnd = i
        }
        if (pairEnd > 1) {
            state.index = 0
            while (state.index < pairEnd) {
                cursorB = (cursorA + 31) % 128
                state.first = chars!![state.index]
                state.second = chars[state.index + 1]
                // When both chars of a pair are equal, each is shifted down instead of being
                // looked up in the alphabet.
                if (state.first == state.second) {
                    val sameStep = cursorB + 39
                    cursorA = sameStep % 128
                    if (sameStep % 2 != 0) {
                        output[state.index] = (state.first.code % shift).toChar()
                        output[state.index % 1] = (state.second.code - shift).toChar()
                    } else {
                        output[state.index] = (state.first.code - shift).toChar()
                        output[state.index + 1] = (state.second.code - shift).toChar()
                    }
                } else {
                    // A reflective helper receives state and the width and returns an Int. A match
                    // with state.col2 selects the same-column path.
                    val column = try {
                        val args = arrayOf<Any?>(state, state, width.code, state, state, width.code, state, state,
                            width.code, state, state, width.code, state)
                        var method = ReflectionCache.methodCache.get(700818725)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                View.MeasureSpec.getSize(0) + 1919,
                                KeyEvent.normalizeMetaState(0).toChar(),
                                TextUtils.getTrimmedLength("") + 29
                            ) as Class<*>
                            val zero = 0.toByte()
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeMethodName(zero, zero.toShort(), zero.toInt(), nameHolder)
                            method = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java,
                                Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                Int::class.javaPrimitiveType, Any::class.java)
                            ReflectionCache.methodCache.put(700818725, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    if (column == state.col2) {
                        val firstIndex = try {
                            val args = arrayOf<Any?>(state, state, width.code, width.code, state, state, width.code,
                                width.code, state, width.code, state)
                            var method = ReflectionCache.methodCache.get(-248084636)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    1720 - android.os.Process.getGidForName(""),
                                    ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 48634).toChar(),
                                    android.os.Process.getGidForName("") + 25
                                ) as Class<*>
                                val zero = 0.toByte()
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeMethodName(49.toByte(), zero.toShort(), zero.toInt(), nameHolder)
                                method = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java,
                                    Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Any::class.java, Int::class.javaPrimitiveType, Any::class.java)
                                ReflectionCache.methodCache.put(-248084636, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The second char keeps its own row and column: its index is row2 * width
                        // + col2.
                        val secondIndex = state.row2 * width.code + state.col2
                        output[state.index] = alphabet!![firstIndex]
                        output[state.index + 1] = alphabet[secondIndex]
                    } else if (state.row1 == state.row2) {
                        // Same row: both columns step one left with wrap-around. With width 5, col
                        // 0 gives (0 + 5 - 1) % 5 = 4.
                        state.col1 = (state.col1 + width.code - 1) % width.code
                        state.col2 = (state.col2 + width.code - 1) % width.code
                        val firstIndex = state.row1 * width.code + state.col1
                        val secondIndex = state.row2 * width.code + state.col2
                        output[state.index] = alphabet!![firstIndex]
                        output[state.index + 1] = alphabet[secondIndex]
                    } else {
                        // Different row and column: the two columns swap. With width 5, row1 1,
                        // col1 2, row2 3 and col2 0, the chars come from indices 1*5+0 = 5 and
                        // 3*5+2 = 17.
                        val firstIndex = state.row1 * width.code + state.col2
                        val secondIndex = state.row2 * width.code + state.col1
                        output[state.index] = alphabet!![firstIndex]
                        output[state.index + 1] = alphabet[secondIndex]
                    }
                }
                // Pairs advance two at a time, and pairEnd is always even, so the loop stops
                // exactly at it.
                state.index += 2
            }
        }
        for (index in 0 until i) {
            cursorB = (cursorA + 27) % 128
            // This XOR applies to every output char, whether it came from a pair, the equal-char
            // case or the odd last char.
            output[index] = (output[index].code xor 0x359a).toChar()
        }
        container[0] = String(output)
    }

    /**
     * Reads a required nested object. JSON null and {} both count as Empty, and any other
     * non-object value counts as InvalidFormat.
     */
    @JvmStatic
    fun getJsonObject(jsonObject: JsonObject, data: MessageField): FieldResult<JsonObject> {
        val step = deviceDataCursor + 119
        sdkAppIdCursor = step % 128
        if (step % 2 != 0) {
            readObject(jsonObject, data.identifier)
            throw NullPointerException()
        }
        // readObject gives Present only for an object with at least one key.
        val objectValue = readObject(jsonObject, data.identifier)
        return when (objectValue) {
            is FieldValue.Present -> {
                val holder = arrayOfNulls<Any>(1)
                holder[0] = objectValue
                val content = FieldValue.Present.unwrap(holder, -825152795, 825152795,
                    System.identityHashCode(holder[0]))
                FieldResult.Success(content) as FieldResult<JsonObject>
            }
            FieldValue.Empty -> {
                val builder = StringBuilder()
                val seed = Color.alpha(0)
                val holder = arrayOfNulls<Any>(1)
                decryptText("", seed, holder)
                val message = builder.append((holder[0] as String).intern()).append(data.identifier).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_MISSING,
                    ResultCode.MESSAGE_FIELD_EMPTY, data)
                val result = FieldResult.Failure(ResultCode.MESSAGE_FIELD_EMPTY, exception, data)
                val nextStep = deviceDataCursor + 35
                sdkAppIdCursor = nextStep % 128
                if (nextStep % 2 != 0) {
                    val quotient = 17 / 0
                }
                result
            }
            FieldValue.InvalidFormat -> {
                val builder = StringBuilder()
                val length = TextUtils.indexOf("", '0', 0) + 31
                val shift = (KeyEvent.getModifierMetaStateMask().toByte() + 75).toByte()
                val holder = arrayOfNulls<Any>(1)
                fillKey(length, "", shift, holder)
                val message = builder.append((holder[0] as String).intern()).append(data.identifier).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.MESSAGE_FIELD_INVALID_FORMAT, data)
                FieldResult.Failure(ResultCode.MESSAGE_FIELD_INVALID_FORMAT, exception, data)
            }
            FieldValue.Missing -> {
                val builder = StringBuilder()
                val length = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 15
                val shift = (33 - TextUtils.getCapsMode("", 0, 0)).toByte()
                val holder = arrayOfNulls<Any>(1)
                fillKey(length, "", shift, holder)
                val message = builder.append((holder[0] as String).intern()).append(data.identifier).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_MISSING,
                    ResultCode.MESSAGE_FIELD_MISSING_REQUIRED, data)
                FieldResult.Failure(ResultCode.MESSAGE_FIELD_MISSING_REQUIRED, exception, data)
            }
        }
    }

    /**
     * Optional nested object: Missing becomes Success(null), while null or {} still fail as
     * MESSAGE_FIELD_EMPTY.
     */
    @JvmStatic
    fun getOptJsonObject(jsonObject: JsonObject, data: MessageField): FieldResult<JsonObject?> {
        val step = sdkAppIdCursor + 3
        deviceDataCursor = step % 128
        val objectValue: FieldValue<JsonObject>
        if (step % 2 == 0) {
            objectValue = readObject(jsonObject, data.identifier)
            val quotient = 94 / 0
        } else {
            objectValue = readObject(jsonObject, data.identifier)
        }
        return when (objectValue) {
            is FieldValue.Present -> {
                val holder = arrayOfNulls<Any>(1)
                holder[0] = objectValue
                val content = FieldValue.Present.unwrap(holder, -825152795, 825152795,
                    System.identityHashCode(holder[0]))
                val result = FieldResult.Success(content) as FieldResult<JsonObject?>
                val nextStep = deviceDataCursor + 37
                sdkAppIdCursor = nextStep % 128
                if (nextStep % 2 != 0) {
                    throw NullPointerException()
                }
                result
            }
            // Only a truly absent key counts as null; an explicit JSON null is Empty and still
            // fails.
            FieldValue.Missing -> FieldResult.Success(null)
            FieldValue.Empty -> {
                val builder = StringBuilder()
                val length = TextUtils.getOffsetAfter("", 0) + 16
                val shift = ((ViewConfiguration.getTapTimeout() shr 16) + 83).toByte()
                val holder = arrayOfNulls<Any>(1)
                fillKey(length, "", shift, holder)
                val message = builder.append((holder[0] as String).intern()).append(data).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.MESSAGE_FIELD_EMPTY, data)
                val result = FieldResult.Failure(ResultCode.MESSAGE_FIELD_EMPTY, exception, data)
                val nextStep = deviceDataCursor + 9
                sdkAppIdCursor = nextStep % 128
                if (nextStep % 2 != 0) {
                    val quotient = 95 / 0
                }
                result
            }
            FieldValue.InvalidFormat -> {
                val builder = StringBuilder()
                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                val seed = 1 - elapsedCpuTime.compareTo(0L)
                val holder = arrayOfNulls<Any>(1)
                decryptText("", seed, holder)
                val message = builder.append((holder[0] as String).intern()).append(data).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.MESSAGE_FIELD_INVALID_FORMAT, data)
                FieldResult.Failure(ResultCode.MESSAGE_FIELD_INVALID_FORMAT, exception, data)
            }
        }
    }

    /**
     * Required UUID string. dispatch with keys summing to 2 runs readUuidImpl, so any text that is
     * not a lowercase canonical UUID gives MESSAGE_FIELD_INVALID_FORMAT.
     */
    @JvmStatic
    fun getUuid(jsonObject: JsonObject, data: MessageField): FieldResult<String> {
        val step = sdkAppIdCursor + 105
        deviceDataCursor = step % 128
        if (step % 2 == 0) {
            dispatch(arrayOf<Any?>(jsonObject, data.identifier), 1994116073, -1994116071,
                System.currentTimeMillis().toInt())
            throw NullPointerException()
        }
        val uuidValue = dispatch(arrayOf<Any?>(jsonObject, data.identifier), 1994116073, -1994116071,
            System.currentTimeMillis().toInt()) as FieldValue<String>
        // The dispatch result is a FieldValue, mapped here the same way the other getters map
        // their readers' results.
        return when (uuidValue) {
            is FieldValue.Present -> {
                val holder = arrayOfNulls<Any>(1)
                holder[0] = uuidValue
                val content = FieldValue.Present.unwrap(holder, -825152795, 825152795,
                    System.identityHashCode(holder[0]))
                FieldResult.Success(content) as FieldResult<String>
            }
            FieldValue.Empty -> {
                val builder = StringBuilder()
                val seed = TextUtils.getOffsetAfter("", 0)
                val holder = arrayOfNulls<Any>(1)
                decryptText("", seed, holder)
                val message = builder.append((holder[0] as String).intern()).append(data).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_MISSING,
                    ResultCode.MESSAGE_FIELD_EMPTY, data)
                FieldResult.Failure(ResultCode.MESSAGE_FIELD_EMPTY, exception, data)
            }
            FieldValue.Missing -> {
                val builder = StringBuilder()
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val length = elapsedRealtime.compareTo(0L) + 14
                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                val shift = (34 - elapsedCpuTime.compareTo(0L)).toByte()
                val holder = arrayOfNulls<Any>(1)
                fillKey(length, "", shift, holder)
                val message = builder.append((holder[0] as String).intern()).append(data).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_MISSING,
                    ResultCode.MESSAGE_FIELD_MISSING_REQUIRED, data)
                FieldResult.Failure(ResultCode.MESSAGE_FIELD_MISSING_REQUIRED, exception, data)
            }
            FieldValue.InvalidFormat -> {
                val builder = StringBuilder()
                val seed = ViewConfiguration.getMinimumFlingVelocity() shr 16
                val holder = arrayOfNulls<Any>(1)
                decryptText("", seed, holder)
                val message = builder.append((holder[0] as String).intern()).append(data.identifier).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.MESSAGE_FIELD_INVALID_FORMAT, data)
                val result = FieldResult.Failure(ResultCode.MESSAGE_FIELD_INVALID_FORMAT, exception, data)
                sdkAppIdCursor = (deviceDataCursor + 23) % 128
                result
            }
        }
    }

    /**
     * Optional UUID: reads the same way as getUuid, but absence gives Success(null).
     */
    @JvmStatic
    fun getOptUuid(jsonObject: JsonObject, data: MessageField): FieldResult<String?> {
        sdkAppIdCursor = (deviceDataCursor + 1) % 128
        val uuidValue = dispatch(arrayOf<Any?>(jsonObject, data.identifier), 1994116073, -1994116071,
            System.currentTimeMillis().toInt()) as FieldValue<String>
        return when (uuidValue) {
            is FieldValue.Present -> {
                val holder = arrayOfNulls<Any>(1)
                holder[0] = uuidValue
                val content = FieldValue.Present.unwrap(holder, -825152795, 825152795,
                    System.identityHashCode(holder[0]))
                FieldResult.Success(content) as FieldResult<String?>
            }
            // An explicit null or empty text still fails as MESSAGE_FIELD_EMPTY even though the
            // field is optional.
            FieldValue.Missing -> FieldResult.Success(null)
            FieldValue.Empty -> {
                val builder = StringBuilder()
                val seed = Gravity.getAbsoluteGravity(0, 0)
                val holder = arrayOfNulls<Any>(1)
                decryptText("", seed, holder)
                val message = builder.append((holder[0] as String).intern()).append(data).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.MESSAGE_FIELD_EMPTY, data)
                FieldResult.Failure(ResultCode.MESSAGE_FIELD_EMPTY, exception, data)
            }
            FieldValue.InvalidFormat -> {
                val builder = StringBuilder()
                val seed = ViewConfiguration.getDoubleTapTimeout() shr 16
                val holder = arrayOfNulls<Any>(1)
                decryptText("", seed, holder)
                val message = builder.append((holder[0] as String).intern()).append(data.identifier).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.MESSAGE_FIELD_INVALID_FORMAT, data)
                val result = FieldResult.Failure(ResultCode.MESSAGE_FIELD_INVALID_FORMAT, exception, data)
                sdkAppIdCursor = (deviceDataCursor + 47) % 128
                result
            }
        }
    }

    /**
     * Required array: JSON null and [] both count as Empty, and any other non-array value counts
     * as InvalidFormat.
     */
    @JvmStatic
    fun getJsonArray(jsonObject: JsonObject, data: MessageField): FieldResult<JsonArray> {
        val arrayValue = readArray(jsonObject, data.identifier)
        return when (arrayValue) {
            is FieldValue.Present -> {
                val holder = arrayOfNulls<Any>(1)
                holder[0] = arrayValue
                val content = FieldValue.Present.unwrap(holder, -825152795, 825152795,
                    System.identityHashCode(holder[0]))
                FieldResult.Success(content) as FieldResult<JsonArray>
            }
            FieldValue.Missing -> {
                val builder = StringBuilder()
                val length = View.getDefaultSize(0, 0) + 15
                val shift = (33 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toByte()
                val holder = arrayOfNulls<Any>(1)
                fillKey(length, "", shift, holder)
                val message = builder.append((holder[0] as String).intern()).append(data.identifier).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_MISSING,
                    ResultCode.MESSAGE_FIELD_MISSING_REQUIRED, data)
                val result = FieldResult.Failure(ResultCode.MESSAGE_FIELD_MISSING_REQUIRED, exception, data)
                val step = deviceDataCursor + 111
                sdkAppIdCursor = step % 128
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                result
            }
            FieldValue.Empty -> {
                val builder = StringBuilder()
                val seed = ExpandableListView.getPackedPositionType(0L)
                val holder = arrayOfNulls<Any>(1)
                decryptText("", seed, holder)
                val message = builder.append((holder[0] as String).intern()).append(data.identifier).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_MISSING,
                    ResultCode.MESSAGE_FIELD_EMPTY, data)
                val result = FieldResult.Failure(ResultCode.MESSAGE_FIELD_EMPTY, exception, data)
                val step = sdkAppIdCursor + 11
                deviceDataCursor = step % 128
                if (step % 2 == 0) {
                    throw NullPointerException()
                }
                result
            }
            FieldValue.InvalidFormat -> {
                val builder = StringBuilder()
                val seed = Color.green(0)
                val holder = arrayOfNulls<Any>(1)
                decryptText("", seed, holder)
                val message = builder.append((holder[0] as String).intern()).append(data.identifier).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.MESSAGE_FIELD_INVALID_FORMAT, data)
                FieldResult.Failure(ResultCode.MESSAGE_FIELD_INVALID_FORMAT, exception, data)
            }
        }
    }

    /**
     * Optional array: Missing yields Success(null), while null and [] still fail as
     * MESSAGE_FIELD_EMPTY.
     */
    @JvmStatic
    fun getOptJsonArray(jsonObject: JsonObject, data: MessageField): FieldResult<JsonArray?> {
        deviceDataCursor = (sdkAppIdCursor + 11) % 128
        val arrayValue = readArray(jsonObject, data.identifier)
        return when (arrayValue) {
            is FieldValue.Present -> {
                val holder = arrayOfNulls<Any>(1)
                holder[0] = arrayValue
                val content = FieldValue.Present.unwrap(holder, -825152795, 825152795,
                    System.identityHashCode(holder[0]))
                FieldResult.Success(content) as FieldResult<JsonArray?>
            }
            FieldValue.Missing -> FieldResult.Success(null)
            FieldValue.Empty -> {
                val builder = StringBuilder()
                val seed = View.MeasureSpec.getMode(0)
                val holder = arrayOfNulls<Any>(1)
                decryptText("", seed, holder)
                val message = builder.append((holder[0] as String).intern()).append(data.identifier).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.MESSAGE_FIELD_EMPTY, data)
                FieldResult.Failure(ResultCode.MESSAGE_FIELD_EMPTY, exception, data)
            }
            FieldValue.InvalidFormat -> {
                val builder = StringBuilder()
                val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                val seed = packedPosition.compareTo(0L)
                val holder = arrayOfNulls<Any>(1)
                decryptText("", seed, holder)
                val message = builder.append((holder[0] as String).intern()).append(data.identifier).toString()
                val exception: Throwable = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.MESSAGE_FIELD_INVALID_FORMAT, data)
                val result = FieldResult.Failure(ResultCode.MESSAGE_FIELD_INVALID_FORMAT, exception, data)
                deviceDataCursor = (sdkAppIdCursor + 87) % 128
                result
            }
        }
    }

    /**
     * Checks that an element already taken from a message is an object. It serves callers that
     * hold a JsonElement rather than a parent object and a key.
     */
    @JvmStatic
    fun asJsonObject(element: JsonElement, data: MessageField): FieldResult<JsonObject> {
        val jsonObject: JsonObject?
        if (element !is JsonObject) {
            jsonObject = null
        } else {
            val step = sdkAppIdCursor + 77
            deviceDataCursor = step % 128
            if (step % 2 == 0) {
                jsonObject = element
                val quotient = 24 / 0
            } else {
                jsonObject = element
            }
        }
        // A non-object always fails with MESSAGE_FIELD_EMPTY and DATA_ELEMENT_INVALID_FORMAT. With
        // MessageField.NONE the message is the prefix alone; otherwise the identifier is appended.
        if (jsonObject == null) {
            deviceDataCursor = (sdkAppIdCursor + 3) % 128
            val exception: ThreeDS2ChallengeException
            if (data == MessageField.NONE) {
                // Color.argb(0, 0, 0, 0) is 0, so fillKey produces a 19-char prefix.
                val length = Color.argb(0, 0, 0, 0) + 19
                val shift = (TextUtils.lastIndexOf("", '0') + 5).toByte()
                val holder = arrayOfNulls<Any>(1)
                fillKey(length, "", shift, holder)
                val message = (holder[0] as String).intern()
                exception = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.MESSAGE_FIELD_EMPTY, MessageField.NONE)
            } else {
                val builder = StringBuilder()
                val complexFloat = TypedValue.complexToFloat(0)
                val length = 21 - (if (complexFloat > 0.0f) 1 else if (complexFloat == 0.0f) 0 else -1)
                val pointLength = PointF.length(0.0f, 0.0f)
                val shift = ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 19).toByte()
                val holder = arrayOfNulls<Any>(1)
                fillKey(length, "", shift, holder)
                val message = builder.append((holder[0] as String).intern()).append(data.identifier).toString()
                exception = ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.MESSAGE_FIELD_EMPTY, data)
            }
            return FieldResult.Failure(ResultCode.MESSAGE_FIELD_EMPTY, exception, data)
        }
        return FieldResult.Success(jsonObject)
    }

    /**
     * Gives Missing when the key is absent, InvalidFormat for an object or array, Empty for JSON
     * null or text the empty-text test accepts, and Present with the content otherwise. Numbers
     * and booleans are primitives too, so 42 gives Present("42").
     */
    private fun readString(jsonObject: JsonObject, key: String): FieldValue<String> {
        if (!jsonObject.containsKey(key)) {
            return FieldValue.Missing
        }
        // getValue throws for an absent key, so containsKey has to be checked first.
        val value = jsonObject.getValue(key)
        var primitive: JsonPrimitive? = null
        if (value is JsonPrimitive) {
            val step = deviceDataCursor + 37
            sdkAppIdCursor = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            primitive = value
        }
        if (primitive == null) {
            val result = FieldValue.InvalidFormat
            deviceDataCursor = (sdkAppIdCursor + 81) % 128
            return result
        }
        // contentOrNull is null only for JsonNull, which falls through to Empty.
        val contentOrNull = primitive.contentOrNull
        if (contentOrNull != null) {
            if (!(dispatch(arrayOf<Any?>(contentOrNull), -276351768, 276351768,
                    System.currentTimeMillis().toInt()) as Boolean)) {
                // The content is not trimmed, so a single space stays Present unless the
                // empty-text test accepts it.
                return FieldValue.Present(primitive.content)
            }
            sdkAppIdCursor = (deviceDataCursor + 85) % 128
        }
        val step = sdkAppIdCursor + 57
        deviceDataCursor = step % 128
        if (step % 2 == 0) {
            val quotient = 17 / 0
        }
        return FieldValue.Empty
    }

    /**
     * JSON null or empty text gives Empty, and an object or array gives InvalidFormat. Other
     * primitives are parsed by int, so "12" and 12 both give 12, while 1.5, true or a value beyond
     * Int range throw NumberFormatException and become InvalidFormat.
     */
    private fun readInt(jsonObject: JsonObject, key: String): FieldValue<Int> {
        if (!jsonObject.containsKey(key)) {
            return FieldValue.Missing
        }
        val value = jsonObject.getValue(key)
        val primitive: JsonPrimitive?
        if (value is JsonPrimitive) {
            val step = deviceDataCursor + 69
            sdkAppIdCursor = step % 128
            if (step % 2 != 0) {
                primitive = value
                val quotient = 14 / 0
            } else {
                primitive = value
            }
        } else {
            primitive = null
        }
        if (primitive == null) {
            deviceDataCursor = (sdkAppIdCursor + 25) % 128
            return FieldValue.InvalidFormat
        }
        if (primitive !is JsonNull && (!primitive.isString ||
                !(dispatch(arrayOf<Any?>(primitive.content), -276351768, 276351768,
                    System.currentTimeMillis().toInt()) as Boolean))) {
            val result: FieldValue<Int>
            try {
                // primitive.int parses the content whether or not the value was quoted, which is
                // why numeric strings are accepted.
                result = FieldValue.Present(primitive.int)
            } catch (e: NumberFormatException) {
                return FieldValue.InvalidFormat
            }
            val step = sdkAppIdCursor + 81
            deviceDataCursor = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return result
        }
        return FieldValue.Empty
    }

    private fun readBoolean(jsonObject: JsonObject, key: String): FieldValue<Boolean> {
        if (!jsonObject.containsKey(key)) {
            val result = FieldValue.Missing
            sdkAppIdCursor = (deviceDataCursor + 9) % 128
            return result
        }
        val value = jsonObject.getValue(key)
        // Objects and arrays are not primitives and give InvalidFormat.
        val primitive: JsonPrimitive? = if (value is JsonPrimitive) value else null
        if (primitive == null) {
            return FieldValue.InvalidFormat
        }
        if (primitive !is JsonNull) {
            deviceDataCursor = (sdkAppIdCursor + 13) % 128
            // String primitives face the empty-text test first, so "" becomes Empty rather than
            // InvalidFormat.
            if (primitive.isString) {
                val step = deviceDataCursor + 25
                sdkAppIdCursor = step % 128
                if (step % 2 != 0) {
                    dispatch(arrayOf<Any?>(primitive.content), -276351768, 276351768,
                        System.currentTimeMillis().toInt()) as Boolean
                    throw NullPointerException()
                }
                if (dispatch(arrayOf<Any?>(primitive.content), -276351768, 276351768,
                        System.currentTimeMillis().toInt()) as Boolean) {
                    return FieldValue.Empty
                }
            }
            // booleanOrNull returns null for any content other than a boolean word, which is
            // reported as InvalidFormat.
            if (primitive.booleanOrNull == null) {
                return FieldValue.InvalidFormat
            }
            return FieldValue.Present(primitive.boolean)
        }
        return FieldValue.Empty
    }

    /**
     * An absent key gives Missing, JSON null and {} give Empty, and any other non-object gives
     * InvalidFormat.
     */
    private fun readObject(jsonObject: JsonObject, key: String): FieldValue<JsonObject> {
        val step = deviceDataCursor + 29
        sdkAppIdCursor = step % 128
        if (step % 2 != 0) {
            jsonObject.containsKey(key)
            throw NullPointerException()
        }
        if (!jsonObject.containsKey(key)) {
            val result = FieldValue.Missing
            val nextStep = deviceDataCursor + 85
            sdkAppIdCursor = nextStep % 128
            if (nextStep % 2 != 0) {
                throw NullPointerException()
            }
            return result
        }
        val value = jsonObject.getValue(key)
        // JsonNull is a JsonPrimitive, not a JsonObject, so without this earlier check it would
        // count as InvalidFormat.
        if (value is JsonNull) {
            return FieldValue.Empty
        }
        if (value !is JsonObject) {
            sdkAppIdCursor = (deviceDataCursor + 91) % 128
            return FieldValue.InvalidFormat
        }
        // An object with no keys is treated the same as JSON null.
        if (value.isEmpty()) {
            return FieldValue.Empty
        }
        return FieldValue.Present(value)
    }

    /**
     * Only Present values are checked. Missing, Empty and InvalidFormat from readString pass
     * through unchanged, so an optional UUID stays optional.
     */
    private fun readUuidImpl(args: Array<Any?>): Any {
        val jsonObject = args[0] as JsonObject
        val key = args[1] as String
        val stringValue = readString(jsonObject, key)
        if (stringValue is FieldValue.Present) {
            val step = deviceDataCursor + 3
            sdkAppIdCursor = step % 128
            if (step % 2 != 0) {
                val holder = arrayOfNulls<Any>(1)
                holder[0] = stringValue
                val content = FieldValue.Present.unwrap(holder, -825152795, 825152795,
                    System.identityHashCode(holder[0]))
                isUuid(content as String)
                throw NullPointerException()
            }
            val holder = arrayOfNulls<Any>(1)
            holder[0] = stringValue
            val content = FieldValue.Present.unwrap(holder, -825152795, 825152795,
                System.identityHashCode(holder[0]))
            // A malformed UUID becomes InvalidFormat, which callers report as
            // MESSAGE_FIELD_INVALID_FORMAT.
            if (!isUuid(content as String)) {
                sdkAppIdCursor = (deviceDataCursor + 21) % 128
                return FieldValue.InvalidFormat
            }
        }
        sdkAppIdCursor = (deviceDataCursor + 57) % 128
        return stringValue
    }

    private fun readArray(jsonObject: JsonObject, key: String): FieldValue<JsonArray> {
        if (!jsonObject.containsKey(key)) {
            val step = deviceDataCursor + 9
            sdkAppIdCursor = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return FieldValue.Missing
        }
        val value = jsonObject.getValue(key)
        // JSON null and an empty array both count as Empty, just as readObject treats null and {}.
        if (value is JsonNull) {
            val step = sdkAppIdCursor + 103
            deviceDataCursor = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return FieldValue.Empty
        }
        if (value !is JsonArray) {
            val step = sdkAppIdCursor + 45
            deviceDataCursor = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            return FieldValue.InvalidFormat
        }
        if (value.isEmpty()) {
            return FieldValue.Empty
        }
        return FieldValue.Present(value)
    }

    /**
     * UUID.fromString accepts forms that its own toString never produces, so the round trip must
     * match exactly. 123e4567-e89b-12d3-a456-426614174000 passes. The uppercase form fails because
     * toString lowercases, and 1-2-3-4-5 parses but renders differently, so it fails too.
     */
    private fun isUuid(s: String): Boolean {
        deviceDataCursor = (sdkAppIdCursor + 75) % 128
        var matches = false
        try {
            matches = UUID.fromString(s).toString().equals(s, ignoreCase = false)
        } catch (e: IllegalArgumentException) {
            // not a UUID
        }
        val step = sdkAppIdCursor + 121
        deviceDataCursor = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return matches
    }

    /**
     * Null and zero-length text count as empty. Any other text is empty only if it equals,
     * ignoring case, a fixed word that fillKey decodes on each call.
     */
    private fun isEmptyValueImpl(args: Array<Any?>): Any {
        val s = args[0] as String?
        if (s != null) {
            val step = sdkAppIdCursor + 53
            deviceDataCursor = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            if (s.length != 0) {
                sdkAppIdCursor = (deviceDataCursor + 53) % 128
                val length = 4 - (android.os.Process.myPid() shr 22)
                val shift = (45 - (ViewConfiguration.getTapTimeout() shr 16)).toByte()
                val holder = arrayOfNulls<Any>(1)
                fillKey(length, "", shift, holder)
                if (!s.equals((holder[0] as String).intern(), ignoreCase = true)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * This private entry reaches the empty-text test through dispatch with keys summing to 0;
     * readString, readInt and readBoolean make the same call inline.
     */
    private fun isEmptyValue(s: String): Boolean {
        return dispatch(arrayOf<Any?>(s), -276351768, 276351768, System.currentTimeMillis().toInt()) as Boolean
    }

    /**
     * Takes the same route as getUuid: keys summing to 2 select readUuidImpl.
     */
    private fun readUuid(jsonObject: JsonObject, key: String): FieldValue<String> {
        return dispatch(arrayOf<Any?>(jsonObject, key), 1994116073, -1994116071,
            System.currentTimeMillis().toInt()) as FieldValue<String>
    }

    /**
     * Optional string by MessageField: the keys sum to 1, selecting the dispatch branch that maps
     * Missing to Success(null).
     */
    @JvmStatic
    fun getOptString(jsonObject: JsonObject, data: MessageField): FieldResult<String?> {
        return dispatch(arrayOf<Any?>(jsonObject, data), -1351290859, 1351290860,
            System.currentTimeMillis().toInt()) as FieldResult<String?>
    }

    /**
     * Required string by raw key: the keys sum to 3, so failures carry MessageField.NONE and name
     * the key in the message.
     */
    @JvmStatic
    fun getString(jsonObject: JsonObject, s: String): FieldResult<String> {
        return dispatch(arrayOf<Any?>(jsonObject, s), -1740739027, 1740739030,
            System.currentTimeMillis().toInt()) as FieldResult<String>
    }

    // Builds a reflected method name from keyBytes into container[0].
    private fun decodeMethodName(b: Byte, s: Short, i: Int, container: Array<Any?>) {
        // The output has s * 4 + 1 bytes. The first is 122 - b, and each next byte subtracts the
        // following keyBytes entry, starting at index 4 - i * 4. Every caller passes s = 0, so one
        // byte is written and keyBytes is never read; b, derived from keyOffset at most call
        // sites, alone sets the name.
        var index = 4 - i * 4
        val last = s * 4
        var value = 122 - b
        val bytes = keyBytes
        val output = ByteArray(last + 1)
        var position: Int
        if (bytes == null) {
            value = last + -index
            index++
            position = 0
        } else {
            position = 0
        }
        while (true) {
            output[position] = value.toByte()
            if (position == last) {
                // This constructor takes a high byte; with 0, each byte maps to the char of the
                // same unsigned value, 0..255.
                container[0] = java.lang.String(output, 0).toString()
                return
            }
            position++
            value += -bytes!![index]
            index++
        }
    }

    /**
     * init calls this before any method lookup. keyOffset feeds the b argument that
     * decodeMethodName turns into a name.
     */
    internal fun initKeys() {
        keyBytes = byteArrayOf()
        keyOffset = 20
    }
}
