package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.browser.OperationResult;
import app.common.TaskResult;
import app.database.RecycledFileManager;
import app.explorer.RecycledFileInfo;
import app.files.AppStartup;
import app.files.StoragePaths;
import app.files2.StorageFile;

/**
 * A file sent to the recycle bin leaves its folder for the bin under a recorded name, and the
 * restorer puts it back, byte for byte, where it was.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycleTaskTest {

    @Test
    public void recycledFileIsRestoredToItsPlace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppStartup.init();
        StorageFile dir = new StorageFile(context.getFilesDir().getPath(), "docs");
        dir.mkdirs();
        StorageFile file = new StorageFile(dir, "note.txt");
        byte[] data = "recycle me".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), data);

        RecycleTask task = new RecycleTask(context, file);
        OperationResult result = task.recycleItem(file);
        assertEquals(TaskResult.SUCCESS, result.getStatus());
        assertFalse(file.exists());
        StorageFile[] recycled = task.getRecycled();
        assertEquals(1, recycled.length);
        assertTrue(StoragePaths.isInBinDir(recycled[0]));
        assertTrue(recycled[0].getName().endsWith(".txt"));

        RecycledFileInfo info = RecycledFileManager.getInstance().get(recycled[0].getName());
        assertNotNull(info);
        assertEquals(file.getAbsolutePath(), info.getName());

        // A file already in the bin is refused.
        assertTrue(task.recycleItem(recycled[0]).getStatus().isFailure());

        RecycleBinRestorer restorer = new RecycleBinRestorer(context, info);
        assertEquals(TaskResult.SUCCESS, restorer.processRestore(info).getStatus());
        assertTrue(file.exists());
        assertFalse(recycled[0].exists());
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals(file, restorer.getRestoredFiles()[0]);
    }

    @Test
    public void workerRecyclesEveryFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppStartup.init();
        StorageFile dir = new StorageFile(context.getFilesDir().getPath(), "many");
        dir.mkdirs();
        StorageFile a = new StorageFile(dir, "a.txt");
        StorageFile b = new StorageFile(dir, "b");
        assertTrue(a.createNewFile());
        assertTrue(b.mkdir());

        RecycleTask task = new RecycleTask(context, a, b);
        task.start();
        long end = System.currentTimeMillis() + 20000;
        while (task.getWorker().isAlive() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(task.getWorker().isAlive());
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertEquals(2, task.getRecycled().length);
        for (StorageFile recycled : task.getRecycled()) {
            assertTrue(recycled.exists());
            assertNotNull(RecycledFileManager.getInstance().get(recycled.getName()));
        }
    }

    @Test
    public void missingBinEntryIsNotRestored() {
        Context context = RuntimeEnvironment.getApplication();
        AppStartup.init();
        RecycledFileInfo info = new RecycledFileInfo("no-such-entry.txt",
                new StorageFile(context.getFilesDir().getPath(), "gone.txt").getAbsolutePath(), new java.util.Date());
        RecycleBinRestorer restorer = new RecycleBinRestorer(context, info);
        assertTrue(restorer.processRestore(info).getStatus().isFailure());
        assertNull(RecycledFileManager.getInstance().get("no-such-entry.txt"));
        assertEquals(0, restorer.getRestoredFiles().length);
    }
}
