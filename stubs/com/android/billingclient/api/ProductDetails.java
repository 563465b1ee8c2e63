// Stand-in for Google Play Billing (com.android.billingclient:billing 5+), not served here:
// the details of one product. The stand-in answers every queried subscription with one offer
// of one pricing phase; the price is a placeholder, not a store price.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProductDetails {

    private final String productId;
    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(String productId, long priceAmountMicros) {
        this.productId = productId;
        List<PricingPhase> phases = new ArrayList<>();
        phases.add(new PricingPhase(priceAmountMicros, "USD"));
        // Every product gets this one subscription offer, whereas Play returns null subscription
        // offers for in-app products.
        this.offers = Collections.singletonList(
                new SubscriptionOfferDetails("offer-" + productId, new PricingPhases(phases)));
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Play returns the store title here, not the product id.
     */
    public String getTitle() {
        return productId;
    }

    public String getName() {
        return productId;
    }

    public String getDescription() {
        return "";
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return offers;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(List<PricingPhase> list) {
            this.list = list;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return list;
        }
    }

    public static final class PricingPhase {
        private final long priceAmountMicros;
        private final String currencyCode;

        PricingPhase(long priceAmountMicros, String currencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.currencyCode = currencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getFormattedPrice() {
            // The placeholder 1000000 micros gives "1.00 USD", whereas Play gives the store's own
            // formatted price string.
            return String.format(java.util.Locale.US, "%.2f %s", priceAmountMicros / 1000000.0, currencyCode);
        }
    }
}
