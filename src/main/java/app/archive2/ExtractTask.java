/*
 * Extracts an archive into a destination directory on a background thread, reporting per-entry
 * progress to a TaskListener. doWork checks that the nearest existing ancestor of the destination
 * is writable and roomy enough, lets the conflict resolver rename or reject an existing
 * destination, creates it and records its canonical path. extractEntries then either walks the
 * archive once with callbacks or, for split archives read by ArchiveExtractor2, scans all entries
 * first and extracts each in a pass of its own. Every entry goes through extractEntry, which keeps
 * output inside the destination, resolves conflicts and writes through a temporary file when
 * replacing.
 */
package app.archive2;

import android.content.Context;

import app.archive.ArchiveExtractor;
import app.archive.ArchiveExtractor2;
import app.archive.ArchiveTask;

import app.browser.OperationResult;
import app.browser.OperationStatus;
import app.browser.ProgressInfo2;
import app.browser.SizeCounter;

import app.common.FileMapper;
import app.common.OperationInterruptedException;
import app.common.TaskListener;
import app.common.TaskResult;

import app.explorer.ArchiveEntry;

import app.files2.AppUtils;
import app.files2.BackgroundTask;
import app.files2.FileUtils;
import app.files2.MediaStoreUtils;
import app.files2.StorageFile;
import app.files2.StreamUtils;

import app.model.FileOperationException;
import app.model.NameProvider;
import app.model.SplitArchives;

