package app.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.chooser.ListChooser;
import app.database.RedundantFileTable;
import app.explorer.SessionEntry;
import app.explorer.SortableEntry;
import app.model.AnalysisType;
import app.model.LibraryType;

import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.BackgroundService;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.MediaStoreProvider;
import com.torvazo.fsexplorer.R;

/**
 * J40 storage analyzer, J41 duplicate finder and J42 cleaner, from MainActivity's drawer, over a
 * storage the test filled (and registered in the media store as Android does).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnalyzerJobsTest {

    private File root;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void prepare() {
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        MediaStoreProvider.install();
        root = Environment.getExternalStorageDirectory();
    }

    @After
    public void stop() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private File file(String path, byte[] content, String mime) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        if (mime != null) MediaStoreProvider.register(RuntimeEnvironment.getApplication(), file, mime);
        return file;
    }

    private void start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    private static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 90_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            settle();
        }
    }

    /** Taps a drawer entry under a group, as the user does. */
    private void openDrawerEntry(LibraryType group, LibraryType child) {
        ExpandableListView navMenu = activity.findViewById(R.id.nav_menu);
        for (int g = 0; g < navMenu.getExpandableListAdapter().getGroupCount(); g++) {
            app.explorer.ProfileEntry entry = (app.explorer.ProfileEntry) navMenu.getExpandableListAdapter().getGroup(g);
            if (entry.getProtocol() != group) continue;
            navMenu.expandGroup(g);
            for (int c = 0; c < navMenu.getExpandableListAdapter().getChildrenCount(g); c++) {
                SessionEntry session = (SessionEntry) navMenu.getExpandableListAdapter().getChild(g, c);
                if (session.getProtocol() == child) {
                    int flat = navMenu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    navMenu.performItemClick(null, flat, c);
                    settle();
                    assertEquals(child, activity.getCurrentEntry().getViewType());
                    return;
                }
            }
        }
        throw new AssertionError("no drawer entry " + group + " > " + child);
    }

    private View shown(int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown() ? v : null;
    }

    private List<SortableEntry> results() {
        RecyclerView list = activity.findViewById(R.id.recyclerViewResults);
        return ((ListChooser) list.getAdapter()).getItems();
    }

    private SortableEntry result(AnalysisType type) {
        for (SortableEntry entry : results()) {
            if (entry.getSortOrder() == type) return entry;
        }
        throw new AssertionError("no " + type + " among " + results().size() + " results");
    }

    private static List<String> paths(SortableEntry entry) {
        List<String> paths = new ArrayList<>();
        for (Object child : entry.getChildren()) paths.add(((app.explorer.AppEntryBuilder) child).getPath().getAbsolutePath());
        return paths;
    }

    @Test
    public void analyzerCountsLargeEmptyAndDuplicateFilesAndOpensACategory() throws Exception {
        File large = new File(root, "Download/movie.bin");
        large.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(large, "rw")) {
            raf.setLength(11L * 1024 * 1024);
        }
        MediaStoreProvider.register(RuntimeEnvironment.getApplication(), large, "application/octet-stream");
        File empty = file("Documents/empty.txt", new byte[0], "text/plain");
        File emptyFolder = new File(root, "Old/Nothing");
        emptyFolder.mkdirs();
        byte[] same = new byte[3000];
        for (int i = 0; i < same.length; i++) same[i] = (byte) (i * 7);
        File dup1 = file("Music/a/copy.dat", same, "application/octet-stream");
        File dup2 = file("Music/b/copy.dat", same, "application/octet-stream");

        start();
        // J41: MainActivity asks for the duplicate search; Android runs the service it started.
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("load-redundant started", service);
        } while (!"load-redundant".equals(service.getAction()));
        Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
        waitFor("the duplicate group", () -> RedundantFileTable.getInstance().containsPath(dup1.getPath()));
        assertTrue(RedundantFileTable.getInstance().containsPath(dup2.getPath()));

        openDrawerEntry(LibraryType.ANALYZER, LibraryType.ANALYZER);
        waitFor("the analysis", () -> shown(R.id.recyclerViewResults) != null || shown(R.id.textViewEmpty) != null);
        SortableEntry largeFiles = result(AnalysisType.LARGE_FILES);
        assertEquals("[" + large.getAbsolutePath() + "]", paths(largeFiles).toString());
        assertEquals(11L * 1024 * 1024, largeFiles.getSize());
        assertTrue(paths(result(AnalysisType.EMPTY_FILES)).contains(empty.getAbsolutePath()));
        assertTrue(paths(result(AnalysisType.EMPTY_FOLDERS)).contains(emptyFolder.getAbsolutePath()));
        List<String> duplicates = paths(result(AnalysisType.REDUNDANT_FILES));
        assertTrue(duplicates.toString(), duplicates.contains(dup1.getAbsolutePath()) && duplicates.contains(dup2.getAbsolutePath()));

        // a category opens its list
        RecyclerView list = activity.findViewById(R.id.recyclerViewResults);
        int position = results().indexOf(largeFiles);
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
        assertEquals(LibraryType.ANALYSIS, activity.getCurrentEntry().getViewType());
        assertEquals(AnalysisType.LARGE_FILES, activity.getCurrentEntry().getArgs().getSerializable("analysis-type"));
    }

    @Test
    public void analyzerOfAnEmptyStorageShowsTheEmptyText() {
        start();
        openDrawerEntry(LibraryType.ANALYZER, LibraryType.ANALYZER);
        waitFor("the analysis", () -> shown(R.id.recyclerViewResults) != null || shown(R.id.textViewEmpty) != null);
        assertNotNull(shown(R.id.textViewEmpty));
    }

    @Test
    public void cleanerFindsAndDeletesEmptyFilesAndFolders() throws Exception {
        File empty = file("Documents/empty.txt", new byte[0], "text/plain");
        File emptyFolder = new File(root, "Old/Nothing");
        emptyFolder.mkdirs();
        File kept = file("Documents/kept.txt", "keep".getBytes("UTF-8"), "text/plain");

        start();
        openDrawerEntry(LibraryType.TOOL, LibraryType.CLEANER);
        waitFor("the scan", () -> shown(R.id.buttonClean) != null && activity.findViewById(R.id.buttonClean).isEnabled());
        activity.findViewById(R.id.buttonClean).performClick();
        settle();
        waitFor("the clean", () -> !empty.exists() && !emptyFolder.exists());
        assertTrue(kept.exists());
        assertFalse(empty.exists());
    }
}
