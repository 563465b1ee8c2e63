/*
 * Presents the premium subscription plans held by BillingManager, lets the user pick one and start
 * the store purchase flow, or shows the active subscription with a button to manage it. onCreate
 * connects the shared BillingManager. onCreateView binds the views, wires the buttons, builds the
 * screen once through refreshState and registers this fragment for product and purchase callbacks,
 * which onDestroyView unregisters. refreshState rebuilds the option rows and selects one through
 * updateSelection, which sets selectedProduct and the button and info texts. The purchase button
 * and the option click listener both read that selection.
 */
package app.settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.common.collect.ImmutableList;
import com.torvazo.fsexplorer.R;

import app.analysis.BaseExplorerFragment;
import app.files.AppUiHelper;
import app.files.ViewBuilder;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;

import app.billing.BillingManager;
import app.billing.BillingListener;
import app.billing.ProductDetailsListener;

import java.util.Date;
import java.util.List;

public class PremiumFragment extends BaseExplorerFragment implements BillingListener, ProductDetailsListener {
    //********************************** Variables *******************************************/
    private BillingManager billingManager;
    /**
     * Product ID the manager reports as active, or null; refreshed by refreshState and checked by
     * the option listener to block reselection.
     */
    private String activeProductId;
    /**
     * The plan the purchase and cancel buttons act on; set only through updateSelection and reset
     * to null at the start of each refreshState.
     */
    private ProductDetails selectedProduct;

    private LinearLayout optionsLayout;
    private LinearLayout advantagesLayout;
    private TextView descriptionView;
    private TextView subscriptionDateView;
    private TextView subscriptionInfoView;
    private Button purchaseButton;
    private Button cancelButton;

