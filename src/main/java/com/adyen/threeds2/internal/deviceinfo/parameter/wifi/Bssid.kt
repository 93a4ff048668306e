/*
 * Reports the BSSID of the current Wi-Fi connection as a string device parameter. Without the
 * Wi-Fi state permission, it returns a MISSING_PERMISSION failure. A missing manager, connection
 * info or BSSID yields NULL_OR_BLANK. The companion builds IDENTIFIER once: initKeys fills keyA,
 * keyB, keyC and byteTable, and then decodeString turns the key arguments into a string by walking
 * a table backwards and summing characters. stateIndex and stateCounter are shared across calls
 * and decide, by parity, whether each path returns or throws.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application
import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import atd.decoding.ByteDecodeState
import com.adyen.threeds2.internal.SdkIdentifier
import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker
import com.adyen.threeds2.internal.security.checker.MaliciousApps

internal class Bssid(
    application: Application,
    permissionChecker: PermissionChecker = DefaultPermissionChecker(application)
) : WifiDeviceParameter(application, permissionChecker) {

    /**
     * The inner return exits this method directly with the success. If the let yields null, the
     * elvis falls through to NULL_OR_BLANK. From the initial state after IDENTIFIER, i is 0+91=91
     * (odd). i3 is then 91+103=194 (even), so the BSSID is returned and stateCounter becomes 66.
     */
    override fun getDeviceParameterResult(): DeviceParameterResult {
            return if (isWifiStatePermissionGranted().not()) {
                DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
            } else {
                wifiManager?.connectionInfo?.let {
                    val i = stateCounter + 91
                    stateIndex = i % 128
                    if (i % 2 == 0) {
                        it.bssid
                        throw NullPointerException()
                    } else {
                        val bssid = it.bssid
                        if (bssid != null) {
                            val i3 = stateIndex + 103
                            stateCounter = i3 % 128
                            if (i3 % 2 == 0) {
                                return DeviceParameterResult.Success.StringValue(bssid)
                            } else {
                                (DeviceParameterResult.Success.StringValue(bssid))
                                throw NullPointerException()
                            }
                        } else {
                            null
                        }
                    }
                } ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
            }
        }

    internal companion object {

        /**
         * Fallback table, read only when byteTable is null.
         */
        private val shortTable: ShortArray? = null

        /**
         * keyA, keyB, keyC and byteTable stay 0 or null until initKeys runs.
         */
        private var keyA = 0

        private var keyB = 0

        private var keyC = 0

        private var byteTable: ByteArray? = null

        // Counters driving the opaque branch checks.
        private var guardCounter = 0

        private var guardIndex = 1

        private var stateIndex = 1

        private var stateCounter = 0

        /**
         * initKeys must run before decodeString reads the keys. stateCounter is 0 here, so i2 is
         * 93, which is odd, and the interned string is returned.
         */
        @kotlin.jvm.JvmField
        val IDENTIFIER: String = run {
            stateIndex = 1
            initKeys()
            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
            val decodedClassName = decodeString(
                -91 - (KeyEvent.getMaxKeyCode() shr 16),
                (-116 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)).toByte(),
                TextUtils.getOffsetAfter("", 0) - 11466447,
                -1554129622 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                (-36 - Color.green(0)).toShort(),
            ).intern()
            val i2 = stateCounter + 93
            stateIndex = i2 % 128
            if (i2 % 2 != 0) {
                decodedClassName
            } else {
                throw ArithmeticException()
            }
        }

        // Decodes an obfuscated string from the byte table, or from the short table when no byte table is set.
        @JvmStatic
        private fun decodeString(
            keyIndex: Int,
            key2: Byte,
            key1: Int,
            count: Int,
            reserved: Short
        ): String {
            val state = ByteDecodeState()
            val stringBuilder = StringBuilder()
            // If p returns -1, the length is not taken from the arguments but from the table, and
            // lengthFromTable becomes 1. That value also shifts the start position later.
            var charCount = MaliciousApps.p(keyIndex, keyC)
            val lengthFromTable: Int
            if (charCount == -1) {
                val i = guardCounter + 29
                guardIndex = i % 128
                lengthFromTable = 1
            } else {
                lengthFromTable = 0
            }
            if (lengthFromTable != 0) {
                var table = byteTable
                if (table != null) {
                    val i = guardIndex + 113
                    guardCounter = i % 128
                    val size = table.size
                    val mixed = ByteArray(size)
                    var index = if (i % 2 != 0) 1 else 0
                    while (index < size) {
                        val i1 = guardIndex + 25
                        guardCounter = i1 % 128
                        if (i1 % 2 != 0) {
                            mixed[index] = DeviceParameterResult.Success.DoubleValue.transformByte(table[index])
                            continue
                        }
                        mixed[index] = DeviceParameterResult.Success.DoubleValue.transformByte(table[index])
                        index++
                    }
                    table = mixed
                }
                // Only whether the transformed table is non-null matters at this step. The length
                // byte itself is read from byteTable at index p(key1, keyA), unmasked with the
                // constant, and offset by keyC xor the constant.
                charCount = if (table != null) {
                    ((byteTable!![MaliciousApps.p(key1, keyA)].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte() +
                            (keyC.toLong() xor 0x6530cdf86fdd88acL).toInt()).toByte().toInt()
                } else {
                    ((shortTable!![(keyA.toLong() xor 0x6530cdf86fdd88acL).toInt() + key1].toLong() xor 0x6530cdf86fdd88acL).toInt().toShort() +
                            (keyC.toLong() xor 0x6530cdf86fdd88acL).toInt()).toShort().toInt()
                }
            }
            // If charCount is zero or negative, nothing is appended and an empty string is
            // returned. Otherwise, position starts at the highest table index to be read, and the
            // first character comes from state.current once q has run.
            if (charCount > 0) {
                val i = guardCounter + 117
                guardIndex = i % 128
                state.position = key1 + charCount - 2 + (keyA.toLong() xor 0x6530cdf86fdd88acL).toInt() + lengthFromTable
                (SdkIdentifier.Companion.q(state, count, keyB, stringBuilder) as StringBuilder)
                    .append(state.current)
                state.previous = state.current
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val unmasked = ByteArray(size)
                    for (index in 0 until size) {
                        unmasked[index] = (table[index].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                    }
                    table = unmasked
                }
                val useByteTable: Int
                if (table != null) {
                    val i1 = guardIndex + 63
                    guardCounter = i1 % 128
                    useByteTable = 1
                } else {
                    useByteTable = 0
                }
                state.counter = 1
                // Reads the table from position downwards, one entry per character. Each character
                // is the previous one plus (entry + reserved, narrowed) xor key2, so a wrong
                // earlier character shifts every later one. The byte path is used when byteTable
                // is set, otherwise the short path.
                while (state.counter < charCount) {
                    val i1 = guardCounter + 101
                    guardIndex = i1 % 128
                    if (useByteTable != 0) {
                        val byteValue = (byteTable!![state.position--].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                        state.current = state.previous + ((byteValue + reserved).toByte().toInt() xor key2.toInt())
                    } else {
                        val shortValue = (shortTable!![state.position--].toLong() xor 0x6530cdf86fdd88acL).toInt().toShort()
                        state.current = state.previous + ((shortValue + reserved).toShort().toInt() xor key2.toInt())
                    }
                    stringBuilder.append(state.current)
                    state.previous = state.current
                    state.counter++
                }
            }
            return stringBuilder.toString()
        }

        /**
         * decodeString reads all four values, so this must precede the first decodeString call in
         * IDENTIFIER.
         */
        @JvmStatic
        private fun initKeys() {
            keyA = 1869839971
            keyB = 864005051
            byteTable = byteArrayOf(6, 2, 31, 42)
            keyC = 1876789494
        }
    }
}
