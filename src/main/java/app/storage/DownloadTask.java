/*
 * Copies FileEntry items and their children into a destination by running a CopyTask under a
 * FileOperationController, with this class as the CopyTask's file adapter and task listener.
 * Content is read as streams, either from each entry or through an optional StreamOpener. Folder
 * listings can likewise go through an optional DirectoryLister. Both are read on every call, so
 * setting one affects only later reads. Notifications name the first item as the origin and can
 * switch between download and copy wording. Any request to remove a source throws.
 */
package app.storage;

import android.app.PendingIntent;
import android.content.Context;

import app.browser.NotificationBuilder;
import app.browser.OperationResult;
import app.browser.OperationStatus;
import app.browser.ProgressInfo2;
import app.browser.ReplaceableFile;
import app.browser.ToggleState;
import app.common.TaskListener;
import app.common.TaskResult;
import app.common.TransferError;
import app.explorer.FileEntry;
import app.files.AppPrefs;
import app.files.AppUiHelper;
import app.files2.AppUtils;
import app.files2.CopyTask;
import app.files2.FileOperationController;
import app.files2.StorageFile;
import app.model.DirectoryLister;
import app.model.StreamOpener;

import com.torvazo.fsexplorer.R;

import java.io.IOException;
import java.io.InputStream;

public class DownloadTask extends TaskListener implements CopyTask.FileAdapter {

    final private FileOperationController transfer;
    final private StorageFile destination;
    final private FileEntry[] items;
    final private int notificationId;
    final private String fileName;
    /**
     * Name of the first item only; the notifications show it as the origin even when several items
     * are copied.
     */
    final private String sourceName;
    private boolean progressEnabled = true;
    final private Context context;
    /**
     * Optional; while null, listChildren uses the entry's own listing.
     */
    private DirectoryLister sourceResolver;
    private StreamOpener streamWrapper;


    /**
     * A null destination or a null or empty item list is rejected, so items[0] exists when
     * sourceName is read.
     */
    public DownloadTask(Context context, StorageFile dest, FileEntry... items) {
        if (dest == null) {
            throw new IllegalArgumentException("No dest file!");
        }
        if (items == null || items.length == 0) {
            throw new IllegalArgumentException("No items to download!");
        }
        this.context = context;
        this.destination = dest;
        this.items = items;
        this.transfer = new FileOperationController(new CopyTask(context, dest, this));
        this.fileName = transfer.getProgressNotification().getCurrentPath();
        this.notificationId = transfer.getNotification().getId();
        this.sourceName = items[0].getName2();
        // Starts with the download wording; showCopyProgress can switch it later.
        showDownloadProgress();
        PendingIntent contentIntentForEdit = AppUtils.getActivityPendingIntent(context, notificationId, AppUiHelper.createEditProcessIntent(context, fileName), 0);
        transfer.getNotification().setContentIntent(contentIntentForEdit);
        transfer.setShowNotifications(AppPrefs.getInstance().isUseNotifWithTasks());
        transfer.setListener(this);
    }

    /**
     * Title is download; the body gives origin and destination on two lines, the info line repeats
     * the location, and the standard download status icons are used.
     */
    static void showDownloadNotification(Context context, NotificationBuilder builder, String fileName, String filesInfo) {
        AppUiHelper.setWarningNotification(builder, context.getString(R.string.download), context.getString(R.string.origin) + ": " + fileName + "\n" +
                context.getString(R.string.destination) + ": " + filesInfo).setSyncIcon(android.R.drawable.stat_sys_download).setCancelIcon(android.R.drawable.stat_sys_download_done).setTaskBarIcon(R.drawable.ic_file_download).setNotificationTicker(fileName).setNotificationInfo(context.getString(R.string.location) + ": " + filesInfo);
    }

    /**
     * Same layout as showDownloadNotification, but with the copy_to title and the copy icons set
     * through setProgressIcons.
     */
    static void showCopyNotification(Context context, NotificationBuilder builder, String fileName, String filesInfo) {
        AppUiHelper.setWarningNotification(builder, context.getString(R.string.copy_to), context.getString(R.string.origin) + ": " + fileName + "\n" +
                context.getString(R.string.destination) + ": " + filesInfo).setProgressIcons(R.drawable.ic_notif_copy_to).setTaskBarIcon(R.drawable.ic_copy_to).setNotificationTicker(fileName).setNotificationInfo(context.getString(R.string.location) + ": " + filesInfo);
    }

