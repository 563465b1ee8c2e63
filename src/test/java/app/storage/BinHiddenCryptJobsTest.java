/*
 * Drives MainActivity under Robolectric through four user flows on real files in a "jobs" folder
 * on the shadow external storage: moving files to the recycle bin and restoring or purging them,
 * dropping the media rows of a recycled folder, hiding files behind a password, and encrypting
 * then decrypting a file. Each test writes its files, opens the folder with openFolder, runs an
 * item-menu entry through JobUi, answers the dialogs with accept, and polls with waitFor until the
 * files and the listing change. openFolder sets controller and activity, and tearDown destroys the
 * activity after each test.
 */
package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.torvazo.fsexplorer.JobUi.settle;
import static com.torvazo.fsexplorer.JobUi.waitFor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ExpandableListView;

import android.app.AlertDialog;

import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.JobUi;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.MediaStoreProvider;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.browse.ExplorerActivity;
import app.browse.FileExplorerFragment;
import app.browse.HiddenFilesFragment;
import app.chooser2.ChooserFragment;
import app.files.AppPrefs;
import app.database.AppDatabase;
import app.model.LibraryType;
import app.model.PreferenceKey;

/**
 * Recycle bin, hidden files and encryption from MainActivity: a folder of files
 * the test made is opened, the item menu built by FileActions is tapped, and the dialogs answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BinHiddenCryptJobsTest {

    /**
     * Null until openFolder runs; a test that restarts the activity destroys it itself and resets
     * this to null so tearDown does not destroy it twice.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private File dir;

    @Before
    public void setUp() throws Exception {
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        File storage = Environment.getExternalStorageDirectory();
        // Gives the storage root fixed shadow StatFs counts (total, free and available all
        // 1,000,000 blocks), so StatFs queries on it report those numbers.
        ShadowStatFs.registerStats(storage, 1_000_000, 1_000_000, 1_000_000);
        dir = new File(storage, "jobs");
        // write puts files straight into this folder; a nested name such as "Trip/a.jpg" also
        // needs its subfolder made first, as the folder test does.
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        // Runs the lifecycle down in order; skipped when the test never opened the activity or
        // already destroyed it.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * The name is relative to dir and may contain a subfolder; the text is stored as UTF-8 and
     * replaces any existing content.
     */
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
        // Lets the folder load before the assertion; its message prints the fragment actually
        // shown, for diagnosis.
        settle();
        assertTrue(String.valueOf(activity.getFragment()), activity.getFragment() instanceof FileExplorerFragment);
    }

    private List<String> listedNames() {
        return JobUi.names(fragment().getChooserView());
    }

    private ChooserFragment fragment() {
        return (ChooserFragment) activity.getFragment();
    }

    /**
     * Waits for a new dialog, types the given texts into its fields (view id, text, ...) and
     * presses its positive button; returns the dialog.
     */
    private Dialog accept(Dialog[] last, Object... fields) throws InterruptedException {
        // Accepts only a showing dialog different from last[0]; otherwise the dialog just
        // answered, still the latest, would match again. In the hide test, the notice is held in
        // last[0] after the first accept, so the second accept waits for the password dialog.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != last[0]
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Recorded through the shared array so the caller's next accept waits for a newer dialog.
        last[0] = dialog;
        // fields come in pairs (view id, text), so the loop steps by 2; an odd count fails on
        // fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work started by the button run before the caller checks its effect.
        settle();
        return dialog;
    }

    /**
     * Counts the external-volume MediaStore rows whose DATA column equals the file's absolute path
     * exactly, so a file in a sibling folder is never counted; 0 when there is none. The cursor is
     * closed by try-with-resources.
     */
    private int mediaRows(File f) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), new String[] {MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[] {f.getAbsolutePath()}, null)) {
            return c.getCount();
        }
    }

    private byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    private boolean drawerShows(LibraryType type) {
        ExpandableListView navMenu = activity.findViewById(R.id.nav_menu);
        // Checks only the child entries of each drawer group, not the groups themselves, for a
        // SessionEntry with the given protocol.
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
        // The first start runs with the bin disabled to check that the drawer then has no
        // RECYCLE_BIN entry; commit2 stores the setting before the activity reads it.
        AppPrefs.getInstance().setEnabledRecycleBin(false);
        AppPrefs.getInstance().commit2();
        File a = write("a.txt", "first");
        File b = write("b.txt", "second");
        File c = write("c.txt", "third");
        openFolder();
        assertFalse(drawerShows(LibraryType.RECYCLE_BIN));
        // The activity is destroyed and started again so the drawer is built with the changed
        // setting.
        controller.pause().stop().destroy();
        controller = null;

        AppPrefs.getInstance().setEnabledRecycleBin(true);
        AppPrefs.getInstance().commit2();
        openFolder();
        assertTrue(drawerShows(LibraryType.RECYCLE_BIN));

        // Remove: the delete dialog offers the bin
        Dialog[] last = {null};
        JobUi.itemAction(fragment(), R.string.remove, "a.txt", "b.txt", "c.txt");
        // The delete dialog needs no typing; the positive button sends the three files to the bin.
        accept(last);
        waitFor("files recycled", () -> !a.exists() && !b.exists() && !c.exists());

        // the bin lists the three files
        JobUi.clickDrawerChild(activity, LibraryType.RECYCLE_BIN);
        // The bin is shown by an ExplorerActivity fragment, so the wait checks both the fragment
        // type and that all three entries are listed.
        waitFor("bin listed", () -> activity.getFragment() instanceof ExplorerActivity && listedNames().size() == 3);

        // restore b.txt to its place
        JobUi.tapMenu(JobUi.fileActions(fragment()).recycleBinActions(JobUi.items(fragment().getChooserView(), "b.txt")), activity.getString(R.string.restore));
        // The restore runs in the background, so the test polls until the file is back.
        waitFor("b restored", () -> b.exists());
        assertEquals("second", new String(Files.readAllBytes(b.toPath()), StandardCharsets.UTF_8));

        // the restored file is shown in its folder; the rest are deleted forever from the bin
        waitFor("restored file shown", () -> activity.getFragment() instanceof FileExplorerFragment
                && listedNames().contains("b.txt"));
        // The restore switched the screen to the folder, so the bin is opened again; only a and c
        // remain in it.
        JobUi.clickDrawerChild(activity, LibraryType.RECYCLE_BIN);
        waitFor("bin relisted", () -> activity.getFragment() instanceof ExplorerActivity && listedNames().size() == 2);
        // Passes every listed entry to the bin menu, so remove forever acts on both remaining
        // files at once.
        JobUi.tapMenu(JobUi.fileActions(fragment()).recycleBinActions(fragment().getChooserView().getItems()), activity.getString(R.string.remove_forever));
        accept(last);
        waitFor("bin emptied", () -> listedNames().isEmpty());
        // Deleting forever from the bin must not bring the files back to their old place.
        assertFalse(a.exists());
        assertFalse(c.exists());
    }

    // Removing a folder to the bin drops the media rows under it, not those of a folder next to it
    // whose name starts with the same letters
    @Test
    public void recycledFolderLeavesTheMediaOfItsNamesake() throws Exception {
        // Gives the register calls and mediaRows a media provider to work against.
        MediaStoreProvider.install();
        AppPrefs.getInstance().setEnabledRecycleBin(true);
        AppPrefs.getInstance().commit2();
        new File(dir, "Trip").mkdirs();
        // "Trip 2" shares the prefix "Trip", so a plain prefix match on ".../jobs/Trip" would also
        // catch ".../jobs/Trip 2/b.jpg".
        new File(dir, "Trip 2").mkdirs();
        File a = write("Trip/a.jpg", "a");
        File b = write("Trip 2/b.jpg", "b");
        MediaStoreProvider.register(RuntimeEnvironment.getApplication(), a, "image/jpeg");
        MediaStoreProvider.register(RuntimeEnvironment.getApplication(), b, "image/jpeg");
        openFolder();

        JobUi.itemAction(fragment(), R.string.remove, "Trip");
        accept(new Dialog[] {null});
        // Waits for both the moved file and its dropped media row, since the row may go after the
        // file.
        waitFor("folder recycled and its rows dropped", () -> !a.exists() && mediaRows(a) == 0);
        // The sibling's single row must survive.
        assertEquals(1, mediaRows(b));
    }

    @Test
    public void hiddenFilesVanishAndAreListedAfterThePassword() throws Exception {
        write("d.txt", "hide me");
        write("e.txt", "hide me too");
        write("f.txt", "stays");
        openFolder();

        // Hide: the how-to-see-hidden notice, then the new hidden-files password
        Dialog[] last = {null};
        JobUi.itemAction(fragment(), R.string.hide, "d.txt", "e.txt");
        // The first dialog is the notice about seeing hidden files; it needs no typing.
        accept(last);
        // Password and confirmation are the same, so the new hidden-files password is accepted.
        accept(last, R.id.editTextPassword, "s3cret", R.id.editTextConfirm, "s3cret");
        // only the password's hash is kept
        String stored = AppDatabase.getInstance().getConfig(PreferenceKey.HIDDEN_PASSWORD.value).getString(null);
        assertTrue(stored, stored != null && !stored.contains("s3cret"));
        // Reloads the listing so it shows the folder after the renames.
        fragment().reloadFiles();
        waitFor("hidden in the folder", () -> listedNames().contains("f.txt")
                && !listedNames().contains("d.txt") && !listedNames().contains("e.txt"));
        // hidden as a dot-file of the same name
        assertTrue(new File(dir, ".d.txt").exists() && new File(dir, ".e.txt").exists());

        // the HIDDEN view asks for the password: a wrong one is refused with its message
        HiddenFilesFragment.resetSession();
        // With the session reset, opening HIDDEN shows the password prompt again.
        JobUi.clickDrawerChild(activity, LibraryType.HIDDEN);
        Dialog prompt = accept(last, R.id.editTextPassword, "wrong");
        // A wrong password leaves the prompt open, so the same dialog is filled again below.
        assertTrue(prompt.isShowing());
        assertEquals(activity.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        ((EditText) prompt.findViewById(R.id.editTextPassword)).setText("s3cret");
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The hidden view lists the files under their names without the leading dot.
        waitFor("hidden files listed", () -> activity.getFragment() instanceof HiddenFilesFragment
                && listedNames().containsAll(java.util.Arrays.asList("d.txt", "e.txt")));
    }

    @Test
    public void encryptedFileDiffersAndDecryptsBack() throws Exception {
        File g = write("g.txt", "a secret text, byte for byte");
        byte[] original = bytes(g);
        // The encrypted copy is expected under the file name plus ".crypto", with the plain file
        // removed.
        File crypto = new File(dir, "g.txt.crypto");
        openFolder();

        Dialog[] last = {null};
        JobUi.itemAction(fragment(), R.string.encrypt, "g.txt");
        accept(last, R.id.editTextPassword, "pa55word", R.id.editTextConfirm, "pa55word");
        waitFor("encrypted", () -> crypto.exists() && !g.exists());
        // Checks only that the stored bytes differ from the plain text, not their format.
        assertFalse(java.util.Arrays.equals(original, bytes(crypto)));

        fragment().reloadFiles();
        waitFor("encrypted file listed", () -> listedNames().contains("g.txt.crypto"));
        // a wrong password is refused with its message and leaves the encrypted file
        List<app.common.ChooserSession> before = java.util.Arrays.asList(app.analyzer.TaskRegistry.getInstance().getTaskArray());
        JobUi.itemAction(fragment(), R.string.decrypt, "g.txt.crypto");
        accept(last, R.id.editTextPassword, "wrong123");
        String refusal = activity.getString(R.string.invalid_password);
        // The refusal shows in the ended task's message, not in a dialog.
        waitFor("wrong password refused", () -> JobUi.taskEndedWith(refusal, before));
        assertTrue(crypto.exists());
        assertFalse(g.exists());

        // The same item is decrypted again, now with the password used for encryption.
        JobUi.itemAction(fragment(), R.string.decrypt, "g.txt.crypto");
        accept(last, R.id.editTextPassword, "pa55word");
        waitFor("decrypted", () -> g.exists() && !crypto.exists());
        // The decrypted file must match the original byte for byte.
        assertArrayEquals(original, bytes(g));
    }
}
