/*
 * Reports one device parameter as a string. The lookup key is decrypted when the parameter is
 * requested and then read from a ParameterSource. getDeviceData asks the private
 * MessageVersionParameter routine to put the key into slot 0 of a one-element array. That routine
 * runs a 16-round Feistel cipher whose key mapping, round function and state-advance step are Java
 * methods resolved through ReflectionCache. Their names come from decodeMethodName, which reads
 * the companion's encodedBytes, and it too returns its result through array slot 0.
 */
package atd.r

import android.app.Application
import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import atd.a.ReflectionCache
import atd.az.BlockCipherState
import atd.q.ApplicationParameterReader
import atd.q.ParameterSource
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Reports a string value that is looked up by an encrypted key.
 *
 */
class SdkTransactionIdParameter private constructor(
    application: Application,
    private val parameters: ParameterSource
) : com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber() {

    /**
     * The public constructor uses an ApplicationParameterReader built from the same application as
     * the parameter source.
     */
    constructor(application: Application) : this(
        application = application,
        parameters = ApplicationParameterReader(application)
    )

    override fun getDeviceData(): DeviceParameterResult {
        val key = arrayOfNulls<Any>(1)
        // View.resolveSizeAndState(0, 0, 0) with size 0 and an unspecified mode yields 0, so the
        // length passed is 20.
        MessageVersionParameter(intArrayOf(), 20 - View.resolveSizeAndState(0, 0, 0), key)
        // intern() makes equal keys share one String instance. When getValue gives null, the chain
        // falls through to the NULL_OR_BLANK failure.
        return parameters.getValue((key[0] as String).intern())?.let {
            DeviceParameterResult.Success.StringValue(it)
        } ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        /**
         * Byte stream that decodeMethodName walks to rebuild reflected method names. It is set
         * once in init.
         */
        private var encodedBytes: ByteArray? = null
        /**
         * Source of the Feistel key. Each entry is passed through a reflected int-to-int method
         * before use.
         */
        private var cipherKey: IntArray? = null

        /**
         * Runs the first time the companion is used, so both arrays are set before any decode. The
         * result of View.resolveSize(0, 0) is not used.
         */
        init {
            encodedBytes = byteArrayOf()
            cipherKey = intArrayOf()
            View.resolveSize(0, 0)
        }

        /**
         * Decrypts pairs of ints with a 16-round Feistel network and stores the first [length]
         * chars in `target[0]`. The helpers it needs are resolved by reflection and cached.
         */
        @JvmStatic
        private fun MessageVersionParameter(encrypted: IntArray, length: Int, target: Array<Any?>) {
            // state holds the two 32-bit halves and the current pair index, which the reflected
            // helpers also read and change.
            val state = BlockCipherState()
            // block holds one 64-bit block as four 16-bit chars, and decoded receives two chars
            // for each input int.
            val block = CharArray(4)
            val decoded = CharArray(encrypted.size * 2)

            // First step: map each key entry through the reflected int helper. The Method is
            // looked up once, cached under 2050190164, and reused from ReflectionCache on later
            // calls.
            var key = cipherKey
            if (key != null) {
                val converted = IntArray(key.size)
                for (index in key.indices) {
                    val value = try {
                        val args = arrayOf<Any?>(key[index])
                        var method = ReflectionCache.methodCache.get(2050190164)
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                1862 - (ViewConfiguration.getScrollBarSize() shr 8),
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                Process.getElapsedCpuTime().sign + 20
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            // With count 0, decodeMethodName writes a single byte, so the name has
                            // one char and encodedBytes is not read.
                            decodeMethodName(-1, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.java)
                            ReflectionCache.methodCache.put(2050190164, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps a helper's exception in InvocationTargetException.
                        // Rethrowing the cause surfaces the helper's own exception to the caller.
                        throw e.cause ?: e
                    }
                    converted[index] = value
                }
                key = converted
            }

            // lines is sized from the converted key, and the copy below fills it from a second
            // conversion of cipherKey.
            val lines = IntArray(key!!.size)
            // The same mapping is repeated over cipherKey. It shares cache id 2050190164, so
            // whichever lookup runs first fixes the Method for both.
            var schedule = cipherKey
            if (schedule != null) {
                val converted = IntArray(schedule.size)
                for (index in schedule.indices) {
                    val value = try {
                        val args = arrayOf<Any?>(schedule[index])
                        var method = ReflectionCache.methodCache.get(2050190164)
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                1862 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                Color.red(0).toChar(),
                                View.resolveSizeAndState(0, 0, 0) + 21
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(-1, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.java)
                            ReflectionCache.methodCache.put(2050190164, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[index] = value
                }
                schedule = converted
            }
            // The round loop reads lines[0] through lines[17], so at least 18 entries must be
            // copied here.
            System.arraycopy(schedule, 0, lines, 0, key.size)

            // Each pass consumes encrypted[index] and encrypted[index + 1]. The loop ends only if
            // the advance helper moves index forward.
            state.index = 0
            while (state.index < encrypted.size) {
                // The two ints are split into four 16-bit chars and rejoined into left and right.
                // For example, 0x00410042 gives chars 0x0041 and 0x0042, which rejoin to
                // 0x00410042.
                block[0] = (encrypted[state.index] shr 16).toChar()
                block[1] = encrypted[state.index].toChar()
                block[2] = (encrypted[state.index + 1] shr 16).toChar()
                block[3] = encrypted[state.index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // transformKey is applied to lines once before the rounds and once after the
                // output is taken, for every block.
                BlockCipherState.transformKey(lines)
                // Each round XORs left with lines[round] and hands the mixHalf result and state to
                // the reflected round helper. It then shifts left into right's old place and
                // stores the helper's return in right.
                for (currentRound in 0 until 16) {
                    state.left = state.left xor lines[currentRound]
                    val mixed = BlockCipherState.mixHalf(state.left)
                    val roundResult = try {
                        val args = arrayOf<Any?>(state, mixed, state, state)
                        var method = ReflectionCache.methodCache.get(929629307)
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                TextUtils.indexOf("", "", 0, 0) + 1299,
                                (View.MeasureSpec.makeMeasureSpec(0, 0) + 49321).toChar(),
                                32 - TextUtils.lastIndexOf("", '0')
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            // The round helper's name is also one char, started from base 3
                            // instead of 0.
                            decodeMethodName(-1, 3, 0, name)
                            method = owner.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.java,
                                Any::class.java,
                                Any::class.java
                            )
                            ReflectionCache.methodCache.put(929629307, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = roundResult
                }
                // Undoes the last round's swap, then XORs in lines[16] and lines[17] as the
                // closing key step.
                val r = state.left
                state.left = state.right
                state.right = r
                state.right = state.right xor lines[16]
                state.left = state.left xor lines[17]

                // ushr keeps the high half unsigned, so each char takes exactly 16 bits.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlockCipherState.transformKey(lines)
                // The block's four chars land at 2*index through 2*index+3, matching the two input
                // ints at index and index+1.
                decoded[state.index * 2] = block[0]
                decoded[state.index * 2 + 1] = block[1]
                decoded[state.index * 2 + 2] = block[2]
                decoded[state.index * 2 + 3] = block[3]

                // Moves the state on to the next pair of ints.
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = ReflectionCache.methodCache.get(1109131256)
                    if (method == null) {
                        val owner = ReflectionCache.resolveClass(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2061,
                            Color.blue(0).toChar(),
                            KeyEvent.keyCodeFromString("") + 17
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(-1, 2, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(1109131256, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Only the first length chars become the result, so any extra trailing chars are
            // dropped.
            target[0] = String(decoded, 0, length)
        }

        /**
         * Builds count * 4 + 1 bytes. It starts at base + 117 and subtracts successive
         * encodedBytes from offset + 5 onward. For example, count 1 gives 5 bytes and reads
         * entries offset+5 through offset+8.
         */
        @JvmStatic
        private fun decodeMethodName(offset: Int, base: Int, count: Byte, target: Array<Any?>) {
            val source = encodedBytes
            var position = offset + 4
            val size = count * 4 + 1
            var current = base + 117
            val bytes = ByteArray(size)
            // When encodedBytes is null, the first byte is taken from position - size instead of
            // from base.
            if (source == null) {
                current = position - size
            }
            var written = 0
            while (true) {
                val next = written + 1
                position++
                bytes[written] = current.toByte()
                if (next == size) {
                    // every byte becomes one char with a zero high byte
                    target[0] = String(bytes, 0, bytes.size, Charsets.ISO_8859_1)
                    return
                }
                current -= source!![position]
                written = next
            }
        }
    }
}
