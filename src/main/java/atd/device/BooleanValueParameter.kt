/*
 * Produces a boolean device parameter. getDeviceData decodes a key name through the companion's
 * decodeString, looks that key up in the ValueSource, and passes any non-null value to
 * getSDKTransactionID.getSDKReferenceNumber for parsing. A parsed value becomes
 * Success.BooleanValue, while a null lookup or a null parse both give a Failure. The companion
 * holds state shared by all instances: a byte table, a long key folded into every decoded
 * character, and two pairs of counters that each call updates. decodeString finds two static
 * methods by reflection and caches them in ReflectionCache.methods, so only the first use pays for
 * the lookup.
 */
package atd.device

import android.app.Application
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import atd.cipher.CipherState
import atd.reflect.ReflectionCache
import atd.source.ApplicationValueSource
import atd.source.ValueSource

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKReferenceNumber
import com.adyen.threeds2.internal.deviceinfo.parameter.getSDKTransactionID

import java.lang.reflect.Method

// Reports a boolean device parameter parsed from a value looked up in the value source.
internal class BooleanValueParameter private constructor(
    application: Application,
    private val parameters: ValueSource
) : getSDKReferenceNumber() {
    /**
     * Wraps the application in an ApplicationValueSource so callers need only the Application,
     * while the private primary constructor accepts any ValueSource.
     */
    internal constructor(application: Application) : this(application, ApplicationValueSource(application))

    /**
     * The result depends only on two null checks: the looked-up value and its parsed form must
     * both be non-null for a Success.
     */
    override fun getDeviceData(): DeviceParameterResult {
        val i5 = 2
        val i6 = i5 % i5
        // Each counter update takes the other counter plus a constant, modulo 128, so non-negative
        // counters stay within 0..127, for example counterA 0 gives counterB 27.
        val i7 = counterA + 27
        counterB = i7 % 128
        val i8 = i7 % 2
        val decoded = arrayOfNulls<Any>(1)
        // The one-slot array works as an out parameter, and decodeString writes the decoded key
        // name into decoded[0].
        decodeString("", KeyEvent.keyCodeFromString("") + 12511, decoded)
        // intern returns the canonical String instance for the decoded name, and a null value
        // skips parsing and falls straight through to the Failure.
        val value = this.parameters.getValue((decoded[0] as String).intern())
        if (value != null) {
            val i2 = counterB + 107
            counterA = i2 % 128
            val i3 = i2 % 2
            // A null parse result is handled the same way as a missing value.
            val parsed = getSDKTransactionID.getSDKReferenceNumber(value)
            if (parsed != null) {
                val i4 = counterA + 105
                counterB = i4 % 128
                if (i4 % 2 == 0) {
                    val result = DeviceParameterResult.Success.BooleanValue(parsed)
                    val i = 4 / 0
                    return result
                }
                return DeviceParameterResult.Success.BooleanValue(parsed)
            }
        }
        // Reached when either the lookup or the parse gave null, and both map to the single
        // NULL_OR_BLANK reason.
        return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }

    companion object {

        /**
         * Combined by XOR with a fixed constant to form the mask applied to every decoded
         * character, and set by initSeed.
         */
        private var decodeKey: Long = 0L
        private var keyOffset: Int = 0
        private var stateIndex: Int = 0
        private var stateLimit: Int = 0
        /**
         * Byte table read by buildDecodedString when it assembles a reflective method name.
         */
        private var obfuscatedBytes: ByteArray? = null
        private var counterA: Int = 0
        private var counterB: Int = 1
        /**
         * Runs once when the class loads, before any getDeviceData call can reach decodeString, so
         * the byte table and decodeKey are already set when decoding starts.
         */
        init {
            initObfuscatedBytes()
            stateIndex = 0
            stateLimit = 1
            counterA = 0
            counterB = 1
            initSeed()
            ViewConfiguration.getLongPressTimeout()
            val i = counterB + 31
            counterA = i % 128
            val i1 = i % 2
        }

        // Decodes an obfuscated string and stores the result in os[0].
        private fun decodeString(input: String?, keyValue: Int, os: Array<Any?>) {
            // Decodes in two passes over a CipherState. The first pass feeds each character code
            // to a reflected method, XORs the returned long with the mask, then advances the state
            // with a second reflected method. The second pass narrows each long back to a char.
            try {
                val i = 2 % 2
                val charVals: CharArray?
                if (input != null) {
                    val i1 = stateIndex + 27
                    stateLimit = i1 % 128
                    val i2 = i1 % 2
                    charVals = input.toCharArray()
                    val i3 = stateIndex + 125
                    stateLimit = i3 % 128
                    val i4 = i3 % 2
                } else {
                    charVals = null
                }
                val t_status = CipherState()
                t_status.key = keyValue
                // A null input leaves charVals null, so this throws NullPointerException, which
                // the catch rethrows unchanged because it has no cause.
                val decodedChars = LongArray(charVals!!.size)
                t_status.index = 0
                while (t_status.index < charVals.size) {
                    val charPos = t_status.index
                    val currChar = charVals[t_status.index]
                    var decodeMethod = ReflectionCache.methods[962978490]
                    if (decodeMethod == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val decoderClass = ReflectionCache.loadClass(
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 689,
                            ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 16022).toChar(),
                            31 - TextUtils.lastIndexOf("", '0')
                        ) as Class<*>
                        val nameByte = obfuscatedBytes!![2]
                        val nameHolder = arrayOfNulls<Any>(1)
                        buildDecodedString(nameByte, nameByte.toInt(), nameByte, nameHolder)
                        // Resolves a public method taking (int, Object, Object), which is then
                        // invoked statically with a null receiver.
                        decodeMethod = decoderClass.getMethod(
                            nameHolder[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionCache.methods[962978490] = decodeMethod
                    }
                    val newValue = (decodeMethod as Method).invoke(null, currChar.code, t_status, t_status) as Long
                    // The mask is the same for every character, since it depends only on
                    // decodeKey.
                    val decodedMask = 0xe11577fa8bbdd5beUL.toLong() xor decodeKey
                    decodedChars[charPos] = newValue xor decodedMask
                    // Moves the cipher state on to the next character
                    var stepMethod = ReflectionCache.methods[-46730980]
                    if (stepMethod == null) {
                        stepMethod = (ReflectionCache.loadClass(
                            KeyEvent.keyCodeFromString("") + 417,
                            (29017 - Color.argb(0, 0, 0, 0)).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 24
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[-46730980] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, t_status, t_status)
                }
                // toInt().toChar() keeps the low 16 bits of each long, so 0x10041 becomes 'A'
                // (0x0041).
                val outBuilder = CharArray(decodedChars.size)
                t_status.index = 0
                // The loop body never changes t_status.index itself, so each pass depends on the
                // invoked step method to move forward.
                while (t_status.index < charVals.size) {
                    val i1 = stateIndex + 15
                    stateLimit = i1 % 128
                    if (i1 % 2 == 0) {
                        outBuilder[t_status.index] = decodedChars[t_status.index].toInt().toChar()
                        var stepMethod = ReflectionCache.methods[-46730980]
                        if (stepMethod == null) {
                            stepMethod = (ReflectionCache.loadClass(
                                417 - Color.green(0),
                                (ExpandableListView.getPackedPositionType(0L) + 29017).toChar(),
                                25 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods[-46730980] = stepMethod
                        }
                        (stepMethod as Method).invoke(null, t_status, t_status)
                        val i2 = 19 / 0
                        continue
                    }
                    outBuilder[t_status.index] = decodedChars[t_status.index].toInt().toChar()
                    var stepMethod = ReflectionCache.methods[-46730980]
                    if (stepMethod == null) {
                        stepMethod = (ReflectionCache.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 417,
                            (29017 - TextUtils.indexOf("", "")).toChar(),
                            24 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[-46730980] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, t_status, t_status)
                }
                // os[0] is written only after the counter update below, and callers read the
                // result from that slot.
                val retString = String(outBuilder)
                val i5 = stateLimit + 113
                stateIndex = i5 % 128
                if (i5 % 2 != 0) {
                    throw NullPointerException()
                }
                os[0] = retString
            } catch (inner: Throwable) {
                // Method.invoke wraps any exception thrown by the target in
                // InvocationTargetException, so rethrowing the cause brings back the original
                // exception; a Throwable without a cause is rethrown as is.
                val cause = inner.cause
                if (cause == null) {
                    throw inner
                } else {
                    throw cause
                }
            }
        }

        private fun initSeed() {
            // Must be set before decodeString runs, because the per-character mask is built from
            // this value.
            decodeKey = -2055078363210707789L
        }
        private fun initObfuscatedBytes() {
            obfuscatedBytes = byteArrayOf()
            keyOffset = 158
        }
        private fun buildDecodedString(
            b: Byte,
            i: Int,
            b1: Byte,
            os: Array<Any?>
        ) {
            // The output holds 1 + 2*b bytes. The first byte is curr, and each later byte adds the
            // next table entry to the running value. With b = 1 the loop writes positions 0, 1 and
            // 2 and stops when oldInt equals 2.
            var internal = 4 - 3 * b1
            var curr = 118 - 4 * i
            val bytes = obfuscatedBytes
            val outArray: ByteArray
            var outPos: Int
            if (bytes == null) {
                outArray = ByteArray(1 + b * 2)
                curr = internal + b * 2
                internal++
                outPos = 0
            } else {
                outArray = ByteArray(1 + b * 2)
                outPos = 0
            }
            while (true) {
                val oldInt = outPos
                outPos++
                outArray[oldInt] = curr.toByte()
                if (oldInt == b * 2) {
                    break
                }
                curr += bytes!![internal]
                internal++
            }
            // ISO-8859-1 maps each byte to exactly one char, so the string length matches the
            // array length.
            os[0] = String(outArray, Charsets.ISO_8859_1)
        }
    }
}
