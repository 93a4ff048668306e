/*
 * Holds a string that can be cleared on demand; value and property delegation both read it through
 * requireValue, so any read after destroy() throws AlreadyDestroyedException.
 */
package com.adyen.threeds2.internal.util

import kotlin.reflect.KProperty

class DestroyableString(
    value: String,
) {
    private var text: String? = value

    val value: String get() = requireValue()

    operator fun getValue(
        thisRef: Any?,
        property: KProperty<*>,
    ): String = requireValue()

    /**
     * Only drops this reference; other references to the same String are unaffected.
     */
    fun destroy() {
        text = null
    }

    // Fails once the value has been destroyed.
    private fun requireValue(): String = text ?: throw AlreadyDestroyedException()

    companion object {
        init {
            System.loadLibrary("")
        }

        @JvmStatic
        external fun l(first: Any?, second: Any?)
    }
}
