/*
 * Removes stale thumbnail entries and then orphaned thumbnail files, running on its own thread.
 * run() asks the store for every item and evicts those that isStale reports. Then, only when the
 * store is a ThumbnailCache, it deletes files in the store's data directory that no thumbnail
 * record names. Both counts are logged in a finally block, so they are reported even after an
 * early return or an exception.
 */
package app.files2;

import android.content.Context;
import android.util.Log;

import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.common.ThumbnailStore;

import cache.db.ThumbDatabase;

public class CacheCleaner extends Thread {

    private final boolean includeHidden;
    /**
     * Passed to listItems and isStale and polled before each item, so cancelling stops eviction
     * between items.
     */
    private final ToggleState cancelFlag = new ToggleState();
    private final Context context;
    private final ThumbnailStore callback;

    public CacheCleaner(Context context, ThumbnailStore callback, boolean includeHidden) {
        this.context = context;
        this.callback = callback;
        this.includeHidden = includeHidden;
    }

    public boolean isCancelled() {
        return cancelFlag.isEnabled();
    }

    @Override
    public void run() {
        int dbDeleted = 0;
        int diskDeleted = 0;
        try {
            ThumbnailRequest[] ids = callback.listItems(cancelFlag);
            // A null list ends the run at once; the finally block still logs zero for both counts.
            if (ids == null)
                return;
            for (ThumbnailRequest i : ids) {
                if (isCancelled())
                    break;
                // Entries for which isStale(...) returns true are the ones evicted.
                if (callback.isStale(i, includeHidden, cancelFlag)) {
                    callback.evict(i);
                    dbDeleted++;
                }
            }

            if (callback instanceof ThumbnailCache) {
                ThumbDatabase cache = ((ThumbnailCache) callback).getStore();
                StorageFile[] files = cache.getDataSource().listFiles();
                if (files != null)
                    for (StorageFile file : files) {
                        // The .nomedia marker is always kept. Cancellation is not checked in this
                        // loop, and a file is counted as soon as deleteOrDefer is called for it.
                        if (!file.getName().equals(".nomedia") && !cache.hasAnyThumb(file.getName())) {
                            FileUtils.deleteOrDefer(file, true);
                            diskDeleted++;
                        }
                    }
            }
        } finally {
            Log.d(AppInfo.TAG, "Cleaning finished: " + dbDeleted + " deleted from DB and " + diskDeleted + " deleted from Disk.");
        }
    }
}
