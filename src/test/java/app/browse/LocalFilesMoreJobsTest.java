/*
 * Drives MainActivity under Robolectric through several local-file jobs and checks each result
 * outside the UI: the wallpaper manager's bitmap, rows in the media index, files on disk and
 * persisted Uri grants. JUnit makes a fresh instance per test, and prepare gives each one a "jobs"
 * folder holding a.txt and sub, an installed media-store provider and an empty volume cache. The
 * navigation helpers act on whichever ChooserFragment is current and read its state back through
 * currentPath, names and item. CardDocuments serves document-tree queries for the SD-card test
 * from files under the roots in its static map.
 */
package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriPermission;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.app.WallpaperManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analysis.RepairerManagerFragment;
import app.browser.BrowsableItem;
import app.files2.StorageAccess;
import app.chooser2.ChooserFragment;
import app.model.LibraryType;
import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.JobUi;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.MediaStoreProvider;
import com.torvazo.fsexplorer.R;

/**
 * More local-file jobs from MainActivity: SD-card write access, set as wallpaper, go to location,
 * add to / remove from the media index, and pasting into a read-only folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalFilesMoreJobsTest {

    private Application app;
    /**
     * Null until a test opens the activity; stop finishes it only when set.
     */
    private MainActivity activity;
    private File dir;
    /**
     * Set only when the read-only test had to fall back to chattr +i, so that stop can clear the
     * flag again.
     */
    private File immutable;

    @Before
    public void prepare() throws IOException {
        app = RuntimeEnvironment.getApplication();
        AppLauncher.prepareDevice(app);
        MediaStoreProvider.install();
        // Gives StatFs answers for external storage so the app's space queries on it succeed: a
        // block count of 1 << 20 = 1048576, with free and available blocks of 1 << 19 = 524288
        // each.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        dir = new File(Environment.getExternalStorageDirectory(), "jobs");
        // mkdirs on sub also creates dir itself, so a.txt can be written next to it.
        new File(dir, "sub").mkdirs();
        write(new File(dir, "a.txt"), "hello");
        // as in a new process: the volume list an earlier test of this JVM cached is read afresh
        StorageAccess.clearVolumeCache();
    }

    @After
    public void stop() throws Exception {
        // The flag is cleared before anything else so the folder can be changed or removed again
        // after the test.
        if (immutable != null) chattr("-i", immutable);
        if (activity != null) activity.finish();
        // Lets work still queued by the finished activity run before the next test starts.
        JobUi.settle();
    }

    // Item menu -> Set as wallpaper hands the decoded image to the WallpaperManager
    @Test
    public void setsAnImageAsWallpaper() throws IOException {
        // The odd 8 by 6 size is asserted at the end, which shows that this decoded file, with its
        // dimensions intact, is what reached the wallpaper manager.
        Bitmap image = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "pic.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        openTestFolder();
        itemMenu("pic.png", R.string.set_as_wallpaper);
        String done = activity.getString(R.string.operation_complete);
        // The job runs asynchronously, so the test polls for the completion toast before reading
        // the shadow's system wallpaper.
        JobUi.waitFor("wallpaper set", () -> done.equals(ShadowToast.getTextOfLatestToast()));
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        assertEquals(8, wallpaper.getWidth());
        assertEquals(6, wallpaper.getHeight());
    }

    // In the archive library, item menu -> Go to location opens the explorer at the
    // containing folder with the item shown
    @Test
    public void goToLocationOpensTheContainingFolder() throws IOException {
        File zip = new File(dir, "sub/pack.zip");
        write(zip, "PK");
        // The archive library is expected to find the file through the media index, so it is
        // registered there as application/zip; its contents are only the two bytes "PK".
        MediaStoreProvider.register(app, zip, "application/zip");
        activity = JobUi.open(null);
        JobUi.clickDrawerChild(activity, LibraryType.ARCHIVE);
        JobUi.waitFor("archive library lists pack.zip", () -> activity.getFragment() instanceof ItemListFragment
                && names().contains("pack.zip"));
        itemMenu("pack.zip", R.string.go_to_location);
        JobUi.waitFor("explorer at sub with pack.zip", () -> activity.getFragment() instanceof FileExplorerFragment
                && zip.getParentFile().getAbsolutePath().equals(currentPath()) && names().contains("pack.zip"));
        // After Go to location the listed pack.zip item is expected to report isFavorite as true.
        assertTrue(item("pack.zip").isFavorite());
    }

    // Tools -> Media repairer scans; a long press on a result adds the unregistered file to
    // the media index, and one on the other result removes the row of a file that is gone
    @Test
    public void addsToAndRemovesFromTheMediaIndex() throws IOException {
        File fresh = new File(dir, "fresh.mp3");
        // fresh exists on disk but is not registered, while gone is registered without ever being
        // written, so the scan puts the two into opposite result groups.
        write(fresh, "ID3");
        File gone = new File(dir, "gone.mp3");
        MediaStoreProvider.register(app, gone, "audio/mpeg");
        activity = JobUi.open(null);
        JobUi.clickDrawerChild(activity, LibraryType.MEDIA_REPAIRER);
        assertTrue(String.valueOf(activity.getFragment()), activity.getFragment() instanceof RepairerManagerFragment);
        activity.findViewById(R.id.buttonScanAll).performClick();
        String notRegistered = activity.getString(R.string.files_not_registered_in_media_storage);
        String notExisting = activity.getString(R.string.files_not_existing_on_device);
        JobUi.waitFor("scan results", () -> resultRow(notRegistered) != null && resultRow(notExisting) != null);

        // Each change is a long press on the group row, a tap on the menu entry and a
        // confirmation, with a settle so the menu is showing before it is tapped.
        resultRow(notRegistered).performLongClick();
        JobUi.settle();
        JobUi.tapText(activity.getString(R.string.add_to_media_storage));
        JobUi.pressOk();
        JobUi.waitFor("fresh.mp3 indexed", () -> mediaRows(fresh) == 1);

        resultRow(notExisting).performLongClick();
        JobUi.settle();
        JobUi.tapText(activity.getString(R.string.remove_from_media_storage));
        JobUi.pressOk();
        JobUi.waitFor("gone.mp3 dropped from the index", () -> mediaRows(gone) == 0);
        // Removing gone must leave the row added for fresh: exactly one.
        assertEquals(1, mediaRows(fresh));
    }

    // The harmless mistake: pasting into a folder that may not be written (read-only; for root,
    // immutable, which File.canWrite sees) shows the app's message and writes nothing
    @Test
    public void pastingIntoAReadOnlyFolderShowsItsMessage() throws Exception {
        File locked = new File(dir, "locked");
        locked.mkdirs();
        // Clears write permission for every user; for root canWrite still returns true, which the
        // next branch handles.
        locked.setWritable(false, false);
        if (locked.canWrite()) {
            // root writes anyway: the folder is made immutable instead
            chattr("+i", locked);
            // Remembered so stop runs chattr -i even when an assertion fails later.
            immutable = locked;
        }
        assertFalse(locked.canWrite());
        openTestFolder();
        itemMenu("a.txt", R.string.copy);
        // Back ends the selection of a.txt before the folder list is tapped; the copy choice has
        // to survive it, because the paste in locked depends on it.
        activity.onBackPressed();
        JobUi.settle();
        tap("locked");
        JobUi.waitFor("in locked", () -> currentPath().endsWith("locked"));
        activity.findViewById(R.id.textViewPast).performClick();
        JobUi.settle();
        // Expected toast text: the permission string, a colon, a line break and the folder's
        // absolute path, ending in "jobs/locked".
        String message = activity.getString(R.string.not_have_writing_permission) + ":\n" + locked.getAbsolutePath();
        JobUi.waitFor("read-only message", () -> message.equals(ShadowToast.getTextOfLatestToast()));
        // Besides the message, the paste must leave no copy behind.
        assertFalse(new File(locked, "a.txt").exists());
    }

    // The SD card (a removable volume) needs its document tree: opening it asks for write
    // permission, "Select" starts the system tree picker, which answers with the card's tree Uri;
    // the app checks it, keeps the persisted grant and then writes onto the card. All-files access
    // is switched off after the start, since with it (Android 11 and later) the app needs no tree.
    @Test
    public void sdCardWriteAccessThroughTheDocumentTree() throws Exception {
        // The same id "1234-5678" names the card folder, the StorageVolume, the CardDocuments root
        // key and the prefix of the tree document id, so all four must agree.
        File card = new File(Environment.getExternalStorageDirectory().getParentFile(), "1234-5678");
        card.mkdirs();
        write(new File(card, "on-card.txt"), "card");
        StorageManager storage = app.getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("1234-5678", card, "SD card",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        ShadowStatFs.registerStats(card, 1 << 20, 1 << 19, 1 << 19);
        CardDocuments.ROOTS.put("1234-5678", card);
        Robolectric.setupContentProvider(CardDocuments.class, CardDocuments.AUTHORITY);

        activity = JobUi.open(null);
        // Set after the activity has opened: with manage-external-storage ignored, the app has to
        // ask for the document tree when the card opens.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        ListView cards = activity.findViewById(R.id.listViewCards);
        // Position 1 is the removable card; openTestFolder uses position 0 for primary storage.
        cards.performItemClick(null, 1, 1);
        JobUi.waitFor("card listed", () -> activity.getFragment() instanceof FileExplorerFragment
                && names().contains("on-card.txt"));
        assertTrue(JobUi.dialogText(), JobUi.dialogText().contains(activity.getString(R.string.please_grant_writing_permission_to)));
        JobUi.pressOk();

        // After OK the app starts the system picker for a result; the shadow records the intent
        // instead of launching it, and the test answers it below.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // A tree Uri whose document id is the volume id followed by a colon, naming the card's
        // root in the form CardDocuments parses.
        Uri tree = DocumentsContract.buildTreeDocumentUri(CardDocuments.AUTHORITY, "1234-5678:");
        // The answer carries read, write and persistable grant flags, as a real picker result
        // would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        JobUi.settle();
        assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
        // Exactly one persisted grant must exist afterwards, for this tree and with write access.
        List<UriPermission> grants = app.getContentResolver().getPersistedUriPermissions();
        assertEquals(1, grants.size());
        assertEquals(tree, grants.get(0).getUri());
        assertTrue(grants.get(0).isWritePermission());

        // Thumbnail 0 is the same control itemMenu uses when the footer is hidden; here it opens
        // the popup that holds Add new.
        activity.getThumbnail(0).performClick();
        JobUi.settle();
        clickInPopup(activity.getString(R.string.add_new));
        JobUi.tapText(activity.getString(R.string.folder));
        // Types the folder name into the dialog's first input field.
        JobUi.type(0, "made");
        JobUi.pressOk();
        JobUi.waitFor("made listed", () -> names().contains("made"));
        // The folder must exist on the card's disk folder, showing the write went through after
        // the grant.
        assertTrue(new File(card, "made").isDirectory());
    }

    /**
     * Stands in for Android's external-storage documents provider: document ids are
     * "volume-id:relative/path" under the volume roots given; a query answers a document's row.
     */
    public static class CardDocuments extends ContentProvider {
        /**
         * The authority of the platform's external-storage documents provider, so tree Uris under
         * it, like the picker answer above, are served by this class once it is set up.
         */
        static final String AUTHORITY = "com.android.externalstorage.documents";
        /**
         * Static, so it outlives single tests in the same JVM; keys are volume ids and values the
         * folders their relative paths resolve under.
         */
        static final Map<String, File> ROOTS = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // For the id "1234-5678:on-card.txt", colon is 9, the root is ROOTS.get("1234-5678")
            // and the relative path is "on-card.txt".
            String id = DocumentsContract.getDocumentId(uri);
            int colon = id.indexOf(':');
            File f = new File(ROOTS.get(id.substring(0, colon)), id.substring(colon + 1));
            // With no projection, the six standard columns listed here are returned.
            String[] columns = projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID,
                    Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED,
                    Document.COLUMN_FLAGS, Document.COLUMN_SIZE};
            MatrixCursor c = new MatrixCursor(columns);
            // A missing file yields the column layout with zero rows.
            if (!f.exists()) return c;
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case Document.COLUMN_DOCUMENT_ID: row[i] = id; break;
                    // Folders get the directory MIME type; every other file is reported as generic
                    // octet-stream.
                    case Document.COLUMN_MIME_TYPE: row[i] = f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream"; break;
                    case Document.COLUMN_DISPLAY_NAME: row[i] = f.getName(); break;
                    case Document.COLUMN_LAST_MODIFIED: row[i] = f.lastModified(); break;
                    // Every row claims write and child-creation support, whatever the file's real
                    // permissions.
                    case Document.COLUMN_FLAGS: row[i] = Document.FLAG_SUPPORTS_WRITE | Document.FLAG_DIR_SUPPORTS_CREATE; break;
                    case Document.COLUMN_SIZE: row[i] = f.length(); break;
                    // Columns this stub does not know are answered with null.
                    default: row[i] = null;
                }
            }
            c.addRow(row);
            return c;
        }

        /**
         * Only query answers; type lookup, insert, delete and update return null or 0 and change
         * nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void chattr(String flag, File f) throws Exception {
        // Runs the system chattr command with its output on the test's own streams; the exit-code
        // assertion fails the test if the command cannot run or is refused.
        Process p = new ProcessBuilder("chattr", flag, f.getAbsolutePath()).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    private int mediaRows(File f) {
        // Counts media-store rows whose DATA column equals the absolute path: 0 when not indexed,
        // 1 when registered once; the cursor is closed by the try block.
        try (Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?",
                new String[]{f.getAbsolutePath()}, null)) {
            return c.getCount();
        }
    }

    /** The row of the repairer's result list whose title is the given one. */
    private View resultRow(String title) {
        RecyclerView results = activity.findViewById(R.id.recyclerViewResults);
        // Null while the result list is absent or hidden, so waitFor keeps polling until the scan
        // shows results; only rows currently laid out as children are searched.
        if (results == null || !results.isShown()) return null;
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            if (JobUi.describe(row).contains(title)) return row;
        }
        return null;
    }

    private static void write(File f, String text) throws IOException {
        // Parent folders are created first so paths such as sub/pack.zip work; an existing file is
        // overwritten with the UTF-8 text.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The Home storage card opens the volume; a tap opens the test folder. */
    private void openTestFolder() {
        // Stores the new activity in the field so stop finishes it.
        activity = JobUi.open(null);
        ListView cards = activity.findViewById(R.id.listViewCards);
        cards.performItemClick(null, 0, 0);
        JobUi.waitFor("volume listed", () -> activity.getFragment() instanceof FileExplorerFragment && names().contains("jobs"));
        tap("jobs");
        JobUi.waitFor("jobs listed", () -> currentPath().endsWith("jobs") && names().contains("a.txt"));
    }

    private ChooserFragment fragment() {
        // The cast fails if the current fragment is of another type, which is why the wait
        // conditions test instanceof first and only then call helpers built on it.
        return (ChooserFragment) activity.getFragment();
    }

    private String currentPath() {
        BrowsableItem current = fragment().getChooserView().getCurrentItem();
        // An empty string when nothing is current, so endsWith checks simply fail and waiting
        // continues.
        return current == null ? "" : new File(current.getPath()).getAbsolutePath();
    }

    private List<String> names() {
        return JobUi.names(fragment().getChooserView());
    }

    private BrowsableItem item(String name) {
        // Matches the full name exactly; the AssertionError lists what is shown to make a failure
        // readable.
        for (BrowsableItem item : fragment().getChooserView().getItems()) {
            if (item.getFullName().equals(name)) return item;
        }
        throw new AssertionError("not listed: " + name + " in " + names());
    }

    private int position(String name) {
        AbsListView list = fragment().getChooserView().getCurrentAbsListView();
        // Searches the adapter of the list now on screen, and the index found serves as both
        // position and id in the clicks below.
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((BrowsableItem) list.getItemAtPosition(i)).getFullName())) return i;
        }
        throw new AssertionError("not listed: " + name + " in " + names());
    }

    private void tap(String name) {
        int pos = position(name);
        fragment().getChooserView().getCurrentAbsListView().performItemClick(null, pos, pos);
        JobUi.settle();
    }

    /**
     * A long press selects the item; its action is then in the footer bar, the footer's "more"
     * popup or, with the footer hidden, the toolbar's overflow menu.
     */
    private void itemMenu(String name, int title) {
        int pos = position(name);
        AbsListView list = fragment().getChooserView().getCurrentAbsListView();
        // Calls the list's long-click listener directly with a null view instead of simulating a
        // touch.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        JobUi.settle();
        String text = activity.getString(title);
        View footer = activity.findViewById(R.id.footerLayout);
        // With the footer hidden, the action is looked up in the popup that thumbnail 0 opens.
        if (footer.getVisibility() != View.VISIBLE) {
            activity.getThumbnail(0).performClick();
            JobUi.settle();
            clickInPopup(text);
            return;
        }
        // Footer buttons are matched by content description, since they may show no text.
        View button = JobUi.find(footer, v -> v.isShown() && v.getContentDescription() != null
                && text.contentEquals(v.getContentDescription()));
        if (button != null) {
            button.performClick();
            JobUi.settle();
            return;
        }
        String more = activity.getString(R.string.more);
        View moreButton = JobUi.find(footer, v -> v.isShown() && v.getContentDescription() != null
                && more.contentEquals(v.getContentDescription()));
        // Neither a direct button nor a "more" button means the action is not offered, and the
        // test fails here.
        assertNotNull("no footer action " + text, moreButton);
        moreButton.performClick();
        JobUi.settle();
        clickInPopup(text);
    }

    private void clickInPopup(String text) {
        // Takes the most recently shown popup, so it must be called right after the click that
        // opened it.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View entry = JobUi.findText(popup.getContentView(), text);
        assertNotNull("no menu entry " + text + " in " + JobUi.describe(popup.getContentView()), entry);
        while (!entry.isClickable()) entry = (View) entry.getParent();
        entry.performClick();
        JobUi.settle();
    }
}