    public InputStream openStream(FileEntry src) {
        // A StreamOpener, when set, takes priority over the entry's own input stream.
        if (streamWrapper != null) {
            return streamWrapper.openStream(src);
        }
        return src.getInputStream();
    }

    @Override
    public void onProgress(int nItem, long progress) {
        // Only a positive amount updates the text, and only while progress is enabled.
        if (progress > 0 && progressEnabled) {
            AppUiHelper.setTotalSizeText(transfer.getSettings(), progress);
        }
    }

    /**
     * The block size for the copy comes from the entry length via AppUtils.quantizeSize;
     * getBlockSize returns this value.
     */
    public int getChunkCount(FileEntry item) {
        long size = item.getLength();
        return AppUtils.quantizeSize(size);
    }

    public FileEntry[] listChildren(FileEntry item) throws Exception {
        // The conflict-policy flag is read once and passed to whichever lister is used; listing
        // errors propagate as Exception.
        ToggleState status = transfer.getProgressNotification().getConflictPolicy().getFlag();
        if (sourceResolver != null) {
            return sourceResolver.list(item, status);
        }
        return item.listChildren2(status);
    }

    public boolean isFolder(FileEntry item) {
        return item.isDirectory();
    }

    public long getSize(FileEntry item) {
        return item.getLength();
    }

    public String getName(FileEntry item) {
        return item.getFullName();
    }

    @Override
    public FileEntry[] listRoots() {
        return items;
    }

    /**
     * Never true, so isCanonicallyEqual matches no entry to its target.
     */
    public boolean isSkipped(FileEntry item, StorageFile other) {
        return false;
    }

    public String getPath(FileEntry item) {
        return item.getPath();
    }

    /**
     * Always throws; finalizeFile delegates here, so every finalize request fails with
     * UnsupportedOperationException.
     */
    public void removeSource(FileEntry item, StorageFile other) {
        throw new UnsupportedOperationException("Can not remove sources on download!");
    }

    /**
     * Switches the notification text to the copy wording; showDownloadProgress switches it back.
     */
    public void showCopyProgress() {
        showCopyNotification(context, transfer.getSettings(), sourceName, destination.toString());
    }

    public void showDownloadProgress() {
        showDownloadNotification(context, transfer.getSettings(), sourceName, destination.toString());
    }

    public void setStreamWrapper(StreamOpener streamWrapper) {
        this.streamWrapper = streamWrapper;
    }

    public void setSourceResolver(DirectoryLister sourceResolver) {
        this.sourceResolver = sourceResolver;
    }

    public void cancel() {
        transfer.start5();
    }

    /**
     * The Object overloads cast to FileEntry and delegate, so any other argument type fails with
     * ClassCastException.
     */
    @Override
    public InputStream openStream(Object src) {
        return openStream((FileEntry) src);
    }

    @Override
    public void onItemUpdate(int nItem, ProgressInfo2 item, long currentPos) {
    }

    @Override
    public long getSize(Object src) {
        return getSize((FileEntry) src);
    }

    @Override
    public boolean isCanonicallyEqual(Object src, StorageFile target) {
        return isSkipped((FileEntry) src, target);
    }

    @Override
    public String describeError(TransferError reason, Throwable cause) {
        // No error gets custom text here, and describeFailure also returns null.
        return null;
    }

    @Override
    public String getChildName(Object item) {
        return getName((FileEntry) item);
    }

    @Override
    public String describeFailure(ReplaceableFile replaceable, TaskResult currentState, TransferError errorType, IOException cause) {
        return null;
    }

    @Override
    public String getDisplayName(Object src) {
        return getPath((FileEntry) src);
    }

    @Override
    public void finalizeFile(Object src, StorageFile target) {
        removeSource((FileEntry) src, target);
    }

    @Override
    public Object[] listChildren(Object src) throws Exception {
        return listChildren((FileEntry) src);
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
        return isFolder((FileEntry) src);
    }

    @Override
    public int getBlockSize(Object src) {
        return getChunkCount((FileEntry) src);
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
