package app.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Told by BillingManager when the owned purchases are known or change. success is false when a
 * purchase flow or query failed or was cancelled; purchases then holds the purchases known before.
 */
public interface BillingListener {

    void onPurchasesUpdated(List<Purchase> purchases, boolean success);
}
