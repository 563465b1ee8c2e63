/*
 * Uploads a set of local StorageFiles, recursing into directories, to a destination given as a
 * FileRef, leaving the remote work to a pluggable UploadHandler. Callers set the files, parent,
 * handler and start listener, plus an optional space limit, before doWork. doWork counts every
 * item and byte up front, calls the start listener, refuses the job when it exceeds maxSpace, then
 * passes each source through uploadFile. fileIndex is a running item counter shared by uploadFile
 * and countChildren, so indices sent to the TaskListener stay aligned with the precomputed total
 * even when a directory's contents are skipped. onFinished turns any stored TransferError into a
 * message.
 */
package app.archive2;

import android.content.Context;

import app.common.TaskListener;
import app.common.TaskResult;
import app.common.TransferError;
import app.browser.OperationResult;
import app.browser.OperationStatus;
import app.browser.PayloadItem;
import app.browser.ProgressInfo2;
import app.browser.ScanCounters;
import app.explorer.FileRef;
import app.files2.AppUtils;
import app.files2.BackgroundTask;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.model.ExplorerException;

import com.torvazo.fsexplorer.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUploadTask extends BackgroundTask {

	private final PayloadItem state;
	private TaskListener listener;
	private StorageFile[] files;
	private UploadHandler handler;
	/**
	 * Holds only the top-level items that were created, in order; anything made inside an uploaded
	 * directory is not added.
	 */
	private List results;
	/**
	 * Starts at -1 so the first pre-increment in uploadFile reports index 0.
	 */
	private int fileIndex;
	private FileRef parentData;
	/**
	 * A maxSpace of zero or less disables the space check in doWork.
	 */
	private long totalBytes, maxSpace;
	private int totalFiles;
	private boolean ignoreErrors;
	private boolean reportTotal;
	private UploadStartListener startListener;
	/**
	 * Pause taken after all items are processed, unless the task was flagged.
	 */
	private long delayMillis;

	/**
	 * Called once from doWork after counting and before the space check, without a null check, so
	 * it must be set beforehand.
	 */
	public interface UploadStartListener {
		public void onPrepared();
	}

	/**
	 * A null return from createDirectory or uploadSingleFile is recorded as canceled rather than
	 * failed; finishDirectory runs only after a created directory's children were all visited.
	 */
	public interface UploadHandler {
		public FileRef createDirectory(FileRef parent, String name) throws ExplorerException, IOException;
		public FileRef uploadSingleFile(FileRef parent, StorageFile file, TaskListener listener) throws ExplorerException, IOException;
		public void finishDirectory(FileRef parent, StorageFile dir);
	}

	public FileUploadTask(Context context) {
		super(context);
		this.results = new ArrayList<FileRef>();
		this.delayMillis = 1000L;
		this.state = new PayloadItem();
		this.fileIndex = -1;
	}

	@Override
	public void onStart() {
	}
	
	@Override
	public void onResult(TaskListener listener) {
		this.listener = listener;
	}

	@Override
	public void doWork() {

		if (listener != null)
			listener.onComplete();

		if (files == null || files.length == 0) {
			throw new IllegalArgumentException("No files to upload!");
		}

		if (parentData == null) {
			throw new IllegalArgumentException("No parent data!");
		}

		if (handler == null) {
			throw new IllegalArgumentException("No listener to upload!");
		}

		// The total counts files, folders and skipped entries, which is the same set that
		// uploadFile and countChildren step fileIndex through.
		ScanCounters counters = new ScanCounters();
		FileUtils.walkArrayRecursive(counters, files, state.getFlag());
		this.totalFiles = counters.getFileCount() + counters.getFolderCount() + counters.getSkippedCount();
		this.totalBytes = counters.getTotalBytes();

		if (state.isFlagSet())
			return;

		this.startListener.onPrepared();

		// With 5000 bytes to send and a limit of 3000, the shortfall of 2000 is stored as the
		// result, and onFinished formats it as the required space.
		if (maxSpace > 0L && totalBytes > maxSpace) {
			state.setPayload(TransferError.NOT_ENOUGH_SPACE);
			state.setResult(totalBytes - maxSpace);
			return;
		}

		if (listener != null) {
			// Byte total is reported only when reportTotal was set; otherwise 0 is sent.
			listener.onProgress(totalFiles, reportTotal ? totalBytes : 0L);
		}

		// now upload files
		for (StorageFile file : files) {
			if (state.isFlagSet()) {
				return;
			}
			uploadFile(parentData, file, true);
		}

		// An interruption during this pause is ignored and the task still completes.
		if (!state.isFlagSet()) {
			try {
				Thread.sleep(delayMillis);
			}
			catch (InterruptedException ignore) {
			}
		}

		state.setCancelled(!state.isFlagSet());

	}
	
	/**
	 * A failure that happens after the flag is set is reported as canceled. For a directory this
	 * runs before its children are visited, so the current fileIndex is still the directory's own
	 * index.
	 */
	private void finishItem(ProgressInfo2 progress, OperationResult result) {
		if (state.isFlagSet() && result.getStatus() == TaskResult.FAILED) {
			result.setStatus(TaskResult.CANCELED);
		}

		if (listener != null)
			listener.onItemStart(fileIndex, progress, result);
	}

	/**
	 * Advances fileIndex past every descendant of a directory that was not uploaded. If a failed
	 * folder at index 4 holds 3 entries, the next item reported gets index 8.
	 */
	private void countChildren(StorageFile dir) {

		if (state.isFlagSet())
			return;

		StorageFile[] children = dir.listFiles();
		if (children != null) {
			ScanCounters counters = new ScanCounters();
			FileUtils.walkArrayRecursive(counters, children, state.getFlag());
			this.fileIndex += counters.getSkippedCount() + counters.getFileCount() + counters.getFolderCount();
		}

	}

	private void uploadFile(FileRef parent, StorageFile file, boolean isSource) {

		if (state.isFlagSet())
			return;

		// Destination path is built only for progress display by joining the parent's path with
		// the source name.
		String toPath = new StorageFile(parent.getPath(), file.getName()).getPath();
		ProgressInfo2 progress = new ProgressInfo2(file.getAbsolutePath(), toPath);
		OperationResult result = new OperationResult();
		boolean dir = FileUtils.isRealDir(file);

		// Directories report a size of 0; files report their length.
		if (listener != null)
			listener.onItemUpdate(++fileIndex, progress, dir ? 0L : file.length());

		if (dir) {
			FileRef newParent = null;
			try {
				newParent = handler.createDirectory(parent, file.getName());
				if (newParent != null) {
					if (isSource)
						results.add(newParent);
					result.setStatus(TaskResult.SUCCESS);
				} else {
					result.setStatus(TaskResult.CANCELED);
				}
			}
			catch (Exception e) {
				new StringBuilder().append("create directory failed: ").append(file);
				result.setStatus(TaskResult.FAILED);
				result.setMessage(context.getString(R.string.error_loading_file)
						+ ":\n" + file);
			}
			finally {
				finishItem(progress, result);
			}

			// Recursion runs only after a successful create; children pass isSource as false so
			// they stay out of results.
			if (newParent != null && result.getStatus() == TaskResult.SUCCESS) {
				StorageFile[] children = file.listFiles();
				if (children != null) {
					for (StorageFile child : children) {
						// Returning here also skips finishDirectory for this directory.
						if (state.isFlagSet()) {
							return;
						}
						uploadFile(newParent, child, false);
					}
				}
				handler.finishDirectory(newParent, file);
			}
			// count the children that were not uploaded
			else {
				// Covers both a null handler result and an exception, so skipped children still
				// count toward the total.
				countChildren(file);
			}
		} else {
			try {
				// The TaskListener is passed through so the handler can report progress within the
				// file.
				FileRef fileRef = handler.uploadSingleFile(parent, file, listener);
				if (fileRef != null) {
					if (isSource)
						results.add(fileRef);
					result.setStatus(TaskResult.SUCCESS);
				} else {
					result.setStatus(TaskResult.CANCELED);
				}
			}
			catch (Exception e) {
				new StringBuilder().append("file upload failed: ").append(file);
				result.setStatus(TaskResult.FAILED);
				result.setMessage(context.getString(R.string.error_loading_file)
						+ ":\n" + file);
			}
			finally {
				finishItem(progress, result);
			}
		}
	}

	/**
	 * Each path comes from the FileRef the handler returned, not from the local source.
	 */
	public String[] getPaths() {
		int size = results.size();
		String[] paths = new String[size];
		for (int i = 0; i < size; i++) {
			paths[i] = ((FileRef) results.get(i)).getPath();
		}
		return paths;
	}

	public String[] getNames() {
		int size = results.size();
		String[] names = new String[size];
		for (int i = 0; i < size; i++) {
			names[i] = ((FileRef) results.get(i)).getPath();
		}
		return names;
	}

	@Override
	public OperationStatus getTaskState() {
		return state;
	}

	/**
	 * An earlier payload such as NOT_ENOUGH_SPACE is kept; only an empty payload becomes
	 * UNKNOWN_ERROR.
	 */
	@Override
	public void onError(Throwable err) {
		if (state.getPayload() == null) {
			state.setPayload(TransferError.UNKNOWN_ERROR);
		}
	}

	/**
	 * Runs only with a listener set. NOT_ENOUGH_SPACE reads the Long stored by doWork, and any
	 * other TransferError value throws.
	 */
	@Override
	public void onFinished() {

		if (listener != null) {
			String msg = null;
			if (state.getPayload() != null) {
				switch ((TransferError) state.getPayload()) {
					case NOT_ENOUGH_SPACE:
						long residual = (Long) state.getResult();
						msg = context.getString(R.string.not_enough_space) + "\n"
								+ context.getString(R.string.required_space)
								+ ": " + FileUtils.formatSizeIn(residual,
								null, AppUtils.defaultSpanCount);
						break;
					case UNKNOWN_ERROR:
						msg = context.getString(R.string.operation_failed);
						break;
					default:
						throw new IllegalArgumentException(
								"Invalid error type: " + state.getPayload());
				}
				state.setMessage(msg);
			}
			listener.onItemDone(state);
		}

	}

	public FileRef getParentData() {
		return parentData;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public boolean isIgnoreErrors() {
		return ignoreErrors;
	}

	public void setIgnoreErrors(boolean ignoreErrors) {
		this.ignoreErrors = ignoreErrors;
	}

	
	public void setFiles(StorageFile[] sources) {
		this.files = sources;
	}

	public void setMaxSpace(long maxSpace) {
		this.maxSpace = maxSpace;
	}

	public void setStartListener(UploadStartListener startListener) {
		this.startListener = startListener;
	}

	public void setParentData(FileRef parentData) {
		this.parentData = parentData;
	}

	public void setReportTotal(boolean reportTotal) {
		this.reportTotal = reportTotal;
	}

	public void setHandler(UploadHandler handler) {
		this.handler = handler;
	}

}
