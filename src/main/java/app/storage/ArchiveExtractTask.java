/*
 * Extracts entries of an archive into a destination folder by running a CopyTask under a
 * FileOperationController, with this class acting as the CopyTask's file adapter, link creator and
 * task listener. The adapter methods expose the root entries, their children, sizes and names.
 * createLink passes each item it receives to an ArchiveExtractor2 built on the first entry's root
 * directory. Archive passwords are asked for on demand through a prompt shown by the controller.
 * start turns off the temporary-file step and launches the transfer, and any request to remove a
 * source throws.
 */
package app.storage;

import android.app.PendingIntent;
import android.content.Context;

import app.archive.ArchiveExtractor2;
import app.browser.ObjectHolder;
import app.browser.OperationResult;
import app.browser.OperationStatus;
import app.browser.ProgressInfo2;
import app.browser.ReplaceableFile;
import app.common.ButtonType;
import app.common.TaskListener;
import app.common.TaskResult;
import app.common.TransferError;
import app.explorer.FileSystemEntry;
import app.files.AppPrefs;
import app.files.AppUiHelper;
import app.files.InputDialogs;
import app.files2.AppUtils;
import app.files2.CopyTask;
import app.files2.ExtendedAlertDialog;
import app.files2.FileOperationController;
import app.files2.StorageFile;
import app.model.FileOperationException;
import app.model.NameProvider;

import com.torvazo.fsexplorer.R;

import java.io.IOException;
import java.io.InputStream;

public class ArchiveExtractTask extends TaskListener implements CopyTask.FileAdapter, CopyTask.LinkCreator {

    final private FileOperationController transfer;
    final private StorageFile destination;
    final private FileSystemEntry[] items;
    final private int notificationId;
    final private String fileName;
    /**
     * When false, onProgress leaves the total-size text unchanged; setProgressEnabled toggles it.
     */
    private boolean progressEnabled = true;
    final private Context context;
    /**
     * Extractor bound to the first item's root directory; extractTo writes through it, and it asks
     * its password provider whenever a password is needed.
     */
    final private ArchiveExtractor2 progressTracker;

    /**
     * A null destination or a null or empty item list is rejected before anything is built, so
     * items[0] always exists below.
     */
    public ArchiveExtractTask(Context context, StorageFile dest, FileSystemEntry... items) {
        if (dest == null) {
            throw new IllegalArgumentException("No dest file!");
        }
        if (items == null || items.length == 0) {
            throw new IllegalArgumentException("No items to displace!");
        }
        this.context = context;
        this.destination = dest;
        this.items = items;
        // The CopyTask gets this object as its adapter; the controller holds that task, and
        // getArchiveTask reads it back.
        this.transfer = new FileOperationController(new CopyTask(context, dest, this));
        this.fileName = transfer.getProgressNotification().getCurrentPath();
        this.notificationId = transfer.getNotification().getId();
        // Tapping the notification opens the edit-process screen for the controller's current
        // path; the notification ID is passed in when the PendingIntent is built.
        PendingIntent contentIntentForEdit = AppUtils.getActivityPendingIntent(context, notificationId, AppUiHelper.createEditProcessIntent(context, fileName), 0);
        transfer.getNotification().setContentIntent(contentIntentForEdit);
        transfer.setShowNotifications(AppPrefs.getInstance().isUseNotifWithTasks());
        transfer.setListener(this);
        // Registers this object as the CopyTask's link creator, which is what gives the task
        // access to createLink and, through it, extractTo.
        getArchiveTask().setLinker(this);
        // Must come before setupCancelCheck, which installs the password provider on this
        // extractor and would otherwise find it null.
        progressTracker = new ArchiveExtractor2(items[0].getRootDir());
        setupCancelCheck();
    }

    /**
     * Installs a password provider. One prompt dialog and one holder are created here and reused
     * for every request. Each request shows the dialog through the controller and returns the
     * typed text only when the positive button closes it; otherwise it returns null.
     */
    private void setupCancelCheck() {
        ObjectHolder holder = new ObjectHolder();
        ExtendedAlertDialog dlg = InputDialogs.showPasswordPrompt(context, holder);
        progressTracker.setPasswordProvider(new NameProvider() {

            @Override
            public String getName() {
                if (transfer != null && transfer.showDialog(dlg).getOrder() == ButtonType.POSITIVE) {
                    return (String) holder.getValue();
                }
                return null;
            }
        });
    }

    public void showNotification(String filesInfo, int icon, int overlayIcon) {
        AppUiHelper.setWarningNotification(transfer.getSettings(), filesInfo, context.getString(R.string.destination) + ": " + destination).setProgressIcons(overlayIcon).setTaskBarIcon(icon).setNotificationTicker(context.getString(R.string.local_storage));
    }

