/*
 * Reports the total size of the data partition in bytes as a LongValue, read through StatFs on
 * Environment.getDataDirectory(). getResult only delegates to readTotalBytes and steps the
 * companion's counters. The nested Decoder keeps byte tables and a seed in its companion and
 * rebuilds strings in two ways: decodeName and decodeMethodName sum table entries into bytes,
 * while decodeString runs ciphered chars through static methods found by reflection and cached in
 * ClassResolver.methodCache. checkRegistration chains these lookups to reach a static registry
 * object and a key field.
 */
package atd.storagesize

import android.graphics.Color
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import atd.cipher.CipherState
import atd.keys.CheckKeys
import atd.reflect.ClassResolver
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import java.lang.reflect.Method

class TotalStorageParameter : DeviceParameter() {

    override fun getResult(): DeviceParameterResult {
        val ignored = 2 % 2
        val next = flowState + 43
        flowCounter = next % 128
        val parity = next % 2
        val value: DeviceParameterResult = readTotalBytes()
        val after = flowCounter + 123
        flowState = after % 128
        val afterParity = after % 2
        return value
    }

    private companion object {
        // Control-flow counters; they only steer the branches in this class
        private var flowCounter: Int = 0
        private var seed: Long = 0L
        private var flowState: Int = 0

        init {
            flowState = 1
            initSeed()
            TextUtils.indexOf("", "")
            // Constructing a Decoder forces its companion init, which fills the tables and seed,
            // to run while this companion initializes.
            Decoder(0.toByte())
            val next = flowCounter + 89
            flowState = next % 128
            val parity = next % 2
        }

        // Total size of the data partition in bytes
        private fun readTotalBytes(): DeviceParameterResult.Success.LongValue {
            val ignored = 2 % 2
            // totalBytes is the block count times the block size, so it measures the whole
            // partition, not only free space.
            val value = DeviceParameterResult.Success.LongValue(StatFs(Environment.getDataDirectory().path).totalBytes)
            val next = flowCounter + 85
            flowState = next % 128
            val parity = next % 2
            return value
        }

        fun initSeed() {
            seed = -8113824088204103214L
        }
    }

    class Decoder private constructor() {
        constructor(flag: Byte) : this()

