/*
 * Reports one device parameter as a small integer. The lookup key is decoded when requested, the
 * value is read from a ParameterSource, and it is passed through AuthenticationRequestParameters.
 * MessageVersionParameter builds its buffer with CharDecodeState.prepare. Each char from index 4
 * on is XORed with one of the first four chars and sent, with its payload position and seedLong,
 * to a reflected helper. A second reflected helper advances the shared CharDecodeState, and
 * results come back through slot 0 of an array.
 */
package atd.r

import android.app.Application
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import atd.a.ReflectionCache
import atd.az.CharDecodeState
import atd.q.ApplicationParameterReader
import atd.q.ParameterSource
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Reports an integer value of at most 15 that is looked up by an encrypted key.
 *
 */
class TransactionStatusParameter private constructor(
    application: Application,
    private val parameters: ParameterSource
) : com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber() {

    constructor(application: Application) : this(
        application = application,
        parameters = ApplicationParameterReader(application)
    )

    override fun getDeviceData(): DeviceParameterResult {
        val key = arrayOfNulls<Any>(1)
        // TextUtils.indexOf finds nothing here and returns -1, so the length passed is 1.
        MessageVersionParameter("", -TextUtils.indexOf("", '0'), key)
        // A null value, or a converted value above 15, ends in the NULL_OR_BLANK failure. Zero and
        // negative values pass the check.
        return parameters.getValue((key[0] as String).intern())
            ?.let { com.adyen.threeds2.internal.deviceinfo.parameter.getSDKTransactionID.AuthenticationRequestParameters(it) }
            ?.takeIf { it <= 15 }
            ?.let {
                DeviceParameterResult.Success.IntValue(it)
            }
            ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {
        private var encodedBytes: ByteArray? = null
        /**
         * seedLong is set in init. It is read both as the per-char seed and, after an XOR with a
         * constant, as prepare's seed.
         */
        private var seedLong = 0L

        init {
            encodedBytes = byteArrayOf()
            seedLong = -7972551936488281622L
            // The returned pid is not used.
            Process.myPid()
        }

        /**
         * Decodes [encrypted] char by char, skipping its first four chars, and stores the result
         * in `target[0]`. The helpers it needs are resolved by reflection and cached.
         */
        @JvmStatic
        private fun MessageVersionParameter(encrypted: String?, length: Int, target: Array<Any?>) {
            val decoded = encrypted?.toCharArray()
            val details = CharDecodeState()
            // prepare gets the derived seed, the chars (null when encrypted is null) and length.
            // The loop expects four mask chars followed by the payload.
            val buffer = CharDecodeState.prepare(seedLong xor 0x3c0ae1afdad8d0adL, decoded, length)

            // Decoding starts at index 4, and offset is the payload position, so index 4 gives
            // offset 0.
            details.index = 4
            while (details.index < buffer.size) {
                details.offset = details.index - 4
                val currentIndex = details.index
                // index % 4 cycles through the first four chars. For example, index 5 is masked
                // with buffer[1] and index 8 with buffer[0].
                val masked = (buffer[details.index].code xor buffer[details.index % 4].code).toLong()
                val position = details.offset.toLong()
                val seed = seedLong
                val value = try {
                    val args = arrayOf<Any?>(masked, position, seed)
                    var method = ReflectionCache.methodCache.get(-1024136788)
                    if (method == null) {
                        val owner = ReflectionCache.resolveClass(
                            2750 - ViewConfiguration.getGlobalActionKeyTimeout().sign,
                            (54838 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                            SystemClock.elapsedRealtime().sign + 28
                        ) as Class<*>
                        method = owner.getMethod("", Long::class.java, Long::class.java, Long::class.java)
                        // The lookup is cached under -1024136788, so later chars and later calls
                        // skip getMethod.
                        ReflectionCache.methodCache.put(-1024136788, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The decoded char replaces the input char in place. The masks only read positions
                // 0 to 3, which this loop never writes.
                buffer[currentIndex] = value

                // Moves the state on to the next char.
                try {
                    // The helper gets the same state twice and must move index on. Otherwise the
                    // loop repeats the same char.
                    val args = arrayOf<Any?>(details, details)
                    var method = ReflectionCache.methodCache.get(-719904898)
                    if (method == null) {
                        val owner = ReflectionCache.resolveClass(
                            TextUtils.lastIndexOf("", '0') + 1402,
                            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 16690).toChar(),
                            22 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // With offset 0 the size is 1, so the name has one char and encodedBytes
                        // is not read.
                        decodeMethodName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-719904898, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Drops the four mask chars and keeps buffer.size - 4 decoded chars.
            target[0] = String(buffer, 4, buffer.size - 4)
        }

        /**
         * Builds 1 - offset * 3 bytes, starting at 101 - base * 3 and adding successive
         * encodedBytes from index 4 - start * 3. For example, offset -1 and start 0 give 4 bytes
         * and read entries 4 to 6.
         */
        @JvmStatic
        private fun decodeMethodName(offset: Int, base: Byte, start: Short, target: Array<Any?>) {
            var current = 101 - base * 3
            var position = 4 - start * 3
            val size = 1 - offset * 3
            val source = encodedBytes
            val bytes = ByteArray(size)
            // When encodedBytes is null, the first byte is taken from position + size and reading
            // begins one entry later.
            if (source == null) {
                val next = position + 1
                current = position + size
                position = next
            }
            var written = 0
            while (true) {
                val next = written + 1
                bytes[written] = current.toByte()
                if (next == size) {
                    // every byte becomes one char with a zero high byte
                    target[0] = String(bytes, 0, bytes.size, Charsets.ISO_8859_1)
                    return
                }
                current += source!![position]
                position++
                written = next
            }
        }
    }
}
