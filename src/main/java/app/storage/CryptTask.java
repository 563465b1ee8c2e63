/*
 * Runs an encryption or decryption job for one file through a TransferController. The constructor
 * creates the job, keys the widget's tap intent to this task, applies the notification preference
 * and labels the notification for the chosen direction. start() then launches the transfer.
 */
package app.storage;

import android.app.PendingIntent;
import android.content.Context;

import app.archive2.CryptoTask;
import app.files.AppPrefs;
import app.files.AppUiHelper;
import app.files2.AppUtils;
import app.files2.StorageFile;
import app.files2.TransferController;

import com.torvazo.fsexplorer.R;

public class CryptTask {

    public CryptTask(Context context, StorageFile input, String key, boolean protect) {
        this.context = context;
        worker = new TransferController(new CryptoTask(context, input, key, protect));
        channelId = worker.getNotification().getCurrentPath();
        // The widget id, not the notification path, is the request id for the pending intent.
        notificationId = worker.getWidget().getId();
        PendingIntent intent = AppUtils.getActivityPendingIntent(context,
                notificationId, AppUiHelper.createEditProcessIntent(context, channelId), 0);
        worker.getWidget().setContentIntent(intent);
        worker.setForeground(AppPrefs.getInstance().isUseNotifWithTasks());
        // protect selects the encrypt title and icons, false the decrypt ones; either way the
        // notification text names the input's parent folder.
        if (protect) {
            showNotification(context.getString(R.string.encrypt), R.drawable.ic_encrypt, R.drawable.ic_notif_encrypt,
                    input);
        }
        else {
            showNotification(context.getString(R.string.decrypt), R.drawable.ic_decrypt, R.drawable.ic_notif_decrypt,
                    input);
        }
    }

    public void start() {
        worker.startTransfer();
    }

    public TransferController getWorker() {
        return worker;
    }

    public CryptoTask getCryptJob() {
        // The cast holds because the constructor only ever wraps a CryptoTask.
        return (CryptoTask) worker.getTask();
    }

    private void showNotification(final String text, final int largeIcon, final int smallIcon,
                                  final StorageFile input) {
        AppUiHelper.setWarningNotification(worker.getStats(), text, null)
                .setProgressIcons(smallIcon)
                .setDialogIcon(largeIcon).setTaskBarIcon(largeIcon)
                .setNotificationSubtext(context.getString(R.string.local_storage))
                .setNotificationText(context.getString(R.string.location) + ": " + input.getParent());
    }

    private final TransferController worker;
    private final Context context;
    private final int notificationId;
    private final String channelId;
}
