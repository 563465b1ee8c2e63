/*
 * Runs the app's picker and "open with" paths under Robolectric against real files that prepare
 * writes to external storage before each test. Picker tests start ChooserActivity with a
 * GET_CONTENT intent at the storage root, tap rows of its ChooserView list, then press Done or
 * Cancel and read the result the activity sets. Open-with tests build a viewer activity from a
 * VIEW intent, take the intent it starts and build MainActivity from it, then check the current
 * entry's view type and path argument. A folder VIEW goes to MainActivity directly.
 */
package com.torvazo.fsexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.torvazo.fsexplorer.JobUi.settle;
import static com.torvazo.fsexplorer.JobUi.tapText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.AbsListView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.browser.BrowsableItem;
import app.explorer.FragmentEntry;
import app.model.LibraryType;

import com.torvazo.common.comps.ChooserView;

/**
 * Another app's GET_CONTENT intent opens the picker, where the user walks into a folder and
 * picks files or a folder. Another app's VIEW intent reaches MainActivity's matching view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PickerAndViewerJobsTest {

    /**
     * Root is the external storage directory and folder is "Picks" in it, holding a.txt and b.txt,
     * both written again before each test.
     */
    private File root;
    private File folder;

    @Before
    public void prepare() throws Exception {
        // Device preparation comes before any file is written.
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        root = Environment.getExternalStorageDirectory();
        folder = new File(root, "Picks");
        folder.mkdirs();
        // Two files give the multiple-pick case two rows, and a.txt is also the file opened in the
        // text editor.
        write(new File(folder, "a.txt"), "alpha");
        write(new File(folder, "b.txt"), "beta");
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // FileOutputStream truncates first, so each write leaves exactly this text.
            out.write(text.getBytes("UTF-8"));
        }
    }

    /* ------------------------------ picker ------------------------------ */

    private ChooserActivity startChooser(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type)
                .putExtra("chooser-current", root.getAbsolutePath());
        ChooserActivity chooser = Robolectric.buildActivity(ChooserActivity.class, intent).setup().get();
        settle();
        return chooser;
    }

    private static ChooserView chooserView(ChooserActivity chooser) {
        // The ChooserView is looked up by type in the decor view rather than by an id.
        return (ChooserView) JobUi.find(chooser.getWindow().getDecorView(), v -> v instanceof ChooserView);
    }

    /** Taps the list row named name, as the user does. */
    private static void tap(ChooserView view, String name) {
        List<String> names = new ArrayList<>();
        // Up to five passes, settling after each miss, since the row may not be in the adapter
        // yet; names is cleared each pass so the error shows the last listing.
        for (int attempt = 0; attempt < 5; attempt++) {
            AbsListView list = view.getCurrentAbsListView();
            names.clear();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                BrowsableItem item = (BrowsableItem) list.getAdapter().getItem(i);
                names.add(item.getFullName());
                if (name.equals(item.getFullName())) {
                    // Position and id are both the row index and the view is null; the list's item
                    // click listener gets the row as a tap would give it.
                    list.performItemClick(null, i, i);
                    settle();
                    return;
                }
            }
            settle();
        }
        // The failure names the folder the picker was in and every row it held.
        throw new AssertionError("no row " + name + " in " + view.getCurrentItem().getPath() + ": " + names);
    }

    private static void done(ChooserActivity chooser) {
        chooser.findViewById(R.id.footBarDone).performClick();
        settle();
    }

    @Test
    public void pickerReturnsOneFileSeveralFilesOrAFolder() {
        // Tapping a folder row walks into it, as the path check after "Picks" shows; tapping a
        // file selects it.
        ChooserActivity chooser = startChooser("file/*");
        ChooserView view = chooserView(chooser);
        assertNotNull(view);
        tap(view, "Picks");
        assertEquals(folder.getAbsolutePath(), view.getCurrentItem().getPath());
        tap(view, "a.txt");
        done(chooser);
        ShadowActivity shadow = shadowOf(chooser);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // A single pick comes back as the result's data, a file URI.
        assertEquals(Uri.fromFile(new File(folder, "a.txt")), shadow.getResultIntent().getData());

        chooser = startChooser("file/multiple");
        view = chooserView(chooser);
        tap(view, "Picks");
        tap(view, "a.txt");
        tap(view, "b.txt");
        done(chooser);
        shadow = shadowOf(chooser);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Several picks come back in EXTRA_STREAM rather than as data; their order is not checked,
        // only that both are present.
        List<Uri> uris = shadow.getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(uris.contains(Uri.fromFile(new File(folder, "a.txt"))));
        assertTrue(uris.contains(Uri.fromFile(new File(folder, "b.txt"))));

        // A folder, made in the picker with its "add folder" entry.
        chooser = startChooser("folder/*");
        view = chooserView(chooser);
        tap(view, "Picks");
        // The more button opens the toolbar menu, and the "add folder" entry is then tapped by its
        // text.
        chooser.findViewById(R.id.toolBarMore).performClick();
        settle();
        tapText(chooser.getString(R.string.add_folder));
        // The newest dialog is the name prompt; its positive button makes "made" inside the folder
        // being shown, Picks.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextValue)).setText("made");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The folder has to be on disk before it can be picked.
        assertTrue(new File(folder, "made").isDirectory());
        // Tapping "made" and pressing Done returns that folder as the result's data.
        tap(view, "made");
        done(chooser);
        shadow = shadowOf(chooser);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Uri.fromFile(new File(folder, "made")), shadow.getResultIntent().getData());
    }

    @Test
    public void cancelReturnsCanceled() {
        ChooserActivity chooser = startChooser("file/*");
        // Cancel has to finish the chooser with RESULT_CANCELED even though nothing was tapped.
        chooser.findViewById(R.id.footBarCancel).performClick();
        settle();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
    }

    /* ------------------------------ open with ------------------------------ */

    /** Sends VIEW to the "open with" activity and starts MainActivity with what it hands on. */
    private MainActivity openWith(Class<? extends Activity> viewer, File file, String mime) {
        // The viewer gets a file URI with the MIME type given.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mime);
        Intent handedOn;
        // MainActivity as the viewer takes the VIEW intent itself, with its class set, as a folder
        // VIEW does.
        if (viewer == MainActivity.class) {
            handedOn = view.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        } else {
            // Any other viewer has to finish at once and start MainActivity; the intent it starts
            // is the one handed on.
            Activity a = Robolectric.buildActivity(viewer, view).setup().get();
            assertTrue(a.isFinishing());
            handedOn = shadowOf(a).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), handedOn.getComponent().getClassName());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, handedOn).setup().get();
        settle();
        return main;
    }

    /**
     * The current entry's view type and the path stored under key are checked.
     */
    private static void assertView(MainActivity main, LibraryType type, String key, String path) {
        FragmentEntry entry = main.getCurrentEntry();
        assertEquals(type, entry.getViewType());
        assertEquals(path, entry.getArgs().getString(key));
    }

    @Test
    public void openWithShowsTheFileInItsView() throws Exception {
        File image = new File(folder, "p.png");
        // The file holds a few text bytes, not real image data; only the path and MIME type route
        // the intent.
        write(image, "png");
        assertView(openWith(GalleryActivity.class, image, "image/png"), LibraryType.GALLERY,
                "file-path", image.getAbsolutePath());
        // a video VIEW resolves to the gallery too
        File video = new File(folder, "v.mp4");
        write(video, "mp4");
        Intent viewVideo = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4");
        // Resolving through the package manager checks that the app's declared filters send a
        // video VIEW to GalleryActivity, which openWith skips because it names the class.
        assertEquals(GalleryActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(viewVideo, 0).activityInfo.name);
        assertView(openWith(GalleryActivity.class, video, "video/mp4"), LibraryType.GALLERY,
                "file-path", video.getAbsolutePath());

        File text = new File(folder, "a.txt");
        // The text editor opens the existing a.txt.
        assertView(openWith(TextEditorActivity.class, text, "text/plain"), LibraryType.TEXT_EDITOR,
                "file-path", text.getAbsolutePath());

        File zip = new File(folder, "z.zip");
        // One entry makes a valid zip archive for the archive viewer.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("in.txt"));
            out.write("zipped".getBytes("UTF-8"));
        }
        assertView(openWith(ArchiveViewerActivity.class, zip, "application/zip"), LibraryType.ARCHIVE_VIEWER,
                "explorer-archive", zip.getAbsolutePath());

        // A folder VIEW, with MIME "resource/folder", lands in the ROOT view under the
        // "explorer-current" key.
        assertView(openWith(MainActivity.class, folder, "resource/folder"), LibraryType.ROOT,
                "explorer-current", folder.getAbsolutePath());
    }

    @Test
    public void missingFileShowsItsMessage() {
        // gone.png is never written, yet the viewer still finishes and hands on, and MainActivity
        // shows the not-a-file message as its latest toast.
        openWith(GalleryActivity.class, new File(folder, "gone.png"), "image/png");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.indicated_path_is_not_file),
                ShadowToast.getTextOfLatestToast());
    }
}
