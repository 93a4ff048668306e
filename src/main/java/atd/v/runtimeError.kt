/*
 * Reads one device value by decoding a key string and looking it up through the stored device data
 * object. A non-null lookup result becomes a string success; a null one becomes a NULL_OR_BLANK
 * failure. The companion holds state shared by every instance: a byte table, a seed and step
 * counters. The static initializer must fill the table and seed before decodeString runs.
 * decodeString passes each character through two helper methods that it finds by reflection and
 * caches in atd.a.getMessageVersion.timedout, and decodeSegment builds the name of the first
 * helper.
 */
package atd.v

import android.app.Application
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber
import java.lang.reflect.Method
import java.nio.charset.StandardCharsets

/**
 * The primary constructor is private and takes device data that is already built; callers use the
 * one-argument constructor below, which builds that data from the Application.
 */
class runtimeError private constructor(
    application: Application,
    private val deviceData: atd.q.AuthenticationRequestParameters,
) : getSDKReferenceNumber() {

    class Marker private constructor() {
        constructor(b: Byte) : this()
    }

    companion object {
        /**
         * Table of byte deltas read by decodeSegment; initTables sets it to an empty array.
         */
        private var encodedData: ByteArray? = null
        private var seedOffset: Int = 0
        /**
         * Value mixed into every character that decodeString produces; initSeed sets it.
         */
        private var seedValue: Long = 0L
        /**
         * The decode and call counters are wrapped modulo 128 on every update, so they stay in
         * 0..127.
         */
        private var decodeStep: Int = 0
        private var decodeRound: Int = 0
        private var callStep: Int = 0
        private var callRound: Int = 0

        /**
         * Runs before any method of the class, so encodedData and seedValue are set before
         * getDeviceData can reach decodeString.
         */
        init {
            initTables()
            decodeStep = 0
            decodeRound = 1
            callStep = 0
            callRound = 1
            initSeed()
            ExpandableListView.getPackedPositionType(0L)
            Marker(0)
            val next = callStep + 123
            callRound = next % 128
            val parity = next % 2
        }

        // Decodes an obfuscated string with helper methods resolved and cached through reflection.
        private fun decodeString(s: String, key: Int, result: Array<Any?>) {
            val zero = 2 % 2
            val next = decodeRound + 43
            decodeStep = next % 128
            val parity = next % 2
            // The key and the loop index are kept on the shared status object rather than in
            // locals, so the reflective helpers read and change them.
            val charArray = s.toCharArray()
            val status = atd.az.getTransactionStatus()
            status.getSDKAppID = key
            val length = charArray.size
            val values = LongArray(length)
            status.getSDKTransactionID = 0
            // Nothing in this loop increments the index itself, so the loop moves forward only
            // because the second helper call changes status.getSDKTransactionID.
            while (status.getSDKTransactionID < charArray.size) {
                val step = decodeStep + 57
                decodeRound = step % 128
                val stepParity = step % 2
                val position = status.getSDKTransactionID
                val c = charArray[status.getSDKTransactionID]
                val longValue = try {
                    // Looks in the shared method cache first; on a miss it resolves the class,
                    // builds the method name with decodeSegment and caches the Method, so
                    // reflection runs once per process, not once per character.
                    var cachedMethod: Any? = atd.a.getMessageVersion.timedout.get(962978490)
                    if (cachedMethod == null) {
                        val classId = 689 - Drawable.resolveOpacity(0, 0)
                        val classKey = (16022 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val clazz = atd.a.getMessageVersion.getSDKTransactionID(
                            classId, classKey,
                            (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 31
                        ) as Class<*>
                        val zeroByte: Byte = 0
                        val nameResult = arrayOfNulls<Any>(1)
                        // With all seeds zero, decodeSegment makes a one-byte name and returns
                        // before it reads the table.
                        decodeSegment(zeroByte.toShort(), zeroByte.toInt(), zeroByte.toShort(), nameResult)
                        cachedMethod = clazz.getMethod(
                            nameResult[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        atd.a.getMessageVersion.timedout.put(962978490, cachedMethod)
                    }
                    (cachedMethod as Method).invoke(null, c.code, status, status) as Long
                } catch (e: Throwable) {
                    // Reflection wraps a helper's exception in InvocationTargetException, so
                    // rethrowing the cause shows the helper's own error; a Throwable with no cause
                    // is rethrown as it is.
                    throw e.cause ?: e
                }
                // Combines the helper output with the seed and a fixed mask; the value stays a
                // Long until the second pass narrows it.
                values[position] = longValue xor (seedValue xor 0xe11577fa8bbdd5beUL.toLong())
                try {
                    // Both loops use this cache key for the same two-argument helper, so whichever
                    // loop runs first fills the entry.
                    var cachedMethod: Any? = atd.a.getMessageVersion.timedout.get(-46730980)
                    if (cachedMethod == null) {
                        val classId = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 417
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        cachedMethod = (atd.a.getMessageVersion.getSDKTransactionID(
                            classId,
                            (29016 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 24
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        atd.a.getMessageVersion.timedout.put(-46730980, cachedMethod)
                    }
                    (cachedMethod as Method).invoke(null, status, status)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val resString = CharArray(length)
            // The first pass left the index at the length, so it is reset to zero before the
            // values are turned into characters.
            status.getSDKTransactionID = 0
            while (status.getSDKTransactionID < charArray.size) {
                val step = decodeRound + 101
                decodeStep = step % 128
                val stepParity = step % 2
                // The narrowing keeps only the low 16 bits; for example 0x10041L becomes the Int
                // 0x10041 and then the char 0x0041.
                resString[status.getSDKTransactionID] = values[status.getSDKTransactionID].toInt().toChar()
                try {
                    var cachedMethod: Any? = atd.a.getMessageVersion.timedout.get(-46730980)
                    if (cachedMethod == null) {
                        val classId = TextUtils.getOffsetAfter("", 0) + 417
                        val classKey = (29017 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
                        val pointLength = PointF.length(0.0f, 0.0f)
                        cachedMethod = (atd.a.getMessageVersion.getSDKTransactionID(
                            classId, classKey,
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 24
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        atd.a.getMessageVersion.timedout.put(-46730980, cachedMethod)
                    }
                    (cachedMethod as Method).invoke(null, status, status)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val after = decodeStep + 111
                decodeRound = after % 128
                val afterParity = after % 2
            }
            // The result goes back through the one-slot array instead of a return value.
            result[0] = String(resString)
        }

        private fun initSeed() {
            seedValue = 4918416653584386902L
        }

        /**
         * Builds an ISO-8859-1 string of 1 - 2*lengthSeed bytes. It starts at 118 - 3*valueSeed
         * and adds deltas from encodedData from index 4 - 3*offsetSeed onward, each byte being the
         * previous one plus the next delta.
         */
        private fun decodeSegment(offsetSeed: Short, valueSeed: Int, lengthSeed: Short, result: Array<Any?>) {
            var value = 118 - valueSeed * 3
            val doubledLength = lengthSeed * 2
            val table = encodedData
            var tableIndex = 4 - offsetSeed * 3
            val bytes = ByteArray(1 - doubledLength)
            val lastIndex = 0 - doubledLength
            var position: Int
            if (table == null) {
                var nextIndex = tableIndex
                nextIndex++
                value = tableIndex + lastIndex
                tableIndex = nextIndex
                position = 0
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                val nextPosition = position + 1
                // The loop stops after it stores the byte at lastIndex, so it reads the table one
                // time fewer than it writes bytes.
                if (position == lastIndex) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned value, 0..255.
                    result[0] = String(bytes, StandardCharsets.ISO_8859_1)
                    return
                }
                val delta = table!![tableIndex]
                tableIndex++
                value = delta + value
                position = nextPosition
            }
        }

        private fun initTables() {
            encodedData = byteArrayOf()
            seedOffset = 50
        }
    }

    /**
     * Builds the device data object from the Application through atd.q.getDeviceData and passes it
     * to the private constructor.
     */
    constructor(
        application: Application
    ) : this(application, atd.q.getDeviceData(application))

    override fun getDeviceData(): DeviceParameterResult {
        val zero = 2 % 2
        val next = callStep + 41
        callRound = next % 128
        // The parity of callStep + 41 picks the key passed to decodeString; each branch interns
        // the decoded text and looks it up through deviceData.getSDKTransactionID.
        val sdkTransactionId: String? = if (next % 2 == 0) {
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val key = 207 / (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
            val result = arrayOfNulls<Any>(1)
            decodeString("", key, result)
            deviceData.getSDKTransactionID((result[0] as String).intern())
        } else {
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val key = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 22859
            val result = arrayOfNulls<Any>(1)
            decodeString("", key, result)
            deviceData.getSDKTransactionID((result[0] as String).intern())
        }
        if (sdkTransactionId != null) {
            val after = callRound + 119
            callStep = after % 128
            if (after % 2 != 0) {
                DeviceParameterResult.Success.StringValue(sdkTransactionId)
                throw NullPointerException()
            }
            return DeviceParameterResult.Success.StringValue(sdkTransactionId)
        }
        // A null lookup result counts as missing data, not as an error.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }
}
