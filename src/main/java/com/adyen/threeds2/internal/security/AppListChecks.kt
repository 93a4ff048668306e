/*
 * Three device checks, each deciding from the installed packages whether a warning is due. Two
 * warn with high severity when any listed root or malicious app package is present. The third
 * warns with medium severity when the app was not installed from a listed trusted store. A package
 * that cannot be found counts as not installed.
 */
package com.adyen.threeds2.internal.security

import android.content.Context
import android.content.pm.PackageManager

import com.adyen.threeds2.Warning
import com.adyen.threeds2.internal.security.checker.MaliciousApps
import com.adyen.threeds2.internal.security.checker.RootApps
import com.adyen.threeds2.internal.security.checker.TrustedAppStores
import com.adyen.threeds2.internal.util.PackageManagerHelper

// The checks run on initialisation over the checker lists. Their ids and messages are hidden
// strings, blank here like the rest of the tree's encoded data.

internal class RootAppsCheck : SecurityCheck() {
    override val severity = Warning.Severity.HIGH
    override val obfuscatedId = ""
    override val obfuscatedMessage = ""

    /**
     * any stops at the first listed package that is found installed.
     */
    override fun shouldWarn(context: Context) = RootApps.asList().any { context.isInstalled(it) }
}

internal class MaliciousAppsCheck : SecurityCheck() {
    override val severity = Warning.Severity.HIGH
    override val obfuscatedId = ""
    override val obfuscatedMessage = ""

    /**
     * Same lookup as the root check, over the malicious app list.
     */
    override fun shouldWarn(context: Context) = MaliciousApps.asList().any { context.isInstalled(it) }
}

internal class TrustedAppStoresCheck : SecurityCheck() {
    override val severity = Warning.Severity.MEDIUM
    override val obfuscatedId = ""
    override val obfuscatedMessage = ""

    override fun shouldWarn(context: Context) =
        !PackageManagerHelper.isInstalledFromTrustedAppStore(context, TrustedAppStores.asList())
}

/**
 * Flags 0 request only basic package info. NameNotFoundException is the only exception caught and
 * means the package is absent.
 */
private fun Context.isInstalled(packageName: String) = try {
    packageManager.getPackageInfo(packageName, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}