    //********************************** Public methods **************************************/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared manager is connected once per fragment instance, before any view exists;
        // later updates reach this fragment only through the listeners registered in onCreateView.
        this.billingManager = BillingManager.getInstance().connect();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_premium, container, false);

        optionsLayout = view.findViewById(R.id.linearLayoutOptions);
        advantagesLayout = view.findViewById(R.id.linearLayoutAdvantages);
        descriptionView = view.findViewById(R.id.textViewDescription);
        subscriptionDateView = view.findViewById(R.id.textViewSubscriptionDate);
        subscriptionInfoView = view.findViewById(R.id.textViewSubscriptionInfo);
        purchaseButton = view.findViewById(R.id.buttonPurchase);
        cancelButton = view.findViewById(R.id.buttonCancel);

        Drawable infoIcon = AppUiHelper.getTintBodyIconDrawable(getContext(), R.drawable.ic_info);
        // The info icon sits on the left in the normal layout and on the right in the wide layout,
        // while the cancel button's icon below uses the opposite sides.
        subscriptionInfoView.setCompoundDrawablesWithIntrinsicBounds(wideLayout ? null : infoIcon, null,
                wideLayout ? infoIcon : null, null);

        Drawable openAsIcon = AppUiHelper.getTintBodyIconDrawable(getContext(), R.drawable.ic_open_as);
        cancelButton.setCompoundDrawablesWithIntrinsicBounds(wideLayout ? openAsIcon : null, null,
                wideLayout ? null : openAsIcon, null);

        purchaseButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Nothing is selected when product details have not loaded or the active product
                // is none of the three known IDs.
                if (selectedProduct == null) {
                    showMessage(getStringResource(R.string.operation_not_available));
                    return;
                }

                // Only the first subscription offer is used; its token is passed with the product
                // details so the store knows which offer is being bought.
                String offerToken = selectedProduct.getSubscriptionOfferDetails().get(0).getOfferToken();

                ImmutableList<BillingFlowParams.ProductDetailsParams> productList = ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(selectedProduct)
                                // To get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                // for a list of offers that are available to the user
                                .setOfferToken(offerToken)
                                .build()
                );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productList)
                        .build();

                int responseCode = billingManager.launchBillingFlow(getHostActivity(), billingFlowParams);
                // A non-OK code means the flow did not start; a completed purchase is reported
                // later through onPurchasesUpdated, not here.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    showMessage(getStringResource(R.string.operation_failed_try_again_later));
                }
            }
        });

        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // With nothing selected a null product ID is passed, leaving the choice of page to
                // openSubscriptionPage.
                String purchaseCode = selectedProduct != null ? selectedProduct.getProductId() : null;
                AppUtils.openSubscriptionPage(getContext(), getContext().getPackageName(), purchaseCode, -1);
            }
        });

        // The screen is built from whatever the manager already holds before the listeners are
        // registered, so it shows a state even if no callback follows.
        refreshState();
        addAdvantageViews();

        this.billingManager.addProductDetailsListener(this);
        this.billingManager.addBillingListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes away stops callbacks from touching released views.
        this.billingManager.removeProductDetailsListener(this);
        this.billingManager.removeBillingListener(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onBillingConnected() {
    }

    @Override
    public void onProductsUpdated(List<ProductDetails> productDetailsList) {
        // In case that this fragment was closed
        if (isDestroyed()) {
            return;
        }

        // The passed list is not used; refreshState reads the current product map from the manager
        // instead.
        refreshState();
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases, boolean success) {
        // In case that this fragment was closed
        if (isDestroyed()) {
            return;
        }

        // Only a successful update that leaves premium active closes the host activity; a failure
        // rebuilds the screen, and a success without active premium changes nothing.
        if (success && this.billingManager.isPremiumActive()) {
            showMessage(getStringResource(R.string.thank_for_purchase));

            // Close this activity
            getHostActivity().finish();
        } else {
            if (!success) {
                refreshState();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //********************************** Private methods *************************************/
    private void refreshState() {
        String purchaseDate = null;
        String desc;

        // Determine which subscription we've purchased
        this.activeProductId = billingManager.getActiveProductId();
        if (activeProductId != null) {
            desc = getStringResource(R.string.premium_version_activated);

            long pts = this.billingManager.getPurchaseTime(activeProductId);
            // A purchase time of zero or less is treated as unknown, leaving purchaseDate null so
            // the date view is hidden.
            if (pts > 0) {
                String ptss = AppUtils.getDateTimeFormatSeconds().format(new Date(pts));
                purchaseDate = getStringResource(R.string.subscription_date) + ": " + ptss;
            }
        } else {
            desc = getStringResource(R.string.subscribe_to_premium_version);
        }

        descriptionView.setText(desc);
        subscriptionDateView.setText(purchaseDate);
        subscriptionDateView.setVisibility(purchaseDate != null ? View.VISIBLE : View.GONE);

        optionsLayout.removeAllViews();
        // Plans are always offered in the order monthly, biannual, annual; an ID with no loaded
        // details yields null and is skipped in the loop.
        ProductDetails[] productArray = {
                (ProductDetails) billingManager.getProductDetailsMap().get("fs_premium_monthly"),
                (ProductDetails) billingManager.getProductDetailsMap().get("fs_premium_biannual"),
                (ProductDetails) billingManager.getProductDetailsMap().get("fs_premium_annual")
        };
        selectedProduct = null;

        for (int i = 0; i < productArray.length; i++) {
            ProductDetails prod = productArray[i];
            if (prod != null) {
                View opt = ViewBuilder.createProductView(getContext(), null, prod);
                opt.setTag(prod);
                opt.setOnClickListener(optionClickListener);

                // With an active subscription only its own option is added and the loop stops
                // there, so the other plans are hidden; if the active ID matches none of the
                // three, no option is shown at all.
                if (activeProductId != null) {
                    if (activeProductId.equals(prod.getProductId())) {
                        opt.setSelected(true);
                        updateSelection(prod);

                        optionsLayout.addView(opt);
                        break;
                    }
                } else {
                    // Without a subscription every loaded plan is listed and annual is
                    // preselected; if annual details are missing, nothing is selected.
                    if ("fs_premium_annual".equals(prod.getProductId())) {
                        opt.setSelected(true);
                        updateSelection(prod);
                    }

                    optionsLayout.addView(opt);
                }
            }
        }

        // Buying needs no active subscription and a selection, and managing needs an active one.
        // Example: with no subscription and annual loaded, purchase is enabled and cancel is
        // disabled.
        purchaseButton.setEnabled(activeProductId == null && selectedProduct != null);
        cancelButton.setEnabled(activeProductId != null);
    }

    private void updateSelection(@NonNull ProductDetails prod) {
        this.selectedProduct = prod;

        // Reads the price of the first pricing phase of the first offer in micros (1,000,000 per
        // currency unit), so an offer that opens with a free trial phase reads as 0.
        long price = prod.getSubscriptionOfferDetails().get(0).getPricingPhases()
                .getPricingPhaseList().get(0).getPriceAmountMicros();

        if (price == 0) {
            purchaseButton.setText(getStringResource(R.string.try_free));
            subscriptionInfoView.setText(getStringResource(R.string.subscription_info_trial));
        } else {
            purchaseButton.setText(getStringResource(R.string.subscribe));

            // A product ID outside these three leaves the info text from the previous selection in
            // place.
            if ("fs_premium_monthly".equals(prod.getProductId())) {
                subscriptionInfoView.setText(getStringResource(R.string.subscription_info_monthly));
            } else if ("fs_premium_biannual".equals(prod.getProductId())) {
                subscriptionInfoView.setText(getStringResource(R.string.subscription_info_biannual));
            } else if ("fs_premium_annual".equals(prod.getProductId())) {
                subscriptionInfoView.setText(getStringResource(R.string.subscription_info_annual));
            }
        }
    }

    private void addAdvantageViews() {
        advantagesLayout.removeAllViews();

        // The 10 dp value becomes a top margin on every row but the first, spacing the rows apart.
        int margin = AppUtils.dpToPx(getAppResources(), 10);
        View advantage = ViewBuilder.createAdvantageView(getContext(), null, R.drawable.ic_premium_advantage_no_ads,
                getStringResource(R.string.no_ads), getStringResource(R.string.no_ads_description));
        advantagesLayout.addView(advantage);

        advantage = ViewBuilder.createAdvantageView(getContext(), null, R.drawable.ic_premium_advantage_theme,
                getStringResource(R.string.new_themes), getStringResource(R.string.new_themes_description));
        advantagesLayout.addView(advantage);

        // Layout params are read only after addView, since a view added without params receives
        // the LinearLayout's defaults there.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) advantage.getLayoutParams();
        lp.setMargins(0, margin, 0, 0);

        advantage = ViewBuilder.createAdvantageView(getContext(), null, R.drawable.ic_premium_advantage_experimental,
                getStringResource(R.string.experimental_funcs), getStringResource(R.string.experimental_funcs_description));
        advantagesLayout.addView(advantage);

        lp = (LinearLayout.LayoutParams) advantage.getLayoutParams();
        lp.setMargins(0, margin, 0, 0);

        advantage = ViewBuilder.createAdvantageView(getContext(), null, R.drawable.ic_premium_advantage_cancel,
                getStringResource(R.string.cancel_subscription), getStringResource(R.string.cancel_subscription_description));
        advantagesLayout.addView(advantage);

        lp = (LinearLayout.LayoutParams) advantage.getLayoutParams();
        lp.setMargins(0, margin, 0, 0);
    }

    //********************************** Inner classes ***************************************/
    private final DebouncedClickListener optionClickListener = new DebouncedClickListener() {
        // Shared by every option row; as a field initializer it exists before refreshState first
        // attaches it from onCreateView.
        @Override
        public void onDebouncedClick(View v) {
            if (activeProductId != null) {
                // Ignore user's taps when the subscription has been already activated
                return;
            }

            // Clearing every row first keeps exactly one option marked selected; the tapped row's
            // tag is the ProductDetails attached in refreshState.
            for (int i = 0; i < optionsLayout.getChildCount(); i++) {
                optionsLayout.getChildAt(i).setSelected(false);
            }

            v.setSelected(true);
            updateSelection((ProductDetails) v.getTag());
        }
    };
}
