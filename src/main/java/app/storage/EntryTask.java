/*
 * Drives a FileTask over an array of FileEntry items and hands the real work to a caller-supplied
 * TaskCallback. FileTask pulls items through nextItem and asks process for each result, which goes
 * to callback.processItem. onPrepare and onFinished are passed to the callback the same way. The
 * items array and cursor are shared state; cursor only moves forward, so the array is walked once.
 */
package app.storage;

import android.app.PendingIntent;
import android.content.Context;

import app.browser.OperationResult;
import app.explorer.FileEntry;
import app.files.AppPrefs;
import app.files.AppUiHelper;
import app.files2.AppUtils;
import app.files2.FileTask;

import com.torvazo.fsexplorer.R;

public class EntryTask implements FileTask.TaskCallbacks {

    public EntryTask(final Context context, final FileEntry[] items,
                     final TaskCallback callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;

        worker = new app.files2.FileTask(context, this);
        channelId = worker.getProgressDialog().getCurrentPath();
        notificationId = worker.getNotification().getId();
        final PendingIntent intent = AppUtils.getActivityPendingIntent(context,
                notificationId, AppUiHelper.createEditProcessIntent(context, channelId), 0);
        worker.getNotification().setContentIntent(intent);
        worker.setShowProgress(AppPrefs.getInstance().isUseNotifWithTasks());
    }

    @Override
    public OperationResult process(Object item) {
        return locationOf((FileEntry) item);
    }

    @Override
    public int onPrepare() {
        // If the callback declines, the task is told not to report a final result and 0 is
        // returned as the item count.
        if (!callback.onPrepare()) {
            worker.setReportFinal(false);
            return 0;
        }
        // The empty check runs only after the callback agrees, so a declined task with no items
        // does not throw.
        if (items == null || items.length == 0) {
            throw new IllegalArgumentException("No items to use!");
        }
        return items.length;
    }

    @Override
    public void onFinished(int doneCount) {
        callback.onFinished();
    }

    @Override
    public String nameOf(Object item) {
        return pathOf((FileEntry) item);
    }

    @Override
    public FileEntry nextItem() {
        // Returns null once cursor reaches items.length, which ends the sequence; with 3 items the
        // calls yield items 0, 1, 2, then null.
        return cursor < items.length? items[cursor++] : null;
    }

    public FileTask getWorker() {
        return worker;
    }

    public String pathOf(final FileEntry item) {
        return item.getPath();
    }

    public OperationResult locationOf(final FileEntry entry) {
        return callback.processItem(entry);
    }

    /**
     * setCallback and setItems replace the fields used by later calls; neither resets cursor.
     */
    public void setCallback(final TaskCallback callback) {
        this.callback = callback;
    }

    public void setItems(final FileEntry[] items) {
        this.items = items;
    }

    public void startWorker() {
        worker.start();
    }

    public void updateNotification(final String filePath, final int largeIcon, final int smallIcon,
                                   final String warning) {
        // The subtext names external storage, unlike the other tasks in this package, which name
        // local storage.
        AppUiHelper.setWarningNotification(worker.getMessages(), filePath, warning)
                .setProgressIcons(smallIcon)
                .setDialogIcon(largeIcon).setTaskBarIcon(largeIcon)
                .setNotificationSubtext(context.getString(R.string.external_storage));
    }

    private FileEntry[] items;
    private final Context context;
    private TaskCallback callback;
    private final app.files2.FileTask worker;
    private final int notificationId;
    private final String channelId;
    private int cursor;

    public interface TaskCallback {
        boolean onPrepare();
        OperationResult processItem(FileEntry item);
        void onFinished();
    }
}
