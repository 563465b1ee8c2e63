package app.storage;

import android.app.PendingIntent;
import android.content.Context;

import app.common.Action;
import app.common.Provider;

import java.io.InputStream;

import app.model.ResultCallback;

import app.browser.StreamEntry;

import app.files.AppPrefs;
import app.files.AppUiHelper;

import app.files2.AppUtils;
import app.files2.DialogUtils;
import app.files2.FileDownloadTask;
import app.files2.StorageFile;
import app.files2.TransferController;

/**
 * Downloads a single item to a local destination file.
 *
 */
public class FileDownloader {
	
	/**
	 * Context to run in.
	 */
	private final Context context;
	/**
	 * Transfer responsible with the task management and transfer.
	 */
	private final TransferController transfer;
	/**
	 * Key passed to the edit-process intent.
	 */
	private final String channelId;
	/**
	 * Identifier of the notification.
	 */
	private final int notificationId;
	/**
	 * Item to download by this.
	 */
	private final DownloadItem item;
	/**
	 * Whether to let the user choose the destination before downloading.
	 */
	private boolean listFirst = true;
	/**
	 * Listener notified with the transfer stats when the transfer starts.
	 */
	private ResultCallback listener;
	/**
	 * Provides the stream, path and length of the item to download.
	 */
	private final Provider streamProvider = new Provider() {
        // Always returns the path and length, even when the item has no stream.
        @Override
        public StreamEntry get() {
        	final InputStream in = item.getInputStream();
        	if(in != null) {
        		return new StreamEntry(in, item.getPath(), item.getLength());
        	}
        	// no input stream, still pass the path and length
        	return new StreamEntry(null, item.getPath(), item.getLength());
        }
	};

	/**
	 * Constructor.
	 * 
	 * @param context Context to run in.
	 * @param dest    Destination file.
	 * @param item    Item to download.
	 */
	public FileDownloader(Context context, StorageFile dest, DownloadItem item) {
		// A null destination or item is rejected before any transfer is built.
		if(dest == null) {
			throw new IllegalArgumentException("No dest file!");
		}
		if(item == null) {
			throw new IllegalArgumentException("No item to download!");
		}
		this.context = context;
		this.item = item;
		this.transfer = new TransferController(new FileDownloadTask(context, dest, streamProvider));
		this.channelId = this.transfer.getNotification().getCurrentPath();
		this.notificationId = this.transfer.getWidget().getId();
		// Shows the initial destination. start may replace it after the user picks another file.
		showDownloadNotification(item.getName2(), dest.toString());
		PendingIntent intent = AppUtils.getActivityPendingIntent(context,
				this.notificationId, AppUiHelper.createEditProcessIntent(context,
						this.channelId), 0);
		this.transfer.getWidget().setContentIntent(intent);
        final boolean useNotificationsForTasks = AppPrefs.getInstance().isUseNotifWithTasks();
        this.transfer.setForeground(useNotificationsForTasks);
	}
	
	/**
	 * Starts the download process.
	 */
	public void start() {
		// list first ?
		if (listFirst) {
			// let user define the target file name
			DialogUtils.createCancelableConflictDialog(context,
					getDownloadTask().getDestFile(), new Action.Consumer() {

						@Override
						public void accept(Object result) {
							selectDest((StorageFile) result);
						}

						public void selectDest(StorageFile dest) {
							// A null result means the user canceled. Nothing starts and the
							// listener is not called.
							if (dest == null) {
								// download canceled
								return;
							}
							// The new destination is set before the notification update and the
							// start, so the transfer writes to the chosen file.
							getDownloadTask().setDestFile(dest);
							// update the notification with the new destination
							showDownloadNotification(
									item.getName2(), dest.toString());
							// report the stats
							if (listener != null) {
								listener.onResult(transfer.getStats());
							}
							transfer.startTransfer();
						}
					});
		} else {
			// report the stats
			if (listener != null) {
				listener.onResult(transfer.getStats());
			}
			transfer.startTransfer();
		}
	}
	
	/**
	 * @return The download task in use.
	 */
	public FileDownloadTask getDownloadTask() {
		// The cast holds because the constructor always wraps a FileDownloadTask.
		return (FileDownloadTask) transfer.getTask();
	}
	
	/**
	 * @return The transfer used.
	 */
	public TransferController getTransfer() {
		return transfer;
	}

	/**
	 * Only takes effect when set before start.
	 */
	public void setListFirst(boolean listFirst) {
		this.listFirst = listFirst;
	}
	
	/**
	 * @param listener The new value for the listener.
	 */
	public void setListener(ResultCallback listener) {
		this.listener = listener;
	}
	
	/**
	 * Defines the items required by this.
	 *
	 */
	public interface DownloadItem {
		
		/**
		 * @return The label of the item to download.
		 */
		String getName2();
		
		/**
		 * @return Stream from which the download is made.
		 */
		InputStream getInputStream();
		
		/**
		 * @return The total amount of bytes to download.
		 */
		long getLength();

		/**
		 * @return The path of the item.
		 */
		String getPath();
		
	}
	
	/**
	 * Shows the download notification.
	 *
	 * @param label The download label.
	 * @param path as destination path.
	 */
	public void showDownloadNotification(String label, String path) {
		// Called again from start to show the destination the user chose.
		DownloadTask.showDownloadNotification(context, transfer.getStats(), label, path);
	}

}
