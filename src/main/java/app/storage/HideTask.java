/*
 * Hides or reveals files by renaming them to add or strip leading dots, one FileTask item per
 * file. The constructor validates input, labels the notification for the chosen direction and
 * wires its tap intent. start() launches the task, which pulls files through nextItem and calls
 * process on each. Hiding records the new path in FileReferenceDao and removes media-store entries
 * under the old path. Revealing rescans the media store and deletes that record. Each file handled
 * successfully is collected, and getHiddenFiles returns the list in either direction.
 */
package app.storage;

import android.app.PendingIntent;
import android.content.Context;

import app.browser.OperationResult;
import app.database.FileReferenceDao;
import app.explorer.RecentItem;
import app.files.AppPrefs;
import app.files.AppUiHelper;
import app.files2.AppUtils;
import app.files2.FileTask;
import app.files2.FileUtils;
import app.files2.MediaStoreUtils;
import app.files2.StorageFile;
import app.model.EntryFlag;

import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HideTask implements FileTask.TaskCallbacks {

    public HideTask(final Context context, boolean hide, StorageFile... files) {
        // Rejecting null or empty input here lets onPrepare return files.length without a check.
        if (files == null || files.length == 0) {
            throw new IllegalArgumentException("No files to show/hide!");
        }
        this.context = context;
        this.hide = hide;
        this.files = files;

        worker = new FileTask(context, this);
        final StorageFile parent = FileUtils.commonParent(files);
        final String parentPath = parent != null? parent.getPath() : context.getString(R.string.local_storage);
        AppUiHelper.setWarningNotification(worker.getMessages(),
                context.getString(hide ? R.string.hide : R.string.make_visible), null)
                .setProgressIcons(hide? R.drawable.ic_notif_hide : R.drawable.ic_notif_eye)
                .setDialogIcon(hide? R.drawable.ic_hide : R.drawable.ic_eye).setTaskBarIcon(hide? R.drawable.ic_hide : R.drawable.ic_eye)
                .setNotificationSubtext(context.getString(R.string.local_storage))
                .setNotificationText(context.getString(R.string.location) + ": " + parentPath);
        channelId = worker.getProgressDialog().getCurrentPath();
        notificationId = worker.getNotification().getId();
        final PendingIntent intent = AppUtils.getActivityPendingIntent(context,
                notificationId, AppUiHelper.createEditProcessIntent(context, channelId), 0);
        worker.getNotification().setContentIntent(intent);
        worker.setShowProgress(AppPrefs.getInstance().isUseNotifWithTasks());
    }

    public OperationResult processFile(StorageFile file) {
        return hide? hideFile(file) : unhideFile(file);
    }

    @Override
    public OperationResult process(Object file) {
        return processFile((StorageFile) file);
    }

    @Override
    public int onPrepare() {
        return files.length;
    }

    @Override
    public void onFinished(final int doneCount) {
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

    public StorageFile[] getHiddenFiles() {
        return (StorageFile[]) hiddenFiles.toArray(new StorageFile[0]);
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

    private OperationResult hideFile(StorageFile file) {
        if (file.exists() && file.canWrite()) {
            String name = file.getName();
            // A name that already starts with a dot is kept, so for '.cache' the target equals the
            // file and the same branch below runs.
            if (!name.startsWith("."))
                name = "." + name;
            StorageFile hiddenFile = new StorageFile(file.getParentFile(), name);
            boolean same = hiddenFile.equals(file);
            // A clash with another existing or listed entry is passed to the worker to resolve; a
            // null answer returns a canceled result for this file.
            if (!same && FileUtils.isListedOrExists(hiddenFile)) {
                if ((hiddenFile = worker.resolveFile(hiddenFile)) == null) {
                    return OperationResult.createCanceled();
                }
            }
            // An already hidden file is renamed to '.name.<millis>' and back, so its media-store
            // entries can be removed in between. If the rename back fails, hiddenFile keeps the
            // temporary name, and that path is recorded and collected.
            if (same) { // file already hidden, keep name
                hiddenFile = new StorageFile(file.getParentFile(), "." + file.getName() + "." +
                        System.currentTimeMillis());
                if (!file.renameTo(hiddenFile)) {
                    return OperationResult.createFailed(context.getString(R.string.unable_hide_file) +
                            ":\n" + file);
                }
                MediaStoreUtils.deleteByPathPrefix(context.getContentResolver(), file);
                if (hiddenFile.renameTo(file)) {
                    hiddenFile = file;
                }
            } else if (!file.renameTo(hiddenFile)) {
                return OperationResult.createFailed(context.getString(R.string.unable_hide_file) +
                        ":\n" + file);
            }
            else {
                MediaStoreUtils.deleteByPathPrefix(context.getContentResolver(), file);
            }
            // The record is inserted only when an equal one is not already stored, so hiding the
            // same path twice leaves one record.
            RecentItem entry = new RecentItem(EntryFlag.HIDDEN, hiddenFile.getAbsolutePath(),
                    new Date(), null);
            if (!FileReferenceDao.getInstance().exists(entry)) {
                FileReferenceDao.getInstance().insert(entry);
            }
            hiddenFiles.add(hiddenFile);
            return OperationResult.createSuccess();
        }
        else {
            // A missing or unwritable file fails with no message.
            return OperationResult.createFailed(null);
        }
    }

    private OperationResult unhideFile(StorageFile file) {
        if (file.exists() && file.canWrite()) {
            // All leading dots are stripped, so '..notes' becomes 'notes'. A name made only of
            // dots becomes blank and falls back to a unique name built from 'unnamed'.
            String name = file.getName().replaceAll("^\\.+", "");
            if (AppUtils.isBlank(name)) {
                name = "unnamed";
                name = FileUtils.uniqueFileName(new StorageFile(file.getParentFile(), name));
            }
            StorageFile unhiddenFile = new StorageFile(file.getParentFile(), name);
            // same is true only when the name had no leading dot. Then no rename happens, but the
            // media scan and record removal still run.
            boolean same = unhiddenFile.equals(file);
            if (!same && FileUtils.isListedOrExists(unhiddenFile)) {
                if ((unhiddenFile = worker.resolveFile(unhiddenFile)) == null) {
                    return OperationResult.createCanceled();
                }
            }
            if (!same && !file.renameTo(unhiddenFile)) {
                return OperationResult.createFailed(context.getString(R.string.unable_make_visible_file) +
                        ":\n" + file);
            }
            // A directory is scanned as a whole; a single file is inserted into the media store
            // and then scanned.
            if (unhiddenFile.isDirectory()) {
                MediaStoreUtils.scanDirectory(context, unhiddenFile);
            } else {
                MediaStoreUtils.insertFileMedia(context.getContentResolver(), unhiddenFile);
                MediaStoreUtils.scanFiles(context, unhiddenFile);
            }
            // The record is deleted by the file's current, still-dotted path, which is the form
            // hideFile records.
            FileReferenceDao.getInstance().delete(EntryFlag.HIDDEN, file.getAbsolutePath());
            // Revealed files go into the same list as hidden ones, so getHiddenFiles returns
            // whichever operation's results.
            hiddenFiles.add(unhiddenFile);
            return OperationResult.createSuccess();
        }
        else {
            return OperationResult.createFailed(null);
        }
    }

    private final Context context;
    private final FileTask worker;
    private final StorageFile[] files;
    private final List hiddenFiles = new ArrayList();
    private final boolean hide;
    private final int notificationId;
    private final String channelId;
    private int cursor;
}
