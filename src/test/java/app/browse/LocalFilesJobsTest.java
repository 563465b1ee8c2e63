/*
 * Drives MainActivity under Robolectric through the taps, long presses, menus and dialogs a user
 * would use, then checks the files on disk and the names in the list. start registers a mounted
 * primary volume, writes a jobs folder holding sub, a.txt and b.txt, launches the activity and
 * opens that folder, so every test begins inside it. Helpers walk view trees depth first to find
 * text, content descriptions, edit fields and lists. settle and waitUntil advance the main looper
 * so posted and background work can finish before the assertions. itemMenu selects one item and
 * then runs a selection action, which is the route most file jobs take.
 */
package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.browser.BrowsableItem;
import app.browser.TimeRange;
import app.common.TimeSpan;
import app.database.UsedAppTable;
import app.model.LibraryType;
import app.model.SettingKey;
import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.JobUi;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.R;

/**
 * Local-file jobs run as a user runs them: the Home storage card opens the volume, a tap
 * opens the test folder, a long press opens the item's menu (app.analyzer.FileActions) and the
 * "more" button the overflow menu. Each job checks the disk and the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalFilesJobsTest {

    /**
     * Kept so stop can take the activity through pause, stop and destroy after each test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The jobs folder under external storage that every test works in.
     */
    private File dir;

    @Before
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Prepares the device state the app expects before the activity is built.
        AppLauncher.prepareDevice(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1,048,576 blocks, with 524,288 of them free and available, so space checks see
        // room to write.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // the primary volume the Home storage card stands for
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // Without a registered primary volume the Home screen would have no storage card to open.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("emulated", Environment.getExternalStorageDirectory(),
                "Internal shared storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        dir = new File(Environment.getExternalStorageDirectory(), "jobs");
        // Creates both jobs and its subfolder sub in one call.
        new File(dir, "sub").mkdirs();
        // Five bytes each, which is the length browseListsTheFolder asserts for a.txt.
        write(new File(dir, "a.txt"), "hello");
        write(new File(dir, "b.txt"), "world");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, resume and the rest, as a launcher
        // start would.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
        // Leaves every test with the jobs folder listed.
        openTestFolder();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    // The storage card opens the volume, a tap on a folder lists what the test made: folders
    // first, then files, by name; a row shows the name without its extension (the default)
    @Test
    public void browseListsTheFolder() {
        // After start, the current item is the jobs folder itself.
        BrowsableItem folder = explorer().chooserView.getCurrentItem();
        assertEquals(dir.getAbsolutePath(), new File(folder.getPath()).getAbsolutePath());
        // Folders sort before files, so sub comes first.
        assertEquals("sub", names().get(0));
        assertEquals(3, listView().getCount());
        // the sort menu reorders the rows at once: by name descending, then ascending
        sortBy(4);
        assertEquals(java.util.Arrays.asList("sub", "b.txt", "a.txt"), names());
        sortBy(0);
        assertEquals(java.util.Arrays.asList("sub", "a.txt", "b.txt"), names());
        assertEquals(3, folder.getChildCount());
        // Builds a fresh row view so its text reflects the current display setting.
        View row = listView().getAdapter().getView(position("b.txt"), null, listView());
        assertNotNull(findText(row, "b"));
        // findText needs an exact match, so a row showing "b" does not match "b.txt".
        assertEquals(null, findText(row, "b.txt"));

        // each row's entry describes its file and knows its parent
        BrowsableItem a = (BrowsableItem) listView().getItemAtPosition(position("a.txt"));
        assertEquals("a", a.getBaseName());
        assertEquals("txt", a.getExtension());
        // The five bytes written in start.
        assertEquals(5, a.getLength());
        assertTrue(folder.isParentOf(a));
        assertFalse(a.isParentOf(folder));
        assertEquals(folder.getPath(), a.getParent2().getPath());
        assertTrue(a.exists2());
        // exists2 checks the disk again and does not reuse a cached answer.
        new File(dir, "a.txt").delete();
        assertFalse(a.exists2());

        // Settings → Show extension on: back in the folder, the row shows the full name; off again
        showExtension();
        row = listView().getAdapter().getView(position("b.txt"), null, listView());
        assertNotNull(findText(row, "b.txt"));
        showExtension();
        row = listView().getAdapter().getView(position("b.txt"), null, listView());
        assertEquals(null, findText(row, "b.txt"));
    }

    /** Toggles Settings → Show extension from the drawer; back in the explorer, opens the folder if it reloaded the volume. */
    private void showExtension() {
        JobUi.clickDrawerGroup(activity, LibraryType.CONFIG);
        JobUi.clickSetting(activity, SettingKey.EXPLORER_SHOW_EXTENSION);
        activity.onBackPressed();
        // Going back may land either at the volume root, showing jobs, or still in the folder,
        // showing b.txt, so either counts as arrival.
        waitUntil(() -> activity.getFragment() instanceof FileExplorerFragment && (names().contains("jobs") || names().contains("b.txt")));
        if (names().contains("jobs")) tap("jobs");
        waitUntil(() -> names().contains("b.txt"));
    }

    /** Taps an entry of the toolbar's sort menu: 0 to 3 name, time, size, type ascending, 4 to 7 descending. */
    private void sortBy(int entry) {
        JobUi.tapIcon(activity, activity.getString(R.string.see));
        List<View> entries = new ArrayList<>();
        // The predicate collects every view with a click listener as a side effect and answers
        // false, since List.add returns true, so it never reports a match.
        JobUi.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                v -> v.hasOnClickListeners() && !entries.add(v));
        // The sort entries are taken to be the last eight clickable views; with ten collected,
        // entry 4 picks index 10 - 8 + 4 = 6.
        entries.get(entries.size() - 8 + entry).performClick();
        settle();
    }

    // Overflow -> Add new -> Folder / File
    @Test
    public void createsFolderAndFile() {
        overflow(R.string.add_new);
        // Chooses the kind of item to create from the list in the Add new dialog.
        clickInDialog(activity.getString(R.string.folder));
        enterAndAccept("made");
        // Waits for the list to show the new name before checking the disk.
        waitUntil(() -> names().contains("made"));
        assertTrue(new File(dir, "made").isDirectory());

        overflow(R.string.add_new);
        clickInDialog(activity.getString(R.string.file));
        enterAndAccept("note.txt");
        waitUntil(() -> names().contains("note.txt"));
        assertTrue(new File(dir, "note.txt").isFile());
    }

    // Item menu -> Rename (a local file's full name is edited); an empty or invalid name shows
    // its message and renames nothing
    @Test
    public void renamesAndRejectsBadNames() {
        itemMenu("a.txt", R.string.rename);
        String invalid = activity.getString(R.string.invalid_file_name_avoids_these_chars);
        // A slash is refused as an invalid character.
        enterAndAccept("bad/name");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(invalid));
        // Clearing the toast means the next assertion can only pass on a new toast.
        ShadowToast.reset();
        // A blank name gets the same message as the invalid character did.
        enterAndAccept(" ");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(invalid));
        // After both refusals the original file is still in place.
        assertTrue(new File(dir, "a.txt").exists());

        // enterAndAccept again fills the latest dialog, the same rename dialog.
        enterAndAccept("c.txt");
        waitUntil(() -> names().contains("c.txt"));
        assertTrue(new File(dir, "c.txt").isFile());
        assertFalse(new File(dir, "a.txt").exists());
    }

    // Copy and cut put items on the Task panel's clipboard; Paste there writes into the open folder
    @Test
    public void copyAndCutPasteIntoAnotherFolder() {
        itemMenu("a.txt", R.string.copy);
        itemMenu("b.txt", R.string.cut);
        // Leaves the selection before moving, so the next tap opens sub instead of adding it to a
        // selection.
        activity.onBackPressed();
        settle();
        tap("sub");
        waitUntil(() -> explorer().chooserView.getCurrentItem().getPath().endsWith("sub"));
        // The paste control writes the clipboard items into the folder that is open now, sub.
        activity.findViewById(R.id.textViewPast).performClick();
        waitUntil(() -> new File(dir, "sub/a.txt").isFile() && new File(dir, "sub/b.txt").isFile()
                && !new File(dir, "b.txt").exists());
        waitUntil(() -> names().contains("a.txt") && names().contains("b.txt"));
        assertTrue(new File(dir, "a.txt").isFile());
    }

    // Item menu -> Copy to / Move to, with the destination typed in the location dialog; the
    // list then shows the destination with the copy
    @Test
    public void copyToAndMoveTo() {
        String sub = new File(dir, "sub").getAbsolutePath();
        itemMenu("a.txt", R.string.copy_to);
        // The location dialog takes the destination as a typed absolute path.
        enterAndAccept(sub);
        waitUntil(() -> new File(dir, "sub/a.txt").isFile());
        assertTrue(new File(dir, "a.txt").isFile());
        // After the copy the explorer shows the destination folder with the new file.
        waitUntil(() -> explorer().chooserView.getCurrentItem().getPath().endsWith("sub") && names().contains("a.txt"));
        // Goes back to jobs so b.txt can be selected for the move.
        activity.onBackPressed();
        waitUntil(() -> names().contains("b.txt"));

        itemMenu("b.txt", R.string.move_to);
        enterAndAccept(sub);
        waitUntil(() -> new File(dir, "sub/b.txt").isFile() && !new File(dir, "b.txt").exists());
        waitUntil(() -> explorer().chooserView.getCurrentItem().getPath().endsWith("sub") && names().contains("b.txt"));
    }

    // Item menu -> Details shows the file's MD5 and SHA1
    @Test
    public void detailsShowChecksums() {
        itemMenu("a.txt", R.string.details);
        // The checksum row's button must be pressed before the digests appear in the dialog.
        clickRowButton(activity.getString(R.string.file_checksum));
        // dialogText gathers text from every view of the dialog, and the poll waits until both
        // digests of a.txt's content are shown.
        waitUntil(() -> dialogText().contains("5d41402abc4b2a76b9719d911017c592")
                && dialogText().contains("aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d"));
    }

    // A tap on a file offers the apps that view it (here the app's own editor); "Always"
    // sends ACTION_VIEW with a content URI, and the next tap opens the remembered app at once
    @Test
    public void tapOpensWithTheChosenApp() {
        tap("a.txt");
        waitUntil(() -> dialogText().contains(activity.getString(R.string.always)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // getNextStartedActivity removes the intent from the queue, so the later call sees only
        // the second tap's intent.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // Viewing uses a content URI and not a file path.
        assertEquals("content", sent.getData().getScheme());
        ComponentName editor = sent.getComponent();
        assertNotNull(editor);

        tap("a.txt");
        // No chooser this time: the remembered component is started directly.
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(editor, again.getComponent());
    }

    // A remembered app that is no longer installed is forgotten, and the tap offers the apps again
    @Test
    public void tapWithTheRememberedAppGoneOffersTheApps() {
        // Records a default component for text/plain that no installed package provides.
        UsedAppTable.getInstance().setDefault(Intent.ACTION_VIEW, "text/plain",
                new ComponentName("gone.app", "gone.app.Viewer"));
        // With activity checking on, the shadow application refuses to start a component that does
        // not resolve, instead of recording it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap("a.txt");
        waitUntil(() -> dialogText().contains(activity.getString(R.string.always)));
        // The stale default is removed from the table when it cannot be used.
        assertNull(UsedAppTable.getInstance().getDefault(Intent.ACTION_VIEW, "text/plain"));
    }

    // Item menu -> Share hands ACTION_SEND with the file's stream to the system chooser
    @Test
    public void shareSendsTheFile() {
        itemMenu("a.txt", R.string.share);
        // peek leaves the intent in the queue so the next line can take it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // Share with several items: ACTION_SEND_MULTIPLE with one stream per file
    @Test
    public void shareSeveralSendsMultiple() {
        // Both files end up in one selection: a long press on the first and a tap on the second.
        select("a.txt", "b.txt");
        selectionAction(R.string.share);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // One stream for each of the two selected files.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    // Item menu -> Edit on an image: no app edits image/png here, so the app asks "edit as";
    // Image hands ACTION_EDIT with the file's URI (read and write granted) to the system chooser
    @Test
    public void editHandsTheImageToAnEditor() throws IOException {
        // A 4x4 bitmap is enough to produce a valid PNG file.
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "pic.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The list is reloaded so the file written after start appears.
        overflow(R.string.reload);
        waitUntil(() -> names().contains("pic.png"));
        itemMenu("pic.png", R.string.edit);
        waitUntil(() -> dialogText().contains(activity.getString(R.string.edit_as)));
        clickInDialog(activity.getString(R.string.image));
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent edit = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("image/*", edit.getType());
        // Unlike viewing, the edit intent carries a file URI.
        assertEquals(android.net.Uri.fromFile(new File(dir, "pic.png")), edit.getData());
        assertTrue((edit.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
    }

    // Item menu -> Create shortcut pins a launcher shortcut that views the file
    @Test
    public void createsHomeScreenShortcut() {
        itemMenu("a.txt", R.string.create_shortcut);
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        // The pin request is polled until the shortcut manager reports it.
        waitUntil(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        // The label is the base name, without the extension.
        assertEquals("a", pinned.getShortLabel().toString());
        assertEquals(Intent.ACTION_VIEW, pinned.getIntent().getAction());
        assertEquals("content", pinned.getIntent().getData().getScheme());
    }

    // Overflow -> Search with "search in hierarchy" finds a file in a subfolder
    @Test
    public void searchFindsByName() throws IOException {
        // The file lies one level down, so it can only be found with the hierarchy search on.
        write(new File(dir, "sub/deep.txt"), "x");
        overflow(R.string.search);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        findEditText(root).setText("deep");
        CheckBox hierarchy = findCheckBox(root);
        // The first check box in the dialog is taken as the hierarchy option. It is clicked only
        // if unchecked, so it ends up on either way; a dialog without one is left alone.
        if (hierarchy != null && !hierarchy.isChecked()) hierarchy.performClick();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> names().contains("deep.txt"));
        // The results replace the folder listing, so files that don't match are not shown.
        assertFalse(names().contains("a.txt"));
    }

    // A search for files up to two months old reaches back the full 60 days
    @Test
    public void searchAgeInMonthsKeepsItsMilliseconds() {
        TimeRange range = new TimeRange();
        range.setMax(2);
        range.setMaxUnit(TimeSpan.MONTHS);
        // Two months count as 60 days: 60 × 86,400,000 = 5,184,000,000 ms, more than
        // Integer.MAX_VALUE, so the 60L keeps the arithmetic in long.
        assertEquals(60L * 24 * 60 * 60 * 1000, range.getMaxMillis());
    }

    /**
     * Depth-first search that returns the first CheckBox found, or null.
     */
    private static CheckBox findCheckBox(View v) {
        if (v instanceof CheckBox) return (CheckBox) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CheckBox found = findCheckBox(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void write(File f, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void settle() {
        // Advances the main looper's clock by 500 ms and runs what is due by then; it does not
        // wait for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets background threads and the main looper run until the condition holds (10 s at most). */
    private void waitUntil(BooleanSupplier condition) {
        // 200 rounds of 50 ms give 10 s of looper time, and the 20 ms real sleep per round lets
        // worker threads progress, about 4 s of wall time in all.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // On timeout the message reports the fragment, folder, names, dialog text and last toast
        // to show where the flow stopped.
        throw new AssertionError("condition not met; view: " + activity.getFragment() + " " + state() + "; dialog: " + dialogText()
                + "; toast: " + ShadowToast.getTextOfLatestToast());
    }

    private String state() {
        // Outside the explorer there is no folder or list to report.
        if (!(activity.getFragment() instanceof FileExplorerFragment)) return "";
        BrowsableItem current = explorer().chooserView.getCurrentItem();
        return (current == null ? null : current.getPath()) + " " + names();
    }

    private FileExplorerFragment explorer() {
        // Callers use this only when the current fragment is the explorer; otherwise the cast
        // fails.
        return (FileExplorerFragment) activity.getFragment();
    }

    private void openTestFolder() {
        ListView cards = activity.findViewById(R.id.listViewCards);
        // Position 0 is taken as the storage card registered in start.
        cards.performItemClick(null, 0, 0);
        // The volume root must list jobs before it can be tapped.
        waitUntil(() -> activity.getFragment() instanceof FileExplorerFragment && names().contains("jobs"));
        tap("jobs");
        waitUntil(() -> explorer().chooserView.getCurrentItem().getPath().endsWith("jobs") && names().contains("a.txt"));
    }

    private AbsListView listView() {
        // The list view the chooser shows at the moment, which the adapter and click helpers act
        // on.
        return explorer().chooserView.getCurrentAbsListView();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // Full names with extensions, whatever the rows display, so the names match the files on
        // disk.
        for (BrowsableItem item : explorer().chooserView.getItems()) names.add(item.getFullName());
        return names;
    }

    /**
     * Index of the row whose full name equals name exactly; a missing name fails with the listed
     * names.
     */
    private int position(String name) {
        AbsListView list = listView();
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((BrowsableItem) list.getItemAtPosition(i)).getFullName())) return i;
        }
        throw new AssertionError("not listed: " + name + " in " + names());
    }

    private void tap(String name) {
        int pos = position(name);
        // The position is also passed as the row id.
        listView().performItemClick(null, pos, pos);
        settle();
    }

    /** A long press starts the selection with the first item; taps add the others. */
    private void select(String... names) {
        // Ends any earlier selection, so the new one holds only the named items.
        if (explorer().chooserView.isSelectionActive()) {
            activity.onBackPressed();
            settle();
        }
        int pos = position(names[0]);
        AbsListView list = listView();
        // Calls the long-click listener directly with no row view, which starts the selection on
        // the first name.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        settle();
        for (int i = 1; i < names.length; i++) tap(names[i]);
    }

    /**
     * Runs one of the selection's actions (app.analyzer.FileActions): by default they are in the
     * overflow menu; with the lower menu bar setting off, in the footer bar or its "more" popup.
     */
    private void selectionAction(int title) {
        String text = activity.getString(title);
        View footer = activity.findViewById(R.id.footerLayout);
        // With the footer hidden, the actions are in the overflow menu.
        if (footer.getVisibility() != View.VISIBLE) {
            overflow(title);
            return;
        }
        View button = findDescription(footer, text);
        if (button != null) {
            button.performClick();
            settle();
            return;
        }
        View more = findDescription(footer, activity.getString(R.string.more));
        // An action that is neither a footer button nor behind "more" fails here by name.
        assertNotNull("no footer action " + text, more);
        more.performClick();
        settle();
        clickInPopup(text);
    }

    private void itemMenu(String name, int title) {
        select(name);
        selectionAction(title);
    }

    /** The "more" button of the toolbar opens the overflow menu; then the entry is clicked. */
    private void overflow(int title) {
        // Thumbnail 0 is the toolbar's "more" button.
        activity.getThumbnail(0).performClick();
        settle();
        clickInPopup(activity.getString(title));
    }

    private void clickInPopup(String text) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Matches the entry's text exactly, as findText requires.
        View entry = findText(popup.getContentView(), text);
        assertNotNull("no menu entry " + text, entry);
        while (!entry.isClickable()) entry = (View) entry.getParent();
        entry.performClick();
        settle();
    }

    private static View findDescription(View v, String text) {
        // Hidden views and everything under them are skipped, so only buttons a user could see are
        // found.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getContentDescription() != null && text.contentEquals(v.getContentDescription())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findDescription(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first visible list in the dialog holds the choices.
        AdapterView<?> list = findAdapterView(dialog.getWindow().getDecorView());
        assertNotNull("no list in dialog", list);
        for (int i = 0; i < list.getCount(); i++) {
            // Builds each row from the adapter to read its text, since the rows may not be laid
            // out yet.
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            if (findText(row, text) != null) {
                // The click carries the real row view, position and id, as a tap on that row
                // would.
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no entry " + text + " in " + dialogText());
    }

    /** Clicks the button (e.g. "show") of the dialog's row that has the given title. */
    private void clickRowButton(String title) {
        AdapterView<?> list = findAdapterView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            if (findText(row, title) != null) {
                // The first view with a click listener inside the row, in depth-first order.
                View button = findClickable(row);
                assertNotNull("no button in row " + title, button);
                button.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + dialogText());
    }

    private static View findClickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findClickable(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void enterAndAccept(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fills the first EditText in the dialog, which these dialogs have as their single input.
        EditText edit = findEditText(dialog.getWindow().getDecorView());
        edit.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog is not assumed to close: a refused name leaves it the latest dialog.
        settle();
    }

    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog shown, conditions on dialog text stay false instead of throwing.
        if (dialog == null) return "";
        StringBuilder out = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectText(View v, StringBuilder out) {
        // Each TextView's text goes on its own line, in depth-first order.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectText(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static View findText(View v, String text) {
        // contentEquals compares the whole text, so a partial match never counts.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static AdapterView<?> findAdapterView(View v) {
        // Invisible lists are passed over, so a hidden list does not hide a visible one deeper in
        // the tree.
        if (v instanceof AdapterView && v.getVisibility() == View.VISIBLE) return (AdapterView<?>) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AdapterView<?> found = findAdapterView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static EditText findEditText(View v) {
        // Returns the first EditText in depth-first order, or null if there is none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
