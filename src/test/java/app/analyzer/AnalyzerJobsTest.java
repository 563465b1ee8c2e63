/*
 * Checks the storage analyzer, the duplicate finder and the cleaner reached from MainActivity's
 * drawer, on files written under external storage and registered with MediaStoreProvider. prepare
 * installs that provider before each test. Each test writes its files, opens MainActivity through
 * open(null), navigates by drawer and taps, and reads the screen as text through describe.
 * Duplicate detection needs the background service run by hand first, because the load-redundant
 * intent is only recorded, not executed, under Robolectric; the analysis and deletions then work
 * on what that run stored in RedundantFileTable.
 */
package app.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torvazo.fsexplorer.JobUi.*;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import app.analysis.AnalyzerFragment;
import app.analysis.CleanerFragment;
import app.browse.AnalysisFragment;
import app.browse.AnalysisFragment2;
import app.database.RedundantFileTable;
import app.model.LibraryType;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.torvazo.common.comps.ChooserView;
import com.torvazo.common.comps.ExpanderLayout;
import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.BackgroundService;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.MediaStoreProvider;
import com.torvazo.fsexplorer.R;

/**
 * The storage analyzer, duplicate finder and cleaner from MainActivity's drawer, over
 * files the test wrote and registered in the media store as Android does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnalyzerJobsTest {

    /**
     * All test paths are relative to external storage.
     */
    private File root;
    private MainActivity main;

    @Before
    public void prepare() {
        AppLauncher.prepareDevice(RuntimeEnvironment.getApplication());
        MediaStoreProvider.install();
        root = Environment.getExternalStorageDirectory();
    }

    /**
     * Parent folders come first; with a null mime the file is written but not registered, so media
     * queries do not see it.
     */
    private File file(String path, byte[] content, String mime) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        if (mime != null) MediaStoreProvider.register(RuntimeEnvironment.getApplication(), file, mime);
        return file;
    }

    /**
     * Taken fresh on each call, since navigation replaces the current fragment and its view.
     */
    private View screen() {
        return main.getFragment().getView();
    }

    /** Opens ANALYZER > All from the drawer and waits for the results screen; returns its categories. */
    private String analyze() {
        clickDrawerChild(main, LibraryType.ANALYZER);
        // Both the fragment type and the shown results scroll view are required, so the returned
        // text is the finished analysis, not a loading state.
        waitFor("the analysis", () -> main.getFragment() instanceof AnalyzerFragment
                && screen().findViewById(R.id.scrollViewResults).isShown());
        return describe(screen().findViewById(R.id.recyclerViewResults));
    }

    private ChooserView list() {
        // Only a shown ChooserView counts; hidden ones left in the hierarchy are skipped.
        ChooserView view = (ChooserView) find(screen(), v -> v instanceof ChooserView && v.isShown());
        assertNotNull("no list shows", view);
        return view;
    }

    private String pie() {
        // The labels of every entry in the chart's data set, as a List string, so one slice can be
        // checked with contains.
        PieDataSet set = (PieDataSet) ((PieChart) screen().findViewById(R.id.chart)).getData().getDataSet();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) labels.add(set.getEntryForIndex(i).getLabel());
        return labels.toString();
    }

    @Test
    public void analyzerGivesTheSizesAndCountsAndOpensACategory() throws Exception {
        File large = new File(root, "Download/movie.bin");
        large.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(large, "rw")) {
            // setLength gives 11 × 1024 × 1024 = 11,534,336 bytes without writing content; the
            // screen shows it as "11 MB".
            raf.setLength(11L * 1024 * 1024);
        }
        // Registered as video/mp4 so its size falls into the Videos slice of the pie.
        MediaStoreProvider.register(RuntimeEnvironment.getApplication(), large, "video/mp4");
        file("Documents/empty.txt", new byte[0], "text/plain");
        // Two zero-byte files make the "2 elt" count of the empty files row.
        file("Documents/other-empty.txt", new byte[0], "text/plain");

        main = open(null);
        String results = analyze();
        assertTrue(results, results.contains("Large files\n11 MB\nmovie"));
        assertTrue(results, results.contains("Empty files\n2 elt\n"));
        assertTrue(pie(), pie().contains("Videos 11 MB"));

        tapText("Large files");
        // Opening a category replaces the analyzer with AnalysisFragment, whose list must include
        // the movie before the checks below.
        waitFor("the large files listed", () -> main.getFragment() instanceof AnalysisFragment
                && names(list()).contains("movie.bin"));
        assertEquals(LibraryType.ANALYSIS, main.getCurrentEntry().getViewType());
        assertEquals("[movie.bin]", names(list()).toString());
    }

    @Test
    public void anEmptyStorageShowsTheEmptyText() {
        // No files are written, so the analysis has nothing to show.
        main = open(null);
        analyze();
        View empty = screen().findViewById(R.id.textViewEmpty);
        assertTrue(empty.isShown());
        assertEquals("No results found", ((android.widget.TextView) empty).getText().toString());
    }

    @Test
    public void twoIdenticalFilesAreFoundAsDuplicatesAndOneIsRemoved() throws Exception {
        byte[] same = new byte[3000];
        // 3,000 bytes of (i × 7) cut to a byte, the same content in both copies.
        for (int i = 0; i < same.length; i++) same[i] = (byte) (i * 7);
        File dup1 = file("Music/a/copy.dat", same, "application/octet-stream");
        File dup2 = file("Music/b/copy.dat", same, "application/octet-stream");
        byte[] other = same.clone();
        // Same size as the copies but one byte differs at index 10, so equal size alone must not
        // make a file a duplicate.
        other[10]++;
        File sameSize = file("Music/c/other.dat", other, "application/octet-stream");

        main = open(null);
        // MainActivity asks for the duplicate search; Android runs the service it started.
        Intent service;
        // Started services are only recorded here; this pulls them in order until load-redundant,
        // and the assert fails if the queue runs out first.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("load-redundant started", service);
        } while (!"load-redundant".equals(service.getAction()));
        // Runs the recorded request by building the service with its intent and calling
        // startCommand with flags 0 and start id 1.
        Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
        // The search runs in the background, so this waits until the first copy is stored as
        // redundant.
        waitFor("the duplicate group", () -> RedundantFileTable.getInstance().containsPath(dup1.getPath()));
        assertTrue(RedundantFileTable.getInstance().containsPath(dup2.getPath()));
        assertFalse(RedundantFileTable.getInstance().containsPath(sameSize.getPath()));

        String results = analyze();
        assertTrue(results, results.contains("Redundant files"));
        tapText("Redundant files");
        waitFor("the duplicate group listed", () -> main.getFragment() instanceof AnalysisFragment2
                && describe(screen()).contains("copy"));
        // the group's menu: remove duplicates, then the delete dialog
        groupRow("2 files (5.86 KB)").getImageViewMenu().performClick();
        settle();
        tapText("Remove duplicates");
        waitFor("the delete dialog", () -> dialogText().startsWith("Remove 1 item"));
        // Only the second copy is offered for removal; the first stays as the kept file of the
        // group.
        assertTrue(dialogText(), dialogText().contains(dup2.getPath()));
        pressOk();
        waitFor("the second copy removed", () -> !dup2.exists());
        // One file left: 3,000 / 1024 ≈ 2.93 KB.
        waitFor("the group left with one file", () -> describe(screen()).contains("1 file (2.93 KB)"));
        assertTrue(dup1.exists());
        assertTrue(sameSize.exists());
    }

    /** The shown group row (ExpanderLayout) whose title starts with the text. */
    private ExpanderLayout groupRow(String title) {
        // Takes the first shown ExpanderLayout whose described text starts with the title; on
        // failure the message includes the whole screen text.
        ExpanderLayout row = (ExpanderLayout) find(screen(), v -> v instanceof ExpanderLayout && v.isShown()
                && describe(v).startsWith(title));
        assertNotNull("no group " + title + " in " + describe(screen()), row);
        return row;
    }

    @Test
    public void cleanerDeletesTheEmptyFilesAndFolders() throws Exception {
        File empty = file("Documents/empty.txt", new byte[0], "text/plain");
        // Non-empty, so the cleaner must leave it out of both groups.
        File kept = file("Documents/kept.txt", "text".getBytes("UTF-8"), "text/plain");
        File emptyDir = new File(root, "Documents/Nothing");
        emptyDir.mkdirs();
        // The empty folder is registered too, with no mime, so the cleaner's media query can list
        // it.
        MediaStoreProvider.register(RuntimeEnvironment.getApplication(), emptyDir, null);

        main = open(null);
        clickDrawerChild(main, LibraryType.CLEANER);
        waitFor("the cleaner's results", () -> main.getFragment() instanceof CleanerFragment
                && screen().findViewById(R.id.buttonClean).isShown());
        // the user checks both groups, as they start unchecked, and cleans
        groupRow("Empty files").getImageViewMenu().performClick();
        settle();
        settle();
        groupRow("Empty folders").getImageViewMenu().performClick();
        settle();
        String found = describe(screen());
        // One entry in each group, both 0 B, the empty file shown as its name without the
        // extension, and the non-empty file nowhere.
        assertTrue(found, found.contains("Empty files - 1 file (0 B)\n") && found.contains("\nempty\n")
                && found.contains("Empty folders - 1 file (0 B)\n") && !found.contains("kept"));
        tapText("Clean");
        // Two items: the empty file and the empty folder.
        waitFor("the delete dialog", () -> dialogText().startsWith("Remove 2 items"));
        assertTrue(dialogText(), dialogText().contains(empty.getPath()) && dialogText().contains(emptyDir.getPath()));
        pressOk();
        waitFor("the empty file and folder deleted", () -> !empty.exists() && !emptyDir.exists());
        // After cleaning, the emptied groups leave the list.
        waitFor("the cleaned groups gone from the list", () -> !describe(screen()).contains("Empty files - "));
        assertTrue(kept.exists());
    }
}
