package com.torvazo.fsexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.analysis.HomeFragment;
import app.analysis.PlaceholderFragment;
import app.model.LibraryType;

/**
 * J1/J54: MainActivity starts on Home once storage access is granted; a drawer entry opens its
 * view and back returns to Home; Exit finishes the activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Clicks a top-level entry of the drawer, as a tap on the group row does. */
    private void clickDrawerGroup(LibraryType type) {
        ExpandableListView navMenu = activity.findViewById(R.id.nav_menu);
        for (int i = 0; i < navMenu.getExpandableListAdapter().getGroupCount(); i++) {
            app.explorer.ProfileEntry entry = (app.explorer.ProfileEntry) navMenu.getExpandableListAdapter().getGroup(i);
            if (entry.getProtocol() == type) {
                int flat = navMenu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i));
                navMenu.performItemClick(null, flat, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + type);
    }

    @Test
    public void startsOnHomeAndBackReturnsFromAbout() {
        assertEquals(LibraryType.HOME, activity.getCurrentEntry().getViewType());
        assertTrue(activity.getFragment() instanceof HomeFragment);

        clickDrawerGroup(LibraryType.ABOUT);
        assertEquals(LibraryType.ABOUT, activity.getCurrentEntry().getViewType());
        assertTrue(activity.getFragment() instanceof PlaceholderFragment);

        activity.onBackPressed();
        settle();
        assertEquals(LibraryType.HOME, activity.getCurrentEntry().getViewType());
        assertNotNull(activity.getFragment());
        assertTrue(activity.getFragment() instanceof HomeFragment);
    }

    @Test
    public void exitFinishes() {
        clickDrawerGroup(LibraryType.EXIT);
        assertTrue(activity.isFinishing());
    }
}
