/*
 * Reads a named value from the global settings table. get packs itself and the name into an array
 * and sends it through dispatch to readGlobal, which returns the platform's string.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings

import android.app.Application
import android.provider.Settings

class GlobalSettings(private val application: Application) :
    com.adyen.threeds2.internal.deviceinfo.parameter.settings.Settings {
    override operator fun get(name: String): String? = dispatch(arrayOf<Any?>(this, name), -1620582775, 1620582775, System.identityHashCode(this)) as String?

    companion object {
        // Both counters live in the companion, so every GlobalSettings instance shares them.
        private var lastState : Int = 0
        private var sequence : Int = 0
        @JvmStatic
        fun dispatch(args: Array<Any?>, code: Int, inverseCode: Int, identityHash: Int): Any? {
            // The numeric arguments are not used; args[0] must be a GlobalSettings and
            // args[1] a String.
            return this.readGlobal(args)
        }

        private fun readGlobal(args: Array<Any?>): Any? {
            // A wrong element type in args throws ClassCastException here.
            val id = args[0] as GlobalSettings

            val s = args[1] as String
            // lastState is never written here, so next is always 0 + 3 = 3, which is odd, and the
            // else branch runs.
            val next = lastState + 3
            sequence = next % 128
            val string: String?
            if (next % 2 == 0) {
                string = Settings.Global.getString(id.application.contentResolver, s)
                throw ArithmeticException("/ by zero")
            } else {
                // Settings.Global.getString gives null when no global setting has that name, and
                // get passes that null back unchanged.
                string = Settings.Global.getString(id.application.contentResolver, s)
            }
            // sequence is always set to 17 because lastState stays 0.
            sequence = (lastState + 0x11) % 128
            return string
        }
        // Runs once when the companion is first initialized, setting the counters before any read.
        init {
            sequence = 1
            lastState = 0
        }
    }
}
