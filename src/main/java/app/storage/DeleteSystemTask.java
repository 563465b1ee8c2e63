/*
 * Sets up a DeleteFilesTask for a set of files, labelling its notification with the folder the
 * files share. The constructor does all the configuration, and start() only launches the task.
 */
package app.storage;

import android.app.PendingIntent;
import android.content.Context;

import app.files.AppPrefs;
import app.files.AppUiHelper;
import app.files2.AppUtils;
import app.files2.DeleteFilesTask;
import app.files2.FileUtils;
import app.files2.NotificationHelper;
import app.files2.ProgressDialogHelper;
import app.files2.StorageFile;

import com.torvazo.fsexplorer.R;

public class DeleteSystemTask {

    public DeleteSystemTask(final Context context, final StorageFile[] files) {
        worker = new DeleteFilesTask(context, files);
        final StorageFile parent = FileUtils.commonParent(files);
        // When commonParent gives null, the local-storage label is shown in place of a path.
        final String parentPath = parent != null? parent.getPath() : context.getString(R.string.local_storage);
        AppUiHelper.setWarningNotification(getJob().getLoadMode(),
                context.getString(R.string.delete_system_files), null)
                .setProgressIcons(R.drawable.ic_notif_delete)
                .setDialogIcon(R.drawable.ic_delete).setTaskBarIcon(R.drawable.ic_delete)
                .setNotificationSubtext(context.getString(R.string.local_storage))
                .setNotificationText(context.getString(R.string.location) + ": " + parentPath);
        // getJob and getDeleteJob return the task's progress notification and notification. Their
        // path and id key the pending intent, so they are read after the notification is labelled.
        channelId = getJob().getCurrentPath();
        notificationId = getDeleteJob().getId();
        final PendingIntent intent = AppUtils.getActivityPendingIntent(context,
                notificationId, AppUiHelper.createEditProcessIntent(context, channelId), 0);
        getDeleteJob().setContentIntent(intent);
        // The notification preference is read once, at construction.
        worker.setShowNotification(AppPrefs.getInstance().isUseNotifWithTasks());
    }

    public ProgressDialogHelper getJob() {
        return worker.getProgressNotification();
    }

    public NotificationHelper getDeleteJob() {
        return worker.getNotification();
    }

    public void start() {
        worker.start();
    }

    private final DeleteFilesTask worker;
    private final int notificationId;
    private final String channelId;
}