        private companion object {
            private var nameBytes: ByteArray? = null
            private var nameSeed: Int = 0
            private var methodNameBytes: ByteArray? = null
            private var methodNameSeed: Int = 0
            private var decodeCounter: Int = 0
            private var decodeState: Int = 0
            private var flowState: Int = 0
            private var flowCounter: Int = 0
            private var seed: Long = 0L

            init {
                initMethodNameBytes()
                decodeCounter = 0
                decodeState = 1
                initNameBytes()
                flowState = 0
                flowCounter = 1
                // decodeString mixes this seed into CipherState.prepare and passes it to each
                // reflective decode call.
                seed = 1418331030592562576L
            }

            // Decodes an encrypted string through reflectively resolved helper methods
            private fun decodeString(source: String?, key: Int, out: Array<Any?>) {
                val ignored = 2 % 2
                val chars = source?.toCharArray()
                val state = CipherState()
                // prepare builds the working char buffer from the chars, the key and a
                // seed-derived value. Its first four chars form a prefix that is mixed into every
                // later char and then left out, so a 10-char buffer yields 6 chars of text.
                val buffer = CipherState.prepare(seed xor 0x3c0ae1afdad8d0adL, chars, key)
                state.position = 4
                while (state.position < buffer.size) {
                    val next = decodeCounter + 9
                    decodeState = next % 128
                    val parity = next % 2
                    state.offset = state.position - 4
                    val index = state.position
                    // Each char is XOR-ed with the prefix char at index % 4; for example, index 9
                    // pairs with buffer[1].
                    val mixed = (buffer[index].code xor buffer[index % 4].code).toLong()
                    val offset = state.offset.toLong()
                    val currentSeed = seed
                    val decoded = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = currentSeed
                        args[1] = offset
                        args[0] = mixed
                        // Each reflective method is resolved once and cached under its integer id;
                        // later iterations and calls reuse it.
                        var method: Any? = ClassResolver.methodCache.get(-1024136788)
                        if (method == null) {
                            method = (ClassResolver.resolve(
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2749,
                                (54837 - TextUtils.indexOf("", '0')).toChar(),
                                29 - (ViewConfiguration.getScrollBarSize() shr 8)
                            ) as Class<*>)
                                .getMethod("", Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                            ClassResolver.methodCache.put(-1024136788, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps a thrown exception in InvocationTargetException.
                        // Rethrowing the cause surfaces the underlying exception, and other
                        // Throwables are rethrown as they are.
                        throw e.cause ?: e
                    }
                    buffer[index] = decoded
                    // Nothing in the loop body advances state.position. The call below gets state
                    // as both arguments, and the loop ends only once that call moves position to
                    // buffer.size.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method: Any? = ClassResolver.methodCache.get(-719904898)
                        if (method == null) {
                            val resolved = ClassResolver.resolve(
                                -16775815 - Color.rgb(0, 0, 0),
                                ((ViewConfiguration.getPressedStateDuration() shr 16) + 16690).toChar(),
                                22 - Color.red(0)
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(zero, zero, zero.toShort(), name)
                            method = resolved.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ClassResolver.methodCache.put(-719904898, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // If prepare returns fewer than four chars, the loop is skipped and the negative
                // count makes String throw.
                val result = String(buffer, 4, buffer.size - 4)
                val tail = decodeCounter + 9
                decodeState = tail % 128
                if (tail % 2 == 0) {
                    val crash = 30 / 0
                    out[0] = result
                    return
                }
                out[0] = result
            }

            // Decodes a class name from nameBytes[36] and reads its static getSDKReferenceNumber
            // field. It then decodes the same class name and a method name keyed by nameBytes[18],
            // and invokes that static no-argument method to get a registry. Finally it reads
            // CheckKeys.getDeviceData and passes it to a one-argument java.util.Set method, named
            // by decodeString, on that registry.
            private fun checkRegistration() {
                val ignored = 2 % 2
                val next = flowCounter + 47
                flowState = next % 128
                val parity = next % 2
                val bytes = nameBytes
                val first = bytes!![36]
                val firstName = arrayOfNulls<Any>(1)
                // One byte feeds all three arguments: start is the byte minus 1, and the byte
                // itself sets both the output length and the first value.
                decodeName((first - 1).toByte().toInt(), first.toInt(), first.toInt(), firstName)
                Class.forName(firstName[0] as String).getField("getSDKReferenceNumber").get(null)
                val current = flowState
                val second = current + 45
                flowCounter = second % 128
                val secondParity = second % 2
                val third = current + 79
                flowCounter = third % 128
                val thirdParity = third % 2
                val registry = try {
                    val classByte = bytes[36]
                    val className = arrayOfNulls<Any>(1)
                    decodeName((classByte - 1).toByte().toInt(), classByte.toInt(), classByte.toInt(), className)
                    val registryClass = Class.forName(className[0] as String)
                    val methodByte = (bytes[18] - 1).toByte()
                    val methodName = arrayOfNulls<Any>(1)
                    decodeName(36, methodByte.toInt(), methodByte.toInt(), methodName)
                    registryClass.getMethod(methodName[0] as String).invoke(null)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val key = CheckKeys::class.java.getField("getDeviceData").get(null)
                try {
                    val args = arrayOf<Any?>(key)
                    val uptimeMillis = SystemClock.uptimeMillis()
                    // Only the sign of the uptime becomes the key, so 5000 ms since boot gives 1.
                    val sign = if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1
                    val containsName = arrayOfNulls<Any>(1)
                    decodeString("", sign, containsName)
                    // The method is resolved on the Set interface, so invoke throws unless the
                    // registry implements java.util.Set.
                    val contained = Set::class.java.getMethod((containsName[0] as String).intern(), Any::class.java)
                        .invoke(registry, *args) as Boolean?
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val last = flowState + 39
                flowCounter = last % 128
                val lastParity = last % 2
            }

            // Rebuilds a name from the byte table
            private fun decodeName(start: Int, lengthFactor: Int, valueFactor: Int, out: Array<Any?>) {
                // Output length is 38 - lengthFactor * 17 and the first byte is valueFactor * 6 +
                // 97. Each later byte is the previous one plus a table entry minus 8, with entries
                // read from index start + 5 onward. lengthFactor 1 gives 21 bytes from entries
                // start + 5 to start + 24. A lengthFactor of 3 or more makes the size negative,
                // and the allocation throws.
                var index = start + 4
                val bytes = nameBytes
                var value = valueFactor * 6 + 97
                val scaled = lengthFactor * 17
                val result = ByteArray(38 - scaled)
                val last = 37 - scaled
                var position: Int
                if (bytes == null) {
                    position = 0
                    value = value + last - 8
                } else {
                    position = 0
                }
                while (true) {
                    index++
                    result[position] = value.toByte()
                    if (position == last) {
                        // String(byte[], hibyte) with hibyte 0 turns each byte into the char with
                        // the same low 8 bits, giving chars U+0000 to U+00FF.
                        out[0] = java.lang.String(result, 0).toString()
                        return
                    }
                    position++
                    value = value + bytes!![index] - 8
                }
            }

            // Rebuilds a method name from the byte table
            private fun decodeMethodName(lengthByte: Byte, offsetByte: Byte, valueShort: Short, out: Array<Any?>) {
                // Produces lengthByte * 3 + 1 bytes: the first is 101 - valueShort * 3, and each
                // later one adds the next table entry, read from index 4 - offsetByte * 3 onward.
                // lengthByte 2 with offsetByte 0 gives 7 bytes from entries 4 to 9. lengthByte 0
                // gives one byte without touching the table.
                var value = 101 - valueShort * 3
                val last = lengthByte * 3
                val bytes = methodNameBytes
                var index = 3 - offsetByte * 3
                val result = ByteArray(last + 1)
                var position: Int
                if (bytes == null) {
                    value = index + value
                    position = 0
                } else {
                    position = 0
                }
                while (true) {
                    result[position] = value.toByte()
                    if (position == last) {
                        out[0] = java.lang.String(result, 0).toString()
                        return
                    }
                    index++
                    position++
                    value = bytes!![index] + value
                }
            }

            fun initNameBytes() {
                nameBytes = byteArrayOf()
                nameSeed = 222
            }

            fun initMethodNameBytes() {
                methodNameBytes = byteArrayOf()
                methodNameSeed = 252
            }
        }
    }
}
