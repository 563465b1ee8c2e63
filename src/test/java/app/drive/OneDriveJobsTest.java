package app.drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.JobUi;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.browser.BrowsableItem;
import app.browser.MenuItem;
import app.database.QuickAccessTable;
import app.model.LibraryType;
import app.model.LocationType;

/**
 * OneDrive from MainActivity as a user does it: Cloud → OneDrive, a new account signed in
 * through the SDK stand-in (a folder set by onedrive.root stands for the drive), the view's menus
 * and the app's picker change the drive, each change checked in the folder, and the account is
 * removed again from the account chooser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OneDriveJobsTest {

    private MainActivity activity;
    private File drive;

    @Before
    public void setUp() throws Exception {
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        // the device's storage has room for downloads
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
        drive = Files.createTempDirectory("onedrive").toFile();
        System.setProperty("onedrive.root", drive.getPath());
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    private FileListFragment remote() {
        return (FileListFragment) activity.getFragment();
    }

    private List<String> listedNames() {
        return RemoteListUi.sortedNames(remote());
    }

    private app.chooser2.ChooserFragment chooser() {
        return (app.chooser2.ChooserFragment) activity.getFragment();
    }

    private boolean inDrive() {
        return activity.getFragment() instanceof OneDriveFragment && chooser().getChooserView().isLoadCompleted();
    }

    /** The Cloud hub's entry for OneDrive. */
    private String connectToOneDrive() {
        return activity.getString(R.string.connect_to) + " " + activity.getString(R.string.one_drive);
    }

    private String newConnection() {
        return "+ " + activity.getString(R.string.new_connection);
    }

    /** Cloud → OneDrive → the account chooser's new connection, signed in and listed. */
    private void openWithNewAccount() {
        activity = JobUi.open(LibraryType.CLOUD);
        JobUi.tapText(connectToOneDrive());
        JobUi.waitFor("account chooser", () -> JobUi.dialogText().contains(newConnection()));
        JobUi.tapText(newConnection());
        JobUi.waitFor("OneDrive view", this::inDrive);
        assertEquals(1, QuickAccessTable.getInstance().getAll(LocationType.ONE_DRIVE).size());
        assertTrue(listedNames().isEmpty());
    }

    // An empty folder name is refused with its message; nothing is made
    @Test
    public void emptyFolderNameIsRefused() {
        openWithNewAccount();
        JobUi.tapMore(activity, R.string.add_new);
        JobUi.tapText(activity.getString(R.string.folder));
        JobUi.type(0, "");
        JobUi.pressOk();
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.invalid_file_name_avoids_these_chars)));
        assertTrue(JobUi.dialog().isShowing());
        JobUi.settle();
        assertEquals(0, drive.list().length);
        assertTrue(listedNames().isEmpty());
    }

    // Cloud → OneDrive → new account; upload, list, folder, rename, move, duplicate, download,
    // delete; the account removed in the account chooser
    @Test
    public void oneDriveAccountFilesAndRemoval() throws Exception {
        openWithNewAccount();

        // upload three files picked in the app's picker from the device's storage
        File local = new File(Environment.getExternalStorageDirectory(), "Outgoing");
        local.mkdirs();
        byte[] photo = new byte[50_000];
        new java.util.Random(5).nextBytes(photo);
        Files.write(new File(local, "a.txt").toPath(), bytes("alpha"));
        Files.write(new File(local, "b.txt").toPath(), bytes("beta"));
        Files.write(new File(local, "photo.bin").toPath(), photo);
        JobUi.tapMore(activity, R.string.upload_file);
        JobUi.pick(activity, "Outgoing", "a.txt", "b.txt", "photo.bin");
        JobUi.waitFor("uploaded", () -> new File(drive, "photo.bin").length() == photo.length
                && new File(drive, "a.txt").length() == 5 && new File(drive, "b.txt").length() == 4);
        assertArrayEquals(photo, read(new File(drive, "photo.bin")));
        assertArrayEquals(bytes("beta"), read(new File(drive, "b.txt")));
        // listed
        JobUi.waitFor("uploads listed", () -> listedNames().equals(Arrays.asList("a.txt", "b.txt", "photo.bin")));

        // more → add new → folder
        JobUi.tapMore(activity, R.string.add_new);
        JobUi.tapText(activity.getString(R.string.folder));
        JobUi.type(0, "Docs");
        JobUi.pressOk();
        JobUi.waitFor("folder made", () -> new File(drive, "Docs").isDirectory() && listedNames().contains("Docs"));

        // rename
        RemoteListUi.tapItemMenu(remote(), "a.txt", R.string.rename);
        JobUi.type(0, "first.txt");
        JobUi.pressOk();
        JobUi.waitFor("renamed", () -> new File(drive, "first.txt").isFile() && !new File(drive, "a.txt").exists()
                && listedNames().contains("first.txt"));
        assertArrayEquals(bytes("alpha"), read(new File(drive, "first.txt")));

        // move into the folder, chosen in the picker browsing this account
        RemoteListUi.tapItemMenu(remote(), "b.txt", R.string.move_to);
        JobUi.pick(activity, "Docs");
        JobUi.waitFor("moved", () -> new File(drive, "Docs/b.txt").isFile() && !new File(drive, "b.txt").exists());
        assertArrayEquals(bytes("beta"), read(new File(drive, "Docs/b.txt")));

        // the app goes to the destination with the moved file shown; back returns to the root
        JobUi.waitFor("destination shown", () -> inDrive()
                && "/Docs".equals(chooser().getChooserView().getCurrentItem().getPath()) && listedNames().contains("b.txt"));
        activity.onBackPressed();

        // duplicate
        JobUi.waitFor("photo listed", () -> inDrive() && listedNames().contains("photo.bin"));
        RemoteListUi.tapItemMenu(remote(), "photo.bin", R.string.duplicate);
        JobUi.waitFor("duplicated", () -> drive.list().length == 4);
        List<String> onDrive = Arrays.asList(drive.list());
        Collections.sort(onDrive);
        String copy = onDrive.stream().filter(n -> !Arrays.asList("Docs", "first.txt", "photo.bin").contains(n))
                .findFirst().get();
        assertArrayEquals(photo, read(new File(drive, copy)));
        JobUi.waitFor("copy listed", () -> listedNames().contains(copy));

        // download into a folder of the device picked in the picker
        File received = new File(Environment.getExternalStorageDirectory(), "Received");
        received.mkdirs();
        File downloaded = new File(received, "photo.bin");
        RemoteListUi.tapItemMenu(remote(), "photo.bin", R.string.download);
        JobUi.pick(activity, "Received");
        JobUi.waitFor("downloaded", () -> downloaded.length() == photo.length);
        assertArrayEquals(photo, read(downloaded));
        if (!(activity.getFragment() instanceof OneDriveFragment)) {
            activity.onBackPressed();
        }
        JobUi.waitFor("OneDrive view again", () -> inDrive() && listedNames().contains("first.txt"));

        // delete, confirmed
        RemoteListUi.tapItemMenu(remote(), "first.txt", R.string.remove);
        JobUi.pressOk();
        JobUi.waitFor("deleted", () -> !new File(drive, "first.txt").exists() && !listedNames().contains("first.txt"));

        // the account chooser (OneDrive opened again from Cloud): remove the connection
        activity.onBackPressed();
        JobUi.waitFor("Cloud", () -> JobUi.findText(activity.getWindow().getDecorView(),
                connectToOneDrive()) != null);
        JobUi.tapText(connectToOneDrive());
        String remove = "- " + activity.getString(R.string.remove_connection);
        JobUi.waitFor("account chooser", () -> JobUi.dialogText().contains(remove));
        JobUi.tapText(remove);
        View deleteIcon = JobUi.find(JobUi.dialog().getWindow().getDecorView(),
                v -> v instanceof ImageView && v.isShown() && v.hasOnClickListeners());
        assertNotNull("no delete icon", deleteIcon);
        deleteIcon.performClick();
        JobUi.settle();
        assertTrue(QuickAccessTable.getInstance().getAll(LocationType.ONE_DRIVE).isEmpty());
        // back at the account chooser, which now offers only a new connection
        JobUi.waitFor("account chooser again", () -> JobUi.dialogText().contains(newConnection()));
        assertFalse(JobUi.dialogText().contains(remove));
    }
}
