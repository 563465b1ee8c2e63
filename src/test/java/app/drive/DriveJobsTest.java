/*
 * Tests MainActivity's Google Drive screen against a DriveServer that setup starts on a local
 * port; its root URL reaches DriveExplorerFragment through a system property. Setup grants account
 * access and adds one Google account, and openDrive answers the account chooser with that
 * account's name. Row helpers find entries in a ChooserView by full name, then tap, long-press or
 * check them. The picker helpers run the app's own ChooserActivity and hand its result back to
 * MainActivity by hand, because Robolectric records started activities without running them.
 * Assertions read the server's JSON file records and content files, and waits on the view keep
 * each step after the previous one.
 */
package app.drive;

import static com.torvazo.fsexplorer.JobUi.dialog;
import static com.torvazo.fsexplorer.JobUi.dialogText;
import static com.torvazo.fsexplorer.JobUi.find;
import static com.torvazo.fsexplorer.JobUi.names;
import static com.torvazo.fsexplorer.JobUi.pressOk;
import static com.torvazo.fsexplorer.JobUi.settle;
import static com.torvazo.fsexplorer.JobUi.tapText;
import static com.torvazo.fsexplorer.JobUi.type;
import static com.torvazo.fsexplorer.JobUi.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import app.browser.BrowsableItem;
import app.explorer.MenuEntry;
import app.files2.FileUtils;
import app.model.LibraryType;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvazo.common.comps.ChooserView;
import com.torvazo.common.comps.TextProgressBar;
import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.ChooserActivity;
import com.torvazo.fsexplorer.JobUi;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.drive.DriveServer;