import com.torvazo.fsexplorer.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtractTask extends BackgroundTask {

	private StorageFile destDir;
	private final StorageFile archive;
	private final ArchiveTask reader;
	private boolean replaceDirectories;
	private TaskListener listener;
	private StorageFile outputFile;
	private FileMapper conflictResolver;
	private final OperationStatus result = new OperationStatus();
	private boolean checkExisting;
	private int bufferSize = 2048;
	/**
	 * Bytes the free-space check must cover; first an estimate from the archive size, then reset
	 * and replaced by the real entry total once a reader reports it.
	 */
	private long requiredSpace;
	/**
	 * Running item index for listener callbacks; starting at -1 makes the first pre-incremented
	 * entry report as 0.
	 */
	private int fileIndex = -1;
	private final List extractedFiles = new ArrayList<>();
	/**
	 * Set by doWork before any entry is extracted; extractEntry relies on it being non-null.
	 */
	private String destCanonicalPath;
	private boolean updateMediaStore = true;

	public ExtractTask(Context ctx, StorageFile archive, StorageFile destDir) {
		super(ctx);

		this.archive = archive;
		this.destDir = destDir;

		// The reader is chosen once: ArchiveExtractor2 when its native library is loaded,
		// otherwise ArchiveExtractor.
		if (ArchiveExtractor2.isNativeLoaded()) {
			this.reader = new ArchiveExtractor2(this.archive);
		} else {
			this.reader = new ArchiveExtractor(this.archive);
		}

		// These checks run after the reader is built, so a missing archive or a null destination
		// throws from the constructor.
		if (!archive.exists()) {
			throw new IllegalArgumentException("Archive not found: " + archive);
		}
		if (this.destDir == null) {
			throw new IllegalArgumentException("No dest file!");
		}
	}

	public void setReaderOptions(NameProvider nameResolver) {
		this.reader.setPasswordProvider(nameResolver);
	}

	private void checkFreeSpace() throws FileOperationException {
		// A positive return from remainingSpace is treated as a shortfall and formatted into the
		// error; zero or less passes. It reads outputFile, so doWork must set that first.
		final long remaining = FileUtils.remainingSpace(outputFile.getAbsolutePath(), requiredSpace);
		if (remaining > 0) {
			String required = this.context.getString(R.string.required_space) + ": " + FileUtils.formatSizeIn(remaining, null, AppUtils.defaultSpanCount);
			throw new FileOperationException(FileOperationException.ErrorType.NOT_ENOUGH_SPACE, required);
		}
		this.checkCancelled();
	}

	private void extractEntries() throws IOException {
		// Split archives opened by ArchiveExtractor2 take the two-phase scan path; everything else
		// is extracted during a single callback walk.
		if (reader instanceof ArchiveExtractor2 && SplitArchives.isSplitArchive(reader.getSource())) {
			extractFromScan();
		} else {
			extractWithCallbacks();
		}
	}

	private void extractFromScan() throws IOException {
		// Entries are keyed by path, so a later entry with a duplicate path replaces the earlier
		// one, and HashMap iteration does not keep archive order.
		final Map map = new HashMap<>();
		final SizeCounter sizeCounter = new SizeCounter();
		reader.extract(new ArchiveTask.EntryCallback() {
			@Override
			public void onArchiveOpened(Object handle, SplitArchives splits, int totalEntries, long size) throws FileOperationException {
				checkCancelled();
			}

			@Override
			public void onEntry(Object handle, ArchiveEntry entry) {
				checkCancelled();
				map.put(entry.getPath(), entry);
				sizeCounter.add(entry.getSize());
			}
		});
		// Free space is checked against the exact sum of entry sizes before any data is written.
		this.requiredSpace = sizeCounter.getTotal();
		checkFreeSpace();
		if (listener != null) {
			listener.onProgress(map.size(), requiredSpace);
		}
		// one pass over the archive per collected entry, stopped once that entry is extracted
		for (final ArchiveEntry entry : (Collection<ArchiveEntry>) map.values()) {
			reader.extract(new ArchiveTask.EntryCallback() {
				@Override
				public void onEntry(Object handle, ArchiveEntry current) throws IOException {
					checkCancelled();
					// Within each pass the wanted entry is matched by index, not by path.
					if (current.getIndex() == entry.getIndex()) {
						extractEntry(handle, entry);
						// Thrown only to end this pass early once the wanted entry has been
						// written.
						throw new OperationInterruptedException();
					}
				}
			});
		}
	}

	private void writeEntryStream(ArchiveTask.InputSource in, StorageFile out) throws IOException {
		OutputStream os = null;
		try {
			os = out.openOutputStream();
			final byte[] buffer = new byte[bufferSize];
			int read;
			while ((read = in.read(buffer)) != -1) {
				checkCancelled();
				os.write(buffer, 0, read);
				if (listener != null) {
					listener.onBytesDone(read);
				}
			}
		} finally {
			StreamUtils.closeQuietly(os);
		}
		// prepare is reached only after the copy loop finishes and the output is closed; if
		// writing throws, it is skipped.
		in.prepare(out);
	}

	private void extractEntry(Object hnd, ArchiveEntry entry) throws IOException {

		StorageFile outFile = new StorageFile(destDir, entry.getPath());
		// The resolved path must equal the destination or lie below it; e.g. with destination
		// /sdcard/out, an entry ../x resolves to /sdcard/x and is rejected, and the trailing
		// separator in the prefix also rejects a sibling such as /sdcard/outside.
		String canonical = FileUtils.canonicalPathOf(outFile);

		String destPrefix = destCanonicalPath.endsWith(File.separator) ? destCanonicalPath : destCanonicalPath + File.separator;
		if (!canonical.equals(destCanonicalPath) && !canonical.startsWith(destPrefix)) {
			throw new FileOperationException(FileOperationException.ErrorType.SECURITY_VULNERABILITY, outFile);
		}

		final ProgressInfo2 info = new ProgressInfo2(entry.getPath(), outFile.getAbsolutePath());

		// The resolver is consulted only for an existing target, and for an existing directory
		// only when replaceDirectories is set; a null mapping still counts the entry and reports
		// it as canceled without writing it.
		if (conflictResolver != null && outFile.exists()
				&& (replaceDirectories || !outFile.isDirectory())) {
			outFile = conflictResolver.map(outFile, true);
			if (outFile == null) {
				if (listener != null) {
					listener.onItemUpdate(++fileIndex, info, 0);
				}

				if (listener != null) {
					listener.onItemStart(fileIndex, info, new OperationResult()
							.setStatus(TaskResult.CANCELED));
				}
				return;
			}
		}

		checkCancelled();

		// Only entries placed directly in the destination are recorded, so getExtractedFiles lists
		// top-level items, not nested ones.
		if (outFile.getParentFile().equals(destDir)) {
			this.extractedFiles.add(outFile);
		}

		final ProgressInfo2 archiveEntry = new ProgressInfo2(entry.getPath(), outFile.getAbsolutePath());

		TaskResult status = TaskResult.SUCCESS;

		try {
			if (listener != null) {
				listener.onItemUpdate(++fileIndex, archiveEntry, entry.getSize());
			}

			if (entry.isLink() || !entry.isDirectory()) {

				final ArchiveTask.InputSource is = reader.openStream(hnd, entry);
				if (is != null) {

					StorageFile outFileParent = outFile.getParentFile();
					if (!outFileParent.exists()) {
						outFileParent.mkdirs();
					}

					// When the target is already present, data goes to a uniquely named temp file
					// that is then renamed over it, so a failed write leaves the existing file as
					// it was.
					final boolean overwriting = FileUtils.isListedOrExists(outFile);
					StorageFile tmpFile = null;

					try {
						if (overwriting) {
							// write to a temp file, then move it over the existing target
							tmpFile = FileUtils.withTempName(outFile);
							tmpFile = FileUtils.withUniqueName(tmpFile);
							writeEntryStream(is, tmpFile);
							// rename entry
							if (!tmpFile.renameTo(outFile)) {
								throw new IOException("Cannot rename temp file to target");
							}
						} else {
							writeEntryStream(is, outFile);
						}

						checkCancelled();

						// The native reader writes the file in prepare, so no chunk was reported.
						if (listener != null && reader instanceof ArchiveExtractor2) {
							listener.onBytesDone(entry.getSize());
						}
					} catch (IOException ex) {
						// Only a newly created file is deleted on failure. A wrong password
						// rethrows and aborts the whole extraction, while any other I/O error
						// marks just this entry failed and lets extraction continue.
						if (!overwriting) {
							FileUtils.deleteOrDefer(outFile, true);
						}
						if (ex instanceof FileOperationException
								&& ((FileOperationException) ex).getErrorType() == FileOperationException.ErrorType.WRONG_PASSWORD) {
							status = TaskResult.CANCELED;
							throw ex;
						}
						status = TaskResult.FAILED;
					} finally {
						// deleteOrDefer is called on the temp file on every path, whether or not
						// the rename succeeded.
						if (tmpFile != null) {
							FileUtils.deleteOrDefer(tmpFile, true);
						}
						// The media store is updated only for entries written successfully and
						// only while updateMediaStore is on.
						if (status == TaskResult.SUCCESS && updateMediaStore) {
							MediaStoreUtils.insertFileMedia(context.getContentResolver(), outFile);
							MediaStoreUtils.scanFiles(context, outFile);
						}
					}
				} else {
					status = TaskResult.FAILED;
				}
			} else {
				// mkdirs returning false is fine when the directory already exists.
				if (!outFile.mkdirs() && !outFile.exists()) {
					status = TaskResult.FAILED;
				}
			}
		} finally {
			// Each entry ends with one onItemStart carrying its final status; a set cancel flag
			// turns any status into CANCELED, and a failure adds the unreadable-file message with
			// the entry path.
			if (listener != null) {
				if (result.isFlagSet()) {
					status = TaskResult.CANCELED;
				}
				OperationResult opson = new OperationResult(status, null);
				if (status.isFailure()) {
					opson.setMessage(context.getString(R.string.unable_read_file) + ":\n"
							+ archiveEntry.getPath());
				}
				listener.onItemStart(fileIndex, archiveEntry, opson);
			}
		}
	}

	@Override
	public void onPreExecute() {
		reader.cancel();
	}

	@Override
	public void onError(Throwable th) {
		if (th instanceof FileOperationException) {
			result.setMessage(((FileOperationException) th).describe(context));
		} else {
			result.setMessage(context.getString(R.string.operation_failed));
		}
	}

	@Override
	public OperationStatus getTaskState() {
		return result;
	}

	@Override
	public void onFinished() {
		if (listener != null) {
			listener.onItemDone(result);
		}
	}

	@Override
	public void onStart() {
		// nothing to do
	}

	@Override
	public void doWork() throws IOException {

		if (listener != null) {
			listener.onComplete();
		}

		// Space and writability are checked on the nearest existing ancestor because destDir
		// itself may not exist yet.
		this.outputFile = FileUtils.firstExistingParent(destDir, null);

		if (outputFile == null || !outputFile.canWrite()) {
			throw new FileOperationException(FileOperationException.ErrorType.UNABLE_CREATE_FILE, outputFile);
		}

		// A rough pre-check before entry sizes are known, e.g. a 100 MB archive requires 150 MB
		// free; requiredSpace is then cleared so the extraction paths can set the real figure.
		requiredSpace = (long) (archive.length() * 1.5f);

		this.checkFreeSpace();
		requiredSpace = 0;

		// A null mapping means the existing destination was declined; the flag is set and nothing
		// is extracted.
		if (checkExisting && conflictResolver != null && destDir.exists()) {
			destDir = conflictResolver.map(destDir, false);
			if (destDir == null) {
				result.setFlag(true);
				return;
			}
		}

		this.checkCancelled();

		if (!FileUtils.createDir(destDir)) {
			throw new FileOperationException(FileOperationException.ErrorType.UNABLE_CREATE_FILE, destDir);
		}

		// Computed after createDir and after any remapping, since every entry is compared against
		// this final destination.
		destCanonicalPath = FileUtils.canonicalPathOf(destDir);

		extractEntries();

		result.setCancelled(!result.isFlagSet());
	}

	@Override
	public void setProgressListener(FileMapper resolver) {
		this.conflictResolver = resolver;
	}

	@Override
	public void onResult(TaskListener listener) {
		this.listener = listener;
	}

	/**
	 * The result lies in the archive's own directory, named after the archive.
	 */
	public static StorageFile resolveSiblingFile(StorageFile zipFile) {
		return resolveEntryFile(zipFile.getParentFile(), zipFile);
	}

	/**
	 * The unique name is computed against the source file's directory, but the returned file is
	 * placed under resolved.
	 */
	public static StorageFile resolveEntryFile(StorageFile resolved, StorageFile file) {
		String unique = FileUtils.uniqueFileName(new StorageFile(file.getParentFile(),
				sanitizeName(file)));
		return new StorageFile(resolved, unique);
	}

	public static String sanitizeName(app.files2.StorageFile file) {
		String name = FileUtils.stripExtensionOf(file);
		// Leading dots are removed so the result is not a hidden name, e.g. a stem of "..data"
		// becomes "data"; a name left blank falls back to "unzipped" before any split-part suffix
		// is stripped.
		name = name.replaceAll("^\\.+", "");
		if (AppUtils.isBlank(name)) {
			return "unzipped";
		}
		return SplitArchives.stripPartSuffix(file, name);
	}

	private void extractWithCallbacks() throws IOException {
		reader.execute(new ArchiveTask.EntryCallback() {
			@Override
			public void onArchiveOpened(Object handle, SplitArchives splits, int totalEntries, long subtotalSize) throws FileOperationException {
				checkCancelled();
				// A positive subtotal replaces the 1.5x estimate with the reported size and
				// rechecks free space; otherwise requiredSpace stays 0 and onProgress receives 0.
				if (subtotalSize > 0) {
					requiredSpace = subtotalSize;
					checkFreeSpace();
				}
				if (listener != null) {
					listener.onProgress(totalEntries, requiredSpace);
				}
			}

			@Override
			public void onEntry(Object handle, ArchiveEntry entry) throws IOException {
				checkCancelled();
				extractEntry(handle, entry);
			}
		}, true, true);
	}

	public StorageFile[] getExtractedFiles() {
		// Returns the top-level outputs in the order they were recorded; the array is empty until
		// extraction has run.
		return (StorageFile[]) this.extractedFiles.toArray(new StorageFile[0]);
	}
}
