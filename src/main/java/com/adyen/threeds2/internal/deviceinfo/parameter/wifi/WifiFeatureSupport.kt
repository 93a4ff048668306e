/*
 * Abstracts a single Wi-Fi feature check, so a parameter can take any implementation.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

/**
 * Whether the device supports one Wi-Fi feature; null when it cannot be told.
 */
internal interface WifiFeatureSupport {

    fun isSupported(): Boolean?
}
