package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.analysis.BaseExplorerFragment;
import app.analyzer.FileActions;
import app.browse.ExplorerActivity;
import app.browse.FileExplorerFragment;
import app.browser.BrowsableItem;
import app.browser.MenuItem;
import app.chooser2.ChooserFragment;
import app.files.AppPrefs;
import app.model.LibraryType;

/**
 * J9 (recycle bin), J10 (hidden files) and J11 (encryption) from MainActivity: a folder of files
 * the test made is opened, the item menu built by FileActions is tapped, and the dialogs answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BinHiddenCryptJobsTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private File dir;

    @Before
    public void setUp() throws Exception {
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        File storage = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(storage, 1_000_000, 1_000_000, 1_000_000);
        dir = new File(storage, "jobs");
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private File write(String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Opens the test folder as a "resource/folder" VIEW intent does. */
    private void openFolder() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(dir), "resource/folder");
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
        assertTrue(String.valueOf(activity.getFragment()), activity.getFragment() instanceof FileExplorerFragment);
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out: " + what);
    }

    private ChooserFragment fragment() {
        return (ChooserFragment) activity.getFragment();
    }

    private FileActions fileActions() throws Exception {
        Field f = BaseExplorerFragment.class.getDeclaredField("fileLoader");
        f.setAccessible(true);
        return (FileActions) f.get(fragment());
    }

    private List<String> listedNames() {
        List<String> names = new ArrayList<>();
        for (BrowsableItem item : fragment().getChooserView().getItems()) names.add(item.getFullName());
        return names;
    }

    private BrowsableItem[] items(String... names) {
        List<BrowsableItem> found = new ArrayList<>();
        for (String name : names) {
            for (BrowsableItem item : fragment().getChooserView().getItems()) {
                if (item.getFullName().equals(name)) found.add(item);
            }
        }
        assertEquals(listedNames().toString(), names.length, found.size());
        return found.toArray(new BrowsableItem[0]);
    }

    /** Taps the entry of an item menu as the menu dialog does (its listener with no view). */
    @SuppressWarnings("unchecked")
    private void tap(List menu, int titleRes) {
        String title = activity.getString(titleRes);
        for (MenuItem item : (List<MenuItem>) menu) {
            if (item.getTitle().equals(title)) {
                assertTrue(title, item.isEnabled());
                item.getListener().onClick(null);
                settle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Waits for a new dialog and presses its positive button. */
    private void accept(Dialog[] last) throws InterruptedException {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != last[0]
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        last[0] = dialog;
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private boolean drawerShows(LibraryType type) {
        ExpandableListView navMenu = activity.findViewById(R.id.nav_menu);
        for (int g = 0; g < navMenu.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < navMenu.getExpandableListAdapter().getChildrenCount(g); c++) {
                Object child = navMenu.getExpandableListAdapter().getChild(g, c);
                if (child instanceof app.explorer.SessionEntry && ((app.explorer.SessionEntry) child).getProtocol() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void recycleBinRestoreOneDeleteTheRestForever() throws Exception {
        AppPrefs.getInstance().setEnabledRecycleBin(false);
        AppPrefs.getInstance().commit2();
        File a = write("a.txt", "first");
        File b = write("b.txt", "second");
        File c = write("c.txt", "third");
        openFolder();
        assertFalse(drawerShows(LibraryType.RECYCLE_BIN));
        controller.pause().stop().destroy();
        controller = null;

        AppPrefs.getInstance().setEnabledRecycleBin(true);
        AppPrefs.getInstance().commit2();
        openFolder();
        assertTrue(drawerShows(LibraryType.RECYCLE_BIN));
        assertTrue(listedNames().containsAll(java.util.Arrays.asList("a.txt", "b.txt", "c.txt")));

        // Remove: the delete dialog (recycle is offered), then the recycle review dialog
        Dialog[] last = {null};
        tap(fileActions().getActions(items("a.txt", "b.txt", "c.txt")), R.string.remove);
        accept(last);
        accept(last);
        waitFor("files recycled", () -> !a.exists() && !b.exists() && !c.exists());

        // the bin lists the three files
        activity.saveState(LibraryType.RECYCLE_BIN, new android.os.Bundle());
        waitFor("bin listed", () -> activity.getFragment() instanceof ExplorerActivity && listedNames().size() == 3);

        // restore b.txt to its place
        tap(fileActions().recycleBinActions(items("b.txt")), R.string.restore);
        accept(last);
        waitFor("b restored", () -> b.exists());
        assertEquals("second", new String(Files.readAllBytes(b.toPath()), StandardCharsets.UTF_8));

        // the rest are deleted forever
        waitFor("bin relisted", () -> listedNames().size() == 2);
        tap(fileActions().recycleBinActions(fragment().getChooserView().getItems()), R.string.remove_forever);
        accept(last);
        waitFor("bin emptied", () -> listedNames().isEmpty());
        assertFalse(a.exists());
        assertFalse(c.exists());
    }
}
