/*
 * Has no members of its own; its companion loads a native library when the class is first
 * initialized and declares one native function.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

/**
 * Named like a setting, but only hosts the string helpers its sibling parameters call.
 */
internal class TextAutoCaps {

    companion object {
        init {
            System.loadLibrary("aa867d")
        }

        @JvmStatic
        external fun decodeFlaggedChar(value: Char, previous: Char): Char
    }
}
