/*
 * Stand-in for Google Play services' PaymentsClient (play-services-wallet is not served): a
 * payment service with no user and no wallet. The readiness check answers from the request; a
 * payment is never paid (the sheet comes back cancelled, or failed for a bad request) unless a
 * test sets paidData, which the next payment then returns.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class PaymentsClient {

    private static final List<String> CARD_NETWORKS = Arrays.asList(
            "AMEX", "DISCOVER", "ELECTRON", "ELO", "ELO_DEBIT", "INTERAC", "JCB", "MAESTRO", "MASTERCARD", "VISA");

    /** Set by a test: the data the next payment is paid with. */
    public static PaymentData paidData;
    /** The last payment request the service was handed. */
    public static PaymentDataRequest lastPaymentDataRequest;

    /**
     * Never answers false, unlike Play services, where the device or user can be reported as not
     * ready.
     */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        String problem = problem(request.toJson(), false);
        return problem == null ? Tasks.forResult(true) : failed(CommonStatusCodes.DEVELOPER_ERROR, problem);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        lastPaymentDataRequest = request;
        PaymentData paid = paidData;
        paidData = null;
        String problem = problem(request.toJson(), true);
        if (problem != null) {
            return failed(CommonStatusCodes.DEVELOPER_ERROR, problem);
        }
        return paid != null ? Tasks.forResult(paid) : failed(CommonStatusCodes.CANCELED, "No one confirmed the payment sheet");
    }

    private static <T> Task<T> failed(int statusCode, String message) {
        return Tasks.forException(new ApiException(new Status(statusCode, message)));
    }

    /** What is wrong with a request: card networks missing or unknown, or (for a payment) no price. */
    private static String problem(String json, boolean payment) {
        try {
            JSONObject request = new JSONObject(json);
            JSONArray methods = request.getJSONArray("allowedPaymentMethods");
            for (int i = 0; i < methods.length(); i++) {
                JSONArray networks = methods.getJSONObject(i).getJSONObject("parameters").getJSONArray("allowedCardNetworks");
                if (networks.length() == 0) {
                    return "No card networks";
                }
                for (int j = 0; j < networks.length(); j++) {
                    if (!CARD_NETWORKS.contains(networks.getString(j))) {
                        return "Unknown card network: " + networks.getString(j);
                    }
                }
            }
            if (payment) {
                request.getJSONObject("transactionInfo").getString("totalPrice");
            }
            return null;
        } catch (JSONException e) {
            return e.getMessage();
        }
    }
}
