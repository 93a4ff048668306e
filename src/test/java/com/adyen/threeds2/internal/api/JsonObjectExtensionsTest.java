/*
 * Checks the JsonObject readers keyed by MessageField: each returns a Result, and getOrThrow
 * unwraps the value for the assertions.
 */
package com.adyen.threeds2.internal.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adyen.threeds2.internal.result.MessageField;

import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonObjectExtensionsTest {

    @Test
    public void readsNumbersObjectsAndAbsentOptionalFields() {
        JsonObject image = new JsonObject(java.util.Map.of("medium", JsonElementKt.JsonPrimitive("m")));
        // Keys are the fields' wire names, so acsCounterAtoS and issuerImage are what the
        // MessageField lookups find.
        JsonObject json = new JsonObject(java.util.Map.of(
                "acsCounterAtoS", JsonElementKt.JsonPrimitive(2), "issuerImage", image));

        assertEquals(2, (int) JsonObjectExtensionsKt.getInt(json, MessageField.ACS_COUNTER_A_TO_S).getOrThrow());
        assertEquals(image, JsonObjectExtensionsKt.getOptJsonObject(json, MessageField.ISSUER_IMAGE).getOrThrow());
        // Absent optional fields succeed with null instead of failing the Result.
        assertNull(JsonObjectExtensionsKt.getOptString(json, MessageField.WHY_INFO_TEXT).getOrThrow());
        assertNull(JsonObjectExtensionsKt.getOptJsonArray(json, MessageField.MESSAGE_EXTENSION).getOrThrow());
    }
}
