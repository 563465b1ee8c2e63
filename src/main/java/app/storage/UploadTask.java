/*
 * Wraps a FileUploadTask in a FileOperationController and labels its notification with origin,
 * destination and upload icons. The constructor builds everything; run() installs a start listener
 * and then starts the worker. On preparation the listener adds the source folder and, when
 * allowed, the total size. setUploadName puts the file name in the primary text until the progress
 * notification reports ready, then in the secondary text.
 */
package app.storage;

import android.app.PendingIntent;
import android.content.Context;

import app.archive2.FileUploadTask;
import app.files.AppPrefs;
import app.files.AppUiHelper;
import app.files2.AppUtils;
import app.files2.FileOperationController;

import com.torvazo.fsexplorer.R;

public class UploadTask {

    public UploadTask(Context context, String destination) {
        // The two-argument form uses the default upload title as the header.
        this(context, destination, context.getString(R.string.upload_file));
    }

    public UploadTask(Context context, String destination, String header) {
        this.context = context;
        this.destination = destination;

        worker = new FileOperationController(new FileUploadTask(context));
        AppUiHelper.setWarningNotification(worker.getSettings(), header,
                context.getString(R.string.origin) + ": " + context.getString(R.string.local_storage) +
                "\n" + context.getString(R.string.destination) + ": " + destination)
                .setSyncIcon(android.R.drawable.stat_sys_upload)
                .setCancelIcon(android.R.drawable.stat_sys_upload_done)
                .setDialogIcon(R.drawable.ic_file_upload).setTaskBarIcon(R.drawable.ic_file_upload)
                .setNotificationSubtext(destination);
        channelId = worker.getProgressNotification().getCurrentPath();
        notificationId = worker.getNotification().getId();
        final PendingIntent intent = AppUtils.getActivityPendingIntent(context,
                notificationId, AppUiHelper.createEditProcessIntent(context, channelId), 0);
        worker.getNotification().setContentIntent(intent);
        worker.setShowNotifications(AppPrefs.getInstance().isUseNotifWithTasks());
    }

    public FileOperationController getWorker() {
        return worker;
    }

    public FileUploadTask getUpload() {
        return (FileUploadTask) worker.getTask();
    }

    public void setUploadName(String uploadName) {
        // Once the notification is ready, the name goes to the secondary line so the primary text
        // set earlier stays.
        if (worker.getProgressNotification().isReady()) {
            worker.getProgressNotification().setSecondaryText(uploadName);
        }
        else {
            worker.getProgressNotification().setPrimaryText(uploadName);
        }
    }

    public boolean isReady() {
        // This reports whether the upload's state is finished, not whether the notification is
        // ready.
        return getUpload().getTaskState().isFinished();
    }

    public void run() {
        // The listener is attached before start5, so it is in place when the upload begins.
        getUpload().setStartListener(new FileUploadTask.UploadStartListener() {
            @Override
            public void onPrepared() {
                worker.getSettings().setNotificationText(context.getString(R.string.location) +
                        ": " + getUpload().getParentData().getPath());
                // The size text is set only when the total is positive and isIgnoreErrors is true;
                // otherwise it is left as it was.
                if (getUpload().getTotalBytes() > 0 && getUpload().isIgnoreErrors()) {
                    AppUiHelper.setTotalSizeText(worker.getSettings(), getUpload().getTotalBytes());
                }
            }
        });
        worker.start5();
    }

    private final FileOperationController worker;
    private final Context context;
    private final String destination;
    private final int notificationId;
    private final String channelId;
}
