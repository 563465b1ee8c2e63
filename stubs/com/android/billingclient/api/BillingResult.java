// Stand-in for Google Play Billing (com.android.billingclient:billing 5+), not served here:
// the result of a billing call (its response code).
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
