package app.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;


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
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.database.RedundantFileTable;

import com.torvazo.fsexplorer.AppLauncher;
import com.torvazo.fsexplorer.BackgroundService;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.MediaStoreProvider;
import com.torvazo.fsexplorer.R;

/**
 * J41 duplicate finder from MainActivity's start, over files the test wrote and registered in the
 * media store as Android does.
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

    @Test
    public void backgroundServiceFindsTwoIdenticalFilesAsDuplicates() throws Exception {
        byte[] same = new byte[3000];
        for (int i = 0; i < same.length; i++) same[i] = (byte) (i * 7);
        File dup1 = file("Music/a/copy.dat", same, "application/octet-stream");
        File dup2 = file("Music/b/copy.dat", same, "application/octet-stream");
        byte[] other = same.clone();
        other[10]++;
        File sameSize = file("Music/c/other.dat", other, "application/octet-stream");

        start();
        // MainActivity asks for the duplicate search; Android runs the service it started.
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("load-redundant started", service);
        } while (!"load-redundant".equals(service.getAction()));
        Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
        waitFor("the duplicate group", () -> RedundantFileTable.getInstance().containsPath(dup1.getPath()));
        assertTrue(RedundantFileTable.getInstance().containsPath(dup2.getPath()));
        assertFalse(RedundantFileTable.getInstance().containsPath(sameSize.getPath()));
    }

    @Test
    public void analyzerCountsTheLargeAndEmptyFiles() throws Exception {
        File large = new File(root, "Download/movie.bin");
        large.getParentFile().mkdirs();
        try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(large, "rw")) {
            raf.setLength(11L * 1024 * 1024);
        }
        MediaStoreProvider.register(RuntimeEnvironment.getApplication(), large, "application/octet-stream");
        File empty = file("Documents/empty.txt", new byte[0], "text/plain");

        start();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("file-path", "/");
        args.putSerializable("library-type", app.model.LibraryType2.ALL);
        activity.saveState(app.model.LibraryType.ANALYZER, args);
        waitFor("the analysis", () -> activity.getFragment() instanceof app.analysis.AnalyzerFragment
                && activity.getFragment().getView().findViewById(R.id.scrollViewResults).getVisibility() == android.view.View.VISIBLE);
        androidx.recyclerview.widget.RecyclerView list = activity.getFragment().getView().findViewById(R.id.recyclerViewResults);
        java.util.Map<app.model.AnalysisType, app.explorer.SortableEntry> found = new java.util.HashMap<>();
        for (Object item : ((app.chooser.ListChooser) list.getAdapter()).getItems()) {
            app.explorer.SortableEntry entry = (app.explorer.SortableEntry) item;
            found.put(entry.getSortOrder(), entry);
        }
        app.explorer.SortableEntry largeFiles = found.get(app.model.AnalysisType.LARGE_FILES);
        assertNotNull(found.keySet().toString(), largeFiles);
        assertEquals(11L * 1024 * 1024, largeFiles.getSize());
        assertEquals(large.getAbsolutePath(), ((app.explorer.AppEntryBuilder) largeFiles.getChildren().get(0)).getPath().getAbsolutePath());
        app.explorer.SortableEntry emptyFiles = found.get(app.model.AnalysisType.EMPTY_FILES);
        assertNotNull(found.keySet().toString(), emptyFiles);
        assertEquals(empty.getAbsolutePath(), ((app.explorer.AppEntryBuilder) emptyFiles.getChildren().get(0)).getPath().getAbsolutePath());
    }
}
