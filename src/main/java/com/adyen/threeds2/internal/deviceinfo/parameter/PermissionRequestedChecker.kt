/*
 * Reports whether the app's own manifest requests a given permission: it reads its package info
 * with GET_PERMISSIONS and scans the requested-permission array for an exact, non-empty match. Two
 * counters in the companion object are shared by all instances and rewritten along the way. Each
 * bitwise expression that updates them reduces to adding a fixed offset modulo 128, and the
 * results feed the parity checks before the throws. The native library is loaded when the
 * companion is first initialised.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter

import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

class PermissionRequestedChecker(private val application: Application) : PermissionChecker {

    companion object {
        @JvmStatic
        external fun h(obfCode1: Int, obfCode2: Int, obfCode3: Int, obfCode4: Int): Char

        init {
            System.loadLibrary("aa867d")
        }

        // State counters mixed into the control flow; they carry no result of their own.
        private var checkState: Int = 0
        private var nextState: Int = 1
    }

    /**
     * Returns true only when some requested permission equals the argument. A null package info or
     * a null permission array falls through to false.
     */
    override fun checkPermission(permission: String): Boolean {
        // (x xor 0x2f) + ((x and 0x2f) shl 1) equals x + 47, so a checkState of 0 gives a
        // nextState of 47.
        val entryState = (checkState xor 0x2f) + ((checkState and 0x2f) shl 1)
        nextState = entryState % 128
        val packageInfo: PackageInfo? = application.packageManager
            .getPackageInfo(application.packageName, PackageManager.GET_PERMISSIONS)
        var requestedPermission: String? = null
        // The labelled run block lets return@search stop at the first match, or after a null
        // array, without leaving the method.
        run search@{
            if (packageInfo != null) {
                nextState = (checkState + 95) % 128
                val requestedPermissions = packageInfo.requestedPermissions
                if (requestedPermissions != null) {
                    nextState = (checkState + 85) % 128
                    val count = requestedPermissions.size
                    var index = 0
                    while (index < count) {
                        val current = nextState
                        // Reduces to current + 27. For example, a nextState of 47 gives 74, which
                        // is even, so the scan goes on.
                        val loopState = ((current or 0x1c) shl 1) - (current xor 0x1c) - 1
                        checkState = loopState % 128
                        val candidate = requestedPermissions[index]
                        if (loopState % 2 != 0) {
                            // Odd states end in a division by zero.
                            throw ArithmeticException("/ by zero")
                        }
                        if (candidate == permission) {
                            requestedPermission = candidate
                            val matchState = nextState
                            val common = matchState and 0x3d
                            val merged = (matchState xor 0x3d) or common
                            // Common and merged are the and and the or of nextState with 0x3d, so
                            // this equals nextState + 61 modulo 128.
                            checkState = ((common xor merged) + ((merged and common) shl 1)) % 128
                            return@search
                        }
                        index++
                        val stepState = nextState
                        val common = stepState and 0x39
                        val rest = (stepState or 0x39) and common.inv()
                        val doubled = common shl 1
                        // Rest is stepState xor 0x39 and doubled is twice their and, so the result
                        // is stepState + 57 modulo 128.
                        checkState = (((rest or doubled) shl 1) - (rest xor doubled)) % 128
                    }
                    val endState = checkState
                    // Adds 25 to checkState, just as the missing-array branch does.
                    nextState = (((endState and 0x19.inv()) or (endState.inv() and 0x19)) +
                            ((endState and 0x19) shl 1)) % 128
                    return@search
                }
            }
            val missingState = checkState
            nextState = ((missingState xor 0x19) + ((missingState and 0x19) shl 1)) % 128
        }

        val found: CharSequence? = requestedPermission
        var missing = true
        // A matched but empty string still counts as missing, so checkPermission("") returns
        // false.
        if (found != null) {
            val foundState = checkState
            nextState = ((foundState xor 0x52) + ((foundState and 0x52) shl 1) - 1) % 128
            if (found.length != 0) {
                val nonEmptyState = nextState
                checkState = ((nonEmptyState xor 0x4b) + ((nonEmptyState and 0x4b) shl 1)) % 128
                missing = false
            }
        }
        if (missing) {
            val emptyState = checkState
            val low = emptyState and 1
            val raised = emptyState or 1
            // Adds one. For state 10, low is 0 and raised is 11, giving 22 - 11 = 11.
            nextState = (((low or raised) shl 1) - (raised xor low)) % 128
        }

        if (missing) {
            val falseState = checkState
            // Equals falseState + 87. For example, 10 gives 97, which is odd, so false is
            // returned.
            val result = ((falseState or 0x57) shl 1) - (falseState xor 0x57)
            nextState = result % 128
            if (result % 2 == 0) {
                // Even states end in a division by zero.
                throw ArithmeticException("/ by zero")
            }
            return false
        }

        val trueState = checkState
        // Equals trueState + 109 before the modulo, and the lines after it add 5 more.
        val result = ((trueState or 0x6d) shl 1) -
                ((trueState.inv() and 0x6d) or (trueState and 0x6d.inv()))
        val reduced = result % 128
        nextState = reduced
        val common = reduced and 5
        val merged = (reduced xor 5) or common
        checkState = (((common or merged) shl 1) - (merged xor common)) % 128
        return true
    }
}
