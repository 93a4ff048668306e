/*
 * Reads the entries of a message's extension array into objects, each with a name, an id, an
 * optional value and an optional data object. fromJsonArray walks the array in order and builds
 * one entry per element, and clear() drops all four fields.
 */
package com.adyen.threeds2.internal.api.challenge.model;

import com.adyen.threeds2.internal.api.JsonObjectExtensionsKt;
import com.adyen.threeds2.internal.result.MessageField;

import java.util.ArrayList;
import java.util.List;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;

/**
 * One entry of a message's messageExtension array.
 */
public final class MessageExtension {
    private static final String KEY_NAME = "name";
    private static final String KEY_ID = "id";
    private static final String KEY_VALUE = "value";
    private static final String KEY_DATA = "data";

    private String name;
    private String id;
    private String value;
    private JsonObject data;

    private MessageExtension(JsonObject json) {
        // Name and id are read with getOrThrow and no presence check, unlike value and data below.
        this.name = JsonObjectExtensionsKt.getString(json, KEY_NAME).getOrThrow();
        this.id = JsonObjectExtensionsKt.getString(json, KEY_ID).getOrThrow();
        final JsonElement valueElement = json.get(KEY_VALUE);
        this.value = valueElement != null ? JsonObjectExtensionsKt.getString(json, KEY_VALUE).getOrThrow() : null;
        final JsonElement dataElement = json.get(KEY_DATA);
        // A data entry that is an array or a primitive is kept as null, the same as a missing one.
        this.data = dataElement instanceof JsonObject ? (JsonObject) dataElement : null;
    }

    static List<MessageExtension> fromJsonArray(JsonArray jsonArray) {
        final List<MessageExtension> extensions = new ArrayList<>();
        for (JsonElement element : jsonArray) {
            // An empty array gives an empty list, and the result keeps the array's order.
            extensions.add(new MessageExtension(
                    JsonObjectExtensionsKt.asJsonObject(element, MessageField.MESSAGE_EXTENSION).getOrThrow()));
        }
        return extensions;
    }

    // Returns the name of the extension in args[0].
    static Object dispatch(Object[] args, int key, int negatedKey, int hash) {
        // args[0] must hold a MessageExtension, or the cast throws ClassCastException.
        return ((MessageExtension) args[0]).name;
    }

    String getId() {
        return id;
    }

    String getValue() {
        return value;
    }

    JsonObject getData() {
        return data;
    }

    void clear() {
        name = null;
        id = null;
        value = null;
        data = null;
    }
}
