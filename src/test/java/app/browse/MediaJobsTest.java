/*
 * Tests MainActivity's media libraries, recent list, list thumbnails and media repairer against
 * four files that setup writes under external storage and registers through MediaStoreProvider:
 * two PNG images in one folder, one video and one PDF. Each test opens the activity and picks a
 * drawer entry or link. It then polls with waitFor until the ChooserView shows the expected rows,
 * thumbnails or repairer results, because these fill in after the click. The helper library opens
 * a drawer entry and returns its top-level rows, and openRow then opens one of those rows and
 * returns the rows inside it. The repairer test changes the disk without telling the media store,
 * then checks the store's records with a content query.
 */
package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.analysis.RepairerManagerFragment;
import app.model.LibraryType;

import com.torvazo.common.comps.ChooserView;
import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.MediaStoreProvider;
import com.torvazo.fsexplorer.R;

import static com.torvazo.fsexplorer.JobUi.*;

/**
 * Media libraries, recent files, list thumbnails and the media repairer, from
 * MainActivity's drawer, over files the test wrote and registered in the media store as the media
 * scanner does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaJobsTest {

    /**
     * External storage directory, set in prepare before any file is written. Every test path is
     * relative to it.
     */
    private File root;
    /**
     * The activity each test opens. list() and the other helpers read its window, so each test
     * sets it first.
     */
    private MainActivity main;

    @Before
    public void prepare() throws Exception {
        // The device is prepared and the provider installed before the first register call in
        // image and write.
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        MediaStoreProvider.install();
        root = Environment.getExternalStorageDirectory();
        // the bitmaps are made and decoded here, on the main thread, so the native graphics
        // runtime loads, and sets up its file decoding, before the loader threads decode
        // thumbnails at once (its first file decode is not safe from several threads)
        image("Pictures/Holiday/beach.png", Color.RED);
        // The two images differ only in colour, so the thumbnail test can tell their thumbnails
        // apart by the centre pixel.
        image("Pictures/Holiday/sea.png", Color.BLUE);
        // Plain text bytes under media MIME types: only the name, folder and registered MIME type
        // matter for these rows.
        write("Movies/clip.mp4", "mp4 bytes", "video/mp4");
        write("Documents/report.pdf", "%PDF-1.4", "application/pdf");
    }

    private void image(String path, int color) throws Exception {
        // A 64x48 bitmap filled with one colour, so any scaled copy still has exactly that colour
        // at its centre.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so a decoded thumbnail keeps the exact colour value that
            // gridShowsThumbnails... compares with contains(Color.RED).
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This decode is the main-thread first decode that prepare's comment relies on, and it
        // also proves the written file is a readable image.
        assertNotNull(android.graphics.BitmapFactory.decodeFile(file.getPath()));
        MediaStoreProvider.register(RuntimeEnvironment.getApplication(), file, "image/png");
    }

    private void write(String path, String text, String mime) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        MediaStoreProvider.register(RuntimeEnvironment.getApplication(), file, mime);
    }

    private ChooserView list() {
        // Only a shown ChooserView counts, so a list left hidden by an earlier screen is not
        // picked.
        ChooserView view = (ChooserView) find(main.getWindow().getDecorView(), v -> v instanceof ChooserView && v.isShown());
        assertNotNull("no list shows", view);
        return view;
    }

    /** Opens a library from the drawer and waits until its list has loaded (or says it is empty). */
    private List<String> library(LibraryType type, int rows) {
        // The entry type is checked right after the click, while the rows load later, so the row
        // count is polled. It must equal rows exactly.
        clickDrawerChild(main, type);
        assertEquals(type, main.getCurrentEntry().getViewType());
        waitFor(type + " listed", () -> names(list()).size() == rows);
        return names(list());
    }

    private List<String> openRow(String row, int rows) {
        tapText(row);
        // Besides the count, the tapped row's name must be gone. Otherwise "Movies" (1 row) would
        // pass as the opened folder holding clip.mp4 (1 row).
        waitFor(row + " listed", () -> names(list()).size() == rows && !names(list()).contains(row));
        return names(list());
    }

    @Test
    public void librariesListTheRegisteredMedia() {
        main = open(null);
        // Images are grouped by folder: both PNGs are in Pictures/Holiday, so the library shows a
        // single row "Holiday" that holds 2 files.
        assertEquals("[Holiday]", library(LibraryType.IMAGE, 1).toString());
        List<String> images = openRow("Holiday", 2);
        assertTrue(images.toString(), images.contains("beach.png") && images.contains("sea.png"));

        assertEquals("[Movies]", library(LibraryType.VIDEO, 1).toString());
        assertEquals("[clip.mp4]", openRow("Movies", 1).toString());

        // Documents are grouped by MIME type, not by folder: the single row is "application/pdf",
        // not "Documents".
        assertEquals("[application/pdf]", library(LibraryType.DOCUMENT, 1).toString());
        assertEquals("[report.pdf]", openRow("application/pdf", 1).toString());
    }

    @Test
    public void anEmptyLibraryShowsItsEmptyText() {
        main = open(null);
        // Setup registers no audio file, so this library must end up with no rows.
        clickDrawerChild(main, LibraryType.AUDIO);
        TextView empty = list().findViewById(R.id.textViewEmpty);
        // The empty text view sits inside the ChooserView, and it shows only once loading has
        // ended with nothing to list.
        waitFor("the empty text", empty::isShown);
        assertEquals("Empty", empty.getText().toString());
        assertEquals("[]", names(list()).toString());
    }

    @Test
    public void recentListsTheNewFiles() {
        main = open(null);
        // The files were written during setup, so Home's timeline lists them as today's. The test
        // waits until the "more" link is shown.
        waitFor("Home's timeline with today's files and a more link", () -> find(main.getWindow().getDecorView(),
                v -> v.getId() == R.id.timelineMore && v.isShown()) != null);
        // Found a second time because the waitFor condition gives back only a boolean, not the
        // view.
        View more = find(main.getWindow().getDecorView(), v -> v.getId() == R.id.timelineMore && v.isShown());
        more.performClick();
        settle();
        assertEquals(LibraryType.RECENT, main.getCurrentEntry().getViewType());
        // At least 4 rows, so rows other than the four registered files do not fail the check.
        waitFor("the recent files", () -> names(list()).size() >= 4);
        List<String> recent = names(list());
        assertTrue(recent.toString(), recent.contains("beach.png") && recent.contains("sea.png")
                && recent.contains("clip.mp4") && recent.contains("report.pdf"));

        // the drawer's LOCAL → RECENT opens the same list
        main.onBackPressed();
        // settle lets the back navigation finish before the entry type is read.
        settle();
        assertEquals(LibraryType.HOME, main.getCurrentEntry().getViewType());
        clickDrawerChild(main, LibraryType.RECENT);
        assertEquals(LibraryType.RECENT, main.getCurrentEntry().getViewType());
        // The drawer route must show at least every name the timeline route showed.
        waitFor("the recent files from the drawer", () -> names(list()).containsAll(recent));
    }

    /** The centre colours of the bitmaps shown below the view. */
    private static void shownColors(View v, List<Integer> colors) {
        // The predicate returns false for every view, so none is ever matched. It is used only to
        // read each visited ImageView.
        find(v, view -> {
            if (view instanceof ImageView && view.isShown() && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
                // Centre pixel of the drawn bitmap. For a one-colour source it equals that colour
                // however the thumbnail was scaled.
                colors.add(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
            }
            return false;
        });
    }

    @Test
    public void gridShowsThumbnailsDecodedFromTheImages() {
        main = open(null);
        library(LibraryType.IMAGE, 1);
        openRow("Holiday", 2);
        List<Integer> colors = new ArrayList<>();
        waitFor("both thumbnails", () -> {
            // Cleared on each poll so colours from an earlier pass do not pile up. The wait passes
            // only when red and blue are shown at the same moment.
            colors.clear();
            shownColors(list(), colors);
            return colors.contains(Color.RED) && colors.contains(Color.BLUE);
        });
    }

    private static boolean registered(File file) {
        // Asks the external volume's Files table for a row whose _data column equals the file's
        // absolute path. Only _id is fetched.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), new String[] {"_id"}, "_data=?",
                new String[] {file.getAbsolutePath()}, null)) {
            // True when at least one record matches. try-with-resources closes the cursor.
            return c.moveToFirst();
        }
    }

    @Test
    public void repairerFindsAndRepairsTheGoneAndTheUnregisteredFiles() throws Exception {
        // a document, as the list row of a gone image would decode its thumbnail, and Robolectric's
        // file open (ShadowLinux.open) creates a missing file when opening it for reading
        File gone = new File(root, "Documents/report.pdf");
        // The file is deleted but its media store record stays, which makes it the "not existing
        // on device" case.
        assertTrue(gone.delete());
        assertTrue(registered(gone));
        // Written straight to disk and never registered: the "not registered" case, three bytes
        // long.
        File unregistered = new File(root, "Music/song.mp3");
        unregistered.getParentFile().mkdirs();
        java.nio.file.Files.write(unregistered.toPath(), new byte[] {1, 2, 3});

        main = open(null);
        clickDrawerChild(main, LibraryType.MEDIA_REPAIRER);
        assertTrue(String.valueOf(main.getFragment()), main.getFragment() instanceof RepairerManagerFragment);
        View screen = main.getFragment().getView();
        // After Scan all, the "Repair media storage" text appears once the results are ready.
        screen.findViewById(R.id.buttonScanAll).performClick();
        waitFor("the Repair button", () -> findText(screen, "Repair media storage") != null);
        // describe flattens the results view to text: each section's title, its count ("1 elt")
        // and the file name without its extension, one per line.
        String results = describe(screen.findViewById(R.id.recyclerViewResults));
        assertTrue(results, results.contains("Files not existing on device\n1 elt\nreport\n")
                && results.contains("Files not registered in media storage\n1 elt\nsong\n"));

        tapText("Repair media storage");
        // The confirmation counts 2 records: one gone file and one unregistered file.
        assertTrue(dialogText(), dialogText().contains("Repair media storage (2"));
        pressOk();
        // Repair removes the gone file's record and adds a record for the unregistered file.
        waitFor("the records repaired", () -> !registered(gone) && registered(unregistered));
        // No toast was shown during the repair.
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A valid record that the test left alone stays registered after the repair.
        assertTrue(registered(new File(root, "Pictures/Holiday/sea.png")));
    }
}
