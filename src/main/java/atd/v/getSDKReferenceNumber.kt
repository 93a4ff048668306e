/*
 * Supplies one device parameter as a string: getDeviceData decodes a key, asks the authentication
 * parameters for the value under it, and keeps that value only if it passes a decoded pattern and
 * a length check. The companion holds all shared state: counters that are stepped on calls and
 * whose parity picks branches, a fixed key, and a byte table. decode builds each string one
 * character at a time through methods found by reflection and cached under integer ids. decodeName
 * builds a method name the first time that cache misses.
 */
package atd.v

import android.app.Application
import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import java.lang.reflect.Method

/**
 * Holds the source that getDeviceData queries; the public constructor below gets it from
 * atd.q.getDeviceData.
 */
internal class getSDKReferenceNumber private constructor(
    application: Application,
    private val authParameters: atd.q.AuthenticationRequestParameters
) : com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber() {

    constructor(application: Application) : this(application, atd.q.getDeviceData(application))

    /**
     * A null value and a value that fails matchesFormat both give Failure with NULL_OR_BLANK; only
     * a passing value is wrapped in Success.
     */
    override fun getDeviceData(): DeviceParameterResult {
        // stateA stays 10 after the companion's init block, so step is 131, stateB becomes 3 and
        // the odd branch is taken.
        val step = stateA + 121
        stateB = step % 128
        // Both calls return 0, since measure specs 0 and 1 carry the UNSPECIFIED mode and
        // resolveSize then returns the requested size.
        val offset = if (step % 2 == 0) View.resolveSize(0, 1) else View.resolveSize(0, 0)
        val lookup = arrayOfNulls<Any>(1)
        decode("", offset, lookup)
        return authParameters.getSDKTransactionID((lookup[0] as String).intern())
            ?.takeIf {
                it.matchesFormat().also { matched ->
                    if (matched) {
                        val next = stateA + 41
                        stateB = next % 128
                    }
                }
            }
            ?.let { DeviceParameterResult.Success.StringValue(it) }
            ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object getSDKTransactionID {
        private val dataSeed = 164

        /**
         * counterA and counterB are stepped only by decode; stateA and stateB by the other
         * members.
         */
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var stateA: Int = 0
        private var stateB: Int = 1
        private var dataBytes: ByteArray? = byteArrayOf()
        private var key: Long = initKey()

        /**
         * Kotlin runs this after the property initializers above, so it resets them to the same
         * values before stepping. With stateB at 1, step is 10, stateA becomes 10, and the even
         * step means no exception is thrown.
         */
        init {
            counterA = 0
            counterB = 1
            stateA = 0
            stateB = 1
            key = initKey()
            TextUtils.getCapsMode("", 0, 0)
            val step = stateB + 9
            stateA = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        private fun initKey() = -895333690180580871L

        // Checks the value against the decoded pattern and the expected length.
        private fun String.matchesFormat(): Boolean {
            // Shifting right by 16 leaves 0 for any velocity under 65536.
            val offset = ViewConfiguration.getMaximumFlingVelocity() shr 16
            val pattern = arrayOfNulls<Any>(1)
            decode("", offset, pattern)
            // Regex.matches requires the whole string to match, not just a part of it.
            if (Regex((pattern[0] as String).intern()).matches(this)) {
                val step = stateA + 27
                stateB = step % 128
                val parity = step % 2
                // With stateA at 10 the step is 37, which is odd, so the string must be exactly 16
                // characters long.
                if (if (parity == 0) length == 89 else length == 16) {
                    val next = stateA + 7
                    stateB = next % 128
                    return true
                }
            }
            return false
        }

        // Decodes an obfuscated string; each character is produced by a reflectively resolved helper.
        private fun decode(input: String?, offset: Int, out: Array<Any?>) {
            // counterA only ever holds even values, because it is counterB + 17 with counterB odd,
            // so entry is always odd and the exception is never reached.
            val entry = counterA + 107
            counterB = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            var chars: CharArray? = null
            if (input != null) {
                chars = input.toCharArray()
                val next = counterB + 17
                counterA = next % 128
            }
            val details = atd.az.getAdditionalDetails()
            val data = atd.az.getAdditionalDetails.getDeviceData(key xor 0x3c0ae1afdad8d0adL, chars, offset)
            details.getDeviceData = 4
            // Positions 0 to 3 are not rewritten. Each later position is replaced using its char
            // xor the char at position % 4, its distance from 4, and the key. The loop ends only
            // if the second reflective call moves details.getDeviceData forward, since nothing
            // here increments it.
            while (details.getDeviceData < data.size) {
                details.getSDKTransactionID = details.getDeviceData - 4
                val position = details.getDeviceData
                val mixed = (data[details.getDeviceData].code xor data[details.getDeviceData % 4].code).toLong()
                val step = details.getSDKTransactionID.toLong()
                val currentKey = key
                val decoded = try {
                    // Each method is resolved once and kept in the shared cache under a fixed id,
                    // so later calls skip the lookup.
                    var charMethod = atd.a.getMessageVersion.timedout.get(-1024136788)
                    if (charMethod == null) {
                        charMethod = (atd.a.getMessageVersion.getSDKTransactionID(
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 2749,
                            (((Process.getThreadPriority(0) + 20) shr 6) + 54838).toChar(),
                            29 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        ) as Class<*>).getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        atd.a.getMessageVersion.timedout.put(-1024136788, charMethod)
                    }
                    (charMethod as Method).invoke(null, mixed, step, currentKey) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the invoked method; rethrowing the
                    // cause surfaces the original exception.
                    throw e.cause ?: e
                }
                data[position] = decoded
                try {
                    var advanceMethod = atd.a.getMessageVersion.timedout.get(-719904898)
                    if (advanceMethod == null) {
                        val id = ExpandableListView.getPackedPositionGroup(0L) + 1401
                        val minVolume = AudioTrack.getMinVolume()
                        val holder = atd.a.getMessageVersion.getSDKTransactionID(
                            id,
                            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 16690).toChar(),
                            22 - Color.argb(0, 0, 0, 0)
                        ) as Class<*>
                        val seed: Byte = 0
                        val start: Byte = seed
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed.toInt(), start, start.toInt(), name)
                        advanceMethod = holder.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        atd.a.getMessageVersion.timedout.put(-719904898, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, details, details)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The first four characters are dropped from the result.
            out[0] = String(data, 4, data.size - 4)
        }

        // Builds a short name from the byte table, starting at the given seed.
        @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeName(count: Int, seed: Byte, start: Int, out: Array<Any?>) {
            // The only call passes 0, 0 and 0. Size is then 1, so only the first byte, seed * 4 +
            // 101, is written and the table is never read.
            val size = count * 2 + 1
            var value = seed * 4 + 101
            var index = 4 - start * 4
            val source = dataBytes
            val bytes = ByteArray(size)
            val position: Int
            if (source == null) {
                value += index
                index++
                position = 0
            } else {
                position = 0
            }
            var current = position
            while (true) {
                bytes[current] = value.toByte()
                if (++current == size) {
                    // This deprecated constructor uses 0 as the high byte of every char, so each
                    // byte becomes the char with the same low eight bits.
                    out[0] = java.lang.String(bytes, 0) as String
                    return
                }
                value = source!![index] + value
                index++
            }
        }
    }
}
