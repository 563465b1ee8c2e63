/*
 * Copies a tree of source items into a destination StorageFile as a background task; FileAdapter
 * supplies the items as opaque objects. doWork first measures every root with measure, which fills
 * fileCount, totalBytes and the per-folder descendant counts in folderSizes. It then checks free
 * space and walks the roots with copyRecursive, which runs copyItem, prepare and finish for each
 * item. The shared status object carries the stop flag, the pending TransferError payload and
 * extra result data between these steps and onFinished. currentIndex advances once per item, so
 * the indices sent to the TaskListener line up with the fileCount reported before copying.
 */
package app.files2;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.browser.OperationResult;
import app.browser.OperationStatus;
import app.browser.PayloadItem;
import app.browser.ProgressInfo2;
import app.browser.ReplaceableFile;
import app.browser.SizeCounter;
import app.common.FileMapper;
import app.common.TaskListener;
import app.common.TaskResult;
import app.common.TransferError;

public class CopyTask extends BackgroundTask {
	/**
	 * Source-side operations; each Object argument is one of the items returned by listRoots or
	 * listChildren. The two describe methods may return null to fall back to the built-in
	 * messages.
	 */
	public interface FileAdapter {
		Object[] listRoots();
		Object[] listChildren(Object task) throws Exception;
		boolean isDirectory(Object task);
		String getChildName(Object task);
		String getDisplayName(Object task);
		InputStream openStream(Object task) throws FileNotFoundException;
		long getSize(Object task);
		int getBlockSize(Object task);
		boolean isCanonicallyEqual(Object task, StorageFile target) throws IOException;
		void finalizeFile(Object task, StorageFile file);
		String describeError(TransferError error, Throwable cause);
		String describeFailure(ReplaceableFile task, TaskResult result, TransferError error, IOException cause);
	}

	/**
	 * When set, files are produced through createLink instead of by streaming bytes, and prepare
	 * opens no output stream.
	 */
	public interface LinkCreator {
		void createLink(Object task, StorageFile target) throws IOException;
	}

	/**
	 * Holds the targets of successfully copied root items only, not their descendants, and is
	 * exposed by getCopiedFiles.
	 */
	private final List copiedFiles = new ArrayList();
	/**
	 * Read buffer size in bytes, used when the adapter reports a block size of 0.
	 */
	private int bufferSize = 0x800;
	private StorageFile destination;
	private FileAdapter adapter;
	private TaskListener progress;
	private FileMapper resolver;
	/**
	 * Opened by prepare, written by writeChunk, and closed and cleared by finish after each item.
	 */
	private OutputStream output;
	private boolean canonicalCheck;
	private LinkCreator linker;
	/**
	 * Starts at -1 so the first copyItem call raises it to 0.
	 */
	private int currentIndex = -1;
	private int fileCount;
	private long totalBytes;
	private final PayloadItem status = new PayloadItem();
	/**
	 * Maps each source folder object to a SizeCounter holding its number of descendants; measure
	 * fills it, and copyRecursive reads it when a folder fails.
	 */
	private final Map folderSizes = new HashMap();
	private boolean removeIncomplete = true;
	private boolean useTempFile = true;
	private boolean useResolver = true;
	/**
	 * Set by onStart; it allows one retry of a FAILED_ALLOWS_RETRY item for the whole run, not one
	 * per item.
	 */
	private boolean canRetry;

	public CopyTask(Context context, StorageFile destination, FileAdapter adapter) {
		super(context);
		this.destination = destination;
		this.adapter = adapter;
	}

	/**
	 * A write failure is recorded as FILE_WRITING_ERROR and returned as FAILED rather than thrown,
	 * so copyItem's IOException handler never sees it.
	 */
	private TaskResult writeChunk(byte[] buffer, int offset, int length) {
		try {
			output.write(buffer, offset, length);
			if (progress != null) {
				progress.onBytesDone(length);
			}
			return TaskResult.SUCCESS;
		} catch (IOException e) {
			status.setPayload(TransferError.FILE_WRITING_ERROR);
			return TaskResult.FAILED;
		}
	}

