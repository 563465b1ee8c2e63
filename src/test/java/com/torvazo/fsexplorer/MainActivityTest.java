/*
 * Drives MainActivity under Robolectric on a fixed phone-sized screen, and start builds a fresh
 * activity from a launcher intent before each test while stop tears it down after, so no test sees
 * another's activity. Each test works through the drawer with JobUi helpers and then checks the
 * current entry, the fragment shown, a started intent or the finishing flag. JobUi.settle is
 * called after setup and after back, before any state is read.
 */
package com.torvazo.fsexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.torvazo.fsexplorer.JobUi.settle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.analysis.HomeFragment;
import app.analysis.PlaceholderFragment;
import app.files.ContentFileSystem;
import app.files.FileSystemAccess;
import app.files2.AppUtils;
import app.model.LibraryType;
import com.torvazo.fsexplorer.comps.MyDrawerLayout;

/**
 * MainActivity starts on Home once storage access is granted, with the app's error
 * hook installed; a drawer entry opens its view and back returns to Home; Share hands the app's
 * link to the share chooser; Exit finishes the activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /**
     * Kept so stop can take the same activity through pause, stop and destroy; activity is the
     * instance it built.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // Device preparation runs before the activity is built, so it is in place when
        // MainActivity is created.
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        // MAIN with the LAUNCHER category is a plain launch; other tests reach MainActivity
        // through VIEW intents instead.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Robolectric's setup runs create, start, post-create, resume and visible, so the activity
        // is on screen before settle.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    @After
    public void stop() {
        // Lifecycle order is kept so each test's activity is destroyed before the next test builds
        // its own.
        controller.pause().stop().destroy();
    }

    @Test
    public void startsOnHomeAndBackReturnsFromAbout() {
        assertEquals(LibraryType.HOME, activity.getCurrentEntry().getViewType());
        assertTrue(activity.getFragment() instanceof HomeFragment);
        // MyApp's start installs the app's file-stream hook through reporting.ErrorReporter
        assertTrue(FileSystemAccess.getInstance() instanceof ContentFileSystem);

        // The About entry is opened through the drawer group, as a user tap does, not by switching
        // fragments directly.
        JobUi.clickDrawerGroup(activity, LibraryType.ABOUT);
        assertEquals(LibraryType.ABOUT, activity.getCurrentEntry().getViewType());
        assertTrue(activity.getFragment() instanceof PlaceholderFragment);
        String about = JobUi.describe(activity.getFragment().getView());
        // The described view text is the assert message, so a failure shows what the About screen
        // actually held.
        assertTrue(about, about.contains(activity.getString(R.string.app_name)) && about.contains(AppUtils.getVersionName(activity)));

        // Back is followed by settle, and the fragment must again be a HomeFragment, not only an
        // entry of type HOME.
        activity.onBackPressed();
        settle();
        assertEquals(LibraryType.HOME, activity.getCurrentEntry().getViewType());
        assertNotNull(activity.getFragment());
        assertTrue(activity.getFragment() instanceof HomeFragment);
    }

    @Test
    public void shareSendsTheAppsLinkThroughTheChooser() {
        JobUi.clickDrawerGroup(activity, LibraryType.SHARE);
        // The chooser is waited for instead of read at once, since peekNextStartedActivity stays
        // null until the Share entry has started something.
        JobUi.waitFor("share chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The SEND intent the user would complete is wrapped in the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the package name is required in the shared text; the rest of the link is not
        // checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
    }

    // A nav drawer kept open (as in two-pane mode) stays open when the task panel is locked
    @Test
    public void navDrawerLockedOpenStaysOpenWhenTheTaskPanelLocks() {
        // The nav drawer is opened without animation and locked open, then the task panel is
        // locked closed and a close of the nav is tried; the nav must still be open, so locking
        // one drawer cannot release the other's lock.
        MyDrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View nav = activity.findViewById(R.id.nav_view);
        drawer.openDrawer(nav, false);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, nav);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.findViewById(R.id.task_view));
        drawer.closeDrawer(nav, false);
        assertTrue(drawer.isDrawerOpen(nav));
    }

    @Test
    public void exitFinishes() {
        JobUi.clickDrawerGroup(activity, LibraryType.EXIT);
        // No settle comes before the check, so the Exit click has to finish the activity within
        // the click itself.
        assertTrue(activity.isFinishing());
    }
}
