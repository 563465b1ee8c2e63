// Stand-in for Google Play Billing (com.android.billingclient:billing 5+), not served here:
// a purchase of one or more products. Only BillingClient.StandIn creates purchases, for tests.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final List<String> products;
    private final long purchaseTime;

    Purchase(List<String> products, long purchaseTime) {
        this.products = new ArrayList<>(products);
        this.purchaseTime = purchaseTime;
    }

    public List<String> getProducts() {
        return new ArrayList<>(products);
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}
