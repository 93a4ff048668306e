/*
 * Collects the addresses of the bonded Bluetooth devices, keeping only those that pass
 * isMacAddress. getDeviceParameterResult checks the Bluetooth permission, gets the adapter from
 * the base class, reads its bonded set through getBondedDevices and filters each non-null address.
 * IDENTIFIER is built once, when the class loads: initKeys fills four key chars, then decode
 * processes a fixed string two chars per block. The shared static counters flowState and
 * flowCounter are rewritten modulo 128 along the way.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Process
import atd.cipher.DecryptCursor
import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods

/**
 * The device info parameter collector to collect the MAC addresses of the paired Bluetooth devices.
 */
internal class BondedDevicesMac(
    application: Application,
    permissionChecker: PermissionChecker = DefaultPermissionChecker(application)
) : BluetoothDeviceParameter(application, permissionChecker) {

    @SuppressLint("MissingPermission")
    override fun getDeviceParameterResult(): DeviceParameterResult {
        // This collector has no API-level gate. It checks only the permission, before any adapter
        // access.
        if (!isBluetoothPermissionGranted()) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        }

        val macAddresses = arrayListOf<String>()

        // A null adapter or a null bonded set skips collection, and the result is still Success
        // with an empty list.
        getBluetoothAdapter()?.let { bluetoothAdapter ->
            getBondedDevices(bluetoothAdapter)?.let { bondedDevices ->
                bondedDevices.forEach { device ->
                    device?.address?.let { macAddress ->
                        // Flow counter bookkeeping
                        val addressStep = flowCounter + 71
                        flowState = addressStep % 128
                        if (addressStep % 2 != 0) {
                            macAddress.isMacAddress()
                            throw NullPointerException()
                        }
                        // Only addresses accepted by isMacAddress are kept. Null devices and null
                        // addresses are skipped earlier by the safe calls.
                        if (macAddress.isMacAddress()) {
                            macAddresses.add(macAddress)
                        }
                    }
                }
                val loopStep = flowCounter + 65
                flowState = loopStep % 128
            }
        }

        // The list may be empty. Repeated addresses are kept.
        return DeviceParameterResult.Success.StringsListValue(macAddresses)
    }

    companion object {

        /**
         * The system parameter identifier.
         */
        @JvmField
        val IDENTIFIER: String

        private var decodeState: Int = 0

        private var decodeCounter: Int = 1

        private var flowState: Int = 0

        private var firstKey: Char = '\u0000'

        private var secondMask: Char = '\u0000'

        private var firstMask: Char = '\u0000'

        private var secondKey: Char = '\u0000'

        private var flowCounter: Int = 1

        private fun initKeys() {
            firstMask = '\u8779'
            firstKey = '\uee0f'
            secondKey = '\u37a5'
            secondMask = '\u97b8'
        }

        init {
            initKeys()
            // When the process has used CPU time, compareTo gives 1 and length is 4. That is the
            // number of decoded chars that form the identifier.
            val length = Process.getElapsedCpuTime().compareTo(0L) + 3
            val result = arrayOfNulls<Any>(1)
            decode("\u1eb1\uc77f\u22d0\u4363", length, result)
            IDENTIFIER = (result[0] as String).intern()
            val step = flowState + 53
            flowCounter = step % 128
            if (step % 2 == 0) {
                val trap = 26 / 0
            }
        }

        /**
         * Returns the adapter's bonded set unchanged, which may be null or empty.
         */
        private fun getBondedDevices(adapter: BluetoothAdapter): Set<BluetoothDevice?>? {
            val step = flowState + 75
            flowCounter = step % 128
            if (step % 2 == 0) {
                adapter.bondedDevices
                throw NullPointerException()
            }
            val bondedDevices = adapter.bondedDevices
            val returnStep = flowCounter + 9
            flowState = returnStep % 128
            return bondedDevices
        }

        // Decodes an obfuscated string, two chars per block, and stores it in result[0].
        private fun decode(
            encoded: String,
            length: Int,
            result: Array<Any?>,
        ) {
            val source = encoded.toCharArray()
            val step = decodeCounter + 11
            decodeState = step % 128
            val cursor = DecryptCursor()
            val decoded = CharArray(source.size)
            cursor.position = 0
            val block = CharArray(2)
            // Each pass reads source[position] and source[position + 1], so the encoded string
            // needs an even char count. EnabledInputMethods.advanceBlock is the only thing that
            // moves the cursor.
            while (cursor.position < source.size) {
                val blockStep = decodeState + 99
                decodeCounter = blockStep % 128
                block[0] = source[cursor.position]
                block[1] = source[cursor.position + 1]
                // sum starts at 58224 and drops by 40503 each round, giving 17721 after the first
                // of the 16 rounds.
                var sum = 58224
                for (round in 0 until 16) {
                    val roundStep = decodeCounter + 75
                    decodeState = roundStep % 128
                    val second = block[1]
                    val first = block[0]
                    // Each round first replaces block[1] using block[0], then replaces block[0]
                    // using the new block[1]. The two updates must therefore stay in this order.
                    val mixed = PermissionRequestedChecker.h(
                        second.code,
                        (first.code + sum) xor ((first.code shl 4) +
                            (firstMask.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        first.code ushr 5,
                        firstKey.code
                    )
                    block[1] = mixed
                    block[0] = PermissionRequestedChecker.h(
                        block[0].code,
                        (mixed.code + sum) xor ((mixed.code shl 4) +
                            (secondMask.code.toLong() xor 0x7ccf099184049c05L).toInt().toChar().code),
                        mixed.code ushr 5,
                        secondKey.code
                    )
                    sum -= 40503
                }
                decoded[cursor.position] = block[0]
                decoded[cursor.position + 1] = block[1]
                EnabledInputMethods.advanceBlock(cursor, cursor)
            }
            // Only the first length chars form the string. Any further decoded chars are dropped.
            result[0] = String(decoded, 0, length)
        }
    }
}
