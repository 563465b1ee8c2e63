/*
 * Builds one zip, 7z or tar archive from a set of source files and folders as a background task,
 * reporting progress for each entry to an optional listener. doWork walks the sources to count
 * items and bytes, checks that the output location is writable and has enough free space, and asks
 * the conflict mapper for a new name if the output exists. It then creates the file and passes
 * control to the writer for the chosen format. Each writer wraps its stream in an EntryWriter and
 * hands every source to addEntry, which recurses through folders and streams file bytes in
 * bufferSize chunks. The shared status object decides whether media registration runs and what
 * onFinished reports.
 */
package app.archive2;

import android.content.Context;

import app.common.FileMapper;
import app.common.TaskListener;
import app.common.TaskResult;

import app.browser.OperationResult;
import app.browser.OperationStatus;
import app.browser.ProgressInfo2;
import app.browser.ScanCounters;

import app.explorer.ArchiveOptions;

import app.files2.AppUtils;
import app.files2.BackgroundTask;
import app.files2.FileUtils;
import app.files2.MediaStoreUtils;
import app.files2.StorageFile;
import app.files2.StreamUtils;

import app.model.FileOperationException;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;

import net.lingala.zip4j.model.ZipParameters;

import com.torvazo.fsexplorer.R;

import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

import org.apache.commons.compress.utils.CountingInputStream;

public class CompressTask extends BackgroundTask {
    /**
     * Filled by the source walk in doWork; its byte total drives the free-space check and the
     * progress totals.
     */
    private final ScanCounters counters = new ScanCounters();
    /**
     * Set when the conflict mapper declines a name; once set, every reported entry becomes
     * CANCELED and media registration is skipped.
     */
    private final OperationStatus status = new OperationStatus();
    private final ArchiveOptions job;
    private final StorageFile[] sources;
    /**
     * Read buffer size for file contents; each chunk read produces one writeData call and one
     * onBytesDone call.
     */
    private int bufferSize = 2048;
    /**
     * Starts at -1 so the first pre-increment in addEntry yields 0; the count continues across all
     * sources of one run.
     */
    private int entryIndex = -1;
    private boolean applyMetadata = true;
    private FileMapper conflictResolver;
    /**
     * Normalized path of the archive being written, assigned in doWork before any writer runs,
     * because isOutputFile dereferences it.
     */
    private StorageFile arcFile;
    private TaskListener listener;

    public CompressTask(Context ctx, ArchiveOptions job, StorageFile... sources) {
        super(ctx);
        this.job = job;
        this.sources = sources;
        // The checks run in order: missing output file, then empty or null sources, then an output
        // name that does not end with the format's extension.
        if (job.getOutputFile() == null) {
            throw new IllegalArgumentException("No arc file!");
        }
        if (sources == null || sources.length == 0) {
            throw new IllegalArgumentException("No files to compress!");
        }
        if (!job.getOutputFile().getName().endsWith(job.getFormat().getExtension())) {
            throw new IllegalArgumentException("Invalid extension!");
        }
    }

    private void writeTar(String name) throws ArchiveException, FileNotFoundException {
        ArchiveOutputStream aos = null;
        OutputStream os = null;
        try {
            os = job.getOutputFile().openOutputStream();
            // The stream type is chosen by format name; only "tar" is passed in this class.
            aos = new ArchiveStreamFactory().createArchiveOutputStream(name, os);

            for (StorageFile f : sources) {
                addToTar(aos, f, name);
            }
        } finally {
            // finish runs in the finally block so the archive trailer is still attempted after a
            // failure; its IOException is dropped.
            if (aos != null) {
                try {
                    aos.finish();
                } catch (IOException ignored) {
                }
            }
            StreamUtils.closeQuietly(aos);
            StreamUtils.closeQuietly(os);
        }
    }

    private void writeSevenZ() throws IOException {
        FileOutputStream fos = null;
        SevenZOutputFile outFile = null;
        try {
            // SevenZOutputFile writes through the file channel, so the opened stream must actually
            // be a FileOutputStream or the cast fails.
            fos = (FileOutputStream) job.getOutputFile().openOutputStream();
            outFile = new SevenZOutputFile(fos.getChannel());

            for (StorageFile s : sources) {
                addToSevenZ(outFile, s);
            }
            // finish is reached only when every source was added without an exception escaping.
            outFile.finish();
        } finally {
            StreamUtils.closeQuietly(outFile);
            StreamUtils.closeQuietly(fos);
        }
    }

