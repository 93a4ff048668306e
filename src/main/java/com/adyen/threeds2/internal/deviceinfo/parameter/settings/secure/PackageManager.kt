/*
 * Declares one query, whether the app may request package installs, for implementations to answer.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

interface PackageManager {
    fun canRequestPackageInstalls(): Boolean
}
