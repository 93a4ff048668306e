/*
 * Reports one boolean device parameter: getDeviceData checks the platform level, decodes a lookup
 * key, reads the raw value from the source built at construction and turns it into a Success or a
 * Failure result. Key decoding runs in the companion through decodeString. It pushes two-int
 * blocks through sixteen Feistel rounds, and part of each round is reached by reflection using
 * method names produced by decodeLiteral. Resolved Method objects are cached in a shared map under
 * fixed ids, so each id is resolved once. The companion init must fill the tables before any
 * decoding, and getDeviceData, decodeString and init update shared counters whose parity picks
 * between branches.
 */
package atd.v

import android.app.Application
import android.graphics.Color
import android.media.AudioTrack
import android.os.Build
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import java.lang.reflect.Method

/**
 * Device parameter read from [source] under a decoded key and parsed as a boolean; needs API 28 or later.
 */
class getTransactionStatus private constructor(
    application: Application,
    private val source: atd.q.AuthenticationRequestParameters
) : com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber() {
    /**
     * Public entry point: the source of raw values is built from the same application by
     * atd.q.getDeviceData, so callers never supply it.
     */
    constructor(application: Application) : this(application, atd.q.getDeviceData(application))

    /**
     * Returns UNSUPPORTED_OR_DEPRECATED below the required platform level, NULL_OR_BLANK when
     * either the raw lookup or the conversion yields null, and a BooleanValue otherwise. The
     * platform check runs first, so no key is decoded on older devices.
     */
    override fun getDeviceData(): DeviceParameterResult {
        val unusedParity = 2 % 2
        // The parity of this step picks which platform bound applies. After the companion init
        // callCounter is 0, so the first call gives 0 + 79 = 79, which is odd, selects the API 28
        // check and leaves callMarker at 79.
        val step = callCounter + 79
        callMarker = step % 128
        if (if (step % 2 == 0) Build.VERSION.SDK_INT < 80 else Build.VERSION.SDK_INT < 28) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        }
        val reader = source
        val encodedKey = intArrayOf()
        // The decoded string is cut to this many chars, so it must not exceed twice the number of
        // encoded ints.
        val keyLength = 16 - TextUtils.indexOf("", "")
        // Single-slot array used as an out-parameter: decodeString stores its String in slot 0,
        // which is then cast and interned before the lookup.
        val keyHolder = arrayOfNulls<Any>(1)
        decodeString(encodedKey, keyLength, keyHolder)
        val rawValue = reader.getSDKTransactionID((keyHolder[0] as String).intern())
        // A null raw value skips conversion and falls through to the NULL_OR_BLANK failure below.
        if (rawValue != null) {
            val readStep = callMarker + 81
            callCounter = readStep % 128
            val readParity = readStep % 2
            // A null result here also ends in NULL_OR_BLANK, so a present but unconverted value is
            // reported the same way as a missing one.
            val flag = com.adyen.threeds2.internal.deviceinfo.parameter.getSDKTransactionID.getSDKReferenceNumber(rawValue)
            if (flag != null) {
                val parseStep = callCounter + 27
                callMarker = parseStep % 128
                val parseParity = parseStep % 2
                return DeviceParameterResult.Success.BooleanValue(flag)
            }
        }
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    /**
     * Carries no state; the companion init builds one instance with marker 0 and discards it.
     */
    class getSDKAppID private constructor() {
        /**
         * The marker byte is ignored; construction only delegates to the private no-argument
         * constructor.
         */
        constructor(marker: Byte) : this()
    }

    companion object {
        /**
         * Byte table walked by decodeLiteral; set by initStringData, which the init runs before
         * any literal is decoded.
         */
        private var stringData: ByteArray? = null
        private var stringSeed = 0
        /**
         * Raw key material; decodeString converts it entry by entry and needs it non-null, which
         * initLiterals ensures.
         */
        private var values: IntArray? = null
        /**
         * Each of these counters is assigned a sum modulo 128 or a small constant, so they stay in
         * 0..127. decodeMarker and decodeCounter pair up inside decodeString, while callCounter
         * and callMarker pair up in getDeviceData and init.
         */
        private var decodeMarker = 0
        private var decodeCounter = 0
        private var callCounter = 0
        private var callMarker = 0

        /**
         * Order matters: initStringData and initLiterals fill the tables that decodeLiteral and
         * decodeString read, and both run before any getDeviceData call.
         */
        init {
            initStringData()
            decodeMarker = 0
            decodeCounter = 1
            callCounter = 0
            callMarker = 1
            initLiterals()
            TextUtils.getOffsetBefore("", 0)
            getSDKAppID(0.toByte())
            // With callCounter just set to 0, step is 107, which is odd, so init finishes without
            // throwing and leaves callMarker at 107.
            val step = callCounter + 107
            callMarker = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Decodes an encoded string literal in blocks of two ints; the round keys come from [values]
         * through reflectively resolved helpers.
         */
        private fun decodeString(data: IntArray, length: Int, result: Array<Any?>) {
            val unusedParity = 2 % 2
            // Holds the two Feistel halves in getSDKAppID and getSDKReferenceNumber and the
            // current int position in getDeviceData; it is passed to the reflective round and
            // advance helpers.
            val state = atd.az.ChallengeResultCompleted()
            val block = CharArray(4)
            // Each encoded int yields two chars, so the output buffer is twice the size of data.
            val chars = CharArray(data.size * 2)
            var keys = values
            // Cache id for the key conversion method; all three conversion sites below share it,
            // so whichever runs first resolves the method for the rest.
            val keyLookup = 2050190164
            if (keys != null) {
                val size = keys.size
                val convertedKeys = IntArray(size)
                for (index in 0 until size) {
                    val step = decodeCounter + 33
                    decodeMarker = step % 128
                    val stepParity = step % 2
                    val raw = keys[index]
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(raw)
                        // Resolve once: the owner class comes from
                        // atd.a.getMessageVersion.getSDKTransactionID, the name from
                        // decodeLiteral, and the Method taking one int is stored in the shared
                        // cache.
                        var method = atd.a.getMessageVersion.timedout.get(keyLookup)
                        if (method == null) {
                            val owner = atd.a.getMessageVersion.getSDKTransactionID(
                                android.os.Process.getGidForName("") + 1863,
                                Color.green(0).toChar(),
                                MotionEvent.axisFromString("") + 22
                            ) as Class<*>
                            val zero: Byte = 0
                            val zeroCopy: Byte = zero
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeLiteral(zero.toShort(), zeroCopy, zeroCopy.toInt(), nameHolder)
                            method = owner.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                            atd.a.getMessageVersion.timedout.put(keyLookup, method)
                        }
                        // Static invoke with the raw int; the returned Int replaces that entry.
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException; rethrowing the cause surfaces the original
                        // exception to the caller.
                        throw e.cause ?: e
                    }
                    convertedKeys[index] = value
                }
                keys = convertedKeys
            }
            // keys now has the same length as values, so keyCount is the size of the key table.
            val keyCount = keys!!.size
            // The rounds index entries 0 to 17, so the converted table needs at least 18 entries.
            val roundKeys = IntArray(keyCount)
            var table = values
            if (table != null) {
                val tableSize = table.size
                val convertedTable = IntArray(tableSize)
                val step = decodeCounter + 47
                decodeMarker = step % 128
                val stepParity = step % 2
                var index = 0
                while (index < tableSize) {
                    val branch = decodeCounter + 41
                    decodeMarker = branch % 128
                    // Both branches convert one table entry through the same cached method; they
                    // differ only in how the owner-class lookup arguments are computed when the
                    // cache is empty.
                    if (branch % 2 != 0) {
                        val raw = table[index]
                        val value: Int
                        try {
                            val args = arrayOf<Any?>(raw)
                            var method = atd.a.getMessageVersion.timedout.get(keyLookup)
                            if (method == null) {
                                // When the maximum key code is under 65536 and both scroll
                                // friction and uptime are positive, these arguments come to 1862,
                                // char 0 and 21.
                                val classId = 1862 - (KeyEvent.getMaxKeyCode() shr 16)
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val owner = atd.a.getMessageVersion.getSDKTransactionID(
                                    classId,
                                    ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar(),
                                    22 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                                ) as Class<*>
                                val zero: Byte = 0
                                val zeroCopy: Byte = zero
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeLiteral(zero.toShort(), zeroCopy, zeroCopy.toInt(), nameHolder)
                                method = owner.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                                atd.a.getMessageVersion.timedout.put(keyLookup, method)
                            }
                            value = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        convertedTable[index] = value
                        index %= 1
                    } else {
                        val raw = table[index]
                        val value: Int
                        try {
                            val args = arrayOf<Any?>(raw)
                            var method = atd.a.getMessageVersion.timedout.get(keyLookup)
                            if (method == null) {
                                val classId = KeyEvent.keyCodeFromString("") + 1862
                                val kind = TextUtils.getOffsetAfter("", 0).toChar()
                                // A positive maximum volume gives 1 + 20 = 21 for the third lookup
                                // argument.
                                val maxVolume = AudioTrack.getMaxVolume()
                                val owner = atd.a.getMessageVersion.getSDKTransactionID(
                                    classId,
                                    kind,
                                    (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 20
                                ) as Class<*>
                                val zero: Byte = 0
                                val zeroCopy: Byte = zero
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeLiteral(zero.toShort(), zeroCopy, zeroCopy.toInt(), nameHolder)
                                method = owner.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                                atd.a.getMessageVersion.timedout.put(keyLookup, method)
                            }
                            value = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        convertedTable[index] = value
                        index++
                    }
                }
                table = convertedTable
            }
            // roundKeys receives the whole converted table, since keyCount equals its length.
            System.arraycopy(table, 0, roundKeys, 0, keyCount)
            // Position into data, counted in ints; each pass consumes two ints as one 64-bit
            // block.
            state.getDeviceData = 0
            while (state.getDeviceData < data.size) {
                val step = decodeMarker + 57
                decodeCounter = step % 128
                val stepParity = step % 2
                // Each int is split into its high and low 16 bits as chars, and recombining them
                // restores the int: 0x00410042 gives chars 0x41 and 0x42, then 0x00410042 again.
                block[0] = (data[state.getDeviceData] shr 16).toChar()
                block[1] = data[state.getDeviceData].toChar()
                block[2] = (data[state.getDeviceData + 1] shr 16).toChar()
                block[3] = data[state.getDeviceData + 1].toChar()
                state.getSDKAppID = (block[0].code shl 16) + block[1].code
                state.getSDKReferenceNumber = (block[2].code shl 16) + block[3].code
                atd.az.ChallengeResultCompleted.getSDKAppID(roundKeys)
                var round = 0
                // In each round the left half is XORed with the round key and mixed, the
                // reflective helper turns that into the new right half, and the old right half
                // becomes the new left.
                while (round < 16) {
                    state.getSDKAppID = state.getSDKAppID xor roundKeys[round]
                    val mixed = atd.az.ChallengeResultCompleted.getSDKAppID(state.getSDKAppID)
                    val value: Int
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = state
                        args[2] = state
                        args[1] = mixed
                        args[0] = state
                        // Resolved with the signature (Any, int, Any, Any); state fills the three
                        // object slots and the mixed value fills the int slot.
                        var method = atd.a.getMessageVersion.timedout.get(929629307)
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val owner = atd.a.getMessageVersion.getSDKTransactionID(
                                1300 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                (TextUtils.getOffsetBefore("", 0) + 49321).toChar(),
                                33 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            ) as Class<*>
                            val zero: Byte = 0
                            val shifted = (zero + 3).toByte()
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeLiteral(zero.toShort(), shifted, (shifted - 3).toByte().toInt(), nameHolder)
                            method = owner.getMethod(
                                nameHolder[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            atd.a.getMessageVersion.timedout.put(929629307, method)
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.getSDKAppID = state.getSDKReferenceNumber
                    state.getSDKReferenceNumber = value
                    round++
                    val roundStep = decodeCounter + 39
                    decodeMarker = roundStep % 128
                    val roundParity = roundStep % 2
                }
                // Undoes the swap made by the last round, then XORs the halves with entries 16 and
                // 17 of roundKeys.
                val temp = state.getSDKAppID
                state.getSDKAppID = state.getSDKReferenceNumber
                state.getSDKReferenceNumber = temp
                state.getSDKReferenceNumber = state.getSDKReferenceNumber xor roundKeys[16]
                state.getSDKAppID = state.getSDKAppID xor roundKeys[17]
                val left = state.getSDKAppID
                val right = state.getSDKReferenceNumber
                // Each half is written back as two 16-bit chars, high part first.
                block[0] = (state.getSDKAppID ushr 16).toChar()
                block[1] = state.getSDKAppID.toChar()
                block[2] = (state.getSDKReferenceNumber ushr 16).toChar()
                block[3] = state.getSDKReferenceNumber.toChar()
                atd.az.ChallengeResultCompleted.getSDKAppID(roundKeys)
                // The four chars of the block land at twice the int position, matching two chars
                // per encoded int.
                chars[state.getDeviceData * 2] = block[0]
                chars[state.getDeviceData * 2 + 1] = block[1]
                chars[state.getDeviceData * 2 + 2] = block[2]
                chars[state.getDeviceData * 2 + 3] = block[3]
                // advances the block position held in state
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = atd.a.getMessageVersion.timedout.get(1109131256)
                    if (method == null) {
                        val owner = atd.a.getMessageVersion.getSDKTransactionID(
                            2109 - AndroidCharacter.getMirror('0').code,
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                            17 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        ) as Class<*>
                        val zero: Byte = 0
                        val shifted = (zero + 2).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeLiteral(zero.toShort(), shifted, (shifted - 2).toByte().toInt(), nameHolder)
                        // The advance helper takes two Object parameters, and state is passed in
                        // both.
                        method = owner.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        atd.a.getMessageVersion.timedout.put(1109131256, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept; a length above data.size * 2 makes the String
            // constructor throw IndexOutOfBoundsException.
            val decoded = String(chars, 0, length)
            val tail = decodeMarker + 25
            decodeCounter = tail % 128
            // The result slot is filled only when this sum is odd; an even sum throws before
            // anything is stored, leaving result[0] null.
            if (tail % 2 == 0) {
                throw NullPointerException()
            }
            result[0] = decoded
        }

        /**
         * Replaces the key table outright, so a call after init changes the keys for every later
         * decode.
         */
        internal fun initLiterals() {
            values = intArrayOf()
        }

        /**
         * Builds a byte string of length 1 - lengthSeed * 4. The first byte comes from base + 117,
         * and each later byte is the previous value minus the next stringData entry, starting at
         * index 4 - indexSeed * 3. With lengthSeed 0, as at every call site here, the output is
         * one byte and the loop returns before stringData is read.
         */
        private fun decodeLiteral(lengthSeed: Short, base: Byte, indexSeed: Int, result: Array<Any?>) {
            val scaledLength = lengthSeed * 4
            var value = base + 117
            var index = 4 - indexSeed * 3
            val data = stringData
            // A lengthSeed of -1 gives 5 bytes and last 4, so the loop stops after writing
            // position 4.
            val out = ByteArray(1 - scaledLength)
            val last = 0 - scaledLength
            var position: Int
            // Without a table the starting value is negated and offset by last, and the read index
            // moves one ahead.
            if (data == null) {
                value = -value + last
                index++
                position = 0
            } else {
                position = 0
            }
            while (true) {
                out[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    // each byte becomes one char with a zero high byte
                    result[0] = String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                    return
                }
                // Subtraction uses Int arithmetic; only the low 8 bits survive the toByte store,
                // so the running value may wrap freely.
                value = -data!![index] + value
                index++
                position = next
            }
        }

        /**
         * Called first in the companion init so that decodeLiteral finds a table.
         */
        internal fun initStringData() {
            stringData = byteArrayOf()
            stringSeed = 180
        }
    }
}
