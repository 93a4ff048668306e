/*
 * Defines one pattern for a security check: a subclass gives a severity, two stored strings and a
 * test, and generateWarning runs the test against a Context, building a Warning only when it
 * reports a problem.
 */
package com.adyen.threeds2.internal.security

import android.content.Context

import com.adyen.threeds2.internal.Warning
import com.adyen.threeds2.internal.util.StringObfuscator

internal abstract class SecurityCheck {

    protected abstract val severity: com.adyen.threeds2.Warning.Severity
    protected abstract val obfuscatedId: String
    protected abstract val obfuscatedMessage: String

    protected abstract fun shouldWarn(context: Context): Boolean

    val id: String get() = StringObfuscator.deobfuscate(obfuscatedId)
    val message: String get() = StringObfuscator.deobfuscate(obfuscatedMessage)

    /**
     * Null means the check passed, so callers can collect only the non-null results.
     */
    fun generateWarning(context: Context): Warning? =
        if (shouldWarn(context)) Warning(id, message, severity) else null
}