	/**
	 * Decides whether finalizeFile runs after a successful copy: only when canonicalCheck is on
	 * and the source is canonically equal to neither the target nor, if it differs, the backup. An
	 * IOException from either comparison yields false.
	 */
	private boolean needsCopy(ReplaceableFile task) {
		if (!canonicalCheck) {
			return false;
		}
		try {
			if (adapter.isCanonicallyEqual(task.getObject(), task.getTarget())) {
				return false;
			}
		} catch (IOException e) {
			new StringBuilder().append("areCanonicalEquals failed: ").append(task);
			return false;
		}
		if (!task.getTarget().equals(task.getBackup())) {
			try {
				if (adapter.isCanonicallyEqual(task.getObject(), task.getBackup())) {
					return false;
				}
			} catch (IOException e) {
				new StringBuilder().append("areCanonicalEquals failed: ").append(task);
				return false;
			}
		}
		return true;
	}

	/**
	 * Ends one item: closes the output, registers a copied file with the media store, and reports
	 * the outcome with a message built from the status payload. Clearing the payload at the end
	 * keeps one item's error from carrying into the next.
	 */
	private void finish(ReplaceableFile task, TaskResult result, IOException e) {
		if (output != null) {
			StreamUtils.closeQuietly(output);
			output = null;
		}

		OperationResult opResult = null;
		String displayName = adapter.getDisplayName(task.getObject());
		StorageFile target = task.getTarget();
		// Media registration happens only for files, only on success, and only while
		// removeIncomplete is true.
		if (!task.isDirectory() && result == TaskResult.SUCCESS && removeIncomplete) {
			MediaStoreUtils.insertFileMedia(context.getContentResolver(), target);
			MediaStoreUtils.scanFiles(context, target);
		}
		if (progress != null) {
			opResult = new OperationResult(result, null);
			if (result.isFailure()) {
				String message = adapter.describeFailure(task, result, (TransferError) status.getPayload(), e);
				// The adapter's message wins; otherwise the payload picks a built-in text. Server
				// and unknown errors leave the message null, so the generic text below is used.
				if (message == null && status.getPayload() != null) {
					switch ((TransferError) status.getPayload()) {
						case UNABLE_CREATE_FILE:
							message = context.getString(StringIds.unable_create_file) + ":\n" + target;
							break;
						case NOT_ENOUGH_SPACE:
							message = context.getString(StringIds.unable_write_file) + ":\n" + target;
							message += "\n" + context.getString(StringIds.not_enough_space);
							break;
						case UNKNOWN_ERROR:
						case SERVER_NOT_REPLY:
						case SERVER_REQUEST_FAILED:
							break;
						case FILE_NOT_FOUND:
							message = context.getString(StringIds.file_not_found) + ":\n" + displayName;
							break;
						case FILE_READING_ERROR:
							message = context.getString(StringIds.unable_read_file) + ":\n" + displayName;
							break;
						case FILE_WRITING_ERROR:
							message = context.getString(StringIds.unable_write_file) + ":\n" + target;
							break;
						default:
							throw new IllegalArgumentException("Unk. error type: " + status.getPayload());
					}
				}
				if (message == null) {
					message = context.getString(StringIds.unable_get_file) + ":\n" + displayName;
				}
				opResult.setMessage(message);
			}
			progress.onItemStart(currentIndex, describeItem(task), opResult);
		}
		status.setPayload(null);
	}

	private ReplaceableFile createChildTask(StorageFile folder, Object child) {
		StorageFile target = childDestination(folder, child);
		return new ReplaceableFile(child, target, adapter.isDirectory(child));
	}

