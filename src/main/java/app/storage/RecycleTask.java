/*
 * Moves files into the recycle bin folder under random names, one FileTask item per file, and
 * records each original path with RecycledFileManager. The constructor validates input, makes sure
 * the bin folder exists, and sets up the notification and its tap intent. start() launches the
 * task, which pulls files through nextItem and calls process for each. Files moved successfully
 * are collected for getRecycled. When the task finishes, a .nomedia file is created in the bin if
 * it is not already there.
 */
package app.storage;

import android.app.PendingIntent;
import android.content.Context;

import java.io.IOException;

import app.browser.OperationResult;
import app.database.RecycledFileManager;
import app.explorer.RecycledFileInfo;
import app.files.AppPrefs;
import app.files.AppUiHelper;
import app.files.StoragePaths;
import app.files2.AppUtils;
import app.files2.FileTask;
import app.files2.FileUtils;
import app.files2.MediaStoreUtils;
import app.files2.StorageFile;

import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class RecycleTask implements FileTask.TaskCallbacks {

    public RecycleTask(final Context context, StorageFile... files) {
        if (files == null || files.length == 0) {
            throw new IllegalArgumentException("No files to recycle!");
        }
        this.context = context;
        this.files = files;
        // The bin folder is resolved once, so every file in this task goes to the same folder.
        recycleDir = StoragePaths.ensureBinDir();

        worker = new FileTask(context, this);
        final StorageFile parent = FileUtils.commonParent(files);
        final String parentPath = parent != null? parent.getPath() : context.getString(R.string.local_storage);
        AppUiHelper.setWarningNotification(worker.getMessages(),
                context.getString(R.string.move_to_recycle_bin), null)
                .setProgressIcons(R.drawable.ic_notif_delete)
                .setDialogIcon(R.drawable.ic_delete).setTaskBarIcon(R.drawable.ic_delete)
                .setNotificationSubtext(context.getString(R.string.local_storage))
                .setNotificationText(context.getString(R.string.location) + ": " + parentPath);
        channelId = worker.getProgressDialog().getCurrentPath();
        notificationId = worker.getNotification().getId();
        final PendingIntent intent = AppUtils.getActivityPendingIntent(context,
                notificationId, AppUiHelper.createEditProcessIntent(context, channelId), 0);
        worker.getNotification().setContentIntent(intent);
        worker.setShowProgress(AppPrefs.getInstance().isUseNotifWithTasks());
    }

    public OperationResult recycleItem(StorageFile file) {
        return recycleFile(file);
    }

    @Override
    public OperationResult process(Object file) {
        return recycleItem((StorageFile) file);
    }

    @Override
    public int onPrepare() {
        return files.length;
    }

    @Override
    public void onFinished(final int doneCount) {
        // This runs whatever doneCount is, so the marker is created even when no file was moved.
        final StorageFile nomedia = new StorageFile(recycleDir, ".nomedia");
        if (!nomedia.exists()) {
            FileUtils.createFile(nomedia);
        }
    }

    @Override
    public String nameOf(Object file) {
        return getFilePath((StorageFile) file);
    }

    @Override
    public StorageFile nextItem() {
        // Returns null after the last file; cursor is never reset.
        return cursor < files.length? files[cursor++] : null;
    }

    public StorageFile[] getRecycled() {
        return (StorageFile[]) recycled.toArray(new StorageFile[0]);
    }

    public FileTask getWorker() {
        return worker;
    }

    public String getFilePath(final StorageFile file) {
        return file.getPath();
    }

    public void start() {
        worker.start();
    }

    private OperationResult recycleFile(StorageFile file) {
        if (file.exists() && file.canWrite()) {
            // Files already inside the bin are refused rather than renamed again.
            if (StoragePaths.isInBinDir(file)) {
                return OperationResult.createFailed(context.getString(R.string.file_already_recycled) +
                        ":\n" + file);
            }
            String fileName;
            StorageFile recycleFile;
            // A new UUID is drawn until no file of that name exists in the bin. Regular files keep
            // their extension, so 'photo.jpg' becomes '<uuid>.jpg'; directories get the bare UUID.
            do {
                fileName = UUID.randomUUID().toString();
                if (file.isFile()) {
                    fileName += "." + FileUtils.extensionOfFile(file);
                }
                recycleFile = new StorageFile(recycleDir, fileName);
            } while (recycleFile.exists());
            RecycledFileInfo entry = new RecycledFileInfo(fileName,
                    file.getAbsolutePath(), new Date());
            // The record is added before the rename, so a result below 1 leaves the file where it
            // was.
            if (RecycledFileManager.getInstance().add(entry) < 1) {
                return OperationResult.createFailed(context.getString(R.string.unable_recycle_file) +
                        ":\n" + file);
            }
            // If the rename fails, the record just added is removed by its bin name, so no record
            // points at a file that was never moved.
            if (!file.renameTo(recycleFile)) {
                RecycledFileManager.getInstance().remove(fileName);
                return OperationResult.createFailed(context.getString(R.string.unable_recycle_file) +
                        ":\n" + file);
            }
            // Media-store entries under the old path are removed only after the move succeeds.
            MediaStoreUtils.deleteByPathPrefix(context.getContentResolver(), file);
            recycled.add(recycleFile);
            return OperationResult.createSuccess();
        }
        else {
            // A missing or unwritable file fails with no message.
            return OperationResult.createFailed(null);
        }
    }

    private final Context context;
    private final FileTask worker;
    private final StorageFile[] files;
    private final StorageFile recycleDir;
    private final List recycled = new ArrayList();
    private final int notificationId;
    private final String channelId;
    private int cursor;
}
