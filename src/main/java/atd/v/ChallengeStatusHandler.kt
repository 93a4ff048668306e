/*
 * Reads one value from a DeviceDataSource and reports it as a device parameter result:
 * getDeviceData rebuilds the lookup key with decodeString, passes any stored string to
 * AuthenticationRequestParameters, and returns IntValue when that yields non-null or a
 * NULL_OR_BLANK failure otherwise. decodeString turns part of the encodedChars table into a
 * string. It does this through three static methods that it finds by reflection and caches in
 * ReflectionCache.methods under fixed ids. decodeName builds the names used in those lookups from
 * nameData. The companion counters callState, callStep, flowState and flowStep are each kept in
 * 0..127 by modulo updates. The companion init fills nameData and encodedChars before any instance
 * can call getDeviceData.
 */
package atd.v

import android.app.Application
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import atd.a.ReflectionCache
import atd.az.IndexHolder
import atd.q.DeviceData
import atd.q.DeviceDataSource
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import java.lang.reflect.Method

class ChallengeStatusHandler : com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber {

    /**
     * The only instance state; getDeviceData reads from it on every call, and nothing reassigns it
     * after construction.
     */
    private val deviceDataSource: DeviceDataSource

    /**
     * Delegates to the private constructor with a DeviceData built over the same Application; the
     * Application itself is not stored.
     */
    constructor(application: Application) : this(
        application = application,
        deviceDataSource = DeviceData(application),
    )

    private constructor(
        application: Application,
        deviceDataSource: DeviceDataSource,
    ) : super() {
        this.deviceDataSource = deviceDataSource
    }

