/*
 * Wraps a FileSendTask, which sends a storage file to an output stream, in a TransferController,
 * and sets everything up in the constructor. It points the transfer widget at an edit-process
 * pending intent keyed by the notification's current path, and sets foreground mode from the
 * notifications-with-tasks preference. It also fills the warning notification with the send title,
 * icons and the file's path. Callers then run startTransfer or drive the controller through
 * getTransfer.
 */
package app.storage;

import android.app.PendingIntent;
import android.content.Context;

import com.torvazo.fsexplorer.R;

import java.io.OutputStream;

import app.archive2.FileSendTask;

import app.files.AppPrefs;
import app.files.AppUiHelper;

import app.files2.AppUtils;
import app.files2.StorageFile;
import app.files2.TransferController;

public class FileSender {

	private final TransferController transfer;
	private final String channelId;
	private final int notificationId;

	public FileSender(Context context, StorageFile file, OutputStream out) {
		super();
		this.transfer = new TransferController(new FileSendTask(context, file, out));
		// Both ids are read from the controller just built, so these lines must stay after its
		// creation.
		this.channelId = this.transfer.getNotification().getCurrentPath();
		this.notificationId = this.transfer.getWidget().getId();
		PendingIntent intent = AppUtils.getActivityPendingIntent(context,
				notificationId, AppUiHelper.createEditProcessIntent(context,
						this.channelId), 0);
		this.transfer.getWidget().setContentIntent(intent);
        final boolean useNotificationsForTasks = AppPrefs.getInstance().isUseNotifWithTasks();
        this.transfer.setForeground(useNotificationsForTasks);
		AppUiHelper.setWarningNotification(transfer.getStats(),
				context.getString(R.string.send_file), null).setProgressIcons(
				R.drawable.ic_notif_send).setDialogIcon(R.drawable.ic_send).setTaskBarIcon(R.drawable.ic_send).setNotificationSubtext(
				context.getString(R.string.local_storage)).setNotificationText(
				context.getString(R.string.file) + ": " + file.getPath());
	}
	
	public TransferController getTransfer() {
		return transfer;
	}

	public void startTransfer() {
		transfer.startTransfer();
	}
	
}
