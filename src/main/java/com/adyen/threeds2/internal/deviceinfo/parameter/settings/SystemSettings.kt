/*
 * Reads a named value from the system settings table. get wraps this reader and the name in an
 * array and calls dispatch, which does the lookup inline and returns the platform's string.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings

import android.app.Application
import android.provider.Settings

class SystemSettings(private val application: Application) :
    com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings {
    companion object {

        /**
         * Shared by every instance. Starting from sequence 1, one call sets lastState to 64 and
         * sequence to 67.
         */
        private var sequence : Int = 0
        private var lastState : Int = 0
        @JvmStatic
        fun dispatch(args: Array<Any?>, code: Int, inverseCode: Int, identityHash: Int): Any? {
            // args must be exactly [reader, name], otherwise the casts throw ClassCastException.
            val id = args[0] as SystemSettings
            val s = args[1] as String
            // These counters only change state; they do not affect the result.
            lastState = (sequence + 63) % 128
            // Returns null when no system setting has that name.
            val string = Settings.System.getString(id.application.contentResolver, s)
            sequence = (lastState + 3) % 128
            return string
        }
        init {
            sequence = 1
            lastState = 0
        }
    }
    /**
     * The result is cast to String?, matching the nullable value that dispatch returns.
     */
    override operator fun get(name: String): String?
            = dispatch(arrayOf<Any?>(this, name), -2013957350, 2013957350, System.identityHashCode(this)) as String?
}
