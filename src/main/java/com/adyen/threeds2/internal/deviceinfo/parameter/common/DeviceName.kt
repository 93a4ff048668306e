/*
 * Reports the Bluetooth adapter name as a device parameter, as a Success carrying the name or a
 * Failure giving the reason. The inherited Bluetooth permission check runs before any adapter
 * lookup. The companion builds IDENTIFIER once, at class initialization, with a char-by-char
 * transform.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.common

import android.app.Application
import android.text.AndroidCharacter
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import atd.decoding.CharDecodeState

import com.adyen.threeds2.exception.InvalidInputException
import com.adyen.threeds2.internal.deviceinfo.parameter.DefaultPermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionChecker
import com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth.BluetoothDeviceParameter
import com.adyen.threeds2.internal.event.RuntimeErrorEventImpl

class DeviceName(
    application: Application,
    permissionChecker: PermissionChecker = DefaultPermissionChecker(application)
) : BluetoothDeviceParameter(application, permissionChecker) {

    companion object {

        /**
         * Mixed into every output char in decodeString after the offset has been added.
         */
        private const val DECODE_KEY = 1599387571

        /**
         * The arguments come from static platform calls evaluated once when the companion
         * initializes, and intern() lets equal strings share one pooled instance.
         */
        @JvmField
        val IDENTIFIER: String = decodeString(
            AndroidCharacter.getMirror('0').code + 181,
            ExpandableListView.getPackedPositionType(0L) + 1,
            "",
            true,
            (ViewConfiguration.getPressedStateDuration() shr 16) + 4
        ).intern()

        /**
         * Decodes an obfuscated string constant: shifts and decodes each char,
         * then optionally rotates and reverses the result.
         */
        private fun decodeString(offset: Int, rotation: Int, encoded: String, reverse: Boolean, length: Int): String {
            val chars = encoded.toCharArray()
            val state = CharDecodeState()
            var result = CharArray(length)
            state.index = 0
            // Nothing in this loop increments state.index, so it ends only because
            // RuntimeErrorEventImpl.t advances the shared state on each pass.
            while (state.index < length) {
                state.current = chars[state.index]
                result[state.index] = state.current + offset
                result[state.index] = InvalidInputException.mixChar(result[state.index], DECODE_KEY)
                RuntimeErrorEventImpl.t(state, state)
            }
            // This is a left rotation: for length 4 and rotation 1, [a,b,c,d] becomes [b,c,d,a].
            // Both copies read from copy because result is overwritten while it is being rebuilt.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }
            // Reversal runs after rotation, so [b,c,d,a] ends as [a,d,c,b].
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = result[length - state.index - 1]
                    RuntimeErrorEventImpl.t(state, state)
                }
                result = reversed
            }
            return String(result)
        }
    }

    override fun getDeviceParameterResult(): DeviceParameterResult {
        // A denied permission short-circuits to MISSING_PERMISSION, so the adapter is never
        // queried without it.
        if (!isBluetoothPermissionGranted()) {
            return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.MISSING_PERMISSION)
        }

        // A missing adapter and a null name both fall through the elvis operator to NULL_OR_BLANK.
        return getBluetoothAdapter()?.name
            ?.let { adapterName -> DeviceParameterResult.Success.StringValue(adapterName) }
            ?: DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.NULL_OR_BLANK)
    }
}
