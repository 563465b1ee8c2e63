/*
 * Repairs MediaStore records for a fixed array of file/action pairs and acts as a FileTask's
 * callbacks. The runner gets the total from onPrepare and pulls items through nextItem until it
 * returns null. For each item, process either inserts the file into media or deletes its record,
 * depending on the pair's MediaAction. Each repair that succeeds also drops the file's entry from
 * the matching cached StorageAnalyzer result. The only state the callbacks share is the nextIndex
 * cursor, which is never reset, so one instance walks its array once.
 */
package app.storage;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;

import app.analyzer.StorageAnalyzer;

import app.common.FileType;

import com.torvazo.fsexplorer.R;

import app.explorer.AppEntryBuilder;
import app.explorer.FileInfoPair;
import app.explorer.SortableEntry;

import app.model.AnalysisType;
import app.model.MediaAction;

import java.util.ArrayList;
import java.util.List;

import app.files.AppPrefs;
import app.files.AppUiHelper;

import app.files2.AppUtils;
import app.files2.FileUtils;
import app.files2.FileTask;
import app.files2.MediaStoreUtils;
import app.files2.StorageFile;

import app.browser.OperationResult;

public class MediaRepairer implements FileTask.TaskCallbacks {
	
	private final String channelId;
	private final int notificationId;
	private final ContentResolver resolver;
	private final Context context;
	private final FileTask runner;
	private final FileInfoPair[] files;
	private int nextIndex;

