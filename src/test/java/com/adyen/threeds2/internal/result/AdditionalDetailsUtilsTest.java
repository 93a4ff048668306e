/*
 * Checks how ACS error codes map to ResultCode and how additional details are built as Base64
 * JSON. The details test decodes the string back to JSON and reads each key, then repeats with no
 * field and no identifiers to see which keys are left out.
 */
package com.adyen.threeds2.internal.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adyen.threeds2.internal.result.models.TransactionIdentifiers;
import com.adyen.threeds2.internal.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdditionalDetailsUtilsTest {

    @Test
    public void mapsAcsErrorCodesAndFallsBackToUnknown() {
        // 203 maps to a specific code; an unmatched code or null falls back to UNKNOWN.
        assertEquals(ResultCode.DATA_ELEMENT_INVALID_FORMAT, AdditionalDetailsUtilsKt.toResultCode("203"));
        assertEquals(ResultCode.UNKNOWN, AdditionalDetailsUtilsKt.toResultCode("999"));
        assertEquals(ResultCode.UNKNOWN, AdditionalDetailsUtilsKt.toResultCode(null));
    }

    @Test
    public void detailsCarryResultFieldAndIdsAsBase64UrlJson() throws Exception {
        String details = AdditionalDetailsUtilsKt.getBase64EncodedAdditionalDetails(ResultCode.MISMATCHING_COUNTERS,
                MessageField.ACS_COUNTER_A_TO_S, new TransactionIdentifiers("s", "t", "a", null), "2.2.0");
        JSONObject json = new JSONObject(Base64.get().decodeToString(details));
        assertEquals(ResultCode.MISMATCHING_COUNTERS.getCode(), json.getString("resultCode"));
        // The field is written by its wire name, acsCounterAtoS, not by the enum constant.
        assertEquals("acsCounterAtoS", json.getString("messageField"));
        assertEquals("s", json.getString("sdkTransID"));
        assertEquals("t", json.getString("threeDSServerTransID"));
        assertEquals("a", json.getString("acsTransID"));
        assertEquals("2.2.0", json.getString("messageVersion"));

        JSONObject noField = new JSONObject(Base64.get().decodeToString(AdditionalDetailsUtilsKt
                .getBase64EncodedAdditionalDetails(ResultCode.UNKNOWN, MessageField.NONE, null, null)));
        // With MessageField.NONE and null identifiers the keys are omitted, not written as null.
        assertFalse(noField.has("messageField"));
        assertFalse(noField.has("sdkTransID"));
    }
}