	/**
	 * Copies one item and, for a folder, its children depth-first; hierarchy is true only for root
	 * items, and only they go into copiedFiles. Each child's backup path is derived from the
	 * parent's backup in the same way its target is derived from the parent's target.
	 */
	private void copyRecursive(ReplaceableFile task, boolean hierarchy) throws Exception {
		TaskResult result;
		// Payload and result are reset per item so values left by a previous item do not affect
		// this one.
		status.setPayload(null);
		status.setResult(null);
		if (status.isFlagSet()) {
			return;
		}

		if (task.isDirectory()) {
			result = copyItem(task);

			if (result == TaskResult.SUCCESS) {
				Object[] children = adapter.listChildren(task.getObject());
				if (children != null) {
					for (Object child : children) {
						if (status.isFlagSet()) {
							return;
						}
						ReplaceableFile childTask = createChildTask(task.getTarget(), child);
						childTask.setBackup(childDestination(task.getBackup(), child));
						copyRecursive(childTask, false);
					}
				}
			} else {
				// When a folder could not be created its descendants are skipped, and adding their
				// count keeps currentIndex aligned. Example: a folder holding one file and a
				// subfolder with two files has a total of 4, so the index jumps past all four.
				SizeCounter size = (SizeCounter) folderSizes.get(task.getObject());
				currentIndex += size.getTotal();
			}
		} else {
			result = copyItem(task);
		}

		if (result == TaskResult.SUCCESS) {
			if (hierarchy) {
				copiedFiles.add(task.getTarget());
			}
			if (needsCopy(task)) {
				adapter.finalizeFile(task.getObject(), task.getTarget());
			}
		}
	}

	/**
	 * Counts every item, folders included, into fileCount and sums file sizes into totalBytes. A
	 * folder's SizeCounter gets 1 per child file and, per child folder, that folder's total plus
	 * 1. Example: A holds x and B, and B holds y and z; B totals 2, A totals 1 + 3 = 4, and
	 * fileCount grows by 5.
	 */
	private void measure(Object task, SizeCounter parent) throws Exception {
		if (status.isFlagSet()) {
			return;
		}

		++fileCount;
		
		if (adapter.isDirectory(task)) {
			Object[] children = adapter.listChildren(task);
			SizeCounter size = new SizeCounter();
			folderSizes.put(task, size);
			if (children != null) {
				for (Object child : children) {
					if (status.isFlagSet()) {
						return;
					}
					measure(child, size);
				}
			}
			if (parent != null) {
				parent.add(size.getTotal() + 1);
			}
		} else {
			totalBytes += adapter.getSize(task);
			if (parent != null) {
				parent.add(1);
			}
		}
	}

	/**
	 * Reports the item with a size of 0, then finishes it as FAILED with the given error type.
	 */
	private void fail(ReplaceableFile task, TransferError type) {
		if (progress != null) {
			progress.onItemUpdate(currentIndex, describeItem(task), 0);
		}
		status.setPayload(type);
		finish(task, TaskResult.FAILED, null);
	}

	/**
	 * Readies the target for one item and opens its output. It returns CANCELED when the resolver
	 * declines or the source is canonically the target, FAILED with a payload when a folder or
	 * file cannot be created, and FAILED_ALLOWS_RETRY when space runs short.
	 */
	private TaskResult prepare(ReplaceableFile task) {
		// An existing target is passed to the resolver, which may return another file to write to
		// or null to skip the item.
		if (useResolver && resolver != null && task.getTarget().exists()) {
			StorageFile result = resolver.map(task.getTarget(), true);
			if (result == null) {
				if (progress != null) {
					progress.onItemUpdate(currentIndex, describeItem(task), 0);
				}
				return TaskResult.CANCELED;
			}
			task.setTarget(result);
		}

		long blockSize = 0;
		if (!task.isDirectory()) {
			blockSize = adapter.getSize(task.getObject());
		}
		if (progress != null) {
			progress.onItemUpdate(currentIndex, describeItem(task), blockSize);
		}
		// When source and target are canonically equal, or the comparison fails, the item is
		// skipped rather than written onto its own source.
		try {
			if (adapter.isCanonicallyEqual(task.getObject(), task.getTarget())) {
				return TaskResult.CANCELED;
			}
		} catch (IOException e) {
			new StringBuilder().append("AreCanonicalEquals failed: ").append(task);
			return TaskResult.CANCELED;
		}

		if (task.isDirectory()) {
			if (FileUtils.createDir(task.getTarget())) {
				return TaskResult.SUCCESS;
			}
			status.setPayload(TransferError.UNABLE_CREATE_FILE);
			return TaskResult.FAILED;
		}

		// A positive value from remainingSpace is the shortfall; it is kept in status as the
		// result.
		if (blockSize > 0) {
			long remaining = FileUtils.remainingSpace(task.getTarget().getParentFile().getAbsolutePath(), blockSize);
			if (remaining > 0) {
				status.setPayload(TransferError.NOT_ENOUGH_SPACE);
				status.setResult(remaining);
				return TaskResult.FAILED_ALLOWS_RETRY;
			}
		}

		task.getTarget().getParentFile().mkdirs();

		// When useTempFile is on and task.exists() is true, the bytes go to the task's temp file
		// instead of the target itself.
		if (linker == null) {
			StorageFile target = task.getTarget();
			if (useTempFile && task.exists()) {
				target = task.getTempFile();
			}
			try {
				output = target.openOutputStream();
			} catch (FileNotFoundException e) {
				status.setPayload(TransferError.UNABLE_CREATE_FILE);
				return TaskResult.FAILED;
			}
		}
		return TaskResult.SUCCESS;
	}