    override fun getDeviceData(): DeviceParameterResult {
        // Counters are updated as (other counter + constant) % 128, so with callState at 0
        // callStep becomes 69.
        val step = callState + 69
        callStep = step % 128
        val key = arrayOfNulls<Any>(1)
        // decodeString takes the transform character, the start offset into encodedChars and the
        // output length, all computed from platform calls, and writes the rebuilt key into key[0]
        // rather than returning it.
        decodeString(
            ((KeyEvent.getMaxKeyCode() shr 16) + 28001).toChar(),
            View.resolveSizeAndState(0, 0, 0),
            TextUtils.lastIndexOf("", '0', 0, 0) + 17,
            key,
        )
        // intern() gives the canonical instance of the key; getString may return null, which falls
        // through to the failure below.
        val secureDeviceData = deviceDataSource.getString((key[0] as String).intern())
        if (secureDeviceData != null) {
            val parseStep = callState + 67
            callStep = parseStep % 128
            // Only a non-null result from this conversion leads to a success; a present but
            // unconvertible string ends in the same failure as a missing one.
            val number = com.adyen.threeds2.internal.deviceinfo.parameter.getSDKTransactionID.AuthenticationRequestParameters(secureDeviceData)
            if (number != null) {
                val resultStep = callState + 113
                callStep = resultStep % 128
                if (resultStep % 2 == 0) {
                    DeviceParameterResult.Success.IntValue(number)
                    throw NullPointerException()
                }
                return DeviceParameterResult.Success.IntValue(number)
            }
        }
        // Both a missing stored value and a null conversion result arrive here, so callers cannot
        // tell the two apart.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {

        /**
         * Source bytes for decodeName, read from offset * 3 + 4 onward.
         */
        private var nameData: ByteArray? = null
        /**
         * Only the low three bits are used, as the seed for the advance method's name; with 9 the
         * seed is 1 and the count 0.
         */
        private var nameSeed: Int = 0
        /**
         * Indexed by decodeString, so initEncodedChars must have run before the first decode; the
         * companion init guarantees that.
         */
        private lateinit var encodedChars: CharArray
        /**
         * Passed unchanged as the third argument of the mix method for every character.
         */
        private var decodeKey: Long = 0L
        private var flowState: Int = 0
        private var flowStep: Int = 0
        private var callState: Int = 0
        private var callStep: Int = 0

        /**
         * Runs once when the class is first used, so the tables and counters are set before
         * getDeviceData can reach decodeString.
         */
        init {
            nameSeed = 0
            initNameData()
            flowState = 0
            flowStep = 1
            callState = 0
            callStep = 1
            initEncodedChars()
            // These platform calls' results are discarded; only the counter update after them
            // changes state.
            ViewConfiguration.getScrollBarSize()
            ExpandableListView.getPackedPositionGroup(0L)
            ViewConfiguration.getGlobalActionKeyTimeout()
            val step = callState + 95
            callStep = step % 128
        }

        private fun initEncodedChars() {
            encodedChars = charArrayOf()
            decodeKey = -1795013383005122794L
        }

        private fun initNameData() {
            nameData = ByteArray(0)
            nameSeed = 9
        }

        // Builds a string from the character table; each character is transformed by reflectively loaded helpers
        private fun decodeString(key: Char, offset: Int, length: Int, result: Array<Any?>) {
            // Two passes: the first fills values with one long per character, the second narrows
            // each to a char. position is an IndexHolder that only the reflective advance method
            // moves, so both loops end only when that call raises position.index.
            try {
                val position = IndexHolder()
                val values = LongArray(length)
                position.index = 0
                while (position.index < length) {
                    val step = flowState + 17
                    flowStep = step % 128
                    // The parity of the counter picks a branch; both fill values[current] the same
                    // way and differ only in how the table index and loadClass arguments are
                    // formed.
                    if (step % 2 == 0) {
                        val current = position.index
                        val encoded = encodedChars[offset % position.index]
                        // Each reflective lookup checks the cache first. On a miss it loads the
                        // class, resolves the method and stores it under the same id, so later
                        // characters and later decodes reuse it.
                        var charMethod = ReflectionCache.methods.get(1019086628)
                        if (charMethod == null) {
                            val type = ReflectionCache.loadClass(
                                1774 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                View.MeasureSpec.getMode(0).toChar(),
                                32 - (ViewConfiguration.getScrollBarSize() shr 8),
                            ) as Class<*>
                            val seed = 0.toByte()
                            val count = seed
                            val name = arrayOfNulls<Any>(1)
                            // Seed and count of 0 make decodeName stop after its first byte, so
                            // this name is one character long.
                            decodeName(seed, count, count.toInt(), name)
                            charMethod = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(1019086628, charMethod)
                        }
                        // invoke with a null target calls a static method; its result is cast to
                        // Long.
                        val charValue = (charMethod as Method).invoke(null, encoded.code) as Long
                        val index = position.index.toLong()
                        val mixKey = decodeKey
                        var mixMethod = ReflectionCache.methods.get(-1106061844)
                        if (mixMethod == null) {
                            val classId = 441 - TextUtils.indexOf("", "")
                            val pointLength = PointF.length(0.0f, 0.0f)
                            mixMethod = (ReflectionCache.loadClass(
                                classId,
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar(),
                                ExpandableListView.getPackedPositionGroup(0L) + 37,
                            ) as Class<*>)
                                .getMethod(
                                    "",
                                    Long::class.javaPrimitiveType,
                                    Long::class.javaPrimitiveType,
                                    Long::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                )
                            ReflectionCache.methods.put(-1106061844, mixMethod)
                        }
                        // The mixed value depends on the table character, its position, decodeKey
                        // and the key character passed by the caller.
                        values[current] = (mixMethod as Method).invoke(null, charValue, index, mixKey, key.code) as Long
                        var advanceMethod = ReflectionCache.methods.get(1947342796)
                        if (advanceMethod == null) {
                            val classId = Color.green(0) + 1919
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val type = ReflectionCache.loadClass(
                                classId,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                                29 - View.combineMeasuredStates(0, 0),
                            ) as Class<*>
                            // nameSeed is 9 after init, so seed is 9 and 7 = 1 and count is 0,
                            // which gives a one-byte name.
                            val seed = (nameSeed and 7).toByte()
                            val count = (seed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed, count, count.toInt(), name)
                            advanceMethod = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(1947342796, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, position, position)
                    } else {
                        val current = position.index
                        val encoded = encodedChars[offset + position.index]
                        var charMethod = ReflectionCache.methods.get(1019086628)
                        if (charMethod == null) {
                            val type = ReflectionCache.loadClass(
                                1774 - (ViewConfiguration.getEdgeSlop() shr 16),
                                (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                                -16777184 - Color.rgb(0, 0, 0),
                            ) as Class<*>
                            val seed = 0.toByte()
                            val count = seed
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed, count, count.toInt(), name)
                            charMethod = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(1019086628, charMethod)
                        }
                        val charValue = (charMethod as Method).invoke(null, encoded.code) as Long
                        val index = position.index.toLong()
                        val mixKey = decodeKey
                        var mixMethod = ReflectionCache.methods.get(-1106061844)
                        if (mixMethod == null) {
                            mixMethod = (ReflectionCache.loadClass(
                                View.MeasureSpec.getMode(0) + 441,
                                (-1 - TextUtils.indexOf("", '0')).toChar(),
                                TextUtils.indexOf("", '0', 0) + 38,
                            ) as Class<*>)
                                .getMethod(
                                    "",
                                    Long::class.javaPrimitiveType,
                                    Long::class.javaPrimitiveType,
                                    Long::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                )
                            ReflectionCache.methods.put(-1106061844, mixMethod)
                        }
                        values[current] = (mixMethod as Method).invoke(null, charValue, index, mixKey, key.code) as Long
                        var advanceMethod = ReflectionCache.methods.get(1947342796)
                        if (advanceMethod == null) {
                            val type = ReflectionCache.loadClass(
                                1919 - (KeyEvent.getMaxKeyCode() shr 16),
                                KeyEvent.keyCodeFromString("").toChar(),
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 29,
                            ) as Class<*>
                            val seed = (nameSeed and 7).toByte()
                            val count = (seed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed, count, count.toInt(), name)
                            advanceMethod = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(1947342796, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, position, position)
                    }
                }
                // Second pass: position restarts at 0 and is again advanced only by the reflective
                // advance method.
                val chars = CharArray(length)
                position.index = 0
                while (position.index < length) {
                    val step = flowStep + 87
                    flowState = step % 128
                    // toInt().toChar() keeps the low 16 bits of each mixed long as the character
                    // code.
                    chars[position.index] = values[position.index].toInt().toChar()
                    var advanceMethod = ReflectionCache.methods.get(1947342796)
                    if (advanceMethod == null) {
                        val type = ReflectionCache.loadClass(
                            TextUtils.getOffsetAfter("", 0) + 1919,
                            Drawable.resolveOpacity(0, 0).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 29,
                        ) as Class<*>
                        val seed = (nameSeed and 7).toByte()
                        val count = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed, count, count.toInt(), name)
                        advanceMethod = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(1947342796, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, position, position)
                }
                // The result goes out through the array, which matches how getDeviceData reads
                // key[0].
                result[0] = String(chars)
            } catch (e: Throwable) {
                // Reflective failures surface their underlying cause
                throw e.cause ?: e
            }
        }

        // Builds a method name from the byte table
        private fun decodeName(seed: Byte, count: Byte, offset: Int, result: Array<Any?>) {
            // Output length is count * 3 + 1. The first byte comes from seed * 5 + 108, and each
            // later byte is the previous value minus the next source byte, reading source from
            // offset * 3 + 4.
            val source = nameData
            val last = count * 3
            var position = offset * 3 + 4
            var current = seed * 5 + 108
            val bytes = ByteArray(last + 1)
            var index: Int
            if (source == null) {
                // With no source the start value is negated and offset by last, and reading would
                // begin one byte later.
                position++
                current = -current + last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = current.toByte()
                // When last is 0, the method returns after writing the first byte and never reads
                // source.
                if (index == last) {
                    // ISO_8859_1 maps each byte to exactly one char, so the string length equals
                    // last + 1.
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                val next = source!![position]
                position++
                current = -next + current
            }
        }
    }
}
