package app.billing;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Told by BillingManager when the billing service is connected and when the product details
 * (the premium subscriptions) are loaded.
 */
public interface ProductDetailsListener {

    void onBillingConnected();

    void onProductsUpdated(List<ProductDetails> productDetailsList);
}
