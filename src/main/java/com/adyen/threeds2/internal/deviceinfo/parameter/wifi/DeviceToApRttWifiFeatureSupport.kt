/*
 * Reports whether the device supports device-to-access-point round-trip-time Wi-Fi ranging, with
 * null meaning unknown. isSupported decodes a system service name on every call, looks up that
 * service and reads the RTT flag from it when it is a WifiManager. decodeString builds the string
 * from the fixed keys and byteTable, reading entries backwards and adding each decoded delta to
 * the previous character. stateIndex and stateCounter are shared between calls and pick, by
 * parity, whether a branch returns or throws.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

import android.app.Application
import android.net.wifi.WifiManager
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.ExpandableListView
import atd.decoding.ByteDecodeState
import com.adyen.threeds2.internal.SdkIdentifier
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.security.checker.MaliciousApps

internal class DeviceToApRttWifiFeatureSupport(
    private val application: Application
) : WifiFeatureSupport {

    /**
     * From the initial state, i is 1+47=48 and stateIndex becomes 48. With a manager, i1 is
     * 1+93=94, which is even, so the flag is returned. stateCounter only changes on the null path.
     */
    override fun isSupported(): Boolean? {
        val i = stateCounter + 47
        stateIndex = i % 128
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val serviceName = decodeString(
            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 83,
            ExpandableListView.getPackedPositionGroup(0L).toByte(),
            TextUtils.indexOf("", "", 0) + 281568911,
            View.MeasureSpec.getSize(0) + 1539258903,
            (TextUtils.indexOf("", '0', 0, 0) + 63).toShort(),
        ).intern()
        // The safe cast yields null both when no service is returned and when it is not a
        // WifiManager. Either case reports unknown instead of false.
        val manager = application.getSystemService(serviceName) as? WifiManager
        if (manager != null) {
            val i1 = stateCounter + 93
            stateIndex = i1 % 128
            val deviceToApRttSupported = manager.isDeviceToApRttSupported
            if (i1 % 2 != 0) {
                throw NullPointerException()
            }
            return deviceToApRttSupported
        }
        val i2 = stateIndex + 41
        stateCounter = i2 % 128
        return null
    }

    private companion object {

        private val shortTable: ShortArray? = null

        /**
         * Fixed at declaration, so unlike Bssid no init step has to run before decodeString.
         */
        private val keyA = -2132143651

        private val keyB = -878883124

        private val keyC = 1876789498

        /**
         * Because this is set, decodeString reads its entries rather than shortTable.
         */
        @JvmField
        val byteTable: ByteArray? = byteArrayOf(105, 19, 24, -84)

        // Counters driving the opaque branch checks.
        private var guardCounter = 0
        private var guardIndex = 1
        private var stateIndex = 0
        private var stateCounter = 1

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
            // A result of -1 means the length comes from the table, and lengthFromTable also adds
            // 1 to the start position.
            var charCount = MaliciousApps.p(keyIndex, keyC)
            val lengthFromTable: Int = if (charCount == -1) 1 else 0
            if (lengthFromTable != 0) {
                var counter = guardCounter
                // guardCounter is only read in this class and so stays 0. i is therefore 65, which
                // is odd, and the check passes. The same holds for the final check, where i2 is
                // 0+65=65.
                val i = counter + 65
                guardIndex = i % 128
                if (i % 2 == 0) {
                    throw NullPointerException()
                }
                var table = byteTable
                if (table != null) {
                    counter += 101
                    guardIndex = counter % 128
                    val size = table.size
                    val mixed = ByteArray(size)
                    for (index in 0 until size) {
                        mixed[index] = DeviceParameterResult.Success.DoubleValue.transformByte(table[index])
                    }
                    table = mixed
                }
                charCount = if (table != null) {
                    ((byteTable!![MaliciousApps.p(key1, keyA)].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte() +
                            (keyC.toLong() xor 0x6530cdf86fdd88acL).toInt()).toByte().toInt()
                } else {
                    ((shortTable!![(keyA.toLong() xor 0x6530cdf86fdd88acL).toInt() + key1].toLong() xor 0x6530cdf86fdd88acL).toInt().toShort() +
                            (keyC.toLong() xor 0x6530cdf86fdd88acL).toInt()).toShort().toInt()
                }
            }
            if (charCount > 0) {
                val i = guardCounter + 63
                guardIndex = i % 128
                // Start position is key1 + charCount - 2 + (keyA xor the constant) +
                // lengthFromTable. The loop below then reads charCount-1 entries downwards from
                // there.
                state.position = key1 + charCount - 2 + (keyA.toLong() xor 0x6530cdf86fdd88acL).toInt() + lengthFromTable
                (SdkIdentifier.Companion.q(state, count, keyB, stringBuilder) as StringBuilder)
                    .append(state.current)
                state.previous = state.current
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val unmasked = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        unmasked[index] = (table[index].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                        index++
                        val i1 = guardCounter + 41
                        guardIndex = i1 % 128
                    }
                    table = unmasked
                }
                val useByteTable: Int
                if (table != null) {
                    val i1 = guardCounter + 45
                    guardIndex = i1 % 128
                    useByteTable = 1
                } else {
                    useByteTable = 0
                }
                state.counter = 1
                // Each character is the previous one plus (entry + reserved) xor key2, so the
                // result is a running sum over the table entries.
                while (state.counter < charCount) {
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
            // If charCount was zero or negative, the builder is empty and an empty service name is
            // passed to getSystemService.
            val result = stringBuilder.toString()
            val i2 = guardCounter + 65
            guardIndex = i2 % 128
            if (i2 % 2 == 0) {
                throw NullPointerException()
            }
            return result
        }
    }
}