    private void writeZip() throws IOException {
        // A blank or missing password means no encryption; otherwise every entry uses AES with a
        // 256-bit key.
        boolean doEncrypt = !AppUtils.isBlank(job.getPassword());
        ZipParameters params = new ZipParameters();
        params.setCompressionMethod(job.getMethod());
        params.setCompressionLevel(job.getLevel().toZip4jLevel());

        if (doEncrypt) {
            params.setEncryptFiles(true);
            params.setEncryptionMethod(EncryptionMethod.AES);
            params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
        }

        ZipOutputStream zos = null;
        OutputStream os = null;
        try {
            os = job.getOutputFile().openOutputStream();
            zos = doEncrypt ? new ZipOutputStream(os, job.getPassword().toCharArray()) : new ZipOutputStream(os);

            for (StorageFile f : sources) {
                addToZip(zos, f, params);
            }
            // Closed explicitly so that errors while finishing the archive propagate; nulling it
            // keeps the finally block from closing it a second time.
            zos.close();
            zos = null;
        } finally {
            StreamUtils.closeQuietly(zos);
            StreamUtils.closeQuietly(os);
        }
    }

    private ArchiveEntry createEntry(StorageFile file, String name, String fmt) {
        // Folders and other non-regular entries get size 0; only regular files report their
        // length.
        long length = file.isFile() ? file.length() : 0;
        long time = file.lastModified();

        // Only "tar" and "zip" produce entries, and any other value throws. The 7z and zip writers
        // pass a null format and never reach this method.
        switch (fmt) {
            case "tar":
                TarArchiveEntry tarEntry = new TarArchiveEntry(name);
                tarEntry.setSize(length);
                tarEntry.setModTime(time);
                return tarEntry;
            case "zip":
                ZipArchiveEntry zipEntry = new ZipArchiveEntry(name);
                zipEntry.setSize(length);
                zipEntry.setTime(time);
                return zipEntry;
            default:
                throw new IllegalArgumentException("Not supported archive format: " + fmt);

        }
    }

    /**
     * A single folder gives its own name, a single file its name without extension, and several
     * sources the name of the first one's parent, with "/" mapped to "root". Leading dots are then
     * stripped, so a sole folder ".cache" yields "cache".
     */
    public static String defaultName(StorageFile[] sources) {
        StorageFile first = sources[0];
        String name;

        if (sources.length == 1) {
            if (first.isDirectory()) {
                name = first.getName();
            } else {
                name = FileUtils.stripExtensionOf(first);
            }
        } else {
            name = first.getParentFile().getName();
            if ("/".equals(name)) {
                name = "root";
            }
        }

        return name.replaceAll("^\\.+", "");
    }

    private void reportEntry(ProgressInfo2 fileInfo, TaskResult result) {
        if (listener != null) {
            // A set status flag overrides the given result, so entries written after cancellation
            // report CANCELED.
            if (status.isFlagSet()) {
                result = TaskResult.CANCELED;
            }
            OperationResult opResult = new OperationResult(result, null);
            if (result.isFailure()) {
                opResult.setMessage(context.getString(R.string.unable_write_file) + ":\n" + fileInfo.getPath());
            }
            listener.onItemStart(entryIndex, fileInfo, opResult);
        }
    }

    public static String outputName(StorageFile dir, StorageFile[] sources) {
        // Proposes "<default>.zip" in dir, makes it unique there, and returns that name without
        // its extension.
        StorageFile f = new StorageFile(dir, defaultName(sources) + ".zip");
        f = FileUtils.withUniqueName(f);
        return FileUtils.stripExtensionOf(f);
    }

