package app.drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import app.browser.BrowsableItem;
import app.browser.MenuItem;
import app.explorer.DriveFileEntry;
import app.explorer.FileEntry;
import app.files2.StorageFile;
import app.model.LibraryType;

import com.google.gson.JsonObject;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.drive.DriveServer;

/**
 * Google Drive against the loopback Drive server stand-in: MainActivity opens the Drive view with
 * an account, the app's client is pointed at the server by the drive.root.url property, and the
 * view's own upload, menu actions and tasks change the files, each change checked on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveServerClientTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private DriveServer server;
    private DriveExplorerFragment fragment;

    @Before
    public void startServer() throws Exception {
        server = new DriveServer(temp.newFolder("drive"));
        server.start(0);
        System.setProperty(DriveExplorerFragment.ROOT_URL_PROPERTY, server.getRootUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(DriveExplorerFragment.ROOT_URL_PROPERTY);
        server.stop();
    }

    @Test
    public void uploadListRenameStarTrashRestoreCopyDownloadDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        ShadowEnvironment.addExternalDir(temp.newFolder("sdcard").getAbsolutePath());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));

        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("view-type", LibraryType.GOOGLE_DRIVE)
                .putExtra("account-name", "user@example.com");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil("the Drive view connects", () -> findFragment(activity) != null);
        DriveFileEntry myDrive = item("My Drive");
        DriveFileEntry bin = item("Bin");

        // upload two local files into My Drive
        fragment.chooserView.open(myDrive);
        waitUntil("My Drive opens", () -> isCurrent(myDrive));
        byte[] notes = "notes for the drive".getBytes(StandardCharsets.UTF_8);
        byte[] photo = new byte[70000];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) (i * 31);
        }
        File notesFile = temp.newFile("notes.txt");
        File photoFile = temp.newFile("photo.jpg");
        Files.write(notesFile.toPath(), notes);
        Files.write(photoFile.toPath(), photo);
        fragment.onFilesLoaded(new StorageFile[] {new StorageFile(notesFile.getAbsolutePath()),
                new StorageFile(photoFile.getAbsolutePath())}, new ArrayList());
        waitUntil("both uploads reach the server", () -> onServer("notes.txt") != null && onServer("photo.jpg") != null);
        assertArrayEquals(notes, Files.readAllBytes(server.getContentFile(id("notes.txt")).toPath()));
        assertArrayEquals(photo, Files.readAllBytes(server.getContentFile(id("photo.jpg")).toPath()));

        // list them
        fragment.reloadFiles();
        waitUntil("My Drive lists both", () -> item("notes.txt") != null && item("photo.jpg") != null);

        // rename one
        new RenameTask(fragment, "readme.txt", item("notes.txt").getDriveFile()).run();
        assertNull(onServer("notes.txt"));
        assertNotNull(onServer("readme.txt"));
        fragment.reloadFiles();
        waitUntil("the renamed file is listed", () -> item("readme.txt") != null);

        // star it
        click(item("readme.txt"), R.string.add_to_favorites);
        waitUntil("the file is starred", () -> onServer("readme.txt").get("starred").getAsBoolean());

        // trash it, then restore it from the Bin
        click(item("readme.txt"), R.string.remove);
        waitUntil("the file is trashed", () -> onServer("readme.txt").get("trashed").getAsBoolean());
        fragment.chooserView.open(bin);
        waitUntil("the Bin lists the file", () -> item("readme.txt") != null);
        click(item("readme.txt"), R.string.restore);
        waitUntil("the file is restored", () -> !onServer("readme.txt").get("trashed").getAsBoolean());

        // copy one
        fragment.chooserView.open(myDrive);
        waitUntil("My Drive lists the photo", () -> item("photo.jpg") != null);
        click(item("photo.jpg"), R.string.make_a_copy);
        String copyName = app.getString(R.string.copy) + " photo.jpg";
        waitUntil("the copy reaches the server", () -> onServer(copyName) != null);
        assertArrayEquals(photo, Files.readAllBytes(server.getContentFile(id(copyName)).toPath()));

        // download one (the list reloads after the copy)
        waitUntil("My Drive lists the photo after the copy", () -> item("photo.jpg") != null);
        try (InputStream in = fragment.openStream(item("photo.jpg").getDriveFile())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            assertArrayEquals(photo, out.toByteArray());
        }

        // delete one forever
        fragment.reloadFiles();
        waitUntil("My Drive lists the copy", () -> item(copyName) != null);
        String copyId = id(copyName);
        Method delete = DriveExplorerFragment.class.getDeclaredMethod("deletePermanently", FileEntry[].class);
        delete.setAccessible(true);
        delete.invoke(fragment, (Object) new FileEntry[] {item(copyName)});
        waitUntil("the copy is deleted", () -> onServer(copyName) == null);
        assertFalse(server.getContentFile(copyId).exists());
        assertEquals("My Drive's root, readme.txt and photo.jpg remain", 3, server.getFiles().size());
    }

    private boolean isCurrent(DriveFileEntry folder) {
        BrowsableItem current = fragment.chooserView.getCurrentItem();
        return current instanceof DriveFileEntry && folder.getDriveFile().getId().equals(
                ((DriveFileEntry) current).getDriveFile().getId()) && fragment.chooserView.isLoadCompleted();
    }

    private DriveExplorerFragment findFragment(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DriveExplorerFragment && ((DriveExplorerFragment) f).rootFolder.getId() != null) {
                fragment = (DriveExplorerFragment) f;
                return fragment;
            }
        }
        return null;
    }

    /** Taps the entry's menu action with the given title, as the selection menu does. */
    private void click(DriveFileEntry entry, int title) {
        String wanted = fragment.getString(title);
        for (Object o : fragment.toItemList(entry)) {
            MenuItem menuItem = (MenuItem) o;
            if (wanted.equals(menuItem.getTitle())) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                menuItem.getListener().onClick(null);
                return;
            }
        }
        throw new AssertionError("No menu action " + wanted);
    }

    private DriveFileEntry item(String name) {
        for (BrowsableItem i : fragment.chooserView.getItems()) {
            if (i instanceof DriveFileEntry && name.equals(((DriveFileEntry) i).getDriveFile().getName())) {
                return (DriveFileEntry) i;
            }
        }
        return null;
    }

    private JsonObject onServer(String name) {
        for (JsonObject f : server.getFiles().values()) {
            if (name.equals(f.get("name").getAsString())) {
                return f;
            }
        }
        return null;
    }

    private String id(String name) {
        return onServer(name).get("id").getAsString();
    }

    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out waiting until " + what);
    }
}
