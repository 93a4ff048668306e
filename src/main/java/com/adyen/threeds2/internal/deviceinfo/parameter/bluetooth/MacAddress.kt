/*
 * Tests a string with the platform's Bluetooth address format check.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.bluetooth

import android.bluetooth.BluetoothAdapter

internal fun String.isMacAddress(): Boolean = BluetoothAdapter.checkBluetoothAddress(this)
