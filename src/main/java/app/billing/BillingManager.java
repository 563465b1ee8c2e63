/*
 * Wraps a single Play Billing client behind a lazily created singleton. connect opens the
 * connection once; when setup succeeds it tells the product-details listeners, then queries the
 * premium subscription details and the owned purchases. Purchases go into one shared list that
 * queryPurchases replaces wholesale and onPurchasesUpdated extends, and each change reaches
 * billing listeners as a copy. The is/get helpers scan that cached list, so they reflect only what
 * the last successful query or update delivered.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.torvazo.fsexplorer.MyApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one Play Billing client. It connects once, loads the premium subscriptions and the
 * owned purchases, and tells its listeners. The purchase checks themselves stay with the callers
 * (isNoAdsPurchase, isPremiumPurchase, isPremiumActive).
 */
public class BillingManager implements PurchasesUpdatedListener {

    /** One-time purchase that removes the ads. */
    public static final String NO_ADS_PRODUCT_ID = "fs_no_ads";
    /** The premium subscriptions, in the order the premium screen shows them. */
    public static final String[] PREMIUM_PRODUCT_IDS = {"fs_premium_monthly", "fs_premium_biannual", "fs_premium_annual"};

    /**
     * Created on the first getInstance and never replaced; release resets the client but keeps
     * this object.
     */
    private static BillingManager instance;

