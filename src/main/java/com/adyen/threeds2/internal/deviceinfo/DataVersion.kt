/*
 * Lists device data format versions, and 1.6 is the only one defined.
 */
package com.adyen.threeds2.internal.deviceinfo

/**
 * Versions of the device data format; [version] is written into the device data.
 */
internal enum class DataVersion(val version: String) {
    V1_6("1.6")
}
