/*
 * Recursively empties org.json containers in place: objects lose every key and arrays have every
 * slot overwritten, with nested objects and arrays cleared first through verify before their
 * parent lets them go.
 */
package com.adyen.threeds2.internal.util

import java.util.LinkedHashSet

import org.json.JSONArray
import org.json.JSONObject

// Clears nested JSON containers; other values are left alone.
private fun Any.verify() {
    when (this) {
        is JSONObject -> destroy()
        is JSONArray -> destroy()
        else -> Unit
    }
}

internal fun JSONObject?.destroy() {
    this?.let {
        // Keys are copied first so that removing entries cannot disturb the live key iterator.
        val keySet: MutableSet<String> = LinkedHashSet()
        val iterator: Iterator<String> = it.keys()
        while (iterator.hasNext()) {
            keySet.add(iterator.next())
        }
        for (key in keySet) {
            // The child is cleared before removal, so a nested container shared elsewhere is
            // emptied too.
            it.get(key)!!.verify()
            it.remove(key)
        }
        keySet.clear()
    }
}

internal fun JSONArray?.destroy() {
    this?.let {
        for (i in 0 until it.length()) {
            it.get(i)?.verify()
            // Overwriting instead of removing keeps the array length, so the loop bound stays
            // valid.
            it.put(i, null)
        }
    }
}
