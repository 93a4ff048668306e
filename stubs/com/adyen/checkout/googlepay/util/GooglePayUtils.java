/*
 * Stand-in for the checkout library's Google Pay helpers (not served): builds the Google Pay
 * API (version 2) readiness and payment requests from the parameters, and reads the payment
 * token out of the payment data.
 */
package com.adyen.checkout.googlepay.util;

import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

public final class GooglePayUtils {

    private GooglePayUtils() {
    }

    public static IsReadyToPayRequest createIsReadyToPayRequest(GooglePayParams params) {
        return IsReadyToPayRequest.fromJson(request(params, false).toString());
    }

    public static PaymentDataRequest createPaymentDataRequest(GooglePayParams params) {
        return PaymentDataRequest.fromJson(request(params, true).toString());
    }

    public static String findToken(PaymentData paymentData) {
        try {
            return new JSONObject(paymentData.toJson()).getJSONObject("paymentMethodData")
                    .getJSONObject("tokenizationData").getString("token");
        } catch (JSONException e) {
            throw new IllegalArgumentException("Payment data holds no token", e);
        }
    }

    private static JSONObject request(GooglePayParams params, boolean payment) {
        try {
            JSONObject card = new JSONObject().put("type", "CARD").put("parameters", new JSONObject()
                    .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                    .put("allowedCardNetworks", new JSONArray(params.allowedCardNetworks)));
            JSONObject request = new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)
                    .put("allowedPaymentMethods", new JSONArray().put(card));
            if (payment) {
                // The module passes no gateway account: Google's documented test gateway stands in.
                card.put("tokenizationSpecification", new JSONObject().put("type", "PAYMENT_GATEWAY").put("parameters",
                        new JSONObject().put("gateway", "example").put("gatewayMerchantId", "exampleGatewayMerchantId")));
                request.put("transactionInfo", new JSONObject().put("totalPriceStatus", "FINAL")
                        .put("totalPrice", params.totalPriceCents == null ? null : BigDecimal.valueOf(params.totalPriceCents, 2).toPlainString())
                        .put("currencyCode", params.currencyCode).put("countryCode", params.countryCode));
            }
            return request;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