	/**
	 * Opens the source stream unless the item is a folder or a linker is set, runs prepare, then
	 * streams the bytes or creates the link. Every path through the try, early returns included,
	 * runs the finally block. That block closes the input, deletes the temp file, deletes the
	 * target when the result is not SUCCESS, and calls finish.
	 */
	private TaskResult copyItem(ReplaceableFile task) {
		InputStream input = null;

		++currentIndex;
		if (!task.isDirectory() && linker == null) {
			try {
				input = adapter.openStream(task.getObject());
			} catch (FileNotFoundException e) {
				fail(task, TransferError.FILE_NOT_FOUND);
				return TaskResult.FAILED;
			}

			if (input == null) {
				fail(task, TransferError.SERVER_REQUEST_FAILED);
				return TaskResult.FAILED;
			}
		}

		// Starts as CANCELED, so a stop before prepare runs is reported and cleaned up as
		// canceled.
		TaskResult result = TaskResult.CANCELED;
		IOException error = null;
		try {
			if (status.isFlagSet()) {
				return TaskResult.CANCELED;
			}

			result = prepare(task);

			if (status.isFlagSet()) {
				result = TaskResult.CANCELED;
				return result;

			} else if (!task.isDirectory() && result == TaskResult.SUCCESS) {
				// A null input here means a file under a linker, because a missing stream without
				// one has already failed above. Progress then counts the length of the created
				// target.
				if (input == null) {
					linker.createLink(task.getObject(), task.getTarget());
					if (progress != null) {
						progress.onBytesDone(task.getTarget().length());
					}
				} else {
					int blockSize = adapter.getBlockSize(task.getObject());
					if (blockSize == 0) {
						blockSize = bufferSize;
					}

					byte[] buffer = new byte[blockSize];
					int count;
					// The stop flag is checked between chunks, so a stop ends the copy after at
					// most one more buffer. An empty source never enters the loop and is committed
					// with the result still SUCCESS.
					while ((count = input.read(buffer)) != -1) {
						if (status.isFlagSet()) {
							result = TaskResult.CANCELED;
							return result;
						}
						result = writeChunk(buffer, 0, count);
						if (result != TaskResult.SUCCESS) {
							return result;
						}
					}

					if (result == TaskResult.SUCCESS) {
						task.commit();
					}
				}
			} else {
				return result;
			}
		} catch (IOException e) {
			error = e;
			status.setPayload(TransferError.FILE_READING_ERROR);
			result = TaskResult.FAILED;
		} finally {
			StreamUtils.closeQuietly(input);
			task.deleteTempFile();
			if (result != TaskResult.SUCCESS) {
				task.deleteTarget();
			}
			finish(task, result, error);
		}

		// finish has already reported the failed attempt; undoing the increment lets the retry
		// reuse the same index.
		if (result == TaskResult.FAILED_ALLOWS_RETRY && canRetry) {
			canRetry = false;
			--currentIndex;
			return copyItem(task);
		}
		return result;
	}

	@Override
	public void onError(Throwable e) {
		// Keeps a more specific error that was already recorded.
		if (status.getPayload() == null) {
			status.setPayload(TransferError.UNKNOWN_ERROR);
		}
	}

