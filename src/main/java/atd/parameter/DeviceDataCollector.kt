/*
 * Reads one device value from a DeviceInfoSource and reports it as a DeviceParameterResult.
 * getDeviceData derives a key, offset and length from clock and view settings, has decode rebuild
 * a lookup name from nameChars, asks the source for that name, converts the answer through
 * getSDKTransactionID.getSDKReferenceNumber and returns a BooleanValue success or a NULL_OR_BLANK
 * failure. decode and decodeMethodName resolve helper methods by reflection and cache them in
 * ReflectionCache.methods, so the companion init must fill stringKeys, nameChars and nameSeed
 * before the first call. The companion counters flowSeed, flowState, decodeSeed and decodeState
 * are shared by every instance.
 */
package atd.parameter

import android.app.Application
import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import atd.decoder.DecoderState
import atd.reflect.ReflectionCache
import atd.source.ApplicationDeviceInfoSource
import atd.source.DeviceInfoSource

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKTransactionID

import java.lang.reflect.Method

/**
 * Subclasses getSDKReferenceNumber and overrides getDeviceData; the private constructor takes the
 * DeviceInfoSource directly, while the public one below builds it from the Application.
 */
class DeviceDataCollector private constructor(
    application: Application,
    private val deviceInfoSource: DeviceInfoSource
) : getSDKReferenceNumber() {

    /**
     * Supplies an ApplicationDeviceInfoSource built from the same Application as the value source.
     */
    constructor(application: Application) : this(application, ApplicationDeviceInfoSource(application))

    override fun getDeviceData(): DeviceParameterResult {
        val unused = 2 % 2
        val source = deviceInfoSource
        val elapsedCpuTime = Process.getElapsedCpuTime()
        // A positive CPU time gives sign 1, and 1 - 1 makes the key char code 0; a zero time gives
        // -1, which toChar wraps to code 65535 by keeping the low 16 bits.
        val key = ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar()
        // Any touch slop below 256 shifts down to an offset of 0, so the name is read from the
        // start of nameChars.
        val offset = ViewConfiguration.getTouchSlop() shr 8
        val uptimeMillis = SystemClock.uptimeMillis()
        // With a positive uptime the sign is 1, giving a name length of 22.
        val length = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 21
        val decoded = arrayOfNulls<Any>(1)
        // decode writes its String into decoded[0]; interning it below reuses one canonical
        // instance as the lookup key.
        decode(key, offset, length, decoded)
        val value = source.getValue((decoded[0] as String).intern())
        if (value != null) {
            // flowState tracks flowSeed plus a branch constant modulo 128; with flowSeed 0 this
            // stores 105, and 83 on the success branch below.
            val lookupStep = flowSeed + 105
            flowState = lookupStep % 128
            val lookupParity = lookupStep % 2
            // The raw source value goes through getSDKTransactionID.getSDKReferenceNumber, and
            // only a non-null result becomes a success.
            val sdkReferenceNumber = getSDKTransactionID.getSDKReferenceNumber(value)
            if (sdkReferenceNumber != null) {
                val resultStep = flowSeed + 83
                flowState = resultStep % 128
                val resultParity = resultStep % 2
                return DeviceParameterResult.Success.BooleanValue(sdkReferenceNumber)
            }
        }
        // Reached both when the source has no value for the name and when the conversion yields
        // null, so both cases share the NULL_OR_BLANK reason.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    /**
     * Has no state; the byte passed to its public constructor is ignored, and the companion init
     * creates one instance.
     */
    class Placeholder private constructor() {
        constructor(marker: Byte) : this()
    }

    /**
     * Shared by all instances: the tables read by decode and decodeMethodName, plus counters that
     * each branch rewrites modulo 128.
     */
    companion object {
        private var stringKeys: ByteArray? = null
        private var stringKeySeed: Int = 0
        private lateinit var nameChars: CharArray
        private var nameSeed: Long = 0L
        private var decodeState: Int = 0
        private var decodeSeed: Int = 0
        private var flowSeed: Int = 0
        private var flowState: Int = 0

        /**
         * initNames must run before any decode, because nameChars is lateinit and throws if read
         * before it is assigned.
         */
        init {
            initStringKeys()
            decodeState = 0
            decodeSeed = 1
            flowSeed = 0
            flowState = 1
            initNames()
            // These platform calls get zero arguments and their results are discarded.
            View.resolveSizeAndState(0, 0, 0)
            View.getDefaultSize(0, 0)
            AndroidCharacter.getMirror('0')
            Placeholder(0.toByte())
            // flowSeed is 0 here, so counter is 9 and flowState becomes 9; 9 is odd, so the
            // NullPointerException is not thrown.
            val counter = flowSeed + 9
            flowState = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes `length` characters of nameChars starting at `offset`; the result is stored in out[0].
        private fun decode(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            val unused = 2 % 2
            // state.index is the cursor for both passes; apart from resetting it to 0, this method
            // never changes it, so progress depends on the reflective call cached under 1947342796
            // that receives state.
            val state = DecoderState()
            val values = LongArray(length)
            state.index = 0
            // decodeSeed stays 1, so step is 92 and decodeState becomes 92.
            val step = decodeSeed + 91
            decodeState = step % 128
            val parity = step % 2
            // Holds the Throwable from whichever reflective call fails; every break out of the
            // loops sets it first.
            lateinit var error: Throwable
            while (true) {
                // The first pass ends once index reaches length; the second pass then copies each
                // mixed long into a char, keeping its low 16 bits.
                if (state.index >= length) {
                    val chars = CharArray(length)
                    state.index = 0
                    while (true) {
                        if (state.index >= length) {
                            out[0] = String(chars)
                            return
                        }
                        // With decodeSeed 1, round is 14 and even, so this odd branch is skipped
                        // and the copy below runs.
                        val round = decodeSeed + 13
                        decodeState = round % 128
                        if (round % 2 != 0) {
                            chars[state.index] = values[state.index].toInt().toChar()
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = state
                                args[0] = state
                                var method = ReflectionCache.methods.get(1947342796)
                                if (method == null) {
                                    val scrollFriction = ViewConfiguration.getScrollFriction()
                                    // Positive scroll friction gives 1 + 1918 = 1919, lastIndexOf
                                    // on an empty string gives -1 and so char 0, and getSize(0)
                                    // gives 29.
                                    val type = ReflectionCache.loadClass(
                                        (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 1918,
                                        (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                                        29 - View.MeasureSpec.getSize(0)
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second: Byte = first
                                    val name = arrayOfNulls<Any>(1)
                                    // With second 0 and third 1, decodeMethodName produces a
                                    // one-byte name.
                                    decodeMethodName(first, second, (second + 1).toByte(), name)
                                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    // Cached so later characters and later calls reuse the
                                    // resolved Method; the same key is filled by whichever of the
                                    // three lookup sites runs first.
                                    ReflectionCache.methods.put(1947342796, method)
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                error = e
                                break
                            }
                            throw NullPointerException()
                        }
                        chars[state.index] = values[state.index].toInt().toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            var method = ReflectionCache.methods.get(1947342796)
                            if (method == null) {
                                // A key repeat timeout below 65536 ms shifts to 0, giving 1919 as
                                // at the other sites.
                                val classIndex = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1919
                                val classKey = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                                // A child position packs its type into bit 63, so the value is
                                // negative and 28 - (-1) gives 29.
                                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                val type = ReflectionCache.loadClass(
                                    classIndex, classKey,
                                    28 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
                                ) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(first, second, (second + 1).toByte(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ReflectionCache.methods.put(1947342796, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            error = e
                            break
                        }
                    }
                    // Reached only after the inner loop breaks on an error, since success returns.
                    break
                }
                val slot = state.index
                // Reads nameChars from offset onward, so offset plus length must stay within the
                // array.
                val encoded = nameChars[offset + state.index]
                val charValue: Long
                try {
                    // The char code is boxed as an Int to match the single int parameter resolved
                    // below.
                    val args = arrayOf<Any?>(encoded.code)
                    var method = ReflectionCache.methods.get(1019086628)
                    if (method == null) {
                        // With touch slop and jump-tap timeout below their shift limits, both
                        // terms are 0, giving 1774, char 0 and 32 - 0 = 32.
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getTouchSlop() shr 8) + 1774,
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                            32 - View.MeasureSpec.makeMeasureSpec(0, 0)
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        // All three bytes 0 give a one-byte name starting from value 108, distinct
                        // from the third = 1 calls.
                        decodeMethodName(first, second, second, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(1019086628, method)
                    }
                    // The result is cast to Long, so the resolved method must return a long.
                    charValue = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    error = e
                    break
                }
                val position = state.index.toLong()
                val seed = nameSeed
                val mixed: Long
                try {
                    // Mixes the converted char with its position, nameSeed and the key code; the
                    // argument order must match the long, long, long, int signature.
                    val args = arrayOfNulls<Any>(4)
                    args[3] = key.code
                    args[2] = seed
                    args[1] = position
                    args[0] = charValue
                    var method = ReflectionCache.methods.get(-1106061844)
                    if (method == null) {
                        // Color.alpha(0) is 0, a drawing cache limit below 2^24 shifts to 0, and a
                        // packed position of 0 has type 0, giving 441, char 0 and 37.
                        method = (ReflectionCache.loadClass(
                            441 - Color.alpha(0),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                            37 - ExpandableListView.getPackedPositionType(0L)
                        ) as Class<*>).getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods.put(-1106061844, method)
                    }
                    mixed = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    error = e
                    break
                }
                // slot was captured before the advancing call, so the value lands at the index it
                // was computed for.
                values[slot] = mixed
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = ReflectionCache.methods.get(1947342796)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            KeyEvent.getModifierMetaStateMask().toByte() + 1920,
                            TextUtils.getOffsetAfter("", 0).toChar(),
                            Color.alpha(0) + 29
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(first, second, (second + 1).toByte(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(1947342796, method)
                    }
                    (method as Method).invoke(null, *args)
                    // A successful advance restarts the outer loop, which either reads the next
                    // char or switches to the copy pass.
                    continue
                } catch (e: Throwable) {
                    error = e
                }
                break
            }
            // Method.invoke wraps exceptions from the target in InvocationTargetException, so the
            // underlying cause is rethrown when present and the reflection error itself otherwise.
            val cause = error.cause
            if (cause != null) {
                throw cause
            }
            throw error
        }

        /**
         * Must run before decode, which reads nameChars as its input table and nameSeed as its
         * mixing seed.
         */
        internal fun initNames() {
            nameChars = charArrayOf()
            nameSeed = 8113867770351352514L
        }

        // Builds a reflective method name from stringKeys; the result is stored in out[0].
        private fun decodeMethodName(first: Byte, second: Byte, third: Byte, out: Array<Any?>) {
            // first picks the starting key position, third the first byte value and second the
            // buffer size; every call here passes first and second as 0.
            var position = 3 - first * 2
            var value = third * 5 + 108
            val doubled = second * 2
            val keys = stringKeys
            // With second 0, the buffer holds one byte and last is 0, so the loop writes value
            // once and returns before reading any key.
            val bytes = ByteArray(1 - doubled)
            val last = 0 - doubled
            var index: Int
            if (keys == null) {
                // Without a key table, the first byte is the negated value shifted by last.
                value = -value + last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                position++
                if (index == last) {
                    // The String constructor with high byte 0 turns each byte into a char holding
                    // that byte's unsigned value.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                index++
                value = -keys!![position] + value
            }
        }

        /**
         * Must run before decodeMethodName, which reads stringKeys when building names longer than
         * one byte.
         */
        internal fun initStringKeys() {
            stringKeys = byteArrayOf()
            stringKeySeed = 113
        }
    }
}
