package app.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torvazo.fsexplorer.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.RobolectricTestRunner;

import app.database.AppDatabase;
import app.database.ThumbnailDatabase;
import app.files2.StorageFile;
import app.files2.StorageUtils;

/**
 * The app starts as MyApp with a storage selected, and the start-up step makes the app's folders
 * and opens its databases; the file streams of the FTP server go through StorageFile.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {

    @Test
    public void startSelectsStorageAndOpensDatabases() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        assertEquals(RuntimeEnvironment.getApplication(), MyApp.getContext());
        StorageFile storage = StorageUtils.getSelectedStorage();
        assertNotNull(storage);
        // J55: the start installs the app's file-stream hook through reporting.ErrorReporter
        assertTrue(FileSystemAccess.getInstance() instanceof ContentFileSystem);

        AppStartup.init();
        assertTrue(StoragePaths.getMountedRootDir().isDirectory());
        StorageFile thumbs = StoragePaths.getMountedThumbsDir();
        assertTrue(new StorageFile(thumbs, ".nomedia").isFile());
        assertNotNull(AppDatabase.getInstance());
        assertNotNull(ThumbnailDatabase.getInstance().getThumbs(null));
    }
}
