/*
 * Stand-in for the checkout library's Google Pay parameters (not served): what the Google Pay
 * requests are built from. Country and price are null for a readiness check.
 */
package com.adyen.checkout.googlepay.util;

import java.util.List;

public final class GooglePayParams {

    final List<String> allowedCardNetworks;
    final String currencyCode;
    final String countryCode;
    final Integer totalPriceCents;

    public GooglePayParams(List<String> allowedCardNetworks, String currencyCode, String countryCode, Integer totalPriceCents) {
        this.allowedCardNetworks = allowedCardNetworks;
        this.currencyCode = currencyCode;
        this.countryCode = countryCode;
        this.totalPriceCents = totalPriceCents;
    }
}
