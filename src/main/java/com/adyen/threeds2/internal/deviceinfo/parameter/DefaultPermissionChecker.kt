/*
 * Answers whether the app holds a given permission by asking the androidx PermissionChecker, using
 * the application as context.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter

import android.app.Application
import androidx.core.content.PermissionChecker as AndroidxPermissionChecker

class DefaultPermissionChecker(private val application: Application) : PermissionChecker {

    override fun checkPermission(permission: String): Boolean {
        val result = AndroidxPermissionChecker.checkSelfPermission(application, permission)

        // Any result other than granted, such as a plain or app-op denial, yields false.
        return result == AndroidxPermissionChecker.PERMISSION_GRANTED
    }
}
