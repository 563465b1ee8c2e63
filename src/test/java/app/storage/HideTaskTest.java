package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.TaskResult;
import app.database.FileReferenceDao;
import app.files.AppStartup;
import app.files2.StorageFile;
import app.model.EntryFlag;

/**
 * Hiding renames a file to its dot name and records it as hidden; making it visible undoes both.
 */
@RunWith(RobolectricTestRunner.class)
public class HideTaskTest {

    @Test
    public void hiddenFileIsRecordedAndMadeVisibleAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppStartup.init();
        StorageFile dir = new StorageFile(context.getFilesDir().getPath(), "pics");
        dir.mkdirs();
        StorageFile file = new StorageFile(dir, "a.jpg");
        assertTrue(file.createNewFile());

        HideTask hide = new HideTask(context, true, file);
        assertEquals(TaskResult.SUCCESS, hide.processFile(file).getStatus());
        StorageFile hidden = new StorageFile(dir, ".a.jpg");
        assertFalse(file.exists());
        assertTrue(hidden.exists());
        assertTrue(FileReferenceDao.getInstance().hasHidden(hidden.getAbsolutePath()));

        HideTask show = new HideTask(context, false, hidden);
        assertEquals(TaskResult.SUCCESS, show.processFile(hidden).getStatus());
        assertTrue(file.exists());
        assertFalse(hidden.exists());
        assertFalse(FileReferenceDao.getInstance().hasHidden(hidden.getAbsolutePath()));
    }
}
