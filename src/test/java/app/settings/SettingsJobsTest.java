/*
 * Drives the settings screen through MainActivity and checks that each change reaches the running
 * app. Theme changes and restore defaults end in a process exit. acceptRestart blocks that exit
 * with ExitCatcher, takes the relaunch intent the app started and opens it after newProcess has
 * replaced the cached AppPrefs. newProcess runs before and after every test, so no test sees
 * settings another one cached in memory. The preferred-app tests check UsedAppTable directly, next
 * to the screen that lists its rows.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.torvazo.fsexplorer.JobUi.settle;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.widget.AbsListView;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.torvazo.common.comps.ChooserView;
import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.JobUi;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.SecondaryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

import app.database.UsedAppTable;
import app.explorer.ProfileEntry;
import app.explorer.SessionEntry;
import app.files.AppPrefs;
import app.files2.ExtendedAlertDialog;
import app.model.AppTheme;
import app.model.LibraryType;
import app.model.SettingKey;

/**
 * Settings from the drawer's CONFIG entry. A theme change and restore defaults restart
 * the app (the process exit is caught here and the relaunch started as Android would); the
 * recycle-bin switch shows or hides the drawer's bin; premium themes stay out of the picker
 * without a purchase. A preferred app stored by "open with" is listed and removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsJobsTest {

    /** Stops the settings restart's process exit, as the relaunch is done by the test. */
    static class ExitCatcher extends SecurityManager {
        /**
         * This is set on whatever thread calls System.exit and read later on the test thread for
         * the failure message; volatile keeps that read current.
         */
        volatile boolean exitRequested;

        /**
         * Every other permission is allowed, so this manager blocks nothing but the exit.
         */
        @Override public void checkPermission(Permission perm) { }

        @Override public void checkPermission(Permission perm, Object context) { }

        /**
         * Throwing vetoes the exit; the exception unwinds through the click handler into
         * acceptRestart's catch, and the process stays alive.
         */
        @Override public void checkExit(int status) {
            exitRequested = true;
            throw new SecurityException("exit " + status);
        }
    }

    /**
     * The device is prepared first and the AppPrefs instance is replaced after, so no test starts
     * from settings an earlier one cached.
     */
    @Before
    public void grant() throws Exception {
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        newProcess();
    }

    @After
    public void freshSettings() throws Exception {
        // Drops what this test left cached in memory, such as the light theme or the disabled bin,
        // before the next test runs.
        newProcess();
    }

    /** AppPrefs is read once per process; a restarted app reads the saved settings anew. */
    private static void newProcess() throws Exception {
        // The private constructor and the static field named instance are reached by reflection; a
        // null target works in f.set because the field is static.
        Constructor<AppPrefs> c = AppPrefs.class.getDeclaredConstructor();
        c.setAccessible(true);
        Field f = AppPrefs.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, c.newInstance());
    }

    private static boolean drawerHasLocal(MainActivity activity, LibraryType type) {
        ExpandableListView navMenu = activity.findViewById(R.id.nav_menu);
        // Only groups whose protocol is LOCAL are searched, and the first child of the given type
        // returns true. The casts expect ProfileEntry groups and SessionEntry children.
        for (int i = 0; i < navMenu.getExpandableListAdapter().getGroupCount(); i++) {
            if (((ProfileEntry) navMenu.getExpandableListAdapter().getGroup(i)).getProtocol() != LibraryType.LOCAL) continue;
            for (int c = 0; c < navMenu.getExpandableListAdapter().getChildrenCount(i); c++) {
                if (((SessionEntry) navMenu.getExpandableListAdapter().getChild(i, c)).getProtocol() == type) return true;
            }
        }
        return false;
    }

    private static boolean isDark(MainActivity activity) {
        // A theme without globalDark counts as light because of the false default; the TypedArray
        // is recycled after the single read.
        TypedArray a = activity.obtainStyledAttributes(new int[]{R.attr.globalDark});
        boolean dark = a.getBoolean(0, false);
        a.recycle();
        return dark;
    }

    /** Accepts the "app will restart" confirmation and relaunches as the restart intent asks. */
    private static MainActivity acceptRestart(MainActivity activity) throws Exception {
        ExtendedAlertDialog confirm = (ExtendedAlertDialog) ShadowDialog.getLatestDialog();
        ExitCatcher catcher = new ExitCatcher();
        // The catcher is installed only around the click and cleared in finally, so exits outside
        // this window are not blocked by it.
        System.setSecurityManager(catcher);
        try {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The exit may come during the click or from work settle runs afterwards; the catch
            // below takes it in either case.
            settle();
        } catch (SecurityException expected) {
            // the process exit of restartApp
        } finally {
            System.setSecurityManager(null);
        }
        // The relaunch intent was recorded before the blocked exit. If it is missing, the message
        // shows which dialog was confirmed and whether an exit was attempted.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertNotNull(confirm.getTitle() + ": " + confirm.getMessage() + " exit " + catcher.exitRequested, restart);
        assertEquals(LibraryType.CONFIG, restart.getSerializableExtra("view-type"));
        // Settings are re-read before the relaunch starts, as a new process would do.
        newProcess();
        return JobUi.start(restart);
    }

    @Test
    public void themeAndRecycleBinTakeEffectAndRestoreUndoesThem() throws Exception {
        MainActivity main = JobUi.open(null);
        // Starting state: dark theme, with the recycle bin in the drawer's local group.
        assertTrue(isDark(main));
        assertTrue(drawerHasLocal(main, LibraryType.RECYCLE_BIN));
        JobUi.clickDrawerGroup(main, LibraryType.CONFIG);
        assertEquals(LibraryType.CONFIG, main.getCurrentEntry().getViewType());

        // recycle bin off: back on Home, the drawer drops the bin
        JobUi.clickSetting(main, SettingKey.ENABLE_RECYCLE_BIN);
        // The switch writes to AppPrefs at once, without a restart.
        assertFalse(AppPrefs.getInstance().isEnabledRecycleBin());
        main.onBackPressed();
        settle();
        assertEquals(LibraryType.HOME, main.getCurrentEntry().getViewType());
        assertFalse(drawerHasLocal(main, LibraryType.RECYCLE_BIN));

        // theme: the picker offers no premium theme; a light one restarts the app light
        JobUi.clickDrawerGroup(main, LibraryType.CONFIG);
        JobUi.clickSetting(main, SettingKey.THEME);
        ExtendedAlertDialog picker = (ExtendedAlertDialog) ShadowDialog.getLatestDialog();
        GridView grid = (GridView) picker.getContainer().getChildAt(0);
        // The grid holds exactly as many entries as there are visible themes, and the loop checks
        // that no entry's tag is a hidden theme.
        assertEquals(AppTheme.getVisibleThemes().length, grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertFalse(((AppTheme) ((app.browser.ListEntry) grid.getAdapter().getItem(i)).getTag()).isHidden());
        }
        // The tap position is LIGHT's index in the visible-theme array; the test relies on the
        // grid listing the themes in that order.
        int light = java.util.Arrays.asList(AppTheme.getVisibleThemes()).indexOf(AppTheme.LIGHT);
        grid.performItemClick(grid.getAdapter().getView(light, null, grid), light, light);
        settle();
        ExtendedAlertDialog confirm = (ExtendedAlertDialog) ShadowDialog.getLatestDialog();
        // A new dialog must have replaced the picker; if the latest dialog were still the picker,
        // no restart was asked for.
        assertTrue(confirm.getTitle() + ": " + confirm.getMessage(), confirm != picker);
        MainActivity restarted = acceptRestart(main);
        assertEquals(AppTheme.LIGHT, AppPrefs.getInstance().getTheme());
        assertFalse(isDark(restarted));
        assertEquals(LibraryType.CONFIG, restarted.getCurrentEntry().getViewType());
        // The bin setting written before the restart survives it.
        assertFalse(drawerHasLocal(restarted, LibraryType.RECYCLE_BIN));

        // restore defaults: dark again, bin back in the drawer
        JobUi.clickSetting(restarted, SettingKey.RESTORE);
        MainActivity restored = acceptRestart(restarted);
        assertEquals(AppTheme.DARK, AppPrefs.getInstance().getTheme());
        assertTrue(isDark(restored));
        assertTrue(drawerHasLocal(restored, LibraryType.RECYCLE_BIN));
    }

    @Test
    public void premiumThemeStoredWithoutPurchaseFallsBack() throws Exception {
        // The theme is saved and the cached prefs dropped, so opening the app reads LIGHT_4 from
        // storage; with no purchase, it is read back as DARK.
        AppPrefs.getInstance().setTheme(AppTheme.LIGHT_4);
        AppPrefs.getInstance().commit2();
        newProcess();
        MainActivity main = JobUi.open(null);
        assertEquals(AppTheme.DARK, AppPrefs.getInstance().getTheme());
        assertTrue(isDark(main));
    }

    @Test
    public void preferredAppIsListedAndRemoved() throws Exception {
        // a tap on a text file in its folder → "Always": the app's editor is remembered
        File notes = new File(Environment.getExternalStorageDirectory(), "notes/todo.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "milk".getBytes(StandardCharsets.UTF_8));
        MainActivity main = JobUi.start(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(notes.getParentFile()), "resource/folder"));
        ChooserView view = (ChooserView) JobUi.find(main.getWindow().getDecorView(), v -> v instanceof ChooserView);
        JobUi.waitFor("todo.txt listed", () -> JobUi.names(view).contains("todo.txt"));
        AbsListView rows = view.getCurrentAbsListView();
        rows.performItemClick(null, 0, 0);
        JobUi.waitFor("open with", () -> JobUi.dialogText().contains(main.getString(R.string.always)));
        // Confirming with Always stores the editor as the default for ACTION_VIEW on text/plain.
        JobUi.pressOk();
        assertNotNull(UsedAppTable.getInstance().getDefault(Intent.ACTION_VIEW, "text/plain"));

        JobUi.clickDrawerGroup(main, LibraryType.CONFIG);
        JobUi.clickSetting(main, SettingKey.USED_APPS);
        // The setting starts another activity, but Robolectric only records the intent, so the
        // screen is built from it here.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        SecondaryActivity screen = Robolectric.buildActivity(SecondaryActivity.class, next).setup().get();
        settle();
        ListView list = (ListView) JobUi.find(screen.getWindow().getDecorView(), v -> v instanceof ListView);
        assertNotNull(list);
        assertEquals(1, list.getAdapter().getCount());

        // A tap on the row asks for confirmation, and accepting it must empty both the list and
        // the table entry.
        list.performItemClick(null, 0, 0);
        settle();
        ((ExtendedAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(null, UsedAppTable.getInstance().getDefault(Intent.ACTION_VIEW, "text/plain"));
    }

    @Test
    public void defaultAndLastUsedAppAreKeptApart() {
        JobUi.open(null);
        ComponentName always = new ComponentName("app.one", "app.one.Viewer");
        ComponentName once = new ComponentName("app.two", "app.two.Viewer");
        UsedAppTable apps = UsedAppTable.getInstance();
        // Both rows share one action and type, so each read shows that the other write did not
        // overwrite it.
        apps.setDefault(Intent.ACTION_VIEW, "text/x-log", always);
        apps.setLast(Intent.ACTION_VIEW, "text/x-log", once);
        assertEquals(always, apps.getDefault(Intent.ACTION_VIEW, "text/x-log"));
        assertEquals(once, apps.getLast(Intent.ACTION_VIEW, "text/x-log"));
        // the rows outlive the test's process, so the next test starts without them
        apps.clearEntry(Intent.ACTION_VIEW, "text/x-log");
        apps.removeEntry(Intent.ACTION_VIEW, "text/x-log");
    }


}
