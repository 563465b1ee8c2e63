/*
 * Deletes a set of storage entries on its own thread while driving a progress dialog and, if
 * enabled, a system notification. run first walks the targets to count every file, skipped entry
 * and folder, then deletes each target depth-first through deleteFile, which refreshes both
 * progress views after every entry. A shared OperationStatus carries the stop flag: the dialog's
 * cancel action sets it, and the walk and every deletion step poll it. When the work ends, the
 * finally block picks a toast message, stores it and the elapsed time in the status, and dismisses
 * the dialog.
 */
package app.files2;

import android.content.Context;
import android.util.Log;

import app.browser.NotificationBuilder;
import app.browser.OperationStatus;
import app.browser.ScanCounters;
import app.common.Action;

public class DeleteFilesTask extends Thread {
    private final Context context;
    private final ToastHandler notifier;
    private final NotificationBuilder settings;
    private final ProgressTracker progressTracker;
    private final ProgressDialogHelper progressNotification;
    private final NotificationHelper notification;
    /**
     * taskState is handed to the dialog as controller data, so the dialog and this thread observe
     * the same stop flag.
     */
    private final OperationStatus taskState = new OperationStatus();

    private final StorageFile[] targets;
    /**
     * totalFiles is what the walk counted; processedFiles counts each entry attempted, failed or
     * not; deletedFiles counts only entries that FileUtils.deleteFile reported removed.
     */
    private int totalFiles;
    private int processedFiles;
    private int deletedFiles;

    private boolean showNotification;
    private boolean allowRetry = true;

    public DeleteFilesTask(Context context, StorageFile[] arr) {
        this.context = context;
        this.targets = arr;
        notifier = new ToastHandler(context);
        settings = new NotificationBuilder(context);
        settings.setAllTitles(context.getString(StringIds.delete_system_files));
        settings.setAllIcons(DrawableIds.dial_delete);
        settings.setCancelIcon(DrawableIds.dial_ok);

        progressTracker = new ProgressTracker();
        progressNotification = new ProgressDialogHelper(context, false);
        progressNotification.setCancelable(false);
        progressNotification.setModelData(settings);
        progressNotification.setTaskControllerData(taskState);
        // The notification id is this thread's id narrowed to int.
        notification = new NotificationHelper(context, (int) getId());
        notification.getBuilder().setOngoing(false);
        notification.setContent(settings);
        // Cancelling only raises the flag, so deletion stops at the next check in deleteFile or
        // run rather than at once.
        progressNotification.setCancelAction(new Action() {
            @Override
            public void execute() {
                taskState.setFlag(true);
            }
        });
        progressNotification.setHideAction(new Action() {
            @Override
            public void execute() {
                progressNotification.hide();
            }
        }, false);
    }

    /**
     * Removes one entry and, for a real directory, its whole subtree first, so a folder has
     * already been emptied when its own delete runs. A null listing means the folder is deleted as
     * it stands. Once the flag is set it returns without touching anything.
     */
    private void deleteFile(StorageFile file) {
        if (taskState.isFlagSet())
            return;

        if (FileUtils.isRealDir(file)) {
            StorageFile[] arr = file.listFiles();
            if (arr != null) {
                for (StorageFile sf : arr) {
                    if (taskState.isFlagSet())
                        return;
                    deleteFile(sf);
                }
            }
        }

        progressNotification.setPrimaryText(file.getAbsolutePath());

        if (FileUtils.deleteFile(file)) {
            // The MediaStore entry is removed, and the dialog's update count raised, only after
            // the file itself was deleted.
            MediaStoreUtils.deleteByPath(context.getContentResolver(), file);
            progressNotification.incrementUpdates();
            deletedFiles++;
        }

        // Counted even when deletion failed, so the x/y text always reaches its total; for example
        // 10 entries with 3 failures ends at 10/10 while deletedFiles is 7.
        processedFiles++;
        progressTracker.addProgress(1);
        progressNotification.setIndex(processedFiles);
        progressNotification.setPrimarySmallRightText(processedFiles + "/" + totalFiles);

        // The bar and percentage change only when the tracker allows it, and the notification only
        // when its throttle is due, which keeps UI updates well below one per entry.
        if (progressTracker.shouldNotify()) {
            int percent = progressTracker.getPercent();
            progressNotification.setPrimaryProgress(percent);
            progressNotification.setPrimarySmallLeftText(percent + "%");
        }

        if (showNotification && progressTracker.isThrottleDue()) {
            int percent = progressTracker.getPercent();
            notification.showProgressWithTitle(percent, percent + "%", processedFiles + "/" + totalFiles);
        }
    }

    @Override
    public void run() {
        long time = System.currentTimeMillis();
        String message = null;

        try {
            progressNotification.showHeaderModel();
            if (showNotification)
                notification.showContentText(null);

            ScanCounters counter = new ScanCounters();
            FileUtils.walkArrayRecursive(counter, targets, taskState.getFlag());
            // Folders are included because deleteFile treats every folder as an entry of its own
            // too.
            totalFiles = counter.getFileCount() + counter.getSkippedCount() + counter.getFolderCount();

            if (taskState.isFlagSet())
                return;

            progressTracker.start(totalFiles);
            progressNotification.setCount(totalFiles);
            progressNotification.showModel();
            progressNotification.setPrimaryText("..");
            progressNotification.setPrimaryProgress(-1);
            progressNotification.setPrimarySmallRightText(processedFiles + "/" + totalFiles);

            if (showNotification)
                notification.showContentInfo(null);

            for (StorageFile file : targets) {
                if (taskState.isFlagSet())
                    break;
                deleteFile(file);
            }

            // setCancelled receives true exactly when the loop finished without the stop flag
            // being raised.
            taskState.setCancelled(!taskState.isFlagSet());
        } catch (Exception e) {
            Log.e("DeleteFilesTask", "delete failed", e);
            // Whatever is chosen here is overwritten in finally when the flag is set or deletions
            // fell short; only when deletedFiles reached totalFiles does the bare text survive.
            if (taskState.isFlagSet()) {
                message = settings.getCanceledText();
            } else if (deletedFiles < totalFiles) {
                message = context.getString(StringIds.not_removed_all_files) + " (" + deletedFiles + "/" + totalFiles + ")";
            } else {
                message = context.getString(StringIds.not_removed_all_files);
            }
        } finally {
            // Runs after the early return as well. Example: 10 entries counted and 7 deleted
            // without cancelling gives the not-removed text followed by (7/10); a complete run
            // without an exception leaves message null and shows no toast.
            if (taskState.isFlagSet()) {
                message = settings.getCanceledText();
            } else if (deletedFiles < totalFiles) {
                message = context.getString(StringIds.not_removed_all_files) + " (" + deletedFiles + "/" + totalFiles + ")";
            }
            if (message != null) {
                taskState.setMessage(message);
                notifier.showLongToast(message);
            }
            progressNotification.dismiss();

            // With the flag set, or after a normal run (setCancelled(true)) while allowRetry
            // holds, the notification is cancelled; any other outcome shows the final notification
            // with the message.
            if (showNotification) {
                if (taskState.isFlagSet())
                    notification.cancel();
                else if (taskState.isCancelled() && allowRetry)
                    notification.cancel();
                else
                    notification.showFromContent(true, null, message);
            }

            taskState.setDuration(System.currentTimeMillis() - time);
        }
    }

    public ProgressDialogHelper getProgressNotification() {
        return progressNotification;
    }

    public NotificationHelper getNotification() {
        return notification;
    }

    /**
     * run reads this field, so it must be set before start() to take effect; returns this for
     * chaining.
     */
    public DeleteFilesTask setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }
}
