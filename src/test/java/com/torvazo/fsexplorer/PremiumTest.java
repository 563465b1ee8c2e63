package com.torvazo.fsexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.torvazo.fsexplorer.JobUi.settle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import app.billing.BillingManager;
import app.files2.ExtendedAlertDialog;
import app.model.AppTheme;
import app.model.LibraryType;
import app.model.SettingKey;

/**
 * Without a purchase the app stays unpaid (no premium mark, the ad paths run and show
 * nothing) and a purchase attempt on the premium screen leaves it unpaid; the stand-in's test
 * switch to a paid subscription unlocks premium at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PremiumTest {

    @Before
    public void grant() {
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
    }

    @After
    public void unpaid() {
        BillingClient.StandIn.setOwnedProducts(BillingClient.ProductType.SUBS);
        BillingManager.getInstance().release();
    }

    @Test
    public void unpaidShowsNoAdAndPurchaseAttemptStaysUnpaid() {
        MainActivity main = JobUi.open(null);
        assertFalse(main.isStorageGranted());
        assertEquals(View.GONE, main.findViewById(R.id.viewPremiumBrand).getVisibility());
        LinearLayout adContainer = main.findViewById(R.id.adContainer);
        assertEquals(0, adContainer.getChildCount());

        // Drawer: "Premium" opens the purchase screen.
        JobUi.clickDrawerGroup(main, LibraryType.PREMIUM_SUBSCRIPTION);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        SecondaryActivity premium = Robolectric.buildActivity(SecondaryActivity.class, next).setup().get();
        settle();
        LinearLayout options = premium.findViewById(R.id.linearLayoutOptions);
        assertEquals(3, options.getChildCount());
        // the plans stand side by side, each wide enough to be seen and picked
        for (int i = 0; i < 3; i++) {
            assertTrue(options.getChildAt(i).getWidth() > 0);
            assertEquals(0, options.getChildAt(i).getTop());
        }
        Button purchase = premium.findViewById(R.id.buttonPurchase);
        assertTrue(purchase.isEnabled());
        purchase.performClick();
        settle();
        assertFalse(BillingManager.getInstance().isPremiumActive());
        assertFalse(premium.isFinishing());
    }

    @Test
    public void paidSubscriptionUnlocksPremium() {
        BillingClient.StandIn.setOwnedProducts(BillingClient.ProductType.SUBS, "fs_premium_annual");
        MainActivity main = JobUi.open(null);
        assertTrue(main.isStorageGranted());
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewPremiumBrand).getVisibility());

        // the theme picker of the settings offers the premium themes too
        JobUi.clickDrawerGroup(main, LibraryType.CONFIG);
        JobUi.clickSetting(main, SettingKey.THEME);
        GridView grid = (GridView) ((ExtendedAlertDialog) ShadowDialog.getLatestDialog()).getContainer().getChildAt(0);
        assertEquals(AppTheme.values().length, grid.getAdapter().getCount());
    }
}