    /**
     * Null before connect, after a service disconnect and after release; connect builds a new
     * client only when it is null.
     */
    private BillingClient billingClient;
    /**
     * True only between a successful setup and a disconnect or release; launchBillingFlow refuses
     * to start while it is false.
     */
    private boolean connected;
    /**
     * Keyed by product id; a LinkedHashMap keeps the order in which ids first arrived, since a
     * later put on a known key keeps its place.
     */
    private final Map<String, ProductDetails> productDetailsMap = new LinkedHashMap<>();
    /**
     * Cached owned purchases, both subscriptions and one-time, that the helper methods scan.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    private final List<BillingListener> billingListeners = new ArrayList<>();
    private final List<ProductDetailsListener> productDetailsListeners = new ArrayList<>();

    private BillingManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot both create an instance.
     */
    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /**
     * Starts the connection unless it is open or opening already; when it is open, the owned
     * purchases are read again so a listener added since hears them. Returns this for chaining.
     */
    public BillingManager connect() {
        // A client that exists but is still connecting returns here without a query; the setup
        // callback queries once it succeeds.
        if (billingClient != null) {
            if (connected) {
                queryPurchases();
            }
            return this;
        }
        billingClient = BillingClient.newBuilder(MyApp.getContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup leaves billingClient set and connected false, so later connect
                // calls neither retry nor query until a disconnect or release clears the client.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                connected = true;
                // Iterates over a copy, so a listener may add or remove listeners inside its
                // callback without a ConcurrentModificationException.
                for (ProductDetailsListener listener : new ArrayList<>(productDetailsListeners)) {
                    listener.onBillingConnected();
                }
                queryProductDetails();
                queryPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
                // Clearing the client lets the next connect build a fresh one; the cached
                // purchases and product details are kept.
                billingClient = null;
            }
        });
        return this;
    }

    private void queryProductDetails() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : PREMIUM_PRODUCT_IDS) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build());
        }
        // One query covers all three subscription ids.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // On error the map keeps its earlier entries, and no listener is called.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                    return;
                }
                for (ProductDetails details : list) {
                    // put replaces the details of a known product, so repeated queries refresh
                    // entries instead of duplicating them.
                    productDetailsMap.put(details.getProductId(), details);
                }
                for (ProductDetailsListener listener : new ArrayList<>(productDetailsListeners)) {
                    listener.onProductsUpdated(new ArrayList<>(productDetailsMap.values()));
                }
            }
        });
    }

    /**
     * Reads the owned subscriptions, then the owned one-time purchases, and reports them together.
     */
    private void queryPurchases() {
        // Captured locally, so the nested second query still has a client if a disconnect clears
        // billingClient in between.
        final BillingClient client = billingClient;
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult subsResult, final List<Purchase> subs) {
                        // The in-app query starts only after the subscription query has answered,
                        // so both results are combined into one report.
                        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                                new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(BillingResult inAppResult, List<Purchase> inApp) {
                                        // Both queries must be OK; for example, subscriptions OK
                                        // and in-app failing keeps the old list and reports it
                                        // with false.
                                        boolean success = subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                                && inAppResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                                        if (success) {
                                            // Replaces instead of merging, so purchases that are
                                            // no longer owned drop out.
                                            purchases.clear();
                                            if (subs != null) {
                                                purchases.addAll(subs);
                                            }
                                            if (inApp != null) {
                                                purchases.addAll(inApp);
                                            }
                                        }
                                        notifyPurchases(success);
                                    }
                                });
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // OK with a null list counts as failure, and so does any other code, such as
        // USER_CANCELED; listeners then get the unchanged list.
        boolean success = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null;
        if (success) {
            for (Purchase purchase : list) {
                // Relies on Purchase.equals, so a purchase that is already cached is not added
                // twice.
                if (!purchases.contains(purchase)) {
                    purchases.add(purchase);
                }
            }
        }
        notifyPurchases(success);
    }

    private void notifyPurchases(boolean success) {
        for (BillingListener listener : new ArrayList<>(billingListeners)) {
            listener.onPurchasesUpdated(new ArrayList<>(purchases), success);
        }
    }

    /**
     * Returns the BillingResponseCode of starting the flow; the outcome comes to the listeners.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Without a ready connection the flow is not started, and SERVICE_DISCONNECTED is returned
        // just as the library would report it.
        if (billingClient == null || !connected) {
            return BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
        }
        return billingClient.launchBillingFlow(activity, params).getResponseCode();
    }

    public void addBillingListener(BillingListener listener) {
        // Duplicates are ignored, so each listener hears each change once.
        if (!billingListeners.contains(listener)) {
            billingListeners.add(listener);
        }
    }

    public void removeBillingListener(BillingListener listener) {
        billingListeners.remove(listener);
    }

    public void addProductDetailsListener(ProductDetailsListener listener) {
        if (!productDetailsListeners.contains(listener)) {
            productDetailsListeners.add(listener);
        }
    }

    public void removeProductDetailsListener(ProductDetailsListener listener) {
        productDetailsListeners.remove(listener);
    }

    public Map<String, ProductDetails> getProductDetailsMap() {
        // Returns the live map rather than a copy, so callers see later query results in it.
        return productDetailsMap;
    }

    public boolean isNoAdsPurchase(Purchase purchase) {
        // Pending or unspecified purchases do not count; only the PURCHASED state together with
        // the no-ads id does.
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && purchase.getProducts().contains(NO_ADS_PRODUCT_ID);
    }

    public boolean isPremiumPurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return false;
        }
        for (String id : PREMIUM_PRODUCT_IDS) {
            if (purchase.getProducts().contains(id)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPremiumActive() {
        return getActiveProductId() != null;
    }

    /**
     * The product id of the owned premium subscription, or null when there is none.
     */
    public String getActiveProductId() {
        // Scans purchases in list order and ids in PREMIUM_PRODUCT_IDS order; a purchase holding
        // both monthly and annual yields fs_premium_monthly.
        for (Purchase purchase : purchases) {
            if (isPremiumPurchase(purchase)) {
                for (String id : PREMIUM_PRODUCT_IDS) {
                    if (purchase.getProducts().contains(id)) {
                        return id;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Purchase time in epoch milliseconds of the given product, or 0 when it is not owned.
     */
    public long getPurchaseTime(String productId) {
        // Matches on the product id alone, whatever the purchase state, and the first matching
        // purchase wins.
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(productId)) {
                return purchase.getPurchaseTime();
            }
        }
        return 0L;
    }

    /**
     * Ends the connection and forgets the listeners; the next connect starts again.
     */
    public void release() {
        // Cleared before the connection ends, so callbacks still in flight find no listener to
        // notify.
        billingListeners.clear();
        productDetailsListeners.clear();
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        // The cached purchases and product details stay until the next successful query after a
        // new connect replaces them.
        connected = false;
    }
}
