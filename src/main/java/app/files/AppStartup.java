package app.files;

import com.torvazo.fsexplorer.MainActivity;

import app.database.AppDatabase;
import app.database.ExtDatabase;
import app.database.ThumbnailDatabase;
import app.files2.CacheCleaner;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.files2.ThumbnailCache;

/**
 * What runs once the storage permission is granted (init: the app's folders and databases) and
 * once the main screen is up (prepare: clean-up in the background), plus the hand-over of old
 * thumbnail folders.
 */
public abstract class AppStartup {

    private static boolean prepared;

    /**
     * Creates the app's folders and opens its databases; safe to call again.
     */
    public static void init() {
        StoragePaths.ensureRootDir();
        AppDatabase.getInstance();
        ExtDatabase.init();
        // A newly created thumbnail database moves the old thumbnail folders aside, so the folder
        // is made after it.
        ThumbnailDatabase.getInstance();
        StorageFile thumbs = StoragePaths.getMountedThumbsDir();
        thumbs.mkdirs();
        // Keeps the media scanner out of the thumbnail folder.
        FileUtils.createFile(new StorageFile(thumbs, ".nomedia"));
    }

    /**
     * Once per process: empties the temp folders left by earlier runs and drops the thumbnails
     * whose files are gone, both on background threads.
     */
    public static synchronized void prepare(MainActivity activity) {
        if (prepared) {
            return;
        }
        prepared = true;
        final StorageFile[] tempDirs = { StoragePaths.getTempDir(), StoragePaths.getInternalTempDir() };
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (StorageFile dir : tempDirs) {
                    StorageFile[] files = dir.listFiles();
                    if (files == null) continue;
                    for (StorageFile file : files) {
                        FileUtils.deleteRecursive(file, false);
                    }
                }
            }
        }).start();
        new CacheCleaner(activity.getApplicationContext(),
                new ThumbnailCache(activity.getApplicationContext(), ThumbnailDatabase.getInstance()), false).start();
    }

    /**
     * Takes the given thumbnail folders out of use: each existing one is renamed aside at once
     * (so the thumbnail database starts from an empty folder) and deleted in the background.
     */
    public static void moveThumbs(StorageFile... dirs) {
        for (StorageFile dir : dirs) {
            if (dir == null || !dir.exists()) continue;
            final StorageFile aside = new StorageFile(dir.getParentFile(),
                    "." + dir.getName() + "." + System.currentTimeMillis());
            final StorageFile doomed = dir.renameTo(aside) ? aside : dir;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtils.deleteRecursive(doomed, false);
                }
            }).start();
        }
    }
}