	/**
	 * The varargs array is stored as given, not copied. Changes the caller makes to it later are
	 * seen by nextItem and onPrepare.
	 */
	public MediaRepairer(Context context, FileInfoPair... files) {
		if (files == null || files.length == 0) {
			throw new IllegalArgumentException("No files to repair!");
		}
		this.context = context;
		this.files = files;
		this.runner = new FileTask(context, this);
		this.resolver = context.getContentResolver();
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
	 * Returns false when insertFileMedia reports -1. Otherwise the file is scanned and removed
	 * from the cached MEDIA_NOT_REGISTERED result.
	 */
	private boolean addFileToMedia(StorageFile file) {
		long storageId = MediaStoreUtils.insertFileMedia(resolver, file);
		if (storageId == -1) {
			// the file could not be added
			return false;
		}
		MediaStoreUtils.scanFiles(context, file);
		removeErrorEntry(AnalysisType.MEDIA_NOT_REGISTERED, file);
		return true;
	}

	/**
	 * Does nothing when no cached result exists for the type. It searches a copy of the children
	 * and removes only the first child whose path equals the file. It then relabels the result
	 * with the remaining count even if nothing matched: for example, 3 children with one match
	 * become "2 elt".
	 */
	private void removeErrorEntry(AnalysisType action, StorageFile file) {
		// remove the entry from the scan results
		SortableEntry analyseResult = StorageAnalyzer
				.getCachedResult(action);
		if (analyseResult != null) {
			List<AppEntryBuilder> children = new ArrayList<AppEntryBuilder>(
					analyseResult.getChildren());
			AppEntryBuilder item = null;
			for (AppEntryBuilder child : children) {
				if (child.getPath().equals(file)) {
					item = child;
					break;
				}
			}
			if (item != null) {
				analyseResult.getChildren().remove(item);
			}
			analyseResult.setPath(analyseResult.getChildren().size()
					+ " elt");
		}
	}

	/**
	 * Refuses while the file is still listed or exists, so a record is removed only for a file
	 * gone from storage.
	 */
	private boolean removeFromMedia(StorageFile file) {
		if (FileUtils.isListedOrExists(file)) {
			// file is not removed from file system
			return false;
		}
		String path = file.getPath();
		boolean removed = false;
		// delete the file from MediaStore
		if (path.matches("\\$nameless-\\d+")) {
			// nameless file, remove by id
			String[] parts = path.split("-");
			try {
				// nameless entries are removed as documents
				removed = MediaStoreUtils.deleteMediaById(resolver, FileType.DOC,
						Long.parseLong(parts[1]));
			} catch (NumberFormatException nfe) {
			}
		} else {
			// remove by path
			removed = MediaStoreUtils.deleteByPath(resolver, file);
		}
		// The cached MEDIA_NOT_EXISTING entry is dropped only after a record was actually deleted.
		if (!removed) {
			// nothing was removed ?
			return false;
		}
		removeErrorEntry(AnalysisType.MEDIA_NOT_EXISTING, file);
		return true;
	}

	/**
	 * Any action other than the two handled ones, including null, throws instead of returning
	 * false.
	 */
	private boolean applyRepair(FileInfoPair repairItem) {
		MediaAction action = repairItem.getInfo();
		// what to do with this item ?
		if (action == MediaAction.ADD_TO_MEDIA) {
			return addFileToMedia(repairItem.getFile());
		} else if (action == MediaAction.REMOVE_FROM_MEDIA) {
			return removeFromMedia(repairItem.getFile());
		} else {
			throw new IllegalStateException("Invalid repair type: "+action);
		}
	}

	@Override
	public void onFinished(int count) {
		// Shows a warning whenever the reported count differs from the number of files given.
		if (count != files.length) {
			 runner.getNotifier().showLongToast(context.getString(R.string.not_possible_repairer_some_media_storage_records));
		}
	}

	@Override
	public FileInfoPair nextItem() {
		if (nextIndex < files.length) {
			return files[nextIndex++];
		} else {
			return null;
		}
	}

	/**
	 * The constructor never calls this, so callers choose the title and icons here. Any action
	 * other than add or remove, including null, gets the generic repair labels. The subtext and
	 * text always name local storage.
	 */
	public void showNotification(MediaAction action) {
		if (action == MediaAction.ADD_TO_MEDIA) {

			AppUiHelper.setWarningNotification(runner.getMessages(),
					context.getString(R.string.add_to_media_storage), null).setProgressIcons(
					R.drawable.ic_notif_add_to_media).setDialogIcon(R.drawable.ic_add_to_media).setTaskBarIcon(R.drawable.ic_add_to_media);

		} else if (action == MediaAction.REMOVE_FROM_MEDIA) {
			AppUiHelper.setWarningNotification(runner.getMessages(),
					context.getString(R.string.remove_from_media_storage), null).setProgressIcons(
					R.drawable.ic_notif_remove_from_media).setDialogIcon(R.drawable.ic_remove_from_media).setTaskBarIcon(R.drawable.ic_remove_from_media);
		} else {
			AppUiHelper.setWarningNotification(runner.getMessages(),
					context.getString(R.string.repair_media_storage), null).setProgressIcons(
					R.drawable.ic_notif_refresh_media).setDialogIcon(R.drawable.ic_refresh_media).setTaskBarIcon(R.drawable.ic_refresh_media);
		}

		runner.getMessages().setNotificationSubtext(context.getString(R.string.local_storage)).setNotificationText(
				context.getString(R.string.location) + ": "
						+ context.getString(R.string.local_storage));
	}

	@Override
	public String nameOf(Object source) {
		return getItemPath((FileInfoPair) source);
	}

	@Override
	public OperationResult process(Object source) {
		return repairItem((FileInfoPair) source);
	}
	
	public FileTask getRunner() {
		return runner;
	}
	
	public String getItemPath(FileInfoPair item) {
		return item.getFile().getAbsolutePath();
	}
	
	/**
	 * A failed repair is reported as canceled, not failed, so no error message is attached.
	 */
	public OperationResult repairItem(FileInfoPair item) {
		return applyRepair(item) ? OperationResult.createSuccess() : OperationResult.createCanceled();
	}
	
	public void startRepair() {
		runner.start();
	}

	@Override
	public int onPrepare() {
		return files.length;
	}

}
