/*
 * Supplies one device parameter. getDeviceData turns a lookup key out of decryptString, reads the
 * matching value from authParams, and passes a non-null value to
 * getSDKTransactionID.getSDKReferenceNumber. A non-null answer becomes Success.BooleanValue and
 * anything else becomes Failure NULL_OR_BLANK. decryptString copies a slice of charTable, can run
 * each character through helpers found by reflection, and then rotates, reverses and shifts the
 * slice as its params request. Each helper Method is resolved once, named through decodeName from
 * nameTable, and kept in the shared timedout cache under a fixed key. The companion counters are
 * shared by every instance and move modulo 128 on each call, choosing between branches.
 */
package atd.r

import android.app.Application
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber
import java.lang.reflect.Method

/**
 * The application argument is used only to build authParams in the secondary constructor and is
 * not kept as a property, so later code reads authParams alone.
 */
class getAdditionalDetails private constructor(
    application: Application,
    private val authParams: atd.q.AuthenticationRequestParameters
) : getSDKReferenceNumber() {

    /**
     * Public entry point: every instance gets its parameters from
     * atd.q.getSDKTransactionID(application), so callers never supply authParams directly.
     */
    constructor(application: Application) : this(application, atd.q.getSDKTransactionID(application))

    override fun getDeviceData(): DeviceParameterResult {
        val zero = 2 % 2
        // Counter step: the companion init leaves deviceSlot at 63, so the first call computes 63
        // + 105 = 168, sets sdkRefSlot to 40, and takes the even (else) branch below.
        val slot = deviceSlot + 105
        sdkRefSlot = slot % 128
        val sdkTransactionID: String?
        if (slot % 2 != 0) {
            val params = intArrayOf()
            val obj = arrayOfNulls<Any>(1)
            decryptString("", params, false, obj)
            // intern() hands authParams the canonical String instance for the key; the lookup may
            // return null, which the check below handles.
            sdkTransactionID = authParams.getSDKTransactionID((obj[0] as String).intern())
        } else {
            val params = intArrayOf()
            val obj = arrayOfNulls<Any>(1)
            decryptString("", params, false, obj)
            sdkTransactionID = authParams.getSDKTransactionID((obj[0] as String).intern())
        }
        // A null value skips the reference lookup entirely and falls through to the failure
        // result.
        if (sdkTransactionID != null) {
            val sdkReferenceNumber = com.adyen.threeds2.internal.deviceinfo.parameter.getSDKTransactionID
                .getSDKReferenceNumber(sdkTransactionID)
            if (sdkReferenceNumber != null) {
                // Only a non-null reference counts as success; the counters are not advanced on
                // this path.
                return DeviceParameterResult.Success.BooleanValue(sdkReferenceNumber)
            }
        }
        // Reached when either the value or its reference lookup is null; both cases report the
        // same NULL_OR_BLANK reason.
        val result: DeviceParameterResult = DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
        // On the failure path the counter moves on: with sdkRefSlot 40 this gives 119, so
        // deviceSlot is 119 when the next call starts.
        val endSlot = sdkRefSlot + 79
        deviceSlot = endSlot % 128
        val parity = endSlot % 2
        return result
    }

    /**
     * Shared by all instances: the tables read by decryptString and decodeName, plus counters that
     * getDeviceData and decryptString read and rewrite modulo 128.
     */
    companion object {
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private var charTable: CharArray? = null
        private var decodeSlot = 0
        private var decodeSlotAlt = 0
        private var sdkRefSlot = 0
        private var deviceSlot = 0

        init {
            nameSeed = 0
            // initNameTable overwrites the nameSeed set just above, leaving it at 69, which
            // decryptString later masks with 3 when it builds a helper name.
            initNameTable()
            decodeSlot = 0
            decodeSlotAlt = 1
            sdkRefSlot = 0
            deviceSlot = 1
            initCharTable()
            // With sdkRefSlot 0 this sets deviceSlot to 63, the value the first getDeviceData call
            // starts from.
            val slot = sdkRefSlot + 63
            deviceSlot = slot % 128
            val parity = slot % 2
        }

        private fun initCharTable() {
            charTable = charArrayOf()
        }

        // Decodes an obfuscated string from the char table into out[0].
        private fun decryptString(value: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
            // params is read by position: 0 is the start index in the table, 1 the length, 2 the
            // shift, 3 the rotation, and 5 the multiplier of the odd shift branch. The output
            // always has exactly params[1] characters, because every later stage keeps that
            // length.
            val zero = 2 % 2
            // When present, bytes holds one flag per output position: a byte equal to 1 picks the
            // first two-int helper and any other value picks the second. It must have at least
            // length entries.
            val bytes: ByteArray? = if (value != null) {
                val slot = decodeSlotAlt + 71
                decodeSlot = slot % 128
                val parity = slot % 2
                (value as java.lang.String).getBytes("")
            } else {
                null
            }
            // state.getSDKAppID is the index shared by the flag, reverse and shift passes; it sits
            // in an object because it is handed to a helper.
            val state = atd.az.ChallengeResultError()
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            if (table != null) {
                // transformed replaces the table only in the local variable, and charTable itself
                // is never changed, so every call starts from the same table. The whole table is
                // mapped before slicing, so the cost follows the table size rather than length.
                val transformed = CharArray(table.size)
                for (index in 0 until table.size) {
                    val current = table[index]
                    val charValue = try {
                        val args = arrayOf<Any?>(current.code)
                        // This is a cache lookup by a fixed key. On a miss, the class comes from
                        // getMessageVersion.getSDKTransactionID and the method name from
                        // decodeName, and the result is stored so that later characters reuse the
                        // same Method.
                        var method = atd.a.getMessageVersion.timedout.get(-1708792688)
                        if (method == null) {
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val loader = atd.a.getMessageVersion.getSDKTransactionID(
                                2313 - (KeyEvent.getMaxKeyCode() shr 16),
                                TextUtils.getOffsetBefore("", 0).toChar(),
                                25 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                            ) as Class<*>
                            // nameSeed is 69 after init, so first is 69 and 3 = 1 and second is 0.
                            // A count of 0 makes decodeName return a one-byte name.
                            val first = (nameSeed and 3).toByte()
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first.toShort(), second, second, name)
                            method = loader.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            atd.a.getMessageVersion.timedout.put(-1708792688, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the helper's exception in InvocationTargetException;
                        // rethrowing its cause gives callers the original exception instead of the
                        // wrapper.
                        throw e.cause ?: e
                    }
                    transformed[index] = charValue
                }
                table = transformed
            }
            // The slice is length characters from start: for start 2 and length 3 on a
            // six-character table, chars holds table[2], table[3] and table[4]. System.arraycopy
            // throws if start + length passes the table's end.
            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)
            if (bytes != null) {
                val slot = decodeSlotAlt + 65
                decodeSlot = slot % 128
                val parity = slot % 2
                val decoded = CharArray(length)
                state.getSDKAppID = 0
                var previous = '\u0000'
                while (state.getSDKAppID < length) {
                    if (bytes[state.getSDKAppID].toInt() == 1) {
                        val index = state.getSDKAppID
                        val current = chars[state.getSDKAppID]
                        val charValue = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = atd.a.getMessageVersion.timedout.get(10570995)
                            if (method == null) {
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                val loader = atd.a.getMessageVersion.getSDKTransactionID(
                                    559 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                    (5487 - (if (currentThreadTimeMillis < -1L) -1
                                    else if (currentThreadTimeMillis == -1L) 0 else 1)).toChar(),
                                    TextUtils.getTrimmedLength("") + 23
                                ) as Class<*>
                                // Zero for both arguments again gives a one-byte method name; this
                                // helper takes the current and previous char codes as two ints.
                                val first: Byte = 0
                                val second = first
                                val name = arrayOfNulls<Any>(1)
                                decodeName(first.toShort(), second, second, name)
                                method = loader.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                atd.a.getMessageVersion.timedout.put(10570995, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = charValue
                    } else {
                        val index = state.getSDKAppID
                        val current = chars[state.getSDKAppID]
                        val charValue = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = atd.a.getMessageVersion.timedout.get(-502074319)
                            if (method == null) {
                                val uptimeMillis = SystemClock.uptimeMillis()
                                method = (atd.a.getMessageVersion.getSDKTransactionID(
                                    202 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                                    TextUtils.getTrimmedLength("").toChar(),
                                    24 - (KeyEvent.getMaxKeyCode() shr 16)
                                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                atd.a.getMessageVersion.timedout.put(-502074319, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = charValue
                    }
                    previous = decoded[state.getSDKAppID]
                    // The loop body never increments state.getSDKAppID itself, so the index moves
                    // forward only if this helper, given state twice, advances it.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = atd.a.getMessageVersion.timedout.get(-399400818)
                        if (method == null) {
                            val offset = ExpandableListView.getPackedPositionChild(0L) + 855
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val loader = atd.a.getMessageVersion.getSDKTransactionID(
                                offset,
                                (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar(),
                                24 - View.resolveSize(0, 0)
                            ) as Class<*>
                            val first: Byte = 3
                            val second = (first - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first.toShort(), second, second, name)
                            method = loader.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            atd.a.getMessageVersion.timedout.put(-399400818, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = decoded
            }
            // Left rotation by rotation places: for "abcde" with rotation 2, split is 3, so the
            // copy's last three characters move to the front and its first two to the end, giving
            // "cdeab".
            if (rotation > 0) {
                val encodedAtStart = CharArray(length)
                System.arraycopy(chars, 0, encodedAtStart, 0, length)
                val split = length - rotation
                System.arraycopy(encodedAtStart, 0, chars, split, rotation)
                System.arraycopy(encodedAtStart, rotation, chars, 0, split)
            }
            // reversed[i] takes chars[length - 1 - i], so "abc" becomes "cba"; the counter parity
            // chooses the index the loop starts from.
            if (reverse) {
                val slot = decodeSlotAlt + 45
                decodeSlot = slot % 128
                val reversed: CharArray
                if (slot % 2 != 0) {
                    reversed = CharArray(length)
                    state.getSDKAppID = 1
                } else {
                    reversed = CharArray(length)
                    state.getSDKAppID = 0
                }
                while (state.getSDKAppID < length) {
                    val loopSlot = decodeSlot + 117
                    decodeSlotAlt = loopSlot % 128
                    val loopParity = loopSlot % 2
                    reversed[state.getSDKAppID] = chars[length - state.getSDKAppID - 1]
                    state.getSDKAppID++
                }
                val endSlot = decodeSlot + 11
                decodeSlotAlt = endSlot % 128
                val endParity = endSlot % 2
                chars = reversed
            }
            // In the even counter branch, each char code drops by shift (params[2]) and the index
            // moves on; with shift 3, 'd' (100) becomes 'a' (97).
            if (shift > 0) {
                state.getSDKAppID = 0
                while (state.getSDKAppID < length) {
                    val slot = decodeSlotAlt + 63
                    decodeSlot = slot % 128
                    val next: Int
                    if (slot % 2 != 0) {
                        chars[state.getSDKAppID] = (chars[state.getSDKAppID].code * params[5]).toChar()
                        next = state.getSDKAppID shr 1
                    } else {
                        chars[state.getSDKAppID] = (chars[state.getSDKAppID].code - params[2]).toChar()
                        next = state.getSDKAppID + 1
                    }
                    state.getSDKAppID = next
                }
            }
            out[0] = String(chars)
        }

        // Builds a reflective method name from the name table into out[0].
        private fun decodeName(seed: Short, offset: Byte, count: Byte, out: Array<Any?>) {
            // Produces count * 4 + 1 bytes. The first byte is seed * 2 + 98, and each later byte
            // adds the next nameTable entry, read from offset * 4 + 4 onward. With count 0 the
            // loop returns after one byte and never touches the table.
            val table = nameTable
            var index = offset * 4 + 4
            val last = count * 4
            var value = seed * 2 + 98
            val result = ByteArray(last + 1)
            var position = -1
            if (table == null) {
                value = index + value
                index++
                position = -1
            }
            while (true) {
                position++
                result[position] = value.toByte()
                if (position == last) {
                    // toByte keeps the low eight bits, and ISO-8859-1 maps each byte to exactly
                    // one char, so the name has one char per result byte.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value += table!![index]
                index++
            }
        }

        /**
         * Sets the table and seed together; it must run before any decodeName call, and the
         * companion init ensures that.
         */
        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 69
        }
    }
}
