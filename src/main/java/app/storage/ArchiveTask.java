/*
 * Wraps either a compression or an extraction job in a FileOperationController and acts as the
 * controller's listener. Each public constructor builds its job and passes it to the private
 * constructor. That constructor creates the controller, keys the notification's tap intent to this
 * task and registers this object as listener. The public constructor then sets the notification
 * title, icons and destination for its direction. run() starts the worker; for extraction it first
 * installs a name provider that shows a password prompt when the job asks. Only onProgress does
 * anything, updating the total-size text.
 */
package app.storage;

import android.app.PendingIntent;
import android.content.Context;

import app.archive2.CompressTask;
import app.archive2.ExtractTask;
import app.browser.ObjectHolder;
import app.browser.OperationResult;
import app.browser.OperationStatus;
import app.browser.ProgressInfo2;
import app.common.ButtonType;
import app.common.TaskListener;
import app.explorer.ArchiveOptions;
import app.files.AppPrefs;
import app.files.AppUiHelper;
import app.files.InputDialogs;
import app.files2.AppUtils;
import app.files2.BackgroundTask;
import app.files2.ExtendedAlertDialog;
import app.files2.FileOperationController;
import app.files2.StorageFile;
import app.model.NameProvider;

import com.torvazo.fsexplorer.R;

public class ArchiveTask extends TaskListener {

    public ArchiveTask(final Context context, final ArchiveOptions options,
                       final StorageFile[] files) {
        // Delegating to the private constructor first means worker and context are already set
        // when showNotification reads them.
        this(context, new CompressTask(context, options, files));
        showNotification(context.getString(R.string.compress), R.drawable.ic_archive,
                R.drawable.ic_notif_archive, options.getOutputFile());
    }

    public ArchiveTask(final Context context, final StorageFile source,
                       final StorageFile destination) {
        this(context, new ExtractTask(context, source, destination));
        showNotification(context.getString(R.string.extract), R.drawable.ic_unarchive,
                R.drawable.ic_notif_unarchive, destination);
    }

    @Override
    public void onItemStart(int idx, ProgressInfo2 entry, OperationResult result) {}

    @Override
    public void onItemDone(OperationStatus status) {}

    @Override
    public void onItemUpdate(int idx, ProgressInfo2 entry, long totalBits) {}

    @Override
    public void onProgress(final int toWriteCount, final long writeCount) {
        // A zero or negative byte count skips the update, so a call before anything is written
        // leaves the size text as it was.
        if (writeCount > 0 && progressEnabled) {
            AppUiHelper.setTotalSizeText(worker.getSettings(), writeCount);
        }
    }

    @Override
    public void onComplete() {

    }

    public void run() {
        final BackgroundTask archive = getArchive();
        // Only an extraction gets a password provider; a compress job is started without one.
        if (archive instanceof ExtractTask) {
            // The holder is passed to the password prompt, and getName reads its value only after
            // the dialog closes with the positive button; any other button makes getName return
            // null.
            final ObjectHolder nameHolder = new ObjectHolder();
            final ExtendedAlertDialog dialog = InputDialogs.showPasswordPrompt(context, nameHolder);
            ((ExtractTask) archive).setReaderOptions(new NameProvider() {
                @Override
                public String getName() {
                    return worker.showDialog(dialog).getOrder() == ButtonType.POSITIVE?
                            (String) nameHolder.getValue() : null;
                }
            });
        }
        // The provider is set before start5, so it is already attached when the job starts.
        worker.start5();
    }

    private void showNotification(final String priText, final int largeIcon, final int smallIcon,
                                  final StorageFile destination) {
        AppUiHelper.setWarningNotification(worker.getSettings(), priText,
                        context.getString(R.string.destination) + ": " + destination)
                .setProgressIcons(smallIcon)
                .setDialogIcon(largeIcon).setTaskBarIcon(largeIcon)
                .setNotificationSubtext(context.getString(R.string.local_storage));
    }

    private ArchiveTask(final Context context, final BackgroundTask job) {
        this.context = context;
        worker = new FileOperationController(job);
        // channelId and notificationId are taken from the controller and both feed the pending
        // intent, tying the notification's tap action to this task.
        channelId = worker.getProgressNotification().getCurrentPath();
        notificationId = worker.getNotification().getId();
        final PendingIntent intent = AppUtils.getActivityPendingIntent(context,
                notificationId, AppUiHelper.createEditProcessIntent(context, channelId), 0);
        worker.getNotification().setContentIntent(intent);
        // The preference is read once here; changing it later does not affect a task already
        // built.
        worker.setShowNotifications(AppPrefs.getInstance().isUseNotifWithTasks());
        worker.setListener(this);
    }

    public FileOperationController getWorker() {
        return worker;
    }

    public BackgroundTask getArchive() {
        return worker.getTask();
    }

    private final FileOperationController worker;
    private final Context context;
    private boolean progressEnabled = true;
    private final int notificationId;
    private final String channelId;
}
