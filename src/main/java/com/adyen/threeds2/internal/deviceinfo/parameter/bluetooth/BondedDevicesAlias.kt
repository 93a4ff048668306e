/*
 * Collects the aliases of the Bluetooth devices bonded to this device as a list of strings.
 * getDeviceParameterResult checks the API level and the Bluetooth permission, takes the adapter
 * from the base class, reads its bonded set through getBondedDevices, and adds each non-null alias
 * returned by getDeviceAlias. IDENTIFIER is built once, when the class loads: the companion's init
 * block runs decode over a fixed char string and interns the result. Most companion methods
 * rewrite the shared static counters flowState and flowCounter, each time with an addition modulo
 * 128.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Build
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import atd.cipher.DecryptState
import com.adyen.threeds2.exception.InvalidInputException
import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker
import com.adyen.threeds2.internal.event.RuntimeErrorEventImpl

/**
 * The device info parameter collector to collect the names of the paired Bluetooth devices.
 *
 * This parameter is only collected on supported Android OS versions, starting from API level 30 (Android 11).
 */
internal class BondedDevicesAlias(
    application: Application,
    permissionChecker: PermissionChecker = DefaultPermissionChecker(application)
) : BluetoothDeviceParameter(application, permissionChecker) {

    @SuppressLint("MissingPermission")
    override fun getDeviceParameterResult(): DeviceParameterResult {
        val aliases = arrayListOf<String>()

        // Flow counter bookkeeping
        val step = flowState + 117
        flowCounter = step % 128

        // Collection runs when SDK_INT is at or above R (API 30), the first level that has
        // BluetoothDevice.alias.
        if (step % 2 == 0 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The permission is checked before the adapter is touched, so a missing grant returns
            // MISSING_PERMISSION without any Bluetooth call.
            if (!isBluetoothPermissionGranted()) {
                return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
            }

            // When getBluetoothAdapter returns null, this block is skipped and the method still
            // returns Success with an empty list, not a failure.
            getBluetoothAdapter()?.let { bluetoothAdapter ->
                val adapterStep = flowCounter + 91
                flowState = adapterStep % 128
                val bondedDevices = getBondedDevices(bluetoothAdapter)
                if (adapterStep % 2 != 0) {
                    val trap = 67 / 0
                }
                // A null set, null entries and null aliases are all skipped. The list keeps the
                // set's iteration order and keeps repeated alias strings.
                bondedDevices?.forEach { device ->
                    if (device != null) {
                        val deviceStep = flowState + 55
                        flowCounter = deviceStep % 128
                        if (deviceStep % 2 == 0) {
                            getDeviceAlias(device)
                            throw NullPointerException()
                        }
                        getDeviceAlias(device)?.let { deviceAlias ->
                            aliases.add(deviceAlias)
                        }
                    }
                }
            }
        } else {
            // Reached below API 30, where aliases cannot be read.
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
        }

        // Success is returned even when no alias was found.
        return DeviceParameterResult.Success.StringsListValue(aliases)
    }

    companion object {

        /**
         * The system parameter identifier.
         */
        @JvmField
        val IDENTIFIER: String

        private var decodeState: Int = 0

        private var decodeCounter: Int = 1

        /**
         * Stays 0 until initCharKey runs. decode passes it to mixChar for every char, so it must
         * be set before decode is called.
         */
        private var charKey: Int = 0

        private var flowCounter: Int = 1

        private var flowState: Int = 0

        private fun initCharKey() {
            charKey = 1599387561
        }

        init {
            // Must run before decode, which reads charKey.
            initCharKey()
            val offset = 235 - KeyEvent.keyCodeFromString("")
            val rotation = 1 - View.combineMeasuredStates(0, 0)
            // For any non-negative thread time, compareTo(-1L) gives 1, so length is 4, the char
            // count of the encoded string.
            val length = 5 - SystemClock.currentThreadTimeMillis().compareTo(-1L)
            val result = arrayOfNulls<Any>(1)
            decode(offset, rotation, "\n\u0002\ufffd\ufffa", true, length, result)
            IDENTIFIER = (result[0] as String).intern()
            val step = flowCounter + 99
            flowState = step % 128
        }

        /**
         * Returns the adapter's bonded set as given, which may be empty.
         */
        private fun getBondedDevices(adapter: BluetoothAdapter): Set<BluetoothDevice?>? {
            val step = flowCounter + 3
            flowState = step % 128
            val bondedDevices = adapter.bondedDevices
            val returnStep = flowState + 45
            flowCounter = returnStep % 128
            return bondedDevices
        }

        /**
         * Returns the platform alias unchanged, which may be null.
         */
        private fun getDeviceAlias(device: BluetoothDevice): String? {
            val step = flowCounter + 109
            flowState = step % 128
            val alias = device.alias
            val returnStep = flowState + 49
            flowCounter = returnStep % 128
            return alias
        }

        // Decodes an obfuscated string and stores it in result[0].
        private fun decode(
            offset: Int,
            rotation: Int,
            encoded: String,
            reverse: Boolean,
            length: Int,
            result: Array<Any?>,
        ) {
            val step = decodeCounter + 91
            decodeState = step % 128
            if (step % 2 != 0) {
                val trap = 52 / 0
            }
            val source = encoded.toCharArray()
            val state = DecryptState()
            var decoded = CharArray(length)
            state.index = 0
            // Nothing in this loop changes state.index, so it relies on RuntimeErrorEventImpl.t to
            // move it forward. Each char is shifted by offset and then mixed with charKey.
            while (state.index < length) {
                state.current = source[state.index]
                decoded[state.index] = state.current + offset
                decoded[state.index] = InvalidInputException.mixChar(decoded[state.index], charKey)
                RuntimeErrorEventImpl.t(state, state)
                val loopStep = decodeCounter + 25
                decodeState = loopStep % 128
            }
            // Rotates the decoded chars left by state.rotation, which must not exceed length. With
            // length 4 and rotation 1, copy[0] moves to decoded[3], and copy[1..3] move to
            // decoded[0..2].
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(decoded, 0, copy, 0, length)
                System.arraycopy(copy, 0, decoded, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, decoded, 0, length - state.rotation)
            }
            // Writes the chars in reverse order into a new array. Index advancement again depends
            // on RuntimeErrorEventImpl.t.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                val reverseStep = decodeState + 117
                decodeCounter = reverseStep % 128
                while (state.index < length) {
                    reversed[state.index] = decoded[length - state.index - 1]
                    RuntimeErrorEventImpl.t(state, state)
                }
                decoded = reversed
            }
            // The caller reads the decoded string from result[0].
            result[0] = String(decoded)
        }
    }
}
