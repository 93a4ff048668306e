/*
 * Lets each parameter accept any table reader (global, secure or system) through its constructor.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings

/**
 * Reads a named value from one of the device settings tables; null when the setting is absent.
 */
interface Settings {

    operator fun get(name: String): String?
}
