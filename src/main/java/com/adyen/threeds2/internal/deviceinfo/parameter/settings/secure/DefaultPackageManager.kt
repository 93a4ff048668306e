/*
 * Adapts the stored Application to the in-package PackageManager interface and answers
 * canRequestPackageInstalls from the platform package manager. Each method first sets the other
 * method's companion counter through bitwise arithmetic, and the parity of that value selects the
 * path taken.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application

internal class DefaultPackageManager(
    private val application: Application
) : PackageManager {

    fun getApplication(): Application {
        val counter = stepCounter
        // flipped equals counter xor 63, and the carry-add gives step = counter + 63, so a counter
        // of 0 yields 63.
        val flipped = (counter and 0x3f.inv()) or (counter.inv() and 0x3f)
        val doubled = -(-((counter and 0x3f) shl 1))
        val step = (flipped xor doubled) + ((flipped and doubled) shl 1)
        stepState = step % 128
        val parity = step % 2
        val result = application
        // This simplifies to counter + 31 and overwrites the stepState set above; a counter of 0
        // yields 31.
        val nextStep = (((counter xor 0x1f) or (counter and 0x1f)) shl 1) -
                ((counter.inv() and 0x1f) or (counter and 0x1f.inv()))
        stepState = nextStep % 128
        if (nextStep % 2 == 0) {
            val trap = 32 / 0
        }
        return result
    }

    override fun canRequestPackageInstalls(): Boolean {
        // The arithmetic reduces to step = state + 47. Starting from 1 this gives 48, which is
        // even, and only an even step reaches the return below.
        val state = stepState
        val masked = state and 0x2f
        val combined = -(-((state xor 0x2f) or masked))
        val step = ((masked or combined) shl 1) - (combined xor masked)
        stepCounter = step % 128
        val parity = step % 2
        val packageManager = application.packageManager
        if (parity != 0) {
            packageManager.canRequestPackageInstalls()
            throw NullPointerException()
        }
        return packageManager.canRequestPackageInstalls()
    }

    companion object {
        private var stepState = 1
        private var stepCounter = 0
    }
}
