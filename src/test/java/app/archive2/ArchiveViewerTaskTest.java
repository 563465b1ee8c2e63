package app.archive2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.database.AppDatabase;
import app.explorer.ArchiveEntry;
import app.explorer.ArchiveOptions;
import app.files2.StorageFile;
import app.model.ArchiveFormat;
import app.model.ResultCallback2;
import app.storage.ArchiveOpenTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The archive viewer's open task (J14) lists what CompressTask wrote, with the folders that the
 * entry paths name.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveViewerTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void openArchiveListsEntries() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppDatabase.getInstance();
        ShadowStatFs.registerStats(tmp.getRoot(), 1_000_000, 1_000_000, 1_000_000);
        StorageFile src = new StorageFile(tmp.newFolder("src").getPath());
        StorageFile file = new StorageFile(src, "deep/er/x.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("x".getBytes("UTF-8"));
        }
        ArchiveOptions options = new ArchiveOptions(tmp.newFolder().getPath(), "view");
        options.setFormat(ArchiveFormat.TAR);
        options.prepareOutputFile();
        new CompressTask(activity, options, new StorageFile(src, "deep")).run();

        ArchiveOpenTask task = new ArchiveOpenTask(activity, options.getOutputFile());
        Object[] result = await(task, null);
        assertEquals(Boolean.TRUE, result[0]);
        Map<String, ArchiveEntry> entries = (Map<String, ArchiveEntry>) result[1];
        assertEquals(new TreeSet<>(java.util.Arrays.asList("deep", "deep/er", "deep/er/x.txt")),
                new TreeSet<>(entries.keySet()));
        assertTrue(entries.get("deep/er").isDirectory());
        assertEquals(1, entries.get("deep/er/x.txt").getSize());

        // opening an entry extracts it to a temp file
        result = await(task, entries.get("deep/er/x.txt"));
        assertEquals(Boolean.TRUE, result[0]);
        assertEquals("x", new String(Files.readAllBytes(((File) result[1]).toPath()), "UTF-8"));
    }

    private static Object[] await(ArchiveOpenTask task, ArchiveEntry entry) throws InterruptedException {
        final Object[] result = new Object[2];
        ResultCallback2 callback = new ResultCallback2() {
            @Override
            public void onResult(boolean success, Object object) {
                result[0] = success;
                result[1] = object;
            }
        };
        if (entry == null) {
            task.openArchive(callback);
        } else {
            task.extractEntry(entry, callback);
        }
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }
}
