/*
 * Holds one named answer for the challenge request and turns it into a JSON object with at most
 * one field. Subclasses decide through isValueValid whether the value is written, so a rejected
 * value yields an empty object instead of an error.
 */
package com.adyen.threeds2.internal.api.challenge.input;

import com.adyen.threeds2.internal.api.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer of the cardholder, sent in the CReq as a single field; an invalid value is left out.
 */
public abstract class ChallengeInput implements JsonSerializable {
    private String name;
    private Object value;

    ChallengeInput(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public JSONObject serialize() throws JSONException {
        final JSONObject json = new JSONObject();
        if (isValueValid(value)) {
            json.put(name, value);
        }
        return json;
    }

    /**
     * After clear, serialize hands null to isValueValid; subclasses that reject null then produce
     * an empty object.
     */
    public void clear() {
        name = null;
        value = null;
    }

    abstract boolean isValueValid(Object value);
}
