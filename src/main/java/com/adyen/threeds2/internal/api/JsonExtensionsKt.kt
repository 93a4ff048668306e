/*
 * Converts JSON text into a kotlinx JsonObject tree, then into Android org.json objects.
 * toJSONObject and toJSONArray walk the tree recursively, each calling the other for nested
 * containers.
 */
@file:JvmName("JsonExtensionsKt")

package com.adyen.threeds2.internal.api

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Throws(SerializationException::class, IllegalArgumentException::class)
internal fun String.decodeToJsonObject(): JsonObject {
    // Uses the default Json configuration, and @Throws exposes both listed exceptions to Java
    // callers.
    return Json.decodeFromString(string = this)
}

/**
 * Converts kotlinx's JsonObject to Android's org.json JSONObject.
 */
@Throws(JSONException::class)
internal fun JsonObject.toJSONObject(): JSONObject {
    return JSONObject().apply {
        // A primitive is stored as a boolean when booleanOrNull yields one; otherwise it is stored
        // as its text, so the number 5 becomes the string "5".
        this@toJSONObject.mapValues { (key, value) ->
            when (value) {
                is JsonPrimitive -> put(key, value.booleanOrNull ?: value.content)
                is JsonObject -> put(key, value.toJSONObject())
                is JsonArray -> put(key, value.toJSONArray())
            }
        }
    }
}

/**
 * Converts kotlinx's JsonArray to Android's org.json JSONArray.
 */
@Throws(JSONException::class)
private fun JsonArray.toJSONArray(): JSONArray {
    return JSONArray().apply {
        // Elements are appended in source order, so indices match the input array.
        this@toJSONArray.map { value ->
            when (value) {
                is JsonPrimitive -> put(value.booleanOrNull ?: value.content)
                is JsonObject -> put(value.toJSONObject())
                is JsonArray -> put(value.toJSONArray())
            }
        }
    }
}
