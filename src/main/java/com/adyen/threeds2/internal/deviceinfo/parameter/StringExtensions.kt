package com.adyen.threeds2.internal.deviceinfo.parameter

/**
 * Settings store flags as "1"/"0"; anything else is not a boolean.
 */
fun String.toBooleanOrNull(): Boolean? = when (trim()) {
    "1", "true" -> true
    "0", "false" -> false
    else -> null
}

/**
 * Zero counts: it is a normal value of counting settings.
 */
fun String.toPositiveIntOrNull(): Int? = trim().toIntOrNull()?.takeIf { it >= 0 }
