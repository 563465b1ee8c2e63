/*
 * Drives compression, extraction, the archive viewer and the archive library through MainActivity
 * under Robolectric. setUp writes four files into an "arc" folder and records each one's bytes in
 * originals. Tests open that folder, use JobUi.itemAction to run the item menu, and answer the
 * dialogs that follow. The poll helpers each return false until the work is done: zipComplete,
 * tarComplete and sevenZComplete for new archives, extractedWhole for a target folder. The dialog
 * helpers share a one-element array holding the last answered dialog, so each wait finds the next
 * dialog and not one already handled. viewerLists reopens an archive through a VIEW intent and
 * waits for its top entries.
 */
package app.archive2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.torvazo.fsexplorer.JobUi.settle;
import static com.torvazo.fsexplorer.JobUi.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.JobUi;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.MediaStoreProvider;
import com.torvazo.fsexplorer.R;

import net.lingala.zip4j.ZipFile;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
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
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.analyzer.TaskRegistry;
import app.browse.ArchiveFragment;
import app.browse.FileExplorerFragment;
import app.browse.ItemListFragment;
import app.chooser2.ChooserFragment;
import app.common.ChooserSession;
import app.model.LibraryType;
import app.model.ViewerType;

/**
 * Compress, extract, the archive viewer (listing and opening an entry) and the
 * archive library, from MainActivity: the item menu built by FileActions is tapped and its dialogs
 * answered, on files the test made; extracted files are compared byte for byte.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArchiveJobsFromAppTest {

    /**
     * Rebuilt by launch and by viewerLists; tearDown destroys the last one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private File dir;
    /**
     * Path to bytes for every file written through write, in insertion order; extractedWhole
     * checks each entry.
     */
    private final Map<String, byte[]> originals = new LinkedHashMap<>();

    @Before
    public void setUp() throws Exception {
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        MediaStoreProvider.install();
        File storage = Environment.getExternalStorageDirectory();
        // Reports free space for the storage folder, which the compress and extract jobs write
        // into.
        ShadowStatFs.registerStats(storage, 1_000_000, 1_000_000, 1_000_000);
        dir = new File(storage, "arc");
        byte[] big = new byte[100_000];
        // 100,000 repeatable random bytes from seed 11, larger than one 64 KB split volume.
        new Random(11).nextBytes(big);
        write("a.txt", "first file\n".getBytes(StandardCharsets.UTF_8));
        write("b.bin", big);
        write("folder/c.txt", "inside a folder".getBytes(StandardCharsets.UTF_8));
        // Five bytes including 0xff, under a second folder level.
        write("folder/sub/d.bin", new byte[]{0, 1, 2, 3, (byte) 0xff});
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Records the bytes too, so a file added after setUp is also expected in every later
     * extraction.
     */
    private void write(String path, byte[] data) throws Exception {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        originals.put(path, data);
    }

    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    /**
     * The archive opened as ArchiveViewerActivity hands an "Open with" on to MainActivity
     * lists its top entries in the viewer.
     */
    private void viewerLists(File archive, String password) throws InterruptedException {
        // A running activity is destroyed first, since a test can call this more than once.
        if (controller != null) controller.pause().stop().destroy();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.fromFile(archive));
        // ZIP_VIEWER is passed for every archive type; the tests also open tar and 7z archives
        // this way.
        intent.putExtra("fs-intent-type", ViewerType.ZIP_VIEWER);
        launch(intent);
        if (password != null) {
            // A fresh {null} array lets any showing dialog with the password field match.
            Dialog prompt = nextDialogWith(new Dialog[]{null}, R.id.editTextPassword);
            setText(prompt, R.id.editTextPassword, password);
            pressOk(prompt);
        }
        // Waits for both the viewer fragment and the three top entries a.txt, b.bin and folder.
        waitFor(archive.getName() + " listed in the viewer", () -> activity.getFragment() instanceof ArchiveFragment
                && listedNames().containsAll(Arrays.asList("a.txt", "b.bin", "folder")));
    }

    private void openFolder() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The folder URI with the "resource/folder" type opens the file browser on arc, which the
        // assert below requires.
        intent.setDataAndType(Uri.fromFile(dir), "resource/folder");
        launch(intent);
        assertTrue(String.valueOf(activity.getFragment()), activity.getFragment() instanceof FileExplorerFragment);
    }

    private List<String> listedNames() {
        return JobUi.names(fragment().getChooserView());
    }

    /**
     * Casts the current fragment, so it applies only while a ChooserFragment is shown.
     */
    private ChooserFragment fragment() {
        return (ChooserFragment) activity.getFragment();
    }

    /**
     * last is a one-element array so the caller's record of the last answered dialog is updated
     * here.
     */
    private Dialog nextDialog(Dialog[] last) throws InterruptedException {
        // The latest dialog must exist, differ from the one already answered and be showing.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != last[0]
                && ShadowDialog.getLatestDialog().isShowing());
        last[0] = ShadowDialog.getLatestDialog();
        return last[0];
    }

    /** Waits for a new dialog holding the given view (past any progress dialog). */
    private Dialog nextDialogWith(Dialog[] last, int id) throws InterruptedException {
        // Also requires the view id, so a dialog without that field, such as a progress dialog, is
        // skipped.
        waitFor("a dialog with " + id, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != last[0] && d.isShowing() && d.findViewById(id) != null;
        });
        last[0] = ShadowDialog.getLatestDialog();
        return last[0];
    }

    /** Item menu → Compress on the test's two files and folder; the parameters dialog with the name typed. */
    private Dialog compressAs(String name, Dialog[] last) throws InterruptedException {
        // Compress is applied to a.txt, b.bin and folder together.
        JobUi.itemAction(fragment(), R.string.compress, "a.txt", "b.bin", "folder");
        Dialog params = nextDialog(last);
        setText(params, R.id.editTextName, name);
        return params;
    }

    /** Item menu → Extract on the archive, to a new folder of the given name. */
    private void extractTo(String archive, String folder, Dialog[] last) throws InterruptedException {
        JobUi.itemAction(fragment(), R.string.extract, archive);
        Dialog target = nextDialog(last);
        setText(target, R.id.editTextName, folder);
        pressOk(target);
    }

    private void setText(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private void pressOk(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** True once every original file is under out with the same bytes. */
    private boolean extractedWhole(File out) {
        // A missing or partly written file returns false, so waitFor keeps polling while an
        // extraction runs.
        try {
            for (Map.Entry<String, byte[]> e : originals.entrySet()) {
                File f = new File(out, e.getKey());
                if (!f.isFile() || !Arrays.equals(e.getValue(), Files.readAllBytes(f.toPath()))) return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private static boolean zipComplete(File zip) {
        try {
            // The archive counts as complete once the header for the last file, folder/sub/d.bin,
            // is present; any exception while the file is still being written returns false.
            return zip.isFile() && new ZipFile(zip).getFileHeader("folder/sub/d.bin") != null;
        } catch (Exception ex) {
            return false;
        }
    }

    private static boolean tarComplete(File tar) {
        if (!tar.isFile()) return false;
        try (TarArchiveInputStream in = new TarArchiveInputStream(new FileInputStream(tar))) {
            int files = 0;
            // Counts regular-file entries; the archive is complete with all 4 originals.
            for (TarArchiveEntry e = in.getNextTarEntry(); e != null; e = in.getNextTarEntry()) {
                if (e.isFile()) files++;
            }
            return files == 4;
        } catch (Exception ex) {
            return false;
        }
    }

    @Test
    public void compressToZipAndTarThenExtractToNewFolders() throws Exception {
        openFolder();
        Dialog[] last = {null};

        // Compress: ZIP (the dialog's default format) named "pack"
        Dialog params = compressAs("pack", last);
        pressOk(params);
        File zip = new File(dir, "pack.zip");
        // The default ZIP format with the name "pack" gives pack.zip.
        waitFor("pack.zip written", () -> zipComplete(zip));

        // Compress: TAR, chosen in the format list of the same dialog
        params = compressAs("pack", last);
        // The spinner opens its format list as a separate dialog, answered through nextDialog
        // below.
        params.findViewById(R.id.spinnerType).performClick();
        settle();
        Dialog formats = nextDialog(last);
        ListView list = (ListView) JobUi.find(formats.getWindow().getDecorView(), v -> v instanceof ListView);
        // Position 2 of that list is TAR, as the assert on the spinner's text confirms.
        list.performItemClick(list.getChildAt(2), 2, 2);
        settle();
        assertEquals("TAR", ((android.widget.TextView) params.findViewById(R.id.spinnerType)).getText().toString());
        pressOk(params);
        File tar = new File(dir, "pack.tar");
        waitFor("pack.tar written", () -> tarComplete(tar));

        // Extract each archive from its item menu to a new folder
        fragment().reloadFiles();
        waitFor("archives listed", () -> listedNames().containsAll(Arrays.asList("pack.zip", "pack.tar")));
        extractTo("pack.zip", "fromzip", last);
        waitFor("zip extracted", () -> extractedWhole(new File(dir, "fromzip")));

        extractTo("pack.tar", "fromtar", last);
        waitFor("tar extracted", () -> extractedWhole(new File(dir, "fromtar")));

        // The tar is also opened in the viewer, which must list its top entries.
        viewerLists(tar, null);
    }

    private static boolean sevenZComplete(File archive) {
        if (!archive.isFile()) return false;
        try (SevenZFile in = new SevenZFile(archive)) {
            int files = 0;
            for (SevenZArchiveEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                // Directory entries are skipped; complete when all 4 files are present.
                if (!e.isDirectory()) files++;
            }
            return files == 4;
        } catch (Exception ex) {
            return false;
        }
    }

    @Test
    public void aesZipNeedsItsPasswordAndSevenZRoundTrips() throws Exception {
        openFolder();
        Dialog[] last = {null};

        // Compress: ZIP with a password (AES), and 7Z chosen in the format list
        Dialog params = compressAs("secret", last);
        // A password turns the ZIP into an encrypted one, checked with isEncrypted below.
        setText(params, R.id.editTextPassword, "zipPass1");
        pressOk(params);
        File zip = new File(dir, "secret.zip");
        waitFor("secret.zip written", () -> zipComplete(zip));
        assertTrue(new ZipFile(zip).isEncrypted());

        params = compressAs("pack", last);
        params.findViewById(R.id.spinnerType).performClick();
        settle();
        Dialog formats = nextDialog(last);
        ListView list = (ListView) JobUi.find(formats.getWindow().getDecorView(), v -> v instanceof ListView);
        // Position 1 of the format list, which yields pack.7z.
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle();
        pressOk(params);
        File sevenZ = new File(dir, "pack.7z");
        waitFor("pack.7z written", () -> sevenZComplete(sevenZ));

        // Extract: the AES zip asks for its password; a wrong one is refused with its message
        fragment().reloadFiles();
        // The tasks registered so far, given to taskEndedWith together with the refusal text.
        List<ChooserSession> before = Arrays.asList(TaskRegistry.getInstance().getTaskArray());
        extractTo("secret.zip", "badzip", last);
        Dialog prompt = nextDialogWith(last, R.id.editTextPassword);
        setText(prompt, R.id.editTextPassword, "notThis1");
        pressOk(prompt);
        String refusal = activity.getString(R.string.invalid_password);
        waitFor("wrong password refused", () -> JobUi.taskEndedWith(refusal, before));
        // The wrong password must not leave a complete extraction in badzip.
        assertFalse(extractedWhole(new File(dir, "badzip")));

        extractTo("secret.zip", "goodzip", last);
        // nextDialogWith skips dialogs without the password field, so a progress dialog shown
        // first does not match.
        prompt = nextDialogWith(last, R.id.editTextPassword);
        setText(prompt, R.id.editTextPassword, "zipPass1");
        pressOk(prompt);
        waitFor("aes zip extracted", () -> extractedWhole(new File(dir, "goodzip")));

        extractTo("pack.7z", "from7z", last);
        waitFor("7z extracted", () -> extractedWhole(new File(dir, "from7z")));

        // The encrypted zip prompts for its password in the viewer too; the 7z opens without one.
        viewerLists(zip, "zipPass1");
        viewerLists(sevenZ, null);
    }

    @Test
    public void splitZipAndApkExtractToNewFolders() throws Exception {
        // a zip split in 64 KB volumes (split.z01, split.zip) and an .apk (a zip by another name),
        // both holding the two files and the folder
        File made = new File(Environment.getExternalStorageDirectory(), "made");
        // Archives are built outside arc, so they are not added into themselves, and moved in
        // afterwards.
        made.mkdirs();
        net.lingala.zip4j.model.ZipParameters whole = new net.lingala.zip4j.model.ZipParameters();
        // Without the root folder, entries sit at the top level, like the archives the app makes.
        whole.setIncludeRootFolder(false);
        // 65,536-byte volumes; b.bin alone is 100,000 bytes, so there are at least two volumes,
        // split.z01 and split.zip.
        new ZipFile(new File(made, "split.zip")).createSplitZipFileFromFolder(dir, whole, true, 65536);
        new ZipFile(new File(made, "app.apk")).addFolder(dir, whole);
        for (File f : made.listFiles()) assertTrue(f.renameTo(new File(dir, f.getName())));
        // Proves the split really produced a second volume.
        assertTrue(new File(dir, "split.z01").isFile());
        openFolder();
        Dialog[] last = {null};

        // a split zip is first confirmed as a format not fully supported
        JobUi.itemAction(fragment(), R.string.extract, "split.zip");
        // The first dialog after Extract on a split zip is the confirmation, not the target-name
        // dialog.
        Dialog confirm = nextDialog(last);
        assertTrue(JobUi.describe(confirm.getWindow().getDecorView())
                .contains(activity.getString(R.string.format_not_fully_supported)));
        pressOk(confirm);
        Dialog target = nextDialog(last);
        setText(target, R.id.editTextName, "fromsplit");
        pressOk(target);
        waitFor("split zip extracted", () -> extractedWhole(new File(dir, "fromsplit")));

        // The .apk goes through the same Extract path as a zip.
        extractTo("app.apk", "fromapk", last);
        waitFor("apk extracted", () -> extractedWhole(new File(dir, "fromapk")));
    }

    @Test
    public void archiveOpenedThroughAnIntentShowsItsEntries() throws Exception {
        File zip = new File(dir, "view.zip");
        new ZipFile(zip).addFiles(Arrays.asList(new File(dir, "a.txt"), new File(dir, "b.bin")));
        // The archive holds a.txt, b.bin and the whole folder.
        new ZipFile(zip).addFolder(new File(dir, "folder"));

        viewerLists(zip, null);
        // a tapped entry is extracted to a temporary file and offered to the apps that view it
        android.widget.AbsListView list = fragment().getChooserView().getCurrentAbsListView();
        int row = listedNames().indexOf("a.txt");
        list.performItemClick(null, row, row);
        settle();
        // The "always" text belongs to the dialog that offers the entry to an app.
        waitFor("a.txt offered to its apps", () -> JobUi.dialogText().contains(activity.getString(R.string.always)));
    }

    @Test
    public void archiveFolderListsOnlyItsOwnEntries() throws Exception {
        // A sibling whose name begins with "folder", placed at the archive's top level.
        write("folder.txt", "next to the folder".getBytes(StandardCharsets.UTF_8));
        File zip = new File(dir, "view.zip");
        new ZipFile(zip).addFiles(Arrays.asList(new File(dir, "a.txt"), new File(dir, "b.bin"), new File(dir, "folder.txt")));
        new ZipFile(zip).addFolder(new File(dir, "folder"));

        viewerLists(zip, null);
        android.widget.AbsListView list = fragment().getChooserView().getCurrentAbsListView();
        int row = listedNames().indexOf("folder");
        // Taps the folder row to list its entries.
        list.performItemClick(null, row, row);
        settle();
        waitFor("the folder's entries listed", () -> listedNames().containsAll(Arrays.asList("c.txt", "sub")));
        // Entries next to the folder must not show inside it, even with a matching name start.
        assertFalse(listedNames().toString(), listedNames().contains("folder.txt"));
    }

    @Test
    public void archiveLibraryListsTheArchivesMade() throws Exception {
        File zip = new File(dir, "one.zip");
        new ZipFile(zip).addFile(new File(dir, "a.txt"));
        File other = new File(dir, "two.zip");
        new ZipFile(other).addFile(new File(dir, "b.bin"));
        // as the media scanner records new files
        MediaStoreProvider.register(RuntimeEnvironment.getApplication(), zip, "application/zip");
        MediaStoreProvider.register(RuntimeEnvironment.getApplication(), other, "application/zip");
        // a.txt is registered as text, so the archive library must leave it out while listing the
        // zips.
        MediaStoreProvider.register(RuntimeEnvironment.getApplication(), new File(dir, "a.txt"), "text/plain");

        // A plain launcher start; the library is then opened from the drawer.
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        JobUi.clickDrawerChild(activity, LibraryType.ARCHIVE);
        // Both zips must be listed in the library fragment.
        waitFor("archives listed", () -> activity.getFragment() instanceof ItemListFragment
                && listedNames().containsAll(Arrays.asList("one.zip", "two.zip")));
        assertTrue(listedNames().toString(), !listedNames().contains("a.txt"));
    }
}
