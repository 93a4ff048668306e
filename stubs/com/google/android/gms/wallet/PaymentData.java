/*
 * Stand-in for Google Play services' PaymentData (play-services-wallet is not served): the
 * Google Pay payment response, held as its JSON and carried in a result intent.
 */
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {

    private static final String EXTRA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData fromJson(String json) {
        return new PaymentData(json);
    }

    public String toJson() {
        return json;
    }

    public void putIntoIntent(Intent data) {
        data.putExtra(EXTRA, json);
    }

    public static PaymentData getFromIntent(Intent data) {
        String json = data.getStringExtra(EXTRA);
        return json == null ? null : new PaymentData(json);
    }
}
