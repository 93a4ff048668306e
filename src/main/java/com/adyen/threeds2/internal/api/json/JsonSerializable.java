/*
 * Lets outgoing messages write themselves as an org.json object.
 */
package com.adyen.threeds2.internal.api.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that can be written as a JSON object.
 */
public interface JsonSerializable {

    JSONObject serialize() throws JSONException;
}