/**
 * Google Drive from MainActivity as a user does it: CLOUD → Google Drive, an account picked,
 * against the loopback Drive server stand-in the test starts (drive.root.url); every change is
 * checked on the server's side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DriveJobsTest {

    /**
     * The account name added to AccountManager and returned by the account chooser. The two must
     * match.
     */
    private static final String ACCOUNT = "user@example.com";

    /**
     * Gives each test's server a fresh storage folder, which JUnit removes afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private DriveServer server;
    private MainActivity main;
    /**
     * Controller of the ChooserActivity that startedPicker builds. finishPicker drives it through
     * pause, stop and destroy, so startedPicker must run before finishPicker.
     */
    private ActivityController<ChooserActivity> picker;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLauncher.prepareDevice(app);
        // A StatFs query on "/" reports a million total, free and available blocks.
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000);
        // the device has a Google account, and the app may see it
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        server = new DriveServer(temp.newFolder("drive"));
        // Port 0 lets the system pick a free port, and getRootUrl reflects the chosen one.
        server.start(0);
        // Set before openDrive creates the fragment. tearDown clears it so later tests never get a
        // stopped server's URL.
        System.setProperty(DriveExplorerFragment.ROOT_URL_PROPERTY, server.getRootUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(DriveExplorerFragment.ROOT_URL_PROPERTY);
        server.stop();
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** CLOUD → "Connect to Google drive", then the account is picked in the account chooser. */
    private void openDrive() {
        main = JobUi.open(LibraryType.CLOUD);
        // The CLOUD screen's grid holds MenuEntry items. Every entry of type GOOGLE_DRIVE is
        // clicked, because the loop does not stop at the first match.
        GridView grid = main.findViewById(R.id.gridViewOpts);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((MenuEntry) grid.getItemAtPosition(i)).getType() == LibraryType.GOOGLE_DRIVE) {
                grid.performItemClick(null, i, i);
            }
        }
        // The app starts the account chooser for a result. The test takes that request and replies
        // RESULT_OK with the account name, as the chooser would.
        waitFor("the account chooser", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        // The fragment switch and the section listing load after the reply. The wait covers My
        // Drive and Bin, then the other two sections must already be listed.
        waitFor("the Drive sections", () -> main.getFragment() instanceof DriveExplorerFragment
                && listed().contains("My Drive") && listed().contains(string(R.string.bin)));
        assertTrue(listed().contains(string(R.string.shared_with_me)));
        assertTrue(listed().contains(string(R.string.starred)));
    }

    /** Waits for the Drive view; on a time-out tells where it is and what it lists. */
    private void waitView(String what, java.util.function.BooleanSupplier condition) {
        try {
            waitFor(what, condition);
        } catch (AssertionError e) {
            // Adds the current folder's path and the listed names to the timeout message, and
            // keeps the original error as the cause.
            throw new AssertionError(e.getMessage() + "; in " + drive().chooserView.getCurrentItem().getPath()
                    + " listing " + listed(), e);
        }
    }

    private DriveExplorerFragment drive() {
        return (DriveExplorerFragment) main.getFragment();
    }

    private java.util.List<String> listed() {
        return names(drive().chooserView);
    }

    /** Taps the row with the name in the chooser view (opens a folder). */
    private static void tapRow(ChooserView view, String name) {
        // Works on whichever list or grid the ChooserView currently shows. The first row with that
        // full name is clicked; if there is none, the test fails and lists the names it saw.
        AbsListView list = view.getCurrentAbsListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((BrowsableItem) list.getItemAtPosition(i)).getFullName())) {
                list.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(view));
    }

    /** Long-presses the row with the name: the selection starts with it. */
    private static void longPress(ChooserView view, String name) {
        AbsListView list = view.getCurrentAbsListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((BrowsableItem) list.getItemAtPosition(i)).getFullName())) {
                // Calls the long-click listener directly, because performItemClick only covers
                // taps.
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(view));
    }

    /** Taps the checkbox of the row with the name (how a folder is picked among files). */
    private static void tapCheckbox(ChooserView view, String name) {
        AbsListView list = view.getCurrentAbsListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((BrowsableItem) list.getItemAtPosition(i)).getFullName())) {
                // A row view is made through the adapter and its checkbox clicked. Tapping the row
                // itself, as tapRow does, would open the folder instead of picking it.
                list.getAdapter().getView(i, null, list).findViewById(R.id.imageViewCheckbox).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(view));
    }

    /** Opens a section or folder of the Drive view and waits for its listing. */
    private void openFolder(String name) {
        tapRow(drive().chooserView, name);
        // Waits until the current item is the tapped folder and its load has completed, so the
        // previous folder's listing cannot satisfy later checks.
        waitView("folder " + name, () -> drive().chooserView.getCurrentItem().getFullName().equals(name)
                && drive().chooserView.isLoadCompleted());
    }

    /** Back from a section to the sections (My Drive, Shared with me, Starred, Bin). */
    private void backToSections() {
        drive().chooserView.exitSelectionMode();
        main.onBackPressed();
        // The sections level is recognised by its root item's identity, "fictitiousRoot", once
        // loaded and listing My Drive.
        waitView("sections", () -> "fictitiousRoot".equals(drive().chooserView.getCurrentItem().getIdentity())
                && drive().chooserView.isLoadCompleted() && listed().contains("My Drive"));
    }

    /** Selects the item (long press) and runs the action from the toolbar's "more" menu. */
    private void itemAction(String name, int title) {
        // Any selection left by an earlier action is ended first, so the long press starts a new
        // selection holding only this item.
        if (drive().chooserView.isSelectionActive()) {
            drive().chooserView.exitSelectionMode();
            settle();
        }
        // longPress fails at once if the row is missing, so the test first waits for it to be
        // listed.
        waitFor(name + " listed", () -> listed().contains(name));
        longPress(drive().chooserView, name);
        JobUi.tapMore(main, title);
    }

    private JsonObject onServer(String name) {
        // Linear search of the server's records by name. It returns the first match, or null when
        // none matches. The test keeps names unique.
        for (JsonObject f : server.getFiles().values()) {
            if (name.equals(f.get("name").getAsString())) return f;
        }
        return null;
    }

    private String id(String name) {
        // Precondition: a file with this name is on the server.
        return onServer(name).get("id").getAsString();
    }

    private byte[] content(String name) throws Exception {
        return Files.readAllBytes(server.getContentFile(id(name)).toPath());
    }

    private boolean flag(String name, String flag) {
        JsonObject f = onServer(name);
        // False when no such file exists. Otherwise the record must carry the flag field.
        return f != null && f.get(flag).getAsBoolean();
    }

    private boolean inParent(String name, String parentName) {
        JsonObject f = onServer(name);
        if (f == null) return false;
        // null stands for the Drive root, whose id on this server is "root-folder". Any other
        // parent is resolved by name to its id.
        String parent = parentName == null ? "root-folder" : id(parentName);
        for (JsonElement p : f.getAsJsonArray("parents")) {
            if (p.getAsString().equals(parent)) return true;
        }
        return false;
    }

    /** Runs the app's picker (ChooserActivity) that the last action started, and hands its result back. */
    private ChooserActivity startedPicker() {
        // Peeked, not taken: the request stays queued so finishPicker can take it and deliver the
        // result against it.
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(ChooserActivity.class.getName(), pick.getComponent().getClassName());
        // Runs a real ChooserActivity with the same intent and keeps its controller for
        // finishPicker.
        picker = Robolectric.buildActivity(ChooserActivity.class, pick).setup();
        settle();
        return picker.get();
    }

    /** Taps the picker's done button, closes the picker and hands its result to MainActivity. */
    private Intent finishPicker(ChooserActivity chooser) {
        // Done sets the picker's result. The picker is then closed and its result code and intent
        // given to MainActivity for the request that started it.
        chooser.findViewById(R.id.footBarDone).performClick();
        settle();
        picker.pause().stop().destroy();
        settle();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        settle();
        // Returned so callers can read the picked data, such as the download folder.
        return shadowOf(chooser).getResultIntent();
    }

    private static ChooserView chooserView(Activity activity) {
        // The first ChooserView in the window. Unlike list() in the media tests, there is no
        // isShown check.
        return (ChooserView) find(activity.getWindow().getDecorView(), v -> v instanceof ChooserView);
    }

    /** Taps the end icon of the row whose title ends with the text, in the latest dialog's list. */
    private static void tapRowIcon(String title) {
        // A row matches when any TextView in it ends with the text. The first view with a click
        // listener in that row is taken as its end icon and clicked.
        AdapterView<?> list = (AdapterView<?>) find(dialog().getWindow().getDecorView(), v -> v instanceof AdapterView);
        assertNotNull("no list in " + dialogText(), list);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            if (find(row, v -> v instanceof android.widget.TextView
                    && ((android.widget.TextView) v).getText().toString().endsWith(title)) != null) {
                View icon = find(row, View::hasOnClickListeners);
                assertNotNull("no icon in row " + title, icon);
                icon.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + dialogText());
    }

    @Test
    public void uploadSearchRenameDescribeStarCopyMoveTrashDeleteDownloadShare() throws Exception {
        // on the device: two files and a folder with a file, to upload
        File local = new File(android.os.Environment.getExternalStorageDirectory(), "ToDrive");
        File album = new File(local, "album");
        album.mkdirs();
        byte[] notes = "notes for the drive".getBytes(StandardCharsets.UTF_8);
        byte[] photo = new byte[70000];
        // Bytes i*31 cast to byte, so the content is not uniform and a reordered or cut upload
        // fails assertArrayEquals.
        for (int i = 0; i < photo.length; i++) photo[i] = (byte) (i * 31);
        byte[] song = "la la la".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(local, "notes.txt").toPath(), notes);
        Files.write(new File(local, "photo.jpg").toPath(), photo);
        Files.write(new File(album, "song.txt").toPath(), song);

        openDrive();
        // the quota bar shows the server's usage and limit
        TextProgressBar quota = main.findViewById(R.id.progressBarUsage);
        // The limit is 15 GiB (16,106,127,360 bytes) formatted. Before any upload the text must
        // start with the formatted 0 followed by " / " and this limit.
        String limit = " / " + FileUtils.formatSizeDefault(15L * 1024 * 1024 * 1024);
        waitFor("the quota", () -> quota.getText() != null
                && quota.getText().startsWith(FileUtils.formatSizeDefault(0) + limit));
        openFolder("My Drive");

        // upload: more → Upload file → the picker: the folder and both files
        JobUi.tapMore(main, R.string.upload_file);
        ChooserActivity picker = startedPicker();
        ChooserView pickerView = chooserView(picker);
        waitFor("the device's files in the picker", () -> names(pickerView).contains("ToDrive"));
        tapRow(pickerView, "ToDrive");
        waitFor("the picker lists ToDrive", () -> names(pickerView).contains("album"));
        // album is picked with its checkbox, so the folder and its contents are uploaded. The two
        // files are picked by tapping their rows.
        tapCheckbox(pickerView, "album");
        tapRow(pickerView, "notes.txt");
        tapRow(pickerView, "photo.jpg");
        finishPicker(picker);
        waitFor("the uploads reach the server", () -> onServer("notes.txt") != null && onServer("photo.jpg") != null
                && onServer("song.txt") != null);
        assertArrayEquals(notes, content("notes.txt"));
        assertArrayEquals(photo, content("photo.jpg"));
        assertArrayEquals(song, content("song.txt"));
        // The folder structure is kept: song.txt inside album, and album at the root.
        assertTrue(inParent("song.txt", "album"));
        assertTrue(inParent("album", null));
        // Folders add nothing, so used = 19 + 70000 + 8 = 70027 bytes.
        long used = notes.length + photo.length + song.length;
        waitFor("the quota counts the uploads", () -> quota.getText().startsWith(FileUtils.formatSizeDefault(used) + limit));

        // listed
        waitView("My Drive lists the uploads", () -> listed().containsAll(java.util.Arrays.asList("album", "notes.txt", "photo.jpg")));

        // search by name
        JobUi.tapMore(main, R.string.search);
        // "phot" matches only photo.jpg, so the search result must be exactly that single row.
        type(R.id.editTextInput, "phot");
        pressOk();
        waitView("the search finds photo.jpg", () -> drive().chooserView.isLoadCompleted() && listed().equals(
                java.util.Collections.singletonList("photo.jpg")));
        // Back leaves the search results and returns to My Drive's listing.
        main.onBackPressed();
        settle();
        waitView("My Drive again", () -> drive().chooserView.isLoadCompleted() && listed().contains("notes.txt"));

        // rename
        itemAction("notes.txt", R.string.rename);
        type(0, "readme.txt");
        pressOk();
        // Checked both ways: the new name is present and the old name is gone.
        waitFor("renamed on the server", () -> onServer("readme.txt") != null && onServer("notes.txt") == null);
        waitView("the new name listed", () -> listed().contains("readme.txt"));

        // description: Details → the description's edit icon
        itemAction("readme.txt", R.string.details);
        // The Details dialog has a Description row whose end icon opens an input for the text.
        tapRowIcon(string(R.string.description));
        type(0, "what to read first");
        pressOk();
        waitFor("the description on the server", () -> onServer("readme.txt").has("description")
                && "what to read first".equals(onServer("readme.txt").get("description").getAsString()));

        // star, and see it under Starred
        itemAction("readme.txt", R.string.add_to_favorites);
        waitFor("starred on the server", () -> flag("readme.txt", "starred"));
        backToSections();
        openFolder(string(R.string.starred));
        waitView("Starred lists it", () -> listed().equals(java.util.Collections.singletonList("readme.txt")));
        backToSections();
        openFolder("My Drive");

        // make a copy
        itemAction("photo.jpg", R.string.make_a_copy);
        // The copy's name is the copy string, a space, then the original name. Its content must
        // equal photo's.
        String copyName = string(R.string.copy) + " photo.jpg";
        waitFor("the copy on the server", () -> onServer(copyName) != null);
        assertArrayEquals(photo, content(copyName));

        // move into the folder, picked in the Drive folder picker
        itemAction("readme.txt", R.string.move_to);
        ChooserActivity folders = startedPicker();
        ChooserView folderView = chooserView(folders);
        waitFor("the picker's Drive sections", () -> names(folderView).contains("My Drive"));
        tapRow(folderView, "My Drive");
        waitFor("the picker's My Drive", () -> names(folderView).contains("album"));
        tapRow(folderView, "album");
        waitFor("the picker in album", () -> folderView.isLoadCompleted() && "album".equals(folderView.getCurrentItem().getFullName()));
        finishPicker(folders);
        // Moved means album was added as a parent and the root was dropped.
        waitFor("moved on the server", () -> inParent("readme.txt", "album") && !inParent("readme.txt", null));

        // trash, then restore from the Bin
        // the view reveals the folder, the moved file in it
        waitView("album revealed", () -> "album".equals(drive().chooserView.getCurrentItem().getFullName())
                && drive().chooserView.isLoadCompleted() && listed().contains("readme.txt"));
        // From album back to My Drive, where the copy is listed and readme.txt no longer is.
        main.onBackPressed();
        waitView("My Drive lists the copy", () -> "My Drive".equals(drive().chooserView.getCurrentItem().getFullName())
                && drive().chooserView.isLoadCompleted() && listed().contains(copyName) && !listed().contains("readme.txt"));
        // Remove in My Drive only sets trashed; the record stays on the server.
        itemAction("photo.jpg", R.string.remove);
        waitFor("trashed on the server", () -> flag("photo.jpg", "trashed"));
        waitView("gone from My Drive", () -> drive().chooserView.isLoadCompleted() && !listed().contains("photo.jpg"));
        backToSections();
        openFolder(string(R.string.bin));
        // Restore in the Bin clears trashed, and the file leaves the Bin's listing.
        itemAction("photo.jpg", R.string.restore);
        waitFor("restored on the server", () -> onServer("photo.jpg") != null && !flag("photo.jpg", "trashed"));
        waitView("gone from the Bin", () -> drive().chooserView.isLoadCompleted() && !listed().contains("photo.jpg"));

        // delete forever (from the Bin)
        backToSections();
        openFolder("My Drive");
        // The id is read before deletion, because onServer will no longer find the record
        // afterwards. It is used to check the content file is gone too.
        String copyId = id(copyName);
        itemAction(copyName, R.string.remove);
        waitFor("the copy trashed", () -> flag(copyName, "trashed"));
        backToSections();
        openFolder(string(R.string.bin));
        // Remove forever asks for confirmation before deleting the record and its content.
        itemAction(copyName, R.string.remove_forever);
        pressOk();
        waitFor("deleted on the server", () -> onServer(copyName) == null);
        assertFalse(server.getContentFile(copyId).exists());
        // The Bin is now empty: photo.jpg was restored and the copy deleted.
        waitView("the Bin is empty", () -> drive().chooserView.isLoadCompleted() && listed().isEmpty());

        // share with a link
        backToSections();
        openFolder("My Drive");
        itemAction("photo.jpg", R.string.get_shareable_link);
        // After confirmation, one permission of type "anyone" and role "reader" is added and the
        // shared flag set. The toast ends "(1/1)": one item of one.
        pressOk();
        waitFor("a link permission on the server", () -> onServer("photo.jpg").getAsJsonArray("permissions").size() == 1);
        JsonObject permission = onServer("photo.jpg").getAsJsonArray("permissions").get(0).getAsJsonObject();
        assertEquals("anyone", permission.get("type").getAsString());
        assertEquals("reader", permission.get("role").getAsString());
        assertTrue(flag("photo.jpg", "shared"));
        waitFor("the share's result", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("(1/1)"));

        // ... and revoke it: Share → the links → the item's menu → Edit → the permission's revoke icon
        waitFor("the list knows the permission", () -> {
            for (BrowsableItem i : drive().chooserView.getItems()) {
                if ("photo.jpg".equals(i.getFullName())) {
                    java.util.List<?> ps = ((app.explorer.DriveFileEntry) i).getDriveFile().getPermissions();
                    return ps != null && !ps.isEmpty();
                }
            }
            return false;
        });
        itemAction("photo.jpg", R.string.share);
        // Share → links → photo.jpg's icon → Edit → the "anyone with the link" row's icon, which
        // revokes it.
        dialog().findViewById(R.id.someMoreLayoutLinks).performClick();
        settle();
        tapRowIcon("photo.jpg");
        tapText(string(R.string.edit));
        tapRowIcon(string(R.string.anyone_with_the_link));
        // Revoked means no permissions are left and the shared flag is cleared.
        waitFor("the permission revoked on the server", () -> onServer("photo.jpg").getAsJsonArray("permissions").size() == 0);
        assertFalse(flag("photo.jpg", "shared"));

        // download: the picker offers a folder of the device; the file arrives there
        itemAction("photo.jpg", R.string.download);
        // Download opens a picker of device folders. Done returns the chosen folder as the
        // result's data, and the file arrives there under its own name.
        Intent picked = finishPicker(startedPicker());
        File downloaded = new File(picked.getData().getPath(), "photo.jpg");
        // Polled on length, because the file keeps growing until the download ends.
        waitFor("downloaded", () -> downloaded.length() == photo.length);
        assertArrayEquals(photo, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void searchWithTheServerGoneShowsTheLoadError() {
        openDrive();
        openFolder("My Drive");
        // The server is stopped after My Drive has loaded, so only the search request fails.
        server.stop();

        JobUi.tapMore(main, R.string.search);
        type(R.id.editTextInput, "phot");
        pressOk();
        TextView empty = drive().chooserView.findViewById(R.id.textViewEmpty);
        waitView("the search ends", empty::isShown);
        // The error shows as empty text with load_error while the load stays not completed. This
        // tells it apart from an empty result.
        assertFalse("the search showed as completed", drive().chooserView.isLoadCompleted());
        assertEquals(string(R.string.load_error), empty.getText().toString());
    }

    @Test
    public void emptyFolderNameIsRefused() {
        openDrive();
        openFolder("My Drive");
        int before = server.getFiles().size();
        JobUi.tapMore(main, R.string.add_new);
        tapText(string(R.string.folder));
        type(0, "");
        pressOk();
        // An empty name is refused with the invalid-name toast, and the dialog stays open for
        // another try.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(
                string(R.string.invalid_file_name_avoids_these_chars)));
        assertTrue(dialog().isShowing());
        // settle runs any request the press started before the server's files are counted.
        settle();
        assertEquals(before, server.getFiles().size());
        assertNull(onServer(""));

        // the dialog stays; with a name the folder is made in My Drive
        type(0, "made");
        pressOk();
        waitFor("the folder on the server", () -> onServer("made") != null);
        // The folder gets the server's folder MIME type and lands at the root, under My Drive.
        assertEquals(DriveServer.FOLDER_MIME, onServer("made").get("mimeType").getAsString());
        assertTrue(inParent("made", null));
        waitView("the folder listed", () -> listed().contains("made"));
    }
}
