/*
 * Drives the real MainActivity under Robolectric and checks what it shows and stores, not how it
 * computes it. Every test starts from setUp's device: one primary mounted volume with registered
 * free space and the installed media-store provider. Update tests run a loopback HTTP server and
 * point the update-URL property at it. The @After method clears that property and stops the
 * server. Waits are polling loops that sleep and then settle the main looper, since some results
 * arrive only after background work.
 */
package com.torvazo.fsexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.torvazo.fsexplorer.JobUi.settle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.util.Base64;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.analysis.HomeFragment;
import app.analyzer.TimelineController;
import app.browser.BrowsableItem;
import app.browser.MenuItem;
import app.database.AppDatabase;
import app.database.QuickAccessTable;
import app.explorer.DateKey;
import app.explorer.MenuEntry;
import app.explorer.ProfileEntry;
import app.explorer.QuickAccessEntry;
import app.explorer.RecordEntry;
import app.files2.ExtendedAlertDialog;
import app.model.LibraryType;
import app.model.LocationType;
import app.model.PreferenceKey;

/**
 * The Home view (storage cards, library shortcuts, today's media in the timeline, the
 * RELOAD_STORAGE broadcast), quick-access entries added, renamed and removed from Home (a missing
 * path shows its message), the update check against a local server that the update-URL setting
 * (system property fsexplorer.update.url) points at, and the review prompt after ten days of use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShellJobsTest {

    /**
     * Set only by startUpdateServer, so it stays null in tests that make no update call;
     * stopServer checks for that.
     */
    private HttpServer server;

    @Before
    public void grant() {
        Context app = RuntimeEnvironment.getApplication();
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        MediaStoreProvider.install();
        // the primary volume the Home storage card stands for
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // Without a registered volume the Home storage list would have no card for external
        // storage to check against.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("emulated", Environment.getExternalStorageDirectory(),
                "Internal shared storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        // Arguments are total, free and available blocks: 750 of 1000 free gives the card a known
        // three-quarters-free reading.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 750, 750);
    }

    @After
    public void stopServer() {
        // Cleared first so a later test in the same JVM cannot reach this test's stopped server;
        // stop(0) then closes it without a grace delay.
        System.clearProperty("fsexplorer.update.url");
        if (server != null) server.stop(0);
    }

    /**
     * Reads items from the adapter rather than child views, so entries count even when the grid
     * has not laid them out.
     */
    private static List<MenuEntry> options(MainActivity main) {
        GridView grid = main.findViewById(R.id.gridViewOpts);
        List<MenuEntry> list = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) list.add((MenuEntry) grid.getAdapter().getItem(i));
        return list;
    }

    /**
     * Each label joins the card's host with its "explorer-current" extra; tests search the joined
     * text for a volume path.
     */
    private static List<String> cardLabels(MainActivity main) {
        ListView cards = main.findViewById(R.id.listViewCards);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < cards.getAdapter().getCount(); i++) {
            RecordEntry card = (RecordEntry) cards.getAdapter().getItem(i);
            list.add(card.getHost() + "=" + card.getExtras().getString("explorer-current"));
        }
        return list;
    }

    @Test
    public void homeShowsStorageShortcutsAndTodaysMedia() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(root, 1000, 750, 750);
        File photo = new File(root, "DCIM/Camera/holiday.jpg");
        photo.getParentFile().mkdirs();
        // Writes a real 8×8 JPEG, so the file decodes as an image, then registers it so
        // media-store queries return it.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        MediaStoreProvider.register(app, photo, "image/jpeg");

        MainActivity main = JobUi.open(null);
        assertEquals(LibraryType.HOME, main.getCurrentEntry().getViewType());
        // a card for the volume, library shortcuts
        assertTrue(cardLabels(main).toString(), cardLabels(main).toString().contains(root.getAbsolutePath()));
        List<LibraryType> types = new ArrayList<>();
        for (MenuEntry e : options(main)) types.add(e.getType());
        assertTrue(types.toString(), types.contains(LibraryType.IMAGE));
        assertTrue(types.toString(), types.contains(LibraryType.DOWNLOAD));

        // today's section of the timeline holds the photo
        RecyclerView recent = main.findViewById(R.id.recyclerViewRecent);
        // Waits up to 20 × 100 ms for the timeline to fill, settling the looper each round so
        // posted results are applied.
        for (int i = 0; i < 20 && recent.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(100);
            settle();
        }
        assertEquals(1, recent.getAdapter().getItemCount());
        // Reads private fields by reflection (HomeFragment.recentManager,
        // TimelineController.sections); renaming either breaks this test. Section 0 is expected to
        // be today's, holding the photo.
        Field timeline = HomeFragment.class.getDeclaredField("recentManager");
        timeline.setAccessible(true);
        TimelineController controller = (TimelineController) timeline.get(main.getFragment());
        assertEquals(1, controller.countItems());
        Field sections = TimelineController.class.getDeclaredField("sections");
        sections.setAccessible(true);
        DateKey today = (DateKey) ((List<?>) sections.get(controller)).get(0);
        BrowsableItem item = (BrowsableItem) ((List<?>) today.getValue()).get(0);
        assertTrue(item.getPath(), item.getPath().endsWith("DCIM/Camera/holiday.jpg"));

        // a new volume appears on RELOAD_STORAGE
        File card = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "sdcard1");
        card.mkdirs();
        ShadowStatFs.registerStats(card, 1000, 500, 500);
        StorageManager sm = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("sdcard1", card, "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // Proves the card is absent before the broadcast, so the later assertion shows that
        // RELOAD_STORAGE caused the reload.
        assertFalse(cardLabels(main).toString().contains(card.getAbsolutePath()));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.torvazo.fsexplorer.RELOAD_STORAGE"));
        settle();
        assertTrue(cardLabels(main).toString(), cardLabels(main).toString().contains(card.getAbsolutePath()));
    }

    @Test
    public void quickAccessAddRenameRemove() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Projects");
        folder.mkdirs();
        MainActivity main = JobUi.open(null);

        // Home's "more" menu → Add fast access; no path first, then the folder
        JobUi.tapIcon(main, main.getString(R.string.more));
        JobUi.tapText(main.getString(R.string.add_fast_access));
        ExtendedAlertDialog dialog = (ExtendedAlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.editTextName);
        EditText path = dialog.findViewById(R.id.editTextPath);
        name.setText("Work");
        // An empty path must be rejected with the invalid-path toast while the dialog stays open,
        // so the same dialog can be retried.
        path.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(main.getString(R.string.invalid_path), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        path.setText(folder.getAbsolutePath());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        MenuEntry entry = quickEntry(main, "Work");
        assertNotNull(entry);
        // The table is looked up by location type plus absolute path, not by the display name.
        assertNotNull(QuickAccessTable.getInstance().getEntry(LocationType.LOCAL, folder.getAbsolutePath()));

        // long-press → Update: rename
        longPressChoose(main, entry, 0);
        ExtendedAlertDialog edit = (ExtendedAlertDialog) ShadowDialog.getLatestDialog();
        EditText editName = edit.findViewById(R.id.editTextName);
        assertEquals("Work", editName.getText().toString());
        editName.setText("Projects");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNotNull(quickEntry(main, "Projects"));
        QuickAccessEntry stored = QuickAccessTable.getInstance().getEntry(LocationType.LOCAL, folder.getAbsolutePath());
        // The rename keeps the same path key; only the stored name changes.
        assertEquals("Projects", stored.getName());

        // long-press → Remove, confirmed
        longPressChoose(main, quickEntry(main, "Projects"), 1);
        ((ExtendedAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // quickEntry returns null once the entry has left the grid, which is what these equality
        // checks depend on.
        assertEquals(null, quickEntry(main, "Projects"));
        assertEquals(null, QuickAccessTable.getInstance().getEntry(LocationType.LOCAL, folder.getAbsolutePath()));
    }

    /**
     * Matches only LOCAL_ACCESS entries and compares the trimmed title, so padding in the shown
     * title does not hide a match.
     */
    private static MenuEntry quickEntry(MainActivity main, String title) {
        for (MenuEntry e : options(main)) {
            if (e.getType() == LibraryType.LOCAL_ACCESS && title.equals(e.getTitle().trim())) return e;
        }
        return null;
    }

    private static void longPressChoose(MainActivity main, MenuEntry entry, int choice) {
        GridView grid = main.findViewById(R.id.gridViewOpts);
        int pos = options(main).indexOf(entry);
        // Calls the grid's listener directly with a null view, using the adapter position as both
        // position and id. No row has to be drawn.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, pos, pos);
        settle();
        ExtendedAlertDialog menu = (ExtendedAlertDialog) ShadowDialog.getLatestDialog();
        // The menu is the first AdapterView inside the latest dialog's container; choice is its
        // row position.
        AdapterView<?> list = (AdapterView<?>) JobUi.find(menu.getContainer(), v -> v instanceof AdapterView);
        list.performItemClick(null, choice, choice);
        settle();
    }

    private int startUpdateServer(String body, AtomicInteger requests) throws Exception {
        // Port 0 lets the OS pick a free loopback port; the chosen port is read back after start
        // and written into the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // Only a form containing key=get-version gets the body; any other request gets an
                // empty reply.
                byte[] out = (form.contains("key=get-version") ? body : "").getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells HttpServer there is no response body. A positive length is
                // sent only when bytes follow.
                exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
                if (out.length > 0) exchange.getResponseBody().write(out);
            } finally {
                // Counted in finally, so a request is recorded even if reading or answering it
                // throws.
                requests.incrementAndGet();
                exchange.close();
            }
        });
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty("fsexplorer.update.url", "http://127.0.0.1:" + port + "/app-version");
        return port;
    }

    /**
     * Scans the drawer's top-level groups for the UPDATE entry and returns null when the app added
     * none.
     */
    private static ProfileEntry updateEntry(MainActivity main) {
        ExpandableListView navMenu = main.findViewById(R.id.nav_menu);
        for (int i = 0; i < navMenu.getExpandableListAdapter().getGroupCount(); i++) {
            ProfileEntry e = (ProfileEntry) navMenu.getExpandableListAdapter().getGroup(i);
            if (e.getProtocol() == LibraryType.UPDATE) return e;
        }
        return null;
    }

    private static void awaitRequest(AtomicInteger requests) throws InterruptedException {
        // Waits up to 50 × 100 ms for the first request, then 300 ms more so the reply can be
        // handled before the looper is settled.
        for (int i = 0; i < 50 && requests.get() == 0; i++) Thread.sleep(100);
        Thread.sleep(300);
        settle();
    }

    @Test
    public void newerVersionAddsUpdateEntry() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        String json = "{\"version-code\": 99, \"version-name\": \"9.9\", \"notice-frequency\": 1}";
        // The reply is the JSON Base64-encoded on one line (NO_WRAP). The test expects its version
        // name, 9.9, in the drawer label and a new-version dialog.
        startUpdateServer(Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), requests);
        MainActivity main = JobUi.open(null);
        awaitRequest(requests);
        // Exactly one request shows the check ran once at start.
        assertEquals(1, requests.get());
        ProfileEntry update = updateEntry(main);
        assertNotNull(update);
        assertTrue(update.getLabel(), update.getLabel().contains("9.9"));
        ExtendedAlertDialog dialog = (ExtendedAlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(main.getString(R.string.new_version_available), dialog.getTitle());

        // Update, on the dialog and in the drawer, hands the Play Store the app's package
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobUi.clickDrawerGroup(main, LibraryType.UPDATE);
        // Two activities were started, the first by the dialog's Update button and the second by
        // the drawer entry; both must carry the market link for this package.
        for (int i = 0; i < 2; i++) {
            assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void invalidReplyIsIgnored() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Plain text that is not a Base64 version reply; the app must add no UPDATE entry and stay
        // on Home.
        startUpdateServer("this is not a version reply", requests);
        MainActivity main = JobUi.open(null);
        awaitRequest(requests);
        assertEquals(1, requests.get());
        assertEquals(null, updateEntry(main));
        assertEquals(LibraryType.HOME, main.getCurrentEntry().getViewType());
    }

    @Test
    public void reviewPromptAfterTenDaysCompletesWithoutShowingAnything() throws Exception {
        MainActivity main = JobUi.open(null);
        // Captured so that an unchanged latest dialog afterwards shows the review flow opened no
        // dialog.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // ten days of use later, the last task finishes (TaskBar → onTasksFinished)
        main.startTime -= Duration.ofDays(11).toMillis();
        main.onTasksFinished();
        long asked = 0;
        // Polls up to 80 × 100 ms; getLong(0L) yields 0 until REVIEW_LAST_REQUEST is stored, so a
        // nonzero value marks the request as made.
        for (int i = 0; i < 80 && asked == 0; i++) {
            Thread.sleep(100);
            settle();
            asked = AppDatabase.getInstance().getConfig(PreferenceKey.REVIEW_LAST_REQUEST.value).getLong(0L);
        }
        assertTrue(asked > 0);
        assertTrue(before == ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());
    }
}
