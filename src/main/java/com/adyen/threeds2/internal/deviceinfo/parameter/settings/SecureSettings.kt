/*
 * Reads a named value from the secure settings table by handing this reader and the name to
 * dispatch, which forwards them to readSecure. The counters it updates are shared by all instances
 * and do not change the returned string.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings

import android.app.Application
import android.provider.Settings

class SecureSettings(private val application: Application) :
    com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings {
    override operator fun get(name: String): String?
        = dispatch(arrayOf<Any?>(this, name), 1850757718, -1850757718, System.identityHashCode(this)) as String?

    companion object {
        private var lastState : Int = 0

        private var sequence : Int = 0
        private fun readSecure(args: Array<Any?>): Any? {
            // A wrong element in args fails here with ClassCastException before any settings read.
            val data = args[0] as SecureSettings

            val s = args[1] as String
            // sequence starts at 1 and goes up by 48 each call (9 + 39), so it stays odd and next
            // is always even; the throwing branch is skipped.
            val next = sequence + 9
            lastState = next % 128
            if (next % 2 != 0) {
                Settings.Secure.getString(data.application.contentResolver, s)
                throw NullPointerException()
            }
            // Returns null when the secure setting is absent.
            val string = Settings.Secure.getString(data.application.contentResolver, s)
            // With sequence at 1, next is 10, lastState 10 and sequence becomes 49. The following
            // call gives next 58 and sequence 97.
            val after = lastState + 0x27
            sequence = after % 128
            return string
        }

        @JvmStatic
        fun dispatch(args: Array<Any?>, code: Int, inverseCode: Int, identityHash: Int): Any? {
            // The code, inverseCode and identityHash arguments are ignored; args must hold this
            // reader followed by the setting name.
            return this.readSecure(args)
        }
        // Sets the counters once, when the companion is first initialized.
        init {
            sequence = 1
            lastState = 0
        }
    }
}
