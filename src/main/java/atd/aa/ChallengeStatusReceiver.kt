/*
 * Reads one Wi-Fi value for device data and, in the companion, decodes packed strings and runs a
 * chain of runtime checks that each end in one reflective integer call. getDeviceData resolves a
 * service name with decodeString and reads the current connection info from that service.
 * checkIntegrity tests its cases in a fixed order: a null context, a flag bit on an object fetched
 * from the context, set membership together with the SDK level, then a property comparison. Each
 * exit returns a four-slot array. Class, method and field names come from decodeString, decodeName
 * and decodeMethodName, and each resolved Method is cached in ReflectionCache.methods under a
 * numeric id.
 */
package atd.aa

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import atd.crypto.ChallengeResultCompleted
import atd.runtime.ReflectionCache
import java.lang.reflect.Method

/**
 * Implements getDeviceData from ChallengeResultTimeout; the Application passed in is the only
 * per-instance state and serves as the Context for the system service lookup.
 */
class ChallengeStatusReceiver(application: Application) : ChallengeResultTimeout {
    private val application: Application = application

    // Returns the Passpoint provider name of the current Wi-Fi connection, if any.
    override fun getDeviceData(): String? {
        val zero = 2 % 2
        val context: Context = application
        val encoded = intArrayOf(1863169974, 1804637764)
        // Gravity.getAbsoluteGravity returns a zero gravity unchanged when the relative flag is
        // absent, so length is 4, which uses both chars of each of the two packed ints.
        val length = 4 - Gravity.getAbsoluteGravity(0, 0)
        val serviceOut = arrayOfNulls<Any>(1)
        decodeString(encoded, length, serviceOut)
        // getSystemService returns null for a name it does not know, and the is-check below then
        // leaves manager null, just as it does for a service of another type.
        val systemService = context.getSystemService((serviceOut[0] as String).intern())
        val manager: WifiManager?
        if (systemService is WifiManager) {
            // branchState is rewritten from branchSeed plus a constant modulo 128; this counter is
            // shared with checkIntegrity.
            val step = branchSeed + 55
            branchState = step % 128
            val parity = step % 2
            manager = systemService
        } else {
            manager = null
        }
        if (manager != null) {
            // branchState is updated again, and the parity of the same step chooses which of the
            // two following blocks runs.
            val step = branchSeed + 95
            branchState = step % 128
            val connectionInfo: WifiInfo?
            if (step % 2 == 0) {
                connectionInfo = manager.connectionInfo
                val trap = 59 / 0
                if (connectionInfo == null) {
                    return null
                }
            } else {
                connectionInfo = manager.connectionInfo
                if (connectionInfo == null) {
                    return null
                }
            }
            // passpointProviderFriendlyName is null when the connection is not to a Passpoint
            // network, so a non-null result needs a Wi-Fi manager, connection info and a Passpoint
            // connection.
            return connectionInfo.passpointProviderFriendlyName
        }
        // A null or non-Wi-Fi service also yields null, so callers must read null as no value
        // rather than as an error.
        return null
    }

