// Stand-in for Google Play Billing (com.android.billingclient:billing 5+), not served here.
// There is no store: the client connects at once, answers every queried product with placeholder
// details, owns no purchase (unpaid) and ends every purchase flow as cancelled by the user. Only
// test code may make it answer paid, through StandIn.setOwnedProducts.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The test switch of the stand-in: which product ids count as bought. Tests only. */
    public static final class StandIn {
        private static final java.util.Map<String, List<String>> owned = new java.util.HashMap<>();

        private StandIn() {
        }

        /** Makes the given products of one type (ProductType.SUBS or INAPP) owned; none clears them. */
        public static synchronized void setOwnedProducts(String productType, String... productIds) {
            List<String> ids = new ArrayList<>();
            Collections.addAll(ids, productIds);
            owned.put(productType, ids);
        }

        static synchronized List<Purchase> purchases(String productType) {
            List<Purchase> list = new ArrayList<>();
            List<String> ids = owned.get(productType);
            if (ids != null) {
                for (String id : ids) {
                    // Each owned id becomes its own purchase, timed at the moment of the query,
                    // whereas Play reports when the product was actually bought.
                    list.add(new Purchase(Collections.singletonList(id), System.currentTimeMillis()));
                }
            }
            return list;
        }
    }

    private static final long PLACEHOLDER_PRICE_MICROS = 1000000L;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, whereas Play uses it to connect to the store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without a listener or a call to enablePendingPurchases(), whereas Play
         * Billing 5's build() throws when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(ok());
            }
        });
    }

    public void endConnection() {
        ready = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> list = new ArrayList<>();
        // Product types are ignored, so in-app and subscription ids get the same
        // subscription-style details.
        for (QueryProductDetailsParams.Product product : params.products) {
            list.add(new ProductDetails(product.productId, PLACEHOLDER_PRICE_MICROS));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(ok(), list);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> list = StandIn.purchases(params.productType);
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(ok(), list);
            }
        });
    }

    /**
     * The activity and params are ignored here, whereas Play uses them to show its purchase screen
     * for the chosen product.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        // The flow starts, and ends as if the user had cancelled it: nothing is bought.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                }
            }
        });
        return ok();
    }
}