    private void addEntry(StorageFile file, String name, String fmt, EntryWriter ew) {
        checkCancelled();
        // Hidden items are dropped only when subfolders are excluded; with subfolders included
        // they are archived.
        if (!job.isIncludeSubfolders() && file.isHidden()) {
            return;
        }
        boolean isLink = FileUtils.isSymlink(file);
        boolean isDir = file.isDirectory();
        boolean isFile = file.isFile();

        String fileName = name;
        // Real folders get a trailing slash in their entry name; a symlink to a folder keeps its
        // plain name.
        if (!isLink && isDir) {
            fileName += '/';
        }

        ProgressInfo2 fileInfo = new ProgressInfo2(file.getAbsolutePath(), fileName);
        boolean entryClosed = false;
        TaskResult result = TaskResult.SUCCESS;

        try {
            long size = file.length();
            if (listener != null) {
                // The item is announced with the next index before its entry is opened;
                // reportEntry later reports it under the same index.
                listener.onItemUpdate(++entryIndex, fileInfo, size);
            }
            ew.putEntry(file, fileName, fmt);
            // A symlinked folder is stored as a link to its canonical path instead of being
            // descended into. A failure here marks the entry FAILED but does not stop the run.
            if (isLink && isDir) {
                try {
                    String ls = FileUtils.canonicalPathOf(file);
                    ew.writeSymlink(ls);
                } catch (Exception e) {
                    result = TaskResult.FAILED;
                }
            } else if (!isLink && isDir) {
                // the folder entry is closed and reported before its children are added
                entryClosed = true;
                ew.closeEntry();
                reportEntry(fileInfo, result);
                // Children are named by prefixing the folder's entry name, e.g. "docs/" plus
                // "a.txt" becomes "docs/a.txt". A null listing adds no children.
                StorageFile[] files = file.listFiles();

                if (files != null) {
                    for (StorageFile f : files) {
                        checkCancelled();
                        addEntry(f, fileName + f.getName(), fmt, ew);
                    }
                }
            } else if (isFile) {
                StorageFile f = FileUtils.normalizePath(file);
                // Skips copying the archive into itself when the output lies inside a source
                // folder; the entry is still created, but without data.
                if (!isOutputFile(f)) {
                    CountingInputStream fis = null;
                    try {
                        fis = new CountingInputStream(f.openInputStream());
                        byte[] buf = new byte[bufferSize];
                        int n;
                        while ((n = fis.read(buf)) != -1) {
                            // Cancellation is checked before each buffer is written, so a large
                            // file can be interrupted partway through.
                            checkCancelled();
                            ew.writeData(buf, 0, n);
                            if (listener != null) {
                                listener.onBytesDone(n);
                            }
                        }
                    } finally {
                        StreamUtils.closeQuietly(fis);
                    }
                }
            }
        } catch (IOException e) {
            // An I/O error fails only this entry; the finally block still closes and reports it,
            // and the remaining sources continue.
            result = TaskResult.FAILED;
        } finally {
            // Folder entries were already closed and reported before their children, so closing
            // them again here is skipped.
            if (!entryClosed) {
                ew.closeEntry();
                reportEntry(fileInfo, result);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        // FileOperationException supplies its own localized description; any other error gets the
        // generic failure text.
        if (t instanceof FileOperationException) {
            status.setMessage(((FileOperationException) t).describe(context));
        } else {
            status.setMessage(context.getString(R.string.operation_failed));
        }
    }

    @Override
    public void onFinished() {
        if (listener != null) {
            listener.onItemDone(status);
        }
    }

    @Override
    public void doWork() throws ArchiveException, IOException {
        if (listener != null) {
            listener.onComplete();
        }

        // The location returned here must exist and be writable, or the task aborts before the
        // source walk.
        StorageFile outFile = FileUtils.firstExistingParent(job.getOutputFile(), null);

        if (outFile == null || !outFile.canWrite()) {
            throw new FileOperationException(FileOperationException.ErrorType.UNABLE_CREATE_FILE, outFile);
        }

        FileUtils.walkArray(counters, sources,
                job.isIncludeSubfolders(), status.getFlag());

        long sz = counters.getTotalBytes();
        // Total items for progress counts files, skipped items and folders together.
        int progressCount = counters.getFileCount()
                + counters.getSkippedCount() + counters.getFolderCount();
        long free = FileUtils.remainingSpace(outFile.getAbsolutePath(), sz);

        // A positive value is the extra space needed, and it is shown to the user as the required
        // amount.
        if (free > 0L) {
            String msg = context.getString(R.string.required_space) + ": "
                    + FileUtils.formatSizeIn(free, null, AppUtils.defaultSpanCount);
            throw new FileOperationException(FileOperationException.ErrorType.NOT_ENOUGH_SPACE, msg);
        }

        checkCancelled();

        // The mapper is consulted only if the output already exists. A null answer sets the status
        // flag and ends the task without writing, while any other answer replaces the output file.
        if (conflictResolver != null && job.getOutputFile().exists()) {
            StorageFile f = conflictResolver.map(job.getOutputFile(), false);

            if (f == null) {
                status.setFlag(true);
                return;
            }
            job.setOutputFile(f);
        }

        if (!FileUtils.createFile(job.getOutputFile())) {
            throw new FileOperationException(FileOperationException.ErrorType.UNABLE_CREATE_FILE, job.getOutputFile());
        }

        arcFile = FileUtils.normalizePath(job.getOutputFile());

        if (listener != null) {
            // Totals are sent once before writing so the listener can size its progress display.
            listener.onProgress(progressCount, sz);
        }

        switch (job.getFormat()) {
            case ZIP:
                writeZip();
                break;
            case SEVEN_Z:
                writeSevenZ();
                break;
            case TAR:
                writeTar("tar");
                break;
            default:
                throw new IllegalArgumentException("Unk. compression type: " + job.getFormat());
        }

        // The finished archive is registered and scanned only when the status flag is not set;
        // applyMetadata is always true in this class.
        if (!status.isFlagSet() && applyMetadata) {
            MediaStoreUtils.insertFileMedia(context.getContentResolver(), arcFile);
            MediaStoreUtils.scanFiles(context, arcFile);
        }
        status.setCancelled(!status.isFlagSet());
    }

    private void addToTar(ArchiveOutputStream aos, StorageFile f,
                          String fmt) {
        EntryWriter ew = new EntryWriter() {
            private ArchiveEntry entry;

            @Override
            public void writeSymlink(String ls)
                    throws IOException {
                // Tar entries record the target as their link name. Zip entries instead receive a
                // comment, and the sentinel bytes followed by the target are written as their
                // data.
                if (entry instanceof TarArchiveEntry) {
                    ((TarArchiveEntry) entry).setLinkName(ls);
                } else if (entry instanceof ZipArchiveEntry) {
                    ((ZipArchiveEntry) entry).setComment("symlink to: " + ls);
                    aos.write(FileUtils.SENTINEL_BYTES);
                    aos.write(ls.getBytes());
                }
            }

            @Override
            public void putEntry(StorageFile file, String name, String fmt)
                    throws IOException {
                // The entry is kept so that a later writeSymlink call can act on the entry
                // currently open.
                entry = createEntry(file, name, fmt);
                aos.putArchiveEntry(entry);
            }

            @Override
            public void writeData(byte[] buf, int offset, int len)
                    throws IOException {
                aos.write(buf, offset, len);
            }

            @Override
            public void closeEntry() {
                try {
                    // Close errors are dropped, so a failed close does not change the entry's
                    // reported result.
                    aos.closeArchiveEntry();
                } catch (IOException ignored) {
                }
            }
        };

        addEntry(f, f.getName(), fmt, ew);
    }

    private void addToSevenZ(SevenZOutputFile aos, StorageFile f) {
        EntryWriter ew = new EntryWriter() {
            @Override
            public void writeSymlink(String ls) throws IOException {
                // A 7z link is stored as entry data: the sentinel bytes followed by the target
                // path, encoded with the platform default charset.
                aos.write(FileUtils.SENTINEL_BYTES);
                aos.write(ls.getBytes());
            }

            @Override
            public void putEntry(StorageFile file, String name, String fmt) throws IOException {
                // Size and modification date are taken from the file itself, so a folder's size is
                // whatever length reports for it.
                SevenZArchiveEntry entry = aos.createArchiveEntry(file, name);
                entry.setSize(file.length());
                entry.setLastModifiedDate(new Date(file.lastModified()));
                aos.putArchiveEntry(entry);
            }

            @Override
            public void writeData(byte[] buf, int offset, int len)
                    throws IOException {
                aos.write(buf, offset, len);
            }

            @Override
            public void closeEntry() {
                try {
                    aos.closeArchiveEntry();
                } catch (IOException ignored) {
                }
            }
        };

        addEntry(f, f.getName(), null, ew);
    }

    private void addToZip(ZipOutputStream zos, StorageFile f,
                          ZipParameters params) {
        EntryWriter ew = new EntryWriter() {
            @Override
            public void putEntry(StorageFile file, String name, String fmt) throws IOException {
                // One ZipParameters instance is shared by every entry, and its name, size and time
                // are overwritten on each call.
                params.setFileNameInZip(name);
                params.setEntrySize(file.length());
                params.setLastModifiedFileTime(file.lastModified());
                zos.putNextEntry(params);
            }

            @Override
            public void writeSymlink(String ls) throws IOException {
                // The comment is set on the output stream rather than on the entry, and the marker
                // bytes and target become the entry's data.
                zos.setComment("symlink to: " + ls);
                zos.write(FileUtils.SENTINEL_BYTES);
                zos.write(ls.getBytes());
            }

            @Override
            public void writeData(byte[] buf, int offset, int len)
                    throws IOException {
                zos.write(buf, offset, len);
            }

            @Override
            public void closeEntry() {
                try {
                    zos.closeEntry();
                } catch (IOException ignored) {
                }
            }
        };

        addEntry(f, f.getName(), null, ew);
    }

    private boolean isOutputFile(StorageFile f) {
        // Compares by equality against the normalized archive path, which is why addEntry
        // normalizes the file before calling this.
        return arcFile.equals(f);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void setProgressListener(FileMapper mapper) {
        conflictResolver = mapper;
    }

    @Override
    public OperationStatus getTaskState() {
        return status;
    }

    @Override
    public void onResult(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Adapts one archive stream to addEntry. Each entry is opened with putEntry, then receives
     * data or a symlink target, then is closed with closeEntry.
     */
    private interface EntryWriter {
        void writeData(byte[] buf, int offset, int len) throws IOException;

        void closeEntry();

        void writeSymlink(String path) throws IOException;

        void putEntry(StorageFile f, String name, String format) throws IOException;
    }
}