    @Override
    public void onProgress(int nItem, long progress) {
        // Only a positive amount updates the text, and only while progress is enabled; a value of
        // 0 or below changes nothing.
        if (progress > 0 && progressEnabled) {
            AppUiHelper.setTotalSizeText(transfer.getSettings(), progress);
        }
    }

    public void start() {
        // This is set before start5 so that the transfer begins with temporary files turned off.
        getArchiveTask().setUseTempFile(false);
        transfer.start5();
    }

    public FileSystemEntry[] listChildren(FileSystemEntry item) {
        // Children are listed with the conflict-policy flag from the progress notification, the
        // same flag extractTo passes on.
        return item.listChildren(transfer.getProgressNotification().getConflictPolicy().getFlag());
    }

    /**
     * Every item reports 0, and getBlockSize returns this value.
     */
    public int getDepth(FileSystemEntry item) {
        return 0;
    }

    /**
     * An entry counts as a directory only if it is one and is not a symlink. isDirectory uses this
     * test, so a symlinked folder is handled as a plain item.
     */
    public boolean isSelectable(FileSystemEntry item) {
        return (item.isDirectory() && !item.isSymlink());
    }

    public long getSize(FileSystemEntry item) {
        return item.getLength();
    }

    public String getName4(FileSystemEntry item) {
        return item.getFile().getName();
    }

    @Override
    public FileSystemEntry[] listRoots() {
        return items;
    }

    /**
     * Never true, so isCanonicallyEqual reports no entry as matching its target.
     */
    public boolean isSkipped(FileSystemEntry item, StorageFile other) {
        return false;
    }

    public String getPath(FileSystemEntry item) {
        return item.getPath();
    }

    /**
     * Always throws; finalizeFile delegates here, so every finalize request fails with
     * UnsupportedOperationException.
     */
    public void removeSource(FileSystemEntry item, StorageFile other) {
        throw new UnsupportedOperationException("Can not remove sources on archive!");
    }

    public InputStream openStream(FileSystemEntry src) {
        return null;
    }

    /**
     * Extracts the entry's archive node to dest through the cancelable extractor call. An
     * IOException propagates to the caller of createLink.
     */
    public void extractTo(FileSystemEntry src, StorageFile dest) throws IOException {
        progressTracker.extractCancelable(src.getNode(), dest, transfer.getProgressNotification().getConflictPolicy().getFlag());
    }

    public void setProgressEnabled(boolean enabled) {
        this.progressEnabled = enabled;
    }

    @Override
    public String describeError(TransferError reason, Throwable cause) {
        // A FileOperationException describes itself using the context; any other cause yields
        // null, and describeFailure follows the same rule.
        if (cause instanceof FileOperationException) {
            return ((FileOperationException) cause).describe(context);
        }
        return null;
    }

    @Override
    public String describeFailure(ReplaceableFile replaceable, TaskResult currentState, TransferError errorType, IOException cause) {
        if (cause instanceof FileOperationException) {
            return ((FileOperationException) cause).describe(context);
        }
        return null;
    }

    /**
     * The Object overloads below cast to FileSystemEntry and delegate to the typed methods, so any
     * other argument type fails with ClassCastException.
     */
    @Override
    public InputStream openStream(Object src) {
        return openStream((FileSystemEntry) src);
    }

    @Override
    public void onItemUpdate(int nItem, ProgressInfo2 item, long currentPos) {
    }

    @Override
    public long getSize(Object src) {
        return getSize((FileSystemEntry) src);
    }

    @Override
    public void finalizeFile(Object src, StorageFile target) {
        removeSource((FileSystemEntry) src, target);
    }

    @Override
    public String getChildName(Object item) {
        return getName4((FileSystemEntry) item);
    }

    @Override
    public boolean isCanonicallyEqual(Object src, StorageFile target) {
        return isSkipped((FileSystemEntry) src, target);
    }

    @Override
    public String getDisplayName(Object src) {
        return getPath((FileSystemEntry) src);
    }

    @Override
    public Object[] listChildren(Object src) {
        return listChildren((FileSystemEntry) src);
    }

    @Override
    public void onItemStart(int nItem, ProgressInfo2 item, OperationResult result) {
    }

    @Override
    public void onItemDone(OperationStatus status) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public boolean isDirectory(Object src) {
        return isSelectable((FileSystemEntry) src);
    }

    @Override
    public int getBlockSize(Object src) {
        return getDepth((FileSystemEntry) src);
    }

    @Override
    public void createLink(Object src, StorageFile target) throws IOException {
        extractTo((FileSystemEntry) src, target);
    }

    /**
     * The constructor built the controller around a CopyTask, and this cast relies on getTask
     * returning that task.
     */
    public CopyTask getArchiveTask() {
        return (CopyTask) transfer.getTask();
    }

    public FileOperationController getTransferTask() {
        return transfer;
    }

}