    /**
     * All state here is static and shared by every instance and by both decoders; the init block
     * runs once, when the companion is first used, before any decoding.
     */
    companion object {
        /**
         * Byte table read by decodeName; checkIntegrity also reads entries 6, 18 and 29 to build
         * decodeName arguments, so those reads need a non-null table at least 30 bytes long.
         */
        private var stringBytes: ByteArray? = null
        /**
         * Read only as stringSeed ushr 1 in checkIntegrity; with the value 51 set by
         * initStringTable, that shift gives 25.
         */
        private var stringSeed = 0
        /**
         * Running-sum delta table read by decodeMethodName once a name is longer than one byte.
         */
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed = 0
        /**
         * Counters updated by decodeString; each update stores a non-negative sum modulo 128, so
         * from these starts they stay within 0..127.
         */
        private var decodeSeed = 0
        private var decodeState = 1
        /**
         * Counters used by getDeviceData and checkIntegrity; each write to branchState is reduced
         * modulo 128.
         */
        private var branchSeed = 0
        private var branchState = 1
        /**
         * Source of the round key in decodeString: every entry goes through the reflected
         * int-to-int method before use, and the decoder reads round keys 0 through 17, so it needs
         * at least 18 entries.
         */
        private var cipherKey: IntArray? = intArrayOf()

        /**
         * Order matters: both tables and seeds are assigned here before any decodeName or
         * decodeMethodName call can index them.
         */
        init {
            initMethodNameTable()
            initStringTable()
        }

        // Decodes a string packed two chars per int with a 16-round Feistel cipher.
        private fun decodeString(encoded: IntArray, length: Int, out: Array<Any?>) {
            val zero = 2 % 2
            // This object carries the block index and the left and right halves between this loop
            // and the reflected round and advance calls, which receive it as their Object
            // arguments.
            val state = ChallengeResultCompleted()
            val block = CharArray(4)
            // Each int gives two chars, so n ints give 2n chars; the length argument later trims
            // the string to its first length chars and must not exceed 2n.
            val chars = CharArray(encoded.size * 2)
            var key = cipherKey
            val keyMethodId = 2050190164
            // The first pass maps each cipherKey entry through the cached reflective method. Its
            // array only fixes the round key's size, because the copy below takes its entries from
            // the second pass over cipherKey.
            if (key != null) {
                val seed = decodeSeed
                val first = seed + 61
                decodeState = first % 128
                val firstParity = first % 2
                val size = key.size
                val transformed = IntArray(size)
                val second = seed + 47
                decodeState = second % 128
                val secondParity = second % 2
                for (position in 0 until size) {
                    val step = decodeState + 91
                    decodeSeed = step % 128
                    val stepParity = step % 2
                    val entry = key[position]
                    val mapped = try {
                        val args = arrayOf<Any?>(entry)
                        // Methods are resolved once per id and then cached in
                        // ReflectionCache.methods; both passes share keyMethodId, so the first
                        // lookup fills the cache for the other.
                        var method = ReflectionCache.methods[keyMethodId]
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val classId = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 1861
                            val classKey = Color.blue(0).toChar()
                            val uptime = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.loadClass(classId, classKey,
                                    (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 20) as Class<*>
                            val start: Byte = 0
                            val offset: Byte = start
                            val nameOut = arrayOfNulls<Any>(1)
                            // With a zero countKey, decodeMethodName yields a one-byte name;
                            // getMethod finds only public methods, and invoke with a null receiver
                            // works only on a static one.
                            decodeMethodName(start.toShort(), offset, offset.toInt(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods[keyMethodId] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the target throws in
                        // InvocationTargetException; rethrowing the cause surfaces the original
                        // exception, and e itself is rethrown when it has no cause.
                        throw e.cause ?: e
                    }
                    transformed[position] = mapped
                }
                key = transformed
            }
            val size = key!!.size
            val roundKey = IntArray(size)
            var source = cipherKey
            if (source != null) {
                val sourceSize = source.size
                val transformed = IntArray(sourceSize)
                var position = 0
                // The parity of decodeState + 63 selects one of two branches for each entry; both
                // map the entry through the same cached method and store it at position, and they
                // differ in how position moves next.
                while (position < sourceSize) {
                    val step = decodeState + 63
                    decodeSeed = step % 128
                    if (step % 2 != 0) {
                        val entry = source[position]
                        val mapped = try {
                            val args = arrayOf<Any?>(entry)
                            var method = ReflectionCache.methods[keyMethodId]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0, 0) + 1863,
                                        (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                                        21 - (ViewConfiguration.getScrollDefaultDelay() shr 16)) as Class<*>
                                val start: Byte = 0
                                val offset: Byte = start
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(start.toShort(), offset, offset.toInt(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods[keyMethodId] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[position] = mapped
                        position = position shr 1
                    } else {
                        val entry = source[position]
                        val mapped = try {
                            val args = arrayOf<Any?>(entry)
                            var method = ReflectionCache.methods[keyMethodId]
                            if (method == null) {
                                val classId = 1862 - TextUtils.indexOf("", "", 0, 0)
                                val classKey = View.getDefaultSize(0, 0).toChar()
                                val elapsed = SystemClock.elapsedRealtime()
                                val owner = ReflectionCache.loadClass(classId, classKey,
                                        22 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)) as Class<*>
                                val start: Byte = 0
                                val offset: Byte = start
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(start.toShort(), offset, offset.toInt(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods[keyMethodId] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[position] = mapped
                        position++
                    }
                }
                source = transformed
            }
            // Copies the mapped entries into roundKey; both passes start from cipherKey, so their
            // lengths match and arraycopy stays in bounds.
            System.arraycopy(source, 0, roundKey, 0, size)
            // state.index counts input ints, not chars; each block reads encoded[index] and
            // encoded[index + 1] and writes four chars starting at index * 2.
            state.index = 0
            val step = decodeSeed + 69
            decodeState = step % 128
            val stepParity = step % 2
            while (state.index < encoded.size) {
                // Each int is split into its high and low 16 bits, because toChar keeps only the
                // low 16 bits; for example 0x00410042 gives the char codes 0x41 and then 0x42.
                block[0] = (encoded[state.index] shr 16).toChar()
                block[1] = encoded[state.index].toChar()
                block[2] = (encoded[state.index + 1] shr 16).toChar()
                block[3] = encoded[state.index + 1].toChar()
                // Joining the two chars again restores the same bit pattern, so left and right
                // equal the two input ints of this block.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // roundKey goes through reverseKey before the rounds and again after the block, so
                // every block runs between a matching pair of calls.
                ChallengeResultCompleted.reverseKey(roundKey)
                // In each round, left is XORed with round key k and passed through mix, and the
                // reflected call returns the new right half while the old right becomes left;
                // round keys 0 to 15 feed the sixteen rounds.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKey[round]
                    val mixed = ChallengeResultCompleted.mix(state.left)
                    val next = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = state
                        args[2] = state
                        args[1] = mixed
                        args[0] = state
                        // The call takes state in three of its four Object slots and the mixed int
                        // in the second, and its Int result becomes the new right half.
                        var method = ReflectionCache.methods[929629307]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(((Process.getThreadPriority(0) + 20) shr 6) + 1299,
                                    (TextUtils.indexOf("", '0', 0) + 49322).toChar(),
                                    ((Process.getThreadPriority(0) + 20) shr 6) + 33) as Class<*>
                            val start: Byte = 0
                            val offset: Byte = start
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(start.toShort(), offset, (offset + 3).toByte().toInt(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java)
                            ReflectionCache.methods[929629307] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                // After the last round the halves are swapped back and XORed with round keys 16
                // and 17, which is why roundKey needs at least 18 entries.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor roundKey[16]
                state.left = state.left xor roundKey[17]
                val decodedLeft = state.left
                val decodedRight = state.right
                // ushr splits each half without sign extension, and toChar keeps the low 16 bits,
                // so the four chars are the high and low parts of left and then of right.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                ChallengeResultCompleted.reverseKey(roundKey)
                // The four chars go to positions index*2 through index*2+3; for block index 2 that
                // is chars 4 to 7.
                chars[state.index * 2] = block[0]
                chars[state.index * 2 + 1] = block[1]
                chars[state.index * 2 + 2] = block[2]
                chars[state.index * 2 + 3] = block[3]
                // Nothing else in this loop changes state.index, so the loop ends only if this
                // reflected call advances it. encoded[state.index + 1] is read for every block, so
                // an index equal to encoded.size - 1 would overrun the array.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = ReflectionCache.methods[1109131256]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectionCache.loadClass((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 2061,
                                KeyEvent.keyCodeFromString("").toChar(), 17 - Color.red(0)) as Class<*>
                        val start: Byte = 0
                        val offset: Byte = start
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(start.toShort(), offset, (offset + 2).toByte().toInt(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[1109131256] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, so trailing chars from the last block are
            // dropped; length 3 with two ints keeps three of the four chars.
            val decoded = String(chars, 0, length)
            val tail = decodeSeed + 75
            decodeState = tail % 128
            if (tail % 2 == 0) {
                throw NullPointerException()
            }
            // The result comes back in out[0] rather than as a return value; every caller casts it
            // to String and interns it.
            out[0] = decoded
        }

        // Runs the environment checks and returns {value, reported value, null, check result}.
        @JvmStatic
        fun checkIntegrity(context: Context?, value: Int, seed: Int): Array<Any?> {
            val zero = 2 % 2
            val checkMethodId = 552468314
            val noFlags = 0
            // A null context skips every check: the reported value equals value, flags are 0, and
            // slot 3 holds the reflected check result.
            if (context == null) {
                // Every exit uses this layout: slot 0 is an IntArray holding value, slot 1 an
                // IntArray holding the reported value, slot 2 is null, and slot 3 is an IntArray
                // holding the check result.
                val result = arrayOfNulls<Any>(4)
                val original = IntArray(1)
                result[0] = original
                val reported = IntArray(1)
                result[1] = reported
                result[3] = IntArray(1)
                original[0] = value
                reported[0] = value
                result[2] = null
                // The token is computed from value alone in Int arithmetic, which wraps on
                // overflow instead of throwing; each exit has its own expression.
                val inverted = value.inv()
                val token = 709841749 + ((0xee74a2f2.toInt() or value).inv() or 0xd3055ec9.toInt()) * -318 +
                        ((0xd3055ec9.toInt() or value).inv() or (inverted or 0x3dfbfd3f).inv()) * 318 +
                        ((value or 0x3dfbfd3f).inv() or (0xd38f5fcd.toInt() or inverted).inv()) * 318
                // The check method takes seed, a flags value of 0 or 16, and the token, in that
                // order, and its Int result goes to slot 3. Every exit shares the lookup under
                // checkMethodId, so the first exit to run caches it for the rest.
                val checked = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = token
                    args[1] = noFlags
                    args[0] = seed
                    var method = ReflectionCache.methods[checkMethodId]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0', 0, 0) + 2245,
                                (46664 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                                ExpandableListView.getPackedPositionGroup(0L) + 26) as Class<*>
                        val table = stringBytes
                        // The method name is rebuilt by decodeName from stringBytes entries 6 and
                        // 29, and every exit passes the same three arguments, so every exit
                        // resolves the same name.
                        val start = (table!![6] - 1).toByte()
                        val offset = table[29]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(start, offset.toInt(), (offset.toInt() or 0xa).toByte(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[checkMethodId] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result[3] as IntArray)[0] = checked
                return result
            }
            // For a non-null context, decodeString names a class and a no-argument method, and
            // that method is invoked on the context. A lookup or call failure escapes as its
            // unwrapped cause instead of producing a result.
            val info = try {
                val ownerOut = arrayOfNulls<Any>(1)
                // getLongPressTimeout shifted right by 16 is 0 for any timeout below 65536, which
                // leaves a length of 23.
                decodeString(intArrayOf(), 23 - (ViewConfiguration.getLongPressTimeout() shr 16), ownerOut)
                val owner = Class.forName((ownerOut[0] as String).intern())
                val methodOut = arrayOfNulls<Any>(1)
                decodeString(intArrayOf(), 18 - ((Process.getThreadPriority(0) + 20) shr 6), methodOut)
                owner.getMethod((methodOut[0] as String).intern()).invoke(context)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val infoClassOut = arrayOfNulls<Any>(1)
            // View.resolveSizeAndState with size 0, an unspecified measure spec and no child state
            // returns 0, so the length is 34.
            decodeString(intArrayOf(), 34 - View.resolveSizeAndState(0, 0, 0), infoClassOut)
            val infoClass = Class.forName((infoClassOut[0] as String).intern())
            val fieldOut = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 5, fieldOut)
            val outcome: Array<Any?>
            // Bit 2 of the flags field marks a debuggable application.
            if ((infoClass.getField((fieldOut[0] as String).intern()).getInt(info) and 2) != 0) {
                // When the tested bit is set, slot 1 carries value xor 1, so 6 becomes 7, and the
                // check gets flags 16; that mismatch makes the method return right after this
                // block.
                outcome = arrayOfNulls(4)
                val original = IntArray(1)
                outcome[0] = original
                val reported = IntArray(1)
                outcome[1] = reported
                outcome[3] = IntArray(1)
                original[0] = value
                reported[0] = value xor 1
                outcome[2] = null
                val token = -669601013 + ((0xc19ce7cf.toInt() or value).inv() or 0x220010) * 104 +
                        (value.inv() or 0x3e63fe33).inv() * -104 + (0x22e613 or value) * 104
                val checked = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = token
                    args[1] = 16
                    args[0] = seed
                    var method = ReflectionCache.methods[checkMethodId]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(2244 - Color.argb(0, 0, 0, 0),
                                ((ViewConfiguration.getWindowTouchSlop() shr 8) + 46664).toChar(),
                                Gravity.getAbsoluteGravity(0, 0) + 26) as Class<*>
                        val table = stringBytes
                        val start = (table!![6] - 1).toByte()
                        val offset = table[29]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(start, offset.toInt(), (offset.toInt() or 0xa).toByte(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[checkMethodId] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (outcome[3] as IntArray)[0] = checked
            } else {
                // With the bit clear, the reported value stays equal to value and flags are 0, so
                // execution goes on to the set membership test.
                outcome = arrayOfNulls(4)
                val original = IntArray(1)
                outcome[0] = original
                val reported = IntArray(1)
                outcome[1] = reported
                outcome[3] = IntArray(1)
                original[0] = value
                reported[0] = value
                outcome[2] = null
                val masked = (0xf6e2fac or value).inv()
                val token = 723518611 +
                        ((0xf091d053.toInt() or value).inv() or 0xf060e84 or (0xd0e83168.toInt() or value).inv()) * -880 +
                        ((0xf091d053.toInt() or value.inv()).inv() or 0x2f17ce97 or masked) * -880 + masked * 880
                val checked = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = token
                    args[1] = noFlags
                    args[0] = seed
                    var method = ReflectionCache.methods[checkMethodId]
                    if (method == null) {
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val classId = (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 2243
                        val classKey = (ExpandableListView.getPackedPositionType(0L) + 46664).toChar()
                        val complex = TypedValue.complexToFloat(0)
                        val owner = ReflectionCache.loadClass(classId, classKey,
                                (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 26) as Class<*>
                        val table = stringBytes
                        val start = (table!![6] - 1).toByte()
                        val offset = table[29]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(start, offset.toInt(), (offset.toInt() or 0xa).toByte(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[checkMethodId] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (outcome[3] as IntArray)[0] = checked
            }
            // Only the flag-bit branch changes slot 1, so this comparison returns early exactly
            // when that bit was set.
            if ((outcome[1] as IntArray)[0] != value) {
                val step = branchSeed + 87
                branchState = step % 128
                val parity = step % 2
                return outcome
            }
            // A no-argument static method returns a Set, and whether a constant field's value is a
            // member decides the next step; a result that is not a Set throws ClassCastException.
            val members = try {
                var method = ReflectionCache.methods[490796978]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(Color.alpha(0) + 1457,
                            ((ViewConfiguration.getPressedStateDuration() shr 16) + 41772).toChar(),
                            29 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)) as Class<*>
                    val start = stringBytes!![29]
                    val offset = start
                    val nameOut = arrayOfNulls<Any>(1)
                    // Here decodeName gets the same table byte as start and as lengthKey, and that
                    // byte OR 0xa as offset, so the name differs from the check method's name.
                    decodeName(offset, (offset.toInt() or 0xa).toByte().toInt(), start, nameOut)
                    method = owner.getMethod(nameOut[0] as String)
                    ReflectionCache.methods[490796978] = method
                }
                (method as Method).invoke(null) as Set<Any?>
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val constantsId = 1457 - Color.green(0)
            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val constants = ReflectionCache.loadClass(constantsId,
                    (41773 - (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1)).toChar(),
                    28 - MotionEvent.axisFromString("")) as Class<*>
            val table = stringBytes
            val start = (table!![6] - 1).toByte()
            // offset is stringSeed ushr 1, which is 25 for the seed 51, and lengthKey is 5 less,
            // 20, so decodeName builds an 11-byte name (31 - 20).
            val offset = (stringSeed ushr 1).toByte()
            val constantOut = arrayOfNulls<Any>(1)
            decodeName(start, offset.toInt(), (offset - 5).toByte(), constantOut)
            // If the first constant is not in the set, a field of a second class is tried, so the
            // presence of either constant counts as listed.
            var listed = members.contains(constants.getField(constantOut[0] as String).get(null))
            if (!listed) {
                val fallbackId = ImageFormat.getBitsPerPixel(0) + 1458
                val fallbackKey = (41772 - Color.blue(0)).toChar()
                val fallbackTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                val fallback = ReflectionCache.loadClass(fallbackId, fallbackKey,
                        (if (fallbackTimeout < 0L) -1 else if (fallbackTimeout == 0L) 0 else 1) + 28) as Class<*>
                val fallbackStart = table[29]
                val fallbackOffset = fallbackStart
                val fallbackOut = arrayOfNulls<Any>(1)
                decodeName(fallbackOffset, (fallbackOffset.toInt() or 0xa).toByte().toInt(), fallbackStart, fallbackOut)
                listed = members.contains(fallback.getField(fallbackOut[0] as String).get(null))
            }
            if (listed) {
                // A listed constant ends the checks only when SDK_INT is exactly 30, returning
                // with value unchanged and flags 0; at any other level the listed result is
                // dropped and the property comparison still runs.
                if (Build.VERSION.SDK_INT == 30) {
                    val result = arrayOfNulls<Any>(4)
                    val original = IntArray(1)
                    result[0] = original
                    val reported = IntArray(1)
                    result[1] = reported
                    result[3] = IntArray(1)
                    original[0] = value
                    reported[0] = value
                    result[2] = null
                    val inverted = value.inv()
                    val masked = (0x2d4fa46 or inverted).inv()
                    val token = -818138469 + ((0x3bb103fd or inverted).inv() or 0x44f802) * -1188 +
                            ((value or 0xc44efc02.toInt()).inv() or 0x44f802 or masked) * 594 +
                            ((0xc44efc02.toInt() or inverted).inv() or 0x392101b9 or masked) * 594
                    val checked = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = token
                        args[1] = noFlags
                        args[0] = seed
                        var method = ReflectionCache.methods[checkMethodId]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass((ViewConfiguration.getTapTimeout() shr 16) + 2244,
                                    (-16730552 - Color.rgb(0, 0, 0)).toChar(),
                                    (ViewConfiguration.getLongPressTimeout() shr 16) + 26) as Class<*>
                            val nameStart = (table[6] - 1).toByte()
                            val nameOffset = table[29]
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameStart, nameOffset.toInt(), (nameOffset.toInt() or 0xa).toByte(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methods[checkMethodId] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (result[3] as IntArray)[0] = checked
                    return result
                }
            }
            // Any Exception in the comparison, including an unwrapped cause from the reflected
            // calls, yields false and leads to the no-flag exit below; a cause that is an Error is
            // not caught and propagates.
            val equals: Boolean = try {
                // Up to SDK 33, a String-keyed static lookup returns an object that is compared
                // with a decoded string; Kotlin == calls equals, so a null property gives false
                // without throwing.
                if (Build.VERSION.SDK_INT <= 33) {
                    val keyOut = arrayOfNulls<Any>(1)
                    // The same shift of the long-press timeout gives 0 below 65536, so the key
                    // length is 13.
                    decodeString(intArrayOf(), 13 - (ViewConfiguration.getLongPressTimeout() shr 16), keyOut)
                    val propertyKey = (keyOut[0] as String).intern()
                    val property = try {
                        val args = arrayOf<Any?>(propertyKey)
                        var method = ReflectionCache.methods[416364664]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(1486 - KeyEvent.keyCodeFromString(""),
                                    (View.resolveSizeAndState(0, 0, 0) + 16176).toChar(), 36 - Color.green(0)) as Class<*>
                            val nameOffset = table[18]
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(57.toByte(), 31, nameOffset, nameOut)
                            method = owner.getMethod(nameOut[0] as String, String::class.java)
                            ReflectionCache.methods[416364664] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val expectedOut = arrayOfNulls<Any>(1)
                    decodeString(intArrayOf(-639144183, -779270314), 1 - TextUtils.getOffsetAfter("", 0), expectedOut)
                    property == (expectedOut[0] as String).intern()
                } else {
                    val keyOut = arrayOfNulls<Any>(1)
                    // TextUtils.indexOf on an empty string finds nothing and returns -1, so the
                    // key length is 28.
                    decodeString(intArrayOf(), TextUtils.indexOf("", '0', 0, 0) + 29, keyOut)
                    val propertyKey = (keyOut[0] as String).intern()
                    // Above SDK 33 the lookup returns a Long instead, and the check passes only
                    // when the bits mixed from that Long and value come out as 1.
                    val longValue = try {
                        val args = arrayOf<Any?>(propertyKey)
                        var method = ReflectionCache.methods[-1512020881]
                        if (method == null) {
                            val complex = TypedValue.complexToFloat(0)
                            val owner = ReflectionCache.loadClass(
                                    (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 2270,
                                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                    20 - ExpandableListView.getPackedPositionGroup(0L)) as Class<*>
                            val nameStart = (table[6] + 1).toByte()
                            val nameOffset = (table[18] + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameStart, nameOffset.toInt(), (nameOffset - 2).toByte(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, String::class.java)
                            ReflectionCache.methods[-1512020881] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // XOR with -1 acts as bitwise NOT, and the Long products wrap on overflow.
                    // highMask and lowMask are Int expressions of value alone, and the final test
                    // ORs the masked high and low 32-bit words of mixed and compares the result
                    // with 1.
                    val mask = -635933301L
                    val lowFactor = -445L
                    val highFactor = 446L
                    val allBits = -1L
                    val notMask = mask xor allBits
                    val notValue = longValue xor allBits
                    val both = (notMask or notValue) xor allBits
                    val extended = value.toLong()
                    val mixed = lowFactor * mask + lowFactor * longValue +
                            (both or ((notValue or (extended xor allBits)) xor allBits)) * highFactor +
                            (((notMask or longValue) xor allBits) or ((notValue or mask or extended) xor allBits)) * highFactor +
                            highFactor * both + 1352739549
                    val inverted = value.inv()
                    val masked = (0xbdf8c5f2.toInt() or inverted).inv()
                    val highMask = 1972008040 +
                            ((0x2218429c or inverted).inv() or (0x883d67b8.toInt() or inverted).inv()) * -867 +
                            ((0x2218429c or value).inv() or 0x55c29843 or (0x883d67b8.toInt() or value).inv()) * -1734 +
                            ((0xaa3d67bc.toInt() or inverted).inv() or (0x77dadadf or value).inv() or
                                    (0xddfffffb.toInt() or value).inv()) * 867
                    val lowMask = -1328917347 + (0x40042001 or masked) * -712 +
                            ((inverted or 0xbffbdffe.toInt()).inv() or (0xfdfce5f3.toInt() or value).inv()) * -712 +
                            (0x13a31b9c or masked) * 712
                    (((mixed shr 32).toInt() and highMask) or (mixed.toInt() and lowMask)) == 1
                }
            } catch (e: Exception) {
                false
            }
            // A failed comparison exits with value unchanged and flags 0, in the same shape as the
            // null-context exit but with its own token.
            if (!equals) {
                val result = arrayOfNulls<Any>(4)
                val original = IntArray(1)
                result[0] = original
                val reported = IntArray(1)
                result[1] = reported
                result[3] = IntArray(1)
                original[0] = value
                reported[0] = value
                result[2] = null
                val masked = (value or 0x375bdf79).inv()
                val token = -202978955 + (0xf8d5e135.toInt() or masked) * -220 +
                        (masked or 0xc8842004.toInt()) * 220 - 790545686
                val checked = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = token
                    args[1] = noFlags
                    args[0] = seed
                    var method = ReflectionCache.methods[checkMethodId]
                    if (method == null) {
                        val classId = 2244 - Drawable.resolveOpacity(0, 0)
                        val classKey = (Color.blue(0) + 46664).toChar()
                        val cpuTime = Process.getElapsedCpuTime()
                        val owner = ReflectionCache.loadClass(classId, classKey,
                                (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 25) as Class<*>
                        val names = stringBytes
                        val nameStart = (names!![6] - 1).toByte()
                        val nameOffset = names[29]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(nameStart, nameOffset.toInt(), (nameOffset.toInt() or 0xa).toByte(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[checkMethodId] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result[3] as IntArray)[0] = checked
                return result
            }
            // Reaching here means the flag bit was clear, no SDK-30 listed exit applied, and the
            // comparison held. Slot 1 then carries value xor 0xa, so 5 becomes 15, and flags are
            // 16.
            val step = branchSeed + 73
            branchState = step % 128
            val parity = step % 2
            val result = arrayOfNulls<Any>(4)
            val original = IntArray(1)
            result[0] = original
            val reported = IntArray(1)
            result[1] = reported
            result[3] = IntArray(1)
            original[0] = value
            reported[0] = value xor 0xa
            result[2] = null
            val token = 237022639 + ((value or 0x304db410).inv() or 0xf1c7b5cc.toInt()) * -668 +
                    (0x304db410 or (0xf1c7b5cc.toInt() or value).inv()) * 1336 + (0xf1cfb5dc.toInt() or value) * 668
            val checked = try {
                val args = arrayOfNulls<Any>(3)
                args[2] = token
                args[1] = 16
                args[0] = seed
                var method = ReflectionCache.methods[checkMethodId]
                if (method == null) {
                    val classId = 2244 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val owner = ReflectionCache.loadClass(classId,
                            (46664 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar(),
                            (Process.myTid() shr 22) + 26) as Class<*>
                    val names = stringBytes
                    val nameStart = (names!![6] - 1).toByte()
                    val nameOffset = names[29]
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(nameStart, nameOffset.toInt(), (nameOffset.toInt() or 0xa).toByte(), nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.methods[checkMethodId] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result[3] as IntArray)[0] = checked
            return result
        }

        // Builds a name from the difference-encoded bytes of the string table.
        private fun decodeName(start: Byte, offset: Int, lengthKey: Byte, out: Array<Any?>) {
            val table = stringBytes
            // Deltas start at table index offset * 2 + 4; offset 25 starts at index 54.
            var index = offset * 2 + 4
            // The first byte is start + 65, and each following byte subtracts the next table delta
            // and adds 6; start 2 followed by a delta of 10 gives bytes 67 and then 63.
            var current = start + 65
            // The name is 31 - lengthKey bytes long, and the loop stops after writing index 30 -
            // lengthKey, so lengthKey 20 gives 11 bytes; a lengthKey above 31 makes a negative
            // size and throws.
            val result = ByteArray(31 - lengthKey)
            val last = 30 - lengthKey
            var position = -1
            if (table == null) {
                index++
                current = last + -current + 6
                position = -1
            }
            while (true) {
                position++
                result[position] = current.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to one char, and toByte keeps only the low 8 bits,
                    // so running values wrap into -128..127 and then become chars 0..255.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![index]
                index++
                current = current + -delta + 6
            }
        }

        // Builds a method name from the running-sum bytes of the method name table.
        private fun decodeMethodName(countKey: Short, startKey: Byte, seed: Int, out: Array<Any?>) {
            // The name has 1 - countKey*3 bytes: countKey 0 gives one byte and returns before the
            // table is read, and countKey -2 gives seven bytes; a positive countKey makes a
            // negative size and throws.
            val count = countKey * 3
            val table = methodNameBytes
            // Deltas start at index 4 - startKey * 2, so startKey 0 starts at index 4.
            var index = 4 - startKey * 2
            // The first byte is seed + 117, and each following byte adds the next table byte to
            // the running value; seed 5 with deltas 1 and -3 gives 122, 123 and 120.
            var current = seed + 117
            val result = ByteArray(1 - count)
            val last = 0 - count
            var position: Int
            if (table == null) {
                val previous = index
                index++
                current = last + previous
                position = 0
            } else {
                position = 0
            }
            while (true) {
                result[position] = current.toByte()
                val next = position + 1
                // The byte at index last is written before this check, so exactly last + 1 bytes
                // fill the array.
                if (position == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![index]
                index++
                current += delta
                position = next
            }
        }

        /**
         * Sets the table decodeName reads and the seed checkIntegrity shifts; the companion init
         * calls it after initMethodNameTable.
         */
        internal fun initStringTable() {
            stringBytes = byteArrayOf()
            stringSeed = 51
        }

        /**
         * Sets the delta table decodeMethodName reads and methodNameSeed; the companion init calls
         * it first.
         */
        internal fun initMethodNameTable() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 179
        }
    }
}
