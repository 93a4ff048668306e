/*
 * Supplies a Passpoint provider name that may be null. As a fun interface it can be given as a
 * lambda.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.wifi

/**
 * A null result is reported by PasspointProviderFriendlyName as NULL_OR_BLANK.
 */
fun interface PasspointProvider {
    public fun get(): String?
}
