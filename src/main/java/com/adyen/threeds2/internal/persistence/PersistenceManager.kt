/*
 * Stores and reads string values by key in one private shared preferences file. Each call looks
 * the file up again through the application context, so no Context is held between calls.
 */
package com.adyen.threeds2.internal.persistence

import android.content.Context

/**
 * Keeps string values on the device, in the app's private shared preferences.
 */
class PersistenceManager {

    /**
     * A missing key gives null.
     */
    fun getValue(context: Context, key: String): String? = preferences(context).getString(key, null)

    fun setValue(context: Context, key: String, value: String) {
        // apply writes to disk in the background, but a getValue right after it already sees the
        // new value in memory.
        preferences(context).edit().putString(key, value).apply()
    }

    private fun preferences(context: Context) =
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    private companion object {
        const val PREFERENCES_NAME = "com.adyen.threeds2.persistence"
    }
}
