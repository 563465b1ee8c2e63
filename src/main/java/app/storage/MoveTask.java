/*
 * Copies or moves a set of root files into a destination. It gives CopyTask a FileAdapter view of
 * local storage and listens to its progress through a FileOperationController. CopyTask starts
 * from listRoots, descends through listChildren where isDirectory is true, reads with openStream
 * and reports each input with its output to finalizeFile. When finalizeFile runs, the source is
 * deleted, its media-store entry dropped and its modified time put on the copy. startCopy,
 * startMove or setRemovedFiles chooses the mode and starts the worker; setRemovedFiles also limits
 * deletion to sources under the listed entries.
 */
package app.storage;

import android.app.PendingIntent;
import android.content.Context;

import app.browser.OperationResult;
import app.browser.OperationStatus;
import app.browser.ProgressInfo2;
import app.browser.ReplaceableFile;
import app.common.TaskListener;
import app.common.TaskResult;
import app.common.TransferError;
import app.files.AppPrefs;
import app.files.AppUiHelper;
import app.files2.AppUtils;
import app.files2.CopyTask;
import app.files2.FileOperationController;
import app.files2.FileUtils;
import app.files2.MediaStoreUtils;
import app.files2.StorageFile;

import com.torvazo.fsexplorer.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MoveTask extends TaskListener implements CopyTask.FileAdapter {

    public MoveTask(final Context context, final StorageFile destination,
                    final StorageFile... files) {
        // Both arguments are checked at once because listRoots returns files as given and the
        // notification text names destination.
        if (destination == null) {
            throw new IllegalArgumentException("No dest file!");
        }
        if (files == null || files.length == 0) {
            throw new IllegalArgumentException("No files to displace!");
        }
        this.context = context;
        this.destination = destination;
        this.files = files;

        // This object is the adapter given to CopyTask, so the overridden adapter methods below
        // are callbacks from the copy job.
        worker = new FileOperationController(new CopyTask(context, destination, this));
        channelId = worker.getProgressNotification().getCurrentPath();
        notificationId = worker.getNotification().getId();
        final PendingIntent intent = AppUtils.getActivityPendingIntent(context,
                notificationId, AppUiHelper.createEditProcessIntent(context, channelId), 0);
        worker.getNotification().setContentIntent(intent);
        worker.setShowNotifications(AppPrefs.getInstance().isUseNotifWithTasks());
        worker.setListener(this);
    }

    public CopyTask getJob() {
        return (CopyTask) worker.getTask();
    }

    public FileOperationController getWorker() {
        return worker;
    }

    @Override
    public boolean isDirectory(Object file) {
        // The copy job's directory test is FileUtils.isRealDir; other entries are not listed for
        // children through this adapter.
        return isSpecialFile((StorageFile) file);
    }

    @Override
    public StorageFile[] listRoots() {
        return files;
    }

    @Override
    public Object[] listChildren(Object dir) {
        return listChildren((StorageFile) dir);
    }

    @Override
    public InputStream openStream(Object file) throws FileNotFoundException {
        return openStream((StorageFile) file);
    }

    @Override
    public void finalizeFile(Object input, StorageFile output) {
        moveEntry((StorageFile) input, output);
    }

    @Override
    public long getSize(Object file) {
        return fileLength((StorageFile) file);
    }

    @Override
    public String getDisplayName(Object file) {
        return filePathOf((StorageFile) file);
    }

    @Override
    public String getChildName(Object file) {
        return fileName((StorageFile) file);
    }

    @Override
    public int getBlockSize(Object dir) {
        return countChildren((StorageFile) dir);
    }

    @Override
    public boolean isCanonicallyEqual(Object file1, StorageFile file2) {
        return isSameFile((StorageFile) file1, file2);
    }

    public void moveEntry(final StorageFile x, final StorageFile y) {
        // x is the source and y the written copy. A null list, as after startCopy or startMove,
        // removes every finalized source; after setRemovedFiles only sources under a listed entry
        // are removed.
        final boolean removed = remainingFiles == null || FileUtils.isUnderAny(remainingFiles, x);
        if (removed) {
            // The timestamp is read before x is deleted and then set on y, so the moved file keeps
            // the source's modified time.
            final long lastModified = x.lastModified();
            FileUtils.deleteFile(x);
            MediaStoreUtils.deleteFileEntry(context.getContentResolver(), x);
            y.setLastModified(lastModified);
        }
    }

    public void setRemovedFiles(final List remList) {
        // Null is refused because a null list would make moveEntry remove every source instead of
        // only the listed ones.
        if (remList == null) {
            throw new IllegalArgumentException("remList null!");
        }
        remainingFiles = remList;
        // This sets move mode and starts the worker itself, so it replaces startMove rather than
        // preceding it.
        getJob().setCanonicalCheck(true);
        worker.start5();
    }

    public void showNotification(final String priText, final int largeIcon, final int smallIcon) {
        AppUiHelper.setWarningNotification(worker.getSettings(), priText,
                        context.getString(R.string.destination) + ": " + destination)
                .setProgressIcons(smallIcon)
                .setDialogIcon(largeIcon).setTaskBarIcon(largeIcon)
                .setNotificationSubtext(context.getString(R.string.local_storage));

    }

    @Override
    public void onItemStart(int idx, ProgressInfo2 entry, OperationResult result) {}

    @Override
    public void onItemDone(OperationStatus status) {}

    @Override
    public void onItemUpdate(int idx, ProgressInfo2 entry, long totalBits) {}

    @Override
    public void onProgress(final int toWriteCount, final long writeCount) {
        // A zero or negative count skips the update, and setProgressEnabled(false) turns these
        // updates off.
        if (writeCount > 0 && progressEnabled) {
            AppUiHelper.setTotalSizeText(worker.getSettings(), writeCount);
        }
    }

    /**
     * startCopy and startMove differ only in the canonical-check flag, which decides whether
     * finalizeFile (moveEntry, deleting the source) runs. Both start the worker.
     */
    public void startCopy() {
        getJob().setCanonicalCheck(false);
        worker.start5();
    }

    public void startMove() {
        getJob().setCanonicalCheck(true);
        worker.start5();
    }

    @Override
    public void onComplete() {}

    @Override
    public String describeError(TransferError error, Throwable tag) {
        // Returning null here and in describeFailure supplies no custom error text.
        return null;
    }

    @Override
    public String describeFailure(ReplaceableFile rfile, TaskResult result, TransferError error, IOException ex) {
        return null;
    }

    public boolean isSameFile(StorageFile file1, StorageFile file2) {
        // Two files count as the same when their normalized paths are equal strings.
        return FileUtils.normalizePath(file1).equals(FileUtils.normalizePath(file2));
    }

    public boolean isSpecialFile(final StorageFile file) {
        return FileUtils.isRealDir(file);
    }

    public int countChildren(final StorageFile dir) {
        return 0;
    }

    public StorageFile[] listChildren(final StorageFile dir) {
        return dir.listFiles();
    }

    public String fileName(final StorageFile file) {
        return file.getName();
    }

    public String filePathOf(final StorageFile file) {
        return file.getPath();
    }

    public InputStream openStream(final StorageFile file) throws FileNotFoundException {
        return file.openInputStream();
    }

    public long fileLength(final StorageFile file) {
        return file.length();
    }

    /**
     * false stops onProgress from touching the total-size text; true restores it.
     */
    public void setProgressEnabled(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
    }

    private final Context context;
    private List remainingFiles;
    private final StorageFile destination;
    private final StorageFile[] files;
    private final FileOperationController worker;
    private boolean progressEnabled = true;
    private final int notificationId;
    private final String channelId;
}
