package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

/**
 * Gives one Passpoint detail of the current Wi-Fi connection, or null.
 */
internal interface PasspointProvider {

    fun get(): String?
}
