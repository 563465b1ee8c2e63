/*
 * Checks RecycleBinRestorer on a bin record whose entry file does not exist: processRestore must
 * report failure, the record for that entry name must be gone from RecycledFileManager, and no
 * files may be reported restored.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.database.RecycledFileManager;
import app.explorer.RecycledFileInfo;
import app.files.AppStartup;
import app.files2.StorageFile;

/**
 * Restoring from the recycle bin: an entry whose file is no longer in the bin is refused and
 * its record dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycleTaskTest {

    @Test
    public void missingBinEntryIsNotRestored() {
        Context context = RuntimeEnvironment.getApplication();
        AppStartup.init();
        // Neither the bin entry name nor the original path "gone.txt" under the app's files folder
        // is ever created, so the restore has no file to move back.
        RecycledFileInfo info = new RecycledFileInfo("no-such-entry.txt",
                new StorageFile(context.getFilesDir().getPath(), "gone.txt").getAbsolutePath(), new java.util.Date());
        RecycleBinRestorer restorer = new RecycleBinRestorer(context, info);
        assertTrue(restorer.processRestore(info).getStatus().isFailure());
        assertNull(RecycledFileManager.getInstance().get("no-such-entry.txt"));
        assertEquals(0, restorer.getRestoredFiles().length);
    }
}
