/*
 * Reports whether the device supports Wi-Fi round-trip-time ranging to an access point, and
 * returns null when no WifiManager can be obtained. isSupported first has decodeString produce a
 * system-service name, then looks that service up on the Application and, if it is a WifiManager,
 * asks it isDeviceToApRttSupported. decodeString undoes a pair-wise substitution over a character
 * table. It calls helper methods that DynamicLoader loads by reflection and caches by integer id,
 * and it gets their names from buildKeyString. Every method reads and writes the same mutable
 * companion fields, so all instances and calls share those counters, the table and the key.
 */
package atd.parameters

import android.app.Application
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.net.wifi.WifiManager
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration

import atd.cipher.PairCipherState
import atd.loader.DynamicLoader

import java.lang.reflect.Method

/**
 * Implements WifiFeatureCheck with a single query; application is used only to look up the system
 * service.
 */
class DeviceToApRttSupport(
    private val application: Application
) : WifiFeatureCheck {

    private companion object {

        /**
         * Bytes that buildKeyString adds up when it builds names longer than one byte;
         * initDecodeBytes sets this to an empty array.
         */
        private var decodeBytes: ByteArray? = null

        /**
         * initDecodeBytes sets this to 15, and 15 and 0x16 is 6, which becomes the start value for
         * the name of the -248084636 helper.
         */
        private var decodeOffset: Int = 0

        // Control-flow counters used while decoding.
        private var guardE: Int = 0

        private var guardA: Int = 0

        // Control-flow counters used by isSupported().
        private var guardB: Int = 0

        private var rttCounter: Int = 0

        // Substitution table and key for decodeString.
        private var guardE2: CharArray? = null

        /**
         * Passed through the cached helper to give keyChar, which decodeString uses as the table
         * row width and as the modulus when columns shift.
         */
        private var guardF: Char = '\u0000'

        init {
            decodeOffset = 0
            // This runs after the line above, so decodeOffset ends up as 15, not 0.
            initDecodeBytes()
            guardE = 0
            guardA = 1
            guardB = 0
            rttCounter = 1
            // guardE2 is set only here, so decodeString's rotation loop runs over a zero-length
            // table and returns another zero-length array.
            guardE2 = CharArray(0)
            guardF = '\uf946'
        }

        @JvmStatic
        private fun initDecodeBytes() {
            decodeBytes = ByteArray(0)
            decodeOffset = 15
        }

        /**
         * Decodes [input] pair by pair against a table transformed at runtime,
         * using helper methods resolved reflectively, then XORs every char.
         */
        @JvmStatic
        private fun decodeString(length: Int, input: String?, key: Byte, outBuffer: Array<Any?>) {
            // inputChars stays null when input is null, and the !! reads below then throw
            // NullPointerException for any nonzero length.
            val inputChars: CharArray?
            if (input != null) {
                val next = guardE + 103
                guardA = next % 128
                inputChars = input.toCharArray()
            } else {
                inputChars = null
            }
            // Carries the pair position, the two chars and their row and column values between
            // loop steps; the reflective helpers receive this same object as an argument.
            val state = PairCipherState()
            // Each table char is mapped through the helper into a new array, so guardE2 itself is
            // never changed.
            var table: CharArray? = guardE2
            if (table != null) {
                val size = table.size
                val rotated = CharArray(size)
                for (idx in 0 until size) {
                    val tableChar = table[idx]
                    val mapped: Char = try {
                        val args = arrayOf<Any?>(tableChar.code)
                        // The Method is resolved only on a cache miss and then stored; the key
                        // lookup below uses the same id, so whichever lookup runs first fills the
                        // cache for both.
                        var method = DynamicLoader.methodCache.get(-1709775791)
                        if (method == null) {
                            val loaded = DynamicLoader.loadClass(
                                2312 - android.os.Process.getGidForName(""),
                                (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                View.resolveSizeAndState(0, 0, 0) + 24
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            // Every call passes length 0, so buildKeyString returns a one-byte
                            // name whose value is start + 67.
                            buildKeyString(zero.toInt(), minusOne, (minusOne + 1).toByte(), names)
                            method = loaded.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            DynamicLoader.methodCache.put(-1709775791, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps the helper's exception in InvocationTargetException;
                        // rethrowing its cause surfaces the helper's own exception.
                        throw e.cause ?: e
                    }
                    rotated[idx] = mapped
                }
                val next = guardA + 79
                guardE = next % 128
                table = rotated
            }
            val keySource = guardF
            // keyChar is the table width: an index is row * keyChar.code + column.
            val keyChar: Char = try {
                val args = arrayOf<Any?>(keySource.code)
                var method = DynamicLoader.methodCache.get(-1709775791)
                if (method == null) {
                    val classId = 2313 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val minVolume = AudioTrack.getMinVolume()
                    val loaded = DynamicLoader.loadClass(
                        classId,
                        (1 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar(),
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 24
                    ) as Class<*>
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    val names = arrayOfNulls<Any>(1)
                    buildKeyString(zero.toInt(), minusOne, (minusOne + 1).toByte(), names)
                    method = loaded.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                    DynamicLoader.methodCache.put(-1709775791, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val output = CharArray(length)
            val pairLength: Int
            // With an odd length the last char has no partner and is decoded alone by subtracting
            // key; for length 5, pairLength is 4, output[4] comes from input[4], and pairs start
            // at 0 and 2.
            if (length % 2 != 0) {
                pairLength = length - 1
                output[pairLength] = (inputChars!![pairLength].code - key).toChar()
                val next = guardE + 105
                guardA = next % 128
            } else {
                pairLength = length
            }
            if (pairLength > 1) {
                state.index = 0
                while (state.index < pairLength) {
                    val next = guardE + 13
                    guardA = next % 128
                    // When next is even, both slots take the same char, which sends the pair to
                    // the equal-chars case below.
                    if (next % 2 == 0) {
                        state.first = inputChars!![state.index]
                        state.second = inputChars[state.index]
                    } else {
                        state.first = inputChars!![state.index]
                        state.second = inputChars[state.index + 1]
                    }
                    // Equal chars skip the table and are each decoded by subtracting key.
                    if (state.first == state.second) {
                        output[state.index] = (state.first.code - key).toChar()
                        output[state.index + 1] = (state.second.code - key).toChar()
                    } else {
                        val column: Int = try {
                            val args = arrayOf<Any?>(
                                state, state, keyChar.code, state, state, keyChar.code, state,
                                state, keyChar.code, state, state, keyChar.code, state
                            )
                            var method = DynamicLoader.methodCache.get(700818725)
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val classId = 1920 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                                val classKey = View.getDefaultSize(0, 0).toChar()
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val loaded = DynamicLoader.loadClass(
                                    classId,
                                    classKey,
                                    (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 29
                                ) as Class<*>
                                val minusOne: Byte = -1
                                val names = arrayOfNulls<Any>(1)
                                buildKeyString(55, minusOne, (minusOne + 1).toByte(), names)
                                method = loaded.getMethod(
                                    names[0] as String, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java
                                )
                                DynamicLoader.methodCache.put(700818725, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // A helper result equal to secondColumn selects this case: a second helper
                        // computes the first index, and the second index uses the ordinary row *
                        // width + column formula.
                        if (column == state.secondColumn) {
                            val branch = guardA + 113
                            guardE = branch % 128
                            val firstIndex: Int = try {
                                val args = arrayOf<Any?>(
                                    state, state, keyChar.code, keyChar.code, state, state,
                                    keyChar.code, keyChar.code, state, keyChar.code, state
                                )
                                var method = DynamicLoader.methodCache.get(-248084636)
                                if (method == null) {
                                    val classId = TextUtils.indexOf("", '0', 0, 0) + 1722
                                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                    val uptimeMillis = SystemClock.uptimeMillis()
                                    val loaded = DynamicLoader.loadClass(
                                        classId,
                                        ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 48633).toChar(),
                                        (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 23
                                    ) as Class<*>
                                    // 15 and 0x16 gives 6, the start value for this helper's name.
                                    val mask = (decodeOffset and 0x16).toByte()
                                    val minusOne: Byte = -1
                                    val names = arrayOfNulls<Any>(1)
                                    buildKeyString(mask.toInt(), minusOne, (minusOne + 1).toByte(), names)
                                    method = loaded.getMethod(
                                        names[0] as String, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java,
                                        Int::class.javaPrimitiveType, Any::class.java
                                    )
                                    DynamicLoader.methodCache.put(-248084636, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * keyChar.code + state.secondColumn
                            output[state.index] = table!![firstIndex]
                            output[state.index + 1] = table[secondIndex]
                        } else if (state.firstRow == state.secondRow) {
                            state.firstColumn = (state.firstColumn + keyChar.code - 1) % keyChar.code
                            state.secondColumn = (state.secondColumn + keyChar.code - 1) % keyChar.code
                            val firstIndex = state.firstRow * keyChar.code + state.firstColumn
                            val secondIndex = state.secondRow * keyChar.code + state.secondColumn
                            output[state.index] = table!![firstIndex]
                            output[state.index + 1] = table[secondIndex]
                        } else {
                            // Different rows and columns: the two columns are swapped; with width
                            // 5, (1,2) and (3,4) read indexes 1*5+4 = 9 and 3*5+2 = 17.
                            val firstIndex = state.firstRow * keyChar.code + state.secondColumn
                            val secondIndex = state.secondRow * keyChar.code + state.firstColumn
                            output[state.index] = table!![firstIndex]
                            output[state.index + 1] = table[secondIndex]
                        }
                    }
                    state.index += 2
                }
            }
            // The XOR is applied to every output char, including the odd trailing char and
            // equal-pair chars, so those subtractions are not the final values.
            for (i in 0 until length) {
                output[i] = (output[i].code xor 0x359a).toChar()
            }
            outBuffer[0] = String(output)
        }

        /** Builds a member name from [decodeBytes] for the reflective lookups. */
        @JvmStatic
        private fun buildKeyString(start: Int, offset: Byte, length: Byte, outBuffer: Array<Any?>) {
            // With length L the result holds 1 - 2L bytes and the last index is -2L; at L = 0
            // there is one byte and the loop stores it and returns before reading decodeBytes.
            val doubled = length * 2
            var value = start + 67
            val bytes = decodeBytes
            var position = offset + 4
            val result = ByteArray(1 - doubled)
            val last = 0 - doubled
            var index = -1
            // If decodeBytes is null the start value also takes in offset + 4.
            if (bytes == null) {
                value += position
                index = -1
            }
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes the char with its unsigned value.
                    outBuffer[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // When more bytes are built, each one adds the next decodeBytes entry to a running
                // sum, starting at index offset + 5.
                position++
                value += bytes!![position]
            }
        }
    }

    override fun isSupported(): Boolean? {
        // length and key come from platform calls rather than literals, and both go straight into
        // decodeString.
        val length = ImageFormat.getBitsPerPixel(0) + 5
        val key = (28 - TextUtils.indexOf("", '0', 0, 0)).toByte()
        val outBuffer = arrayOfNulls<Any>(1)
        decodeString(length, "", key, outBuffer)
        // The decoded name is interned before lookup; a null result or a service of another type
        // leaves wifiManager null.
        val systemService: Any? = application.getSystemService((outBuffer[0] as String).intern())
        val wifiManager: WifiManager?
        if (systemService is WifiManager) {
            wifiManager = systemService
        } else {
            val next = rttCounter + 51
            guardB = next % 128
            wifiManager = null
        }
        if (wifiManager != null) {
            val supported: Boolean = wifiManager.isDeviceToApRttSupported()
            // rttCounter is set only in init, to 1, so next is always 14, which is even, and the
            // value is returned without the throw.
            val next = rttCounter + 13
            guardB = next % 128
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return supported
        }
        // null means the answer is unknown, which callers can tell apart from false.
        return null
    }
}
