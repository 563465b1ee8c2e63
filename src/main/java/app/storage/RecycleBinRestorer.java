/*
 * Moves items out of the recycle bin directory back to their original places and acts as a
 * FileTask's callbacks. For each item, getOriginalPath names the file inside the bin and getName
 * gives the destination path. The constructor names the common destination folder in the
 * notification and wires the notification's pending intent. The runner pulls items through
 * nextItem. restoreItem renames each bin file to its destination, asking the runner to resolve
 * conflicts, and moves the matching MediaStore record. Destinations that succeed are collected for
 * getRestoredFiles.
 */
package app.storage;

import android.app.PendingIntent;
import android.content.Context;

import com.torvazo.fsexplorer.R;

import app.explorer.RecycledFileInfo;

import java.util.ArrayList;
import java.util.List;

import app.files.AppPrefs;
import app.files.AppUiHelper;
import app.files.StoragePaths;

import app.files2.AppUtils;
import app.files2.FileTask;
import app.files2.FileUtils;
import app.files2.MediaStoreUtils;
import app.files2.StorageFile;

import app.browser.OperationResult;

public class RecycleBinRestorer implements FileTask.TaskCallbacks {
	
	private final String channelId;
	private final int notificationId;
	private final Context context;
	private final FileTask runner;
	private RecycledFileInfo[] items;
	/**
	 * The files that were restored
	 */
	private final List restoredFiles = new ArrayList();
	/**
	 * The directory files to restore are located in
	 */
	private final StorageFile recycleDir;
	/**
	 * Cursor into items advanced by nextItem and never reset.
	 */
	private int nextIndex;

	public RecycleBinRestorer(Context context, RecycledFileInfo... files) {
		if (files == null || files.length == 0) {
			throw new IllegalArgumentException("No files to restore!");
		}
		this.context = context;
		this.items = files;
		this.recycleDir = StoragePaths.ensureBinDir();
		this.runner = new FileTask(context, this);
		// check what the destination folder we restore in
		StorageFile destFolder = null;
		// Leaves destFolder as the parent shared by all items, or null as soon as one differs. For
		// example, /a/x and /a/y give /a, while /a/x and /b/y give null, and the notification then
		// shows local storage instead.
		for(RecycledFileInfo info : files) {
			if(destFolder == null) {
				destFolder = new StorageFile(info.getName()).getParentFile();
			} else {
				if(!destFolder.equals(new StorageFile(info.getName()).getParentFile())) {
					destFolder = null;
					break;
				}
			}
		}
		String destTitle = destFolder != null ? destFolder.getPath() : context.getString(R.string.local_storage);
		AppUiHelper.setWarningNotification(runner.getMessages(),
				context.getString(R.string.restore_from_recycle_bin), null)
				.setProgressIcons(R.drawable.ic_notif_restore).setDialogIcon(R.drawable.ic_restore).setTaskBarIcon(R.drawable.ic_restore)
				.setNotificationSubtext(context.getString(R.string.local_storage)).setNotificationText(context.getString(R.string.destination) +
						": "+destTitle);
		this.channelId = this.runner.getProgressDialog().getCurrentPath();
		this.notificationId = this.runner.getNotification().getId();
		PendingIntent intent = AppUtils.getActivityPendingIntent(context,
				notificationId, AppUiHelper.createEditProcessIntent(context,
						this.channelId), 0);
		this.runner.getNotification().setContentIntent(intent);
        final boolean useNotificationsForTasks = AppPrefs.getInstance().isUseNotifWithTasks();
        this.runner.setShowProgress(useNotificationsForTasks);
	}
	
	/**
	 * Fails when the bin copy is missing or not writable. When the destination is taken,
	 * runner.resolveFile supplies another target, and a null from it means the user canceled.
	 */
	private OperationResult restoreItem(RecycledFileInfo item) {
		String fileName = item.getOriginalPath();
		StorageFile file = new StorageFile(recycleDir, fileName);
		StorageFile dest = new StorageFile(item.getName());
		// do not process files that are missing or cannot be written
		if (!file.exists() || !file.canWrite()) {
			return OperationResult.createFailed(
					context.getString(R.string.element_cannot_be_processed)+":\n"+dest.getName());
		}
		if (FileUtils.isListedOrExists(dest)) {
			dest = runner.resolveFile(dest);
			if (dest == null) {
				return OperationResult.createCanceled();
			}
		}
		// The mkdirs result is not checked; the rename below decides success.
		dest.getParentFile().mkdirs();
		if (file.renameTo(dest)) {
			MediaStoreUtils.moveFile(context, file, dest, null);
			// Only destinations whose rename succeeded are recorded.
			restoredFiles.add(dest);
		} else {
			return OperationResult.createFailed(
					context.getString(R.string.unable_restore_file)+":\n"+dest.getName());
		}
		return OperationResult.createSuccess();
	}

	@Override
	public RecycledFileInfo nextItem() {
		if (nextIndex < items.length) {
			return items[nextIndex++];
		} else {
			return null;
		}
	}

	@Override
	public void onFinished(int count) {
	}

	@Override
	public String nameOf(Object source) {
		return getItemPath((RecycledFileInfo) source);
	}

	@Override
	public OperationResult process(Object source) {
		return restoreItem((RecycledFileInfo) source);
	}
	
	/**
	 * Returns a new array of the restored destinations in the order they were processed.
	 */
	public StorageFile[] getRestoredFiles() {
		return (StorageFile[]) restoredFiles.toArray(new StorageFile[0]);
	}
	
	public FileTask getRunner() {
		return runner;
	}
	
	public String getItemPath(RecycledFileInfo item) {
		return item.getName();
	}
	
	/**
	 * Processes the restoring for single item
	 */
	public OperationResult processRestore(RecycledFileInfo item) {
		return restoreItem(item);
	}
	
	public void startRestore() {
		runner.start();
	}

	/**
	 * The total matches the full items array, including items that later fail or are canceled.
	 */
	@Override
	public int onPrepare() {
		return items.length;
	}

}