	/**
	 * Builds the run's overall error text from the payload left in status; finish clears per-item
	 * payloads. NOT_ENOUGH_SPACE expects the shortfall stored as a Long result, as doWork stores
	 * it.
	 */
	@Override
	public void onFinished() {
		if (progress != null) {
			String error = adapter.describeError((TransferError) status.getPayload(), status.getError());
			if (error == null && status.getPayload() != null) {
				switch ((TransferError) status.getPayload()) {
					case UNABLE_CREATE_FILE:
						error = context.getString(StringIds.unable_create_file) + ":\n" + destination;
						break;
					case NOT_ENOUGH_SPACE:
						long remaining = (Long) status.getResult();
						error = context.getString(StringIds.not_enough_space) + "\n" + context.getString(StringIds.required_space) + ": " + FileUtils.formatSizeIn(remaining, null, AppUtils.defaultSpanCount);
						break;
					case UNKNOWN_ERROR:
						error = context.getString(StringIds.operation_failed);
						break;
					default:
						throw new IllegalArgumentException("Invalid error type: " + status.getPayload());
				}
			}
			status.setMessage(error);
			progress.onItemDone(status);
		}
	}

	@Override
	public void doWork() throws Exception {
		if (progress != null) {
			progress.onComplete();
		}

		if (destination == null) {
			throw new IllegalArgumentException("No dest file!");
		}

		if (adapter == null) {
			throw new IllegalArgumentException("No listener!");
		}

		// A destination that does not exist yet is judged by its nearest existing ancestor, which
		// must be writable.
		StorageFile realDest = destination;
		if (!realDest.exists()) {
			realDest = FileUtils.firstExistingParent(destination, null);
		}

		if (realDest == null || !realDest.canWrite()) {
			status.setPayload(TransferError.UNABLE_CREATE_FILE);
			return;
		}

		Object[] files = adapter.listRoots();
		for (Object file : files) {
			if (status.isFlagSet()) {
				return;
			}
			measure(file, null);
		}

		// The whole measured size is checked once before copying starts; a shortfall ends the run
		// before any item is copied.
		if (totalBytes > 0) {
			long remaining = FileUtils.remainingSpace(realDest.getAbsolutePath(), totalBytes);
			if (remaining > 0) {
				status.setPayload(TransferError.NOT_ENOUGH_SPACE);
				status.setResult(remaining);
				return;
			}
		}

		if (status.isFlagSet()) {
			return;
		}

		// The totals are reported before the first item, so the listener knows the full count and
		// size in advance.
		if (progress != null) {
			progress.onProgress(fileCount, totalBytes);
		}

		for (Object file : files) {
			if (status.isFlagSet()) {
				return;
			}
			copyRecursive(createChildTask(destination, file), true);
		}

		status.setCancelled(!status.isFlagSet());
	}

	/**
	 * The target is named by the adapter's child name inside the given folder.
	 */
	private StorageFile childDestination(StorageFile folder, Object child) {
		return new StorageFile(folder, adapter.getChildName(child));
	}

	private ProgressInfo2 describeItem(ReplaceableFile task) {
		return new ProgressInfo2(adapter.getDisplayName(task.getObject()), task.getTarget().getAbsolutePath());
	}

	@Override
	public OperationStatus getTaskState() {
		return status;
	}

	@Override
	public void onStart() {
		// Re-arms the single retry for a new run.
		canRetry = true;
	}

	@Override
	public void setProgressListener(FileMapper resolver) {
		this.resolver = resolver;
	}

	@Override
	public void onResult(TaskListener listener) {
		this.progress = listener;
	}

	public StorageFile[] getCopiedFiles() {
		return (StorageFile[]) copiedFiles.toArray(new StorageFile[0]);
	}

	public void setRemoveIncomplete(boolean removeIncomplete) {
		this.removeIncomplete = removeIncomplete;
	}

	public void setUseResolver(boolean useResolver) {
		this.useResolver = useResolver;
	}

	public void setCanonicalCheck(boolean canonicalCheck) {
		this.canonicalCheck = canonicalCheck;
	}

	public void setUseTempFile(boolean useTempFile) {
		this.useTempFile = useTempFile;
	}

	public void setLinker(LinkCreator linker) {
		this.linker = linker;
	}
}
