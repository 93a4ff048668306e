/*
 * Holds no instance state; its companion loads a native library on first initialization and
 * declares one native function.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

/**
 * Named like a setting, but only hosts the string helpers its sibling parameters call.
 */
internal class EnabledInputMethods {

    companion object {
        init {
            System.loadLibrary("aa867d")
        }

        @JvmStatic
        external fun advanceBlock(first: Any?, second: Any?)
    }
}
