/*
 * Robolectric tests that drive the file explorer as a user would. Each test writes files under
 * external storage and starts MainActivity, either through the activity TextEditorActivity starts
 * for a VIEW intent or directly with a view-type extra. It then taps header and menu items through
 * JobUi and checks the editor text, the files on disk, the toasts and the intents sent. The
 * installed-apps test registers fake packages with the shadow package manager before it opens the
 * APP library. Dialogs are reached through ShadowDialog.getLatestDialog, so each step acts on the
 * dialog its tap has just opened.
 */
package app.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.torvazo.fsexplorer.JobUi.find;
import static com.torvazo.fsexplorer.JobUi.pressOk;
import static com.torvazo.fsexplorer.JobUi.settle;
import static com.torvazo.fsexplorer.JobUi.start;
import static com.torvazo.fsexplorer.JobUi.tapText;
import static com.torvazo.fsexplorer.JobUi.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Switch;

import com.torvazo.common.comps.ChooserView;
import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.ChooserActivity;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.TextEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.browser.BrowsableItem;
import app.model.BufferConfig;
import app.model.LibraryType;

/**
 * The installed-apps library lists the packages on the device and uninstalls the chosen one.
 * The text editor opens, edits, undoes, finds, saves and saves as, in another encoding too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorAndAppsJobsTest {

    /**
     * The external storage directory, read after each test's device preparation; every test file
     * is made under it.
     */
    private File root;

    @Before
    public void prepare() {
        // Runs before root is read, so root comes from the prepared environment.
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        root = Environment.getExternalStorageDirectory();
    }

    private static String string(int id) {
        // Resolves the app's own strings, so assertions compare against the text the app shows,
        // whatever its resources hold.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // try-with-resources closes the file before the app opens it, and an existing file is
        // overwritten.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** Sends another app's VIEW intent to TextEditorActivity and starts what it hands on. */
    private static MainActivity openWithEditor(File file) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        // setup() carries the activity from creation to resumed. The intent TextEditorActivity
        // then starts is taken from its shadow and started with JobUi.start, which returns the
        // MainActivity.
        Activity a = Robolectric.buildActivity(TextEditorActivity.class, view).setup().get();
        return start(shadowOf(a).getNextStartedActivity());
    }

    /** Taps a header item of MainActivity (the editor puts edit at 2, save at 3, more at 0). */
    private static void tapHeader(MainActivity main, int tag) {
        // The tag is used as a view id, and the assert message names it so a missing item can be
        // identified.
        View item = main.findViewById(tag);
        assertNotNull("header item " + tag, item);
        item.performClick();
        // Lets the UI work posted by the click run before the caller checks anything.
        settle();
    }

    private static void tapMore(MainActivity main, int textId) {
        // Tag 0 opens the more menu, whose entry is then tapped by its shown text.
        tapHeader(main, 0);
        tapText(string(textId));
    }

    /* ------------------------------ text editor ------------------------------ */

    @Test
    public void editorEditsUndoesFindsAndSaves() throws Exception {
        File notes = new File(root, "notes.txt");
        // Eleven characters: the first "one" spans 0 to 3 and "two" spans 4 to 7.
        write(notes, "one two one".getBytes("UTF-8"));
        MainActivity main = openWithEditor(notes);
        assertEquals(LibraryType.TEXT_EDITOR, main.getCurrentEntry().getViewType());
        EditText editText = main.findViewById(R.id.editText);
        assertEquals("one two one", editText.getText().toString());

        tapHeader(main, 2);
        // The text is appended straight to the editable rather than typed; undo must then bring
        // back the 11-character original, and redo the 17-character text.
        editText.getText().append(" three");
        settle();
        tapMore(main, R.string.undo);
        assertEquals("one two one", editText.getText().toString());
        tapMore(main, R.string.redo);
        assertEquals("one two one three", editText.getText().toString());

        tapMore(main, R.string.search);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextInput)).setText("two");
        pressOk();
        // The first match of "two" is selected, from start 4 to end 7 as traced above.
        assertEquals(4, editText.getSelectionStart());
        assertEquals(7, editText.getSelectionEnd());

        // Tag 3 saves the opened file in place, and the bytes read back as UTF-8 must match the
        // edited text.
        tapHeader(main, 3);
        assertEquals("one two one three", new String(Files.readAllBytes(notes.toPath()), "UTF-8"));
        assertEquals(string(R.string.file_saved_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void regexSearchWithAnUnclosedGroupSaysWhy() throws Exception {
        File notes = new File(root, "notes.txt");
        // The text contains "(two)", so a plain search would match; only the regex switch makes
        // the pattern fail.
        write(notes, "one (two)".getBytes("UTF-8"));
        MainActivity main = openWithEditor(notes);
        EditText editText = main.findViewById(R.id.editText);

        tapMore(main, R.string.search);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextInput)).setText("(two");
        ((Switch) ShadowDialog.getLatestDialog().findViewById(R.id.switchRegex)).setChecked(true);
        pressOk();
        // The toast carries the pattern error's text, and the editor text stays as it was.
        assertEquals("Unclosed group", ShadowToast.getTextOfLatestToast());
        assertEquals("one (two)", editText.getText().toString());
    }

    @Test
    public void newTextSavedAsAFileInAnotherEncoding() throws Exception {
        // No file is given, so the editor opens empty and the save further down goes through a
        // dialog that asks for a name and a folder.
        MainActivity main = start(new Intent(Intent.ACTION_MAIN).putExtra("view-type", LibraryType.TEXT_EDITOR));
        EditText editText = main.findViewById(R.id.editText);
        tapMore(main, R.string.encoding);
        // The encoding is chosen before the text is set, so the later save uses it.
        tapText("ISO-8859-1");
        // U+00E9 is one byte, 0xe9, in ISO-8859-1 but two bytes in UTF-8, so the saved file must
        // be four bytes long.
        editText.setText("caf\u00e9");
        settle();

        // Save as: the name is typed, the folder is chosen in the app's own folder picker.
        File docs = new File(root, "Docs");
        // Made before the picker opens, so the picker lists it.
        docs.mkdirs();
        tapHeader(main, 3);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextName)).setText("cafe.txt");
        // The edit-path icon starts the picker activity; its intent is taken from main's shadow
        // and built as a separate activity.
        dialog.findViewById(R.id.imageViewEditPath).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        ChooserActivity chooser = Robolectric.buildActivity(ChooserActivity.class, pick).setup().get();
        settle();
        // The picker's rows are the current AbsListView of the ChooserView found in its window.
        AbsListView rows = ((ChooserView) find(chooser.getWindow().getDecorView(), v -> v instanceof ChooserView)).getCurrentAbsListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if ("Docs".equals(((BrowsableItem) rows.getAdapter().getItem(i)).getFullName())) {
                // Clicks each row whose full name is Docs, passing the index as both position and
                // id.
                rows.performItemClick(null, i, i);
            }
        }
        settle();
        chooser.findViewById(R.id.footBarDone).performClick();
        // The picker's result code and intent are handed back to main by hand, since the picker
        // was built apart from it.
        shadowOf(main).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        settle();
        // The dialog's path field now shows the chosen folder.
        assertEquals(docs.getAbsolutePath(), ((EditText) dialog.findViewById(R.id.editTextPath)).getText().toString());
        pressOk();
        // the save's worker is done (and the menu's entries enabled again) when the toolbar's progress hides
        waitFor("the save done", () -> !main.findViewById(R.id.toolBarProgress).isShown());
        File saved = new File(docs, "cafe.txt");
        // Exactly c, a and f followed by the single 0xe9 byte.
        assertArrayEquals(new byte[]{'c', 'a', 'f', (byte) 0xe9}, Files.readAllBytes(saved.toPath()));

        // The saved file is listed among the recent files and opens again from there, read as
        // UTF-8 again (the lone 0xe9 byte gives the replacement character).
        tapMore(main, R.string.recent);
        // The recent entry is tapped by its full path.
        tapText(saved.getAbsolutePath());
        assertEquals("caf\ufffd", editText.getText().toString());
    }

    @Test
    public void fileAboveTheLimitIsRefused() throws Exception {
        File big = new File(root, "big.txt");
        // One byte over BufferConfig.BUFFER_SIZE, all zeros.
        write(big, new byte[(int) BufferConfig.BUFFER_SIZE + 1]);
        openWithEditor(big);
        // The toast gives the limit after the message text.
        assertEquals(string(R.string.file_exceeds_maximum_supported_size) + ": 512 KB",
                ShadowToast.getTextOfLatestToast());
    }

    /* ------------------------------ installed apps ------------------------------ */

    private void install(String packageName, String label) throws Exception {
        // 2048 zero bytes serve as the package file, and their count is what the library reports
        // as the item's length.
        File apk = new File(root, packageName + ".apk");
        write(apk, new byte[2048]);
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        // nonLocalizedLabel is the name the library shows, checked below as the base name.
        app.nonLocalizedLabel = label;
        app.sourceDir = apk.getAbsolutePath();
        app.publicSourceDir = apk.getAbsolutePath();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = app;
        // Registers the package with the shadow package manager, so the app's package queries see
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void appsListShowsInstalledPackagesAndUninstalls() throws Exception {
        install("com.example.notes", "Notes");
        install("com.example.maps", "Maps");
        // The view-type extra opens the installed-apps library directly.
        MainActivity main = start(new Intent(Intent.ACTION_MAIN).putExtra("view-type", LibraryType.APP));
        assertEquals(LibraryType.APP, main.getCurrentEntry().getViewType());
        AbsListView list = ((ChooserView) find(main.getWindow().getDecorView(), v -> v instanceof ChooserView)).getCurrentAbsListView();
        // Stays -1 until a row named Maps is found, and the assertTrue below fails if it is never
        // set.
        int maps = -1;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BrowsableItem item = (BrowsableItem) list.getAdapter().getItem(i);
            names.add(item.getBaseName());
            if ("Maps".equals(item.getBaseName())) {
                maps = i;
                // The length is the apk file's 2048 bytes.
                assertEquals(2048, item.getLength());
            }
        }
        assertTrue(names.toString(), names.contains("Notes") && maps >= 0);

        // The long-click listener is called directly with a null view to select the Maps row, and
        // the more menu then offers uninstall for it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, maps, maps);
        settle();
        tapMore(main, R.string.uninstall);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, sent.getAction());
        // Uninstalling is asked of the system with ACTION_DELETE and a package: URI naming the
        // chosen package.
        assertEquals(Uri.parse("package:com.example.maps"), sent.getData());
    }
}
