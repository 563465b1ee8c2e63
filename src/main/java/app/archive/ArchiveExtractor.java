/*
 * Lists and reads archive entries in two passes and hands each one to a callback. runTask calls
 * scanArchive, which first finds the entry count and, if asked, the total size, then walks the
 * archive again with the caller's callback and passes those totals through onArchiveOpened. The
 * format taken from the file name in the constructor sends every pass through dispatchExtract to
 * the zip4j, 7z or commons-compress reader. Each reader turns raw entries into ArchiveEntry
 * objects via toEntry. Entry data is read through openStream, which reads from the open archive
 * object and so yields only the current entry's bytes.
 */
package app.archive;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.AbstractFileHeader;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.LocalFileHeader;

import app.explorer.ArchiveEntry;

import app.files2.AppUtils;
import app.files2.StorageFile;
import app.files2.StreamUtils;

import app.browser.Counter;
import app.browser.SizeCounter;

import app.model.ArchiveType;
import app.model.FileOperationException;
import app.model.SplitArchives;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

import org.tukaani.xz.CorruptedInputException;

public class ArchiveExtractor extends ArchiveTask {
    /**
     * Set once from the lower-cased file name; it selects the reader that dispatchExtract uses on
     * both passes.
     */
    private final ArchiveType format;
    /**
     * Filled in by the counting pass in scanArchive and handed to onArchiveOpened on the second
     * pass; both are still zero while the counting pass runs.
     */
    private long totalSize;
    private int entryCount;

    public ArchiveExtractor(StorageFile file) {
        super(file);
        format = ArchiveType.fromFileName(file.getName().toLowerCase());
    }

    // Reads whatever is left of the current zip entry so the next one can be reached.
    private void drainStream(Object archive) throws IOException {
        if (archive instanceof ZipInputStream) {
            ZipInputStream zipIn = (ZipInputStream) archive;
            byte[] buffer = new byte[4096];
            while (zipIn.read(buffer) != -1) {}
        }
    }

    /**
     * The second pass always builds ArchiveEntry objects, but it walks entries only when
     * iterateEntries is set; when it is false, the callback gets only onArchiveOpened with the
     * totals.
     */
    private void scanArchive() throws IOException {
        if (format == ArchiveType.ZIP) {
            // For zip, the count and sizes come from the central directory headers, so no entry
            // data is decompressed.
            ZipFile stats = new ZipFile(this.source);
            List<FileHeader> entries = stats.getFileHeaders();
            this.entryCount = entries.size();
            this.totalSize = 0L;
            if (this.computeSize) {
                for (FileHeader e : entries) {
                    this.totalSize += e.getUncompressedSize();
                }
            }
        } else {
            // Other formats are walked once with a callback that counts entries and sums sizes.
            // Sizes are added only when computeSize makes processEntry build entries; otherwise it
            // passes null, and only the count grows.
            final Counter countHandler = new Counter();
            final SizeCounter sizeHandler = new SizeCounter();
            dispatchExtract(new ArchiveTask.EntryCallback() {
                @Override
                public void onEntry(Object obj, ArchiveEntry archiveEntry) {
                    // Cancelling during the counting walk throws OperationCanceledException out of
                    // the whole scan.
                    ArchiveExtractor.this.throwIfCancelled();
                    countHandler.add(1);
                    if (archiveEntry != null) sizeHandler.add(archiveEntry.getSize());
                }
            }, true, this.computeSize);
            this.entryCount = countHandler.getCount();
            this.totalSize = sizeHandler.getTotal();
        }
        // Unknown sizes are reported as -1 and can pull the sum below zero; for example, entries
        // of -1 and 0 sum to -1, which is reported as 0.
        if (this.totalSize < 0) this.totalSize = 0;
        // Second walk with the caller's callback; entries are always built here because the third
        // argument is true.
        dispatchExtract(this.callback, this.iterateEntries, true);
    }

    /**
     * Picks a commons-compress reader by extension. .tar.gz and the bzip2 names can never end in
     * .tar, so checking .tar first cannot catch them. Any other name gets an UNSUPPORTED_FORMAT
     * FileOperationException.
     */
    private ArchiveInputStream openArchive(StorageFile ref) throws ArchiveException, FileOperationException, IOException {
        InputStream stream;
        String name = ref.getName().toLowerCase();
        if (AppUtils.endsWithAnyIgnoreCase(name, ".zip", ".apk")) {
            return new ArchiveStreamFactory().createArchiveInputStream("zip", ref.openInputStream());
        }
        if (AppUtils.endsWithAnyIgnoreCase(name, ".jar")) {
            return new ArchiveStreamFactory().createArchiveInputStream("jar", ref.openInputStream());
        }
        if (AppUtils.endsWithAnyIgnoreCase(name, ".tar")) {
            return new ArchiveStreamFactory().createArchiveInputStream("tar", ref.openInputStream());
        }
        // If the decompressor or the tar reader fails, the raw stream is closed here, because no
        // object that owns it reaches the caller.
        if (AppUtils.endsWithAnyIgnoreCase(name, ".tar.gz", ".tgz")) {
            InputStream raw = ref.openInputStream();
            try {
                stream = new GzipCompressorInputStream(raw);
                return new ArchiveStreamFactory().createArchiveInputStream("tar", stream);
            } catch (IOException | ArchiveException | RuntimeException ex) {
                StreamUtils.closeQuietly(raw);
                throw ex;
            }
        }
        if (AppUtils.endsWithAnyIgnoreCase(name, ".tar.bz2", ".tbz", ".tbz2", ".tb2")) {
            InputStream raw = ref.openInputStream();
            try {
                stream = new BZip2CompressorInputStream(raw);
                return new ArchiveStreamFactory().createArchiveInputStream("tar", stream);
            } catch (IOException | ArchiveException | RuntimeException ex) {
                StreamUtils.closeQuietly(raw);
                throw ex;
            }
        }
        throw new FileOperationException(FileOperationException.ErrorType.UNSUPPORTED_FORMAT, ref);
    }

    /**
     * SevenZFile reads from a channel taken from the source stream, so the stream must be a
     * FileInputStream or the cast throws ClassCastException.
     */
    private void extract7z(EntryCallback callback, boolean entry, boolean entries) throws IOException {
        Closeable closeable = null;
        SevenZFile sevenZFile = null;
        try {
            closeable = (FileInputStream) source.openInputStream();
            try {
                if (password != null) {
                    sevenZFile = new SevenZFile(((FileInputStream) closeable).getChannel(), password.toCharArray());
                } else {
                    sevenZFile = new SevenZFile(((FileInputStream) closeable).getChannel());
                }
                // 7z archives are always reported as SINGLE, never split.
                callback.onArchiveOpened(sevenZFile, SplitArchives.SINGLE, entryCount, totalSize);
                if (!entry) return;
                while (true) {
                    SevenZArchiveEntry ze = sevenZFile.getNextEntry();
                    if (ze != null) {
                        processEntry(sevenZFile, ze, callback, entries);
                    } else return;
                }
            } catch (IOException ex) {
                if (ex instanceof PasswordRequiredException) {
                    throw new FileOperationException(ex, FileOperationException.ErrorType.NO_PASSWORD);
                } else if (ex instanceof CorruptedInputException && "Compressed data is corrupt".equals(ex.getMessage())) {
                    throw new FileOperationException(ex, FileOperationException.ErrorType.WRONG_PASSWORD);
                }
                throw ex;
            }
        } finally {
            // Closes the reader before the stream under it; either may still be null if opening
            // failed.
            StreamUtils.closeQuietly(sevenZFile);
            StreamUtils.closeQuietly(closeable);
        }
    }

    /**
     * entry says whether to walk entries after onArchiveOpened; entries says whether processEntry
     * builds ArchiveEntry objects or passes null to the callback.
     */
    private void dispatchExtract(EntryCallback callback, boolean entry, boolean entries) throws IOException {
        switch (format) {
            case ZIP: {
                extractZip(callback, entry, entries);
                return;
            }
            case SEVEN_Z: {
                extract7z(callback, entry, entries);
                return;
            }
            case OTHER: {
                extractGeneric(callback, entry, entries);
                return;
            }
            default: {
                throw new IllegalArgumentException("Unk. decompression type: " + format);
            }
        }
    }

    /**
     * The entry is built only when computeSize is true, so callbacks must accept a null entry.
     */
    private void processEntry(Object archive, Object rawEntry, EntryCallback callback, boolean computeSize) throws IOException {
        if (archive == null) {
            throw new NullPointerException("Null archive!");
        }
        if (rawEntry == null) {
            throw new NullPointerException("Null entry!");
        }
        ArchiveEntry entry = computeSize ? toEntry(rawEntry) : null;
        // Streamed zip or tar file entries can report -1 as their size. In that case the zip
        // compressed size or the tar real size is used, while other entry types keep -1.
        if (entry != null && !entry.isDirectory() && entry.getSize() == -1 && archive instanceof ArchiveInputStream) {
            setCompressedSize((org.apache.commons.compress.archivers.ArchiveEntry) rawEntry, entry);
        }
        callback.onEntry(archive, entry);
    }

    /**
     * Reader for the OTHER format, using the stream chosen by openArchive.
     */
    private void extractGeneric(EntryCallback callback, boolean entry, boolean entries) throws IOException {
        ArchiveInputStream archive = null;
        try {
            archive = openArchive(source);
            callback.onArchiveOpened(archive, SplitArchives.SINGLE, entryCount, totalSize);
            if (!entry) return;
            while (true) {
                org.apache.commons.compress.archivers.ArchiveEntry ze = archive.getNextEntry();
                if (ze != null) {
                    processEntry(archive, ze, callback, entries);
                } else return;
            }
        } catch (IOException | RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException(ex);
        } finally {
            StreamUtils.closeQuietly(archive);
        }
    }

    private void setCompressedSize(org.apache.commons.compress.archivers.ArchiveEntry entry, ArchiveEntry item) {
        if (entry instanceof ZipArchiveEntry) {
            item.setSize(((ZipArchiveEntry) entry).getCompressedSize());
        } else if (entry instanceof TarArchiveEntry) {
            item.setSize(((TarArchiveEntry) entry).getRealSize());
        }
    }

    /**
     * Streams the zip with zip4j, so entries arrive in local-header order rather than from the
     * central directory.
     */
    private void extractZip(EntryCallback callback, boolean entry, boolean entries) throws IOException {
        ZipInputStream archive = null;
        InputStream input = null;
        try {
            input = this.source.openInputStream();
            try {
                archive = password != null
                        ? new ZipInputStream(input, password.toCharArray())
                        : new ZipInputStream(input);
                // Only this reader can report SPLIT; it asks SplitArchives.isSplitArchive about
                // the source.
                callback.onArchiveOpened(archive, SplitArchives.isSplitArchive(source) ? SplitArchives.SPLIT : SplitArchives.SINGLE, entryCount, totalSize);
                if (!entry) {
                    return;
                }

                while (true) {
                    LocalFileHeader ze = archive.getNextEntry();
                    if (ze == null) {
                        break;
                    }

                    // The callback runs first so it can read the entry through openStream; the
                    // drain then skips whatever it left unread, so getNextEntry starts at the next
                    // header.
                    processEntry(archive, ze, callback, entries);
                    drainStream(archive);
                }
            } catch (ZipException ex) {
                if ("empty or null password provided for AES decryption".equals(ex.getMessage())) {
                    throw new FileOperationException(ex, FileOperationException.ErrorType.NO_PASSWORD);
                } else if (ex.getType() == ZipException.Type.WRONG_PASSWORD) {
                    throw new FileOperationException(ex, FileOperationException.ErrorType.WRONG_PASSWORD);
                }
                throw ex;
            }
        } finally {
            // Closes the zip stream before the raw input it wraps; either may be null if opening
            // failed.
            StreamUtils.closeQuietly(archive);
            StreamUtils.closeQuietly(input);
        }
    }

    // Uses forward slashes, drops leading and trailing slashes and resolves '.' and '..' segments
    // so that the name always stays relative to the extraction folder.
    private String normalizePath(String rawEntryName) {
        String normalized = rawEntryName.replace('\\', '/');
        List<String> segments = new ArrayList<>();
        // For example, a\..\..\b/./c/ becomes a/../../b/./c/. Then "a" is added, the first ".."
        // removes it, the second finds the list empty and is dropped, and "." and the trailing
        // empty segment are skipped, giving "b/c". Input made only of slashes, dots or ".." gives
        // an empty string.
        for (String segment : normalized.split("/")) {
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            if (segment.equals("..")) {
                if (!segments.isEmpty()) {
                    segments.remove(segments.size() - 1);
                }
                continue;
            }
            segments.add(segment);
        }
        StringBuilder result = new StringBuilder();
        for (String segment : segments) {
            if (result.length() > 0) {
                result.append('/');
            }
            result.append(segment);
        }
        return result.toString();
    }

    @Override
    public InputSource openStream(Object archive, ArchiveEntry item) {
        if (archive instanceof ArchiveInputStream) {
            return wrapArchiveStream((ArchiveInputStream) archive);
        }
        if (archive instanceof ZipInputStream) {
            return wrapZipStream((ZipInputStream) archive);
        }
        if (archive instanceof SevenZFile) {
            return wrapSevenZipStream((SevenZFile) archive);
        }
        throw new IllegalArgumentException("Unk. archive: " + archive.getClass());
    }

    /**
     * Turns a 7z, commons-compress or zip4j entry into an ArchiveEntry whose name has gone through
     * normalizePath.
     */
    public ArchiveEntry toEntry(Object entry) {
        String rawName;
        long rawSize;
        long rawMtime;
        boolean isDirectory;
        boolean isEncrypted = false;
        // This branch is checked before the general commons-compress one, which a
        // SevenZArchiveEntry would also match. That way 7z entries get the missing-date handling,
        // with time 0 when no date is stored, and the encryption check.
        if (entry instanceof SevenZArchiveEntry) {
            SevenZArchiveEntry raw = (SevenZArchiveEntry) entry;
            rawName = raw.getName();
            rawSize = raw.getSize();
            rawMtime = raw.getHasLastModifiedDate() ? raw.getLastModifiedDate().getTime() : 0L;
            isDirectory = raw.isDirectory();
            // A 7z entry counts as encrypted when one of its coders is AES-256.
            Iterable<? extends SevenZMethodConfiguration> coders = raw.getContentMethods();
            if (coders != null) {
                for (SevenZMethodConfiguration coder : coders) {
                    if (coder.getMethod() == SevenZMethod.AES256SHA256) {
                        isEncrypted = true;
                        break;
                    }
                }
            }
        } else if (entry instanceof org.apache.commons.compress.archivers.ArchiveEntry) {
            org.apache.commons.compress.archivers.ArchiveEntry raw = (org.apache.commons.compress.archivers.ArchiveEntry) entry;
            rawName = raw.getName();
            rawSize = raw.getSize();
            rawMtime = raw.getLastModifiedDate().getTime();
            isDirectory = raw.isDirectory();
        } else if (entry instanceof LocalFileHeader) {
            AbstractFileHeader raw = (LocalFileHeader) entry;
            rawName = raw.getFileName();
            rawSize = raw.getUncompressedSize();
            rawMtime = raw.getLastModifiedTimeEpoch();
            isDirectory = raw.isDirectory();
            isEncrypted = raw.isEncrypted();
        } else {
            throw new IllegalArgumentException("Unk. entry: " + entry.getClass());
        }
        // Directories are never marked encrypted, even when the header or coders say so.
        if (isDirectory && isEncrypted) isEncrypted = false;
        String name = normalizePath(rawName);
        return new ArchiveEntry(0, name, rawSize, rawMtime, isDirectory, isEncrypted, false, false);
    }

    /**
     * Each wrapper forwards reads to the archive, which returns the current entry's bytes and -1
     * at its end.
     */
    private InputSource wrapZipStream(ZipInputStream archive) {
        return new EmptyInputSource() {
            @Override
            public int read(byte[] buffer) throws IOException {
                return archive.read(buffer);
            }
        };
    }

    private InputSource wrapArchiveStream(ArchiveInputStream archive) {
        return new EmptyInputSource() {
            @Override
            public int read(byte[] buffer) throws IOException {
                return archive.read(buffer);
            }
        };
    }

    private InputSource wrapSevenZipStream(SevenZFile archive) {
        return new EmptyInputSource() {
            @Override
            public int read(byte[] buffer) throws IOException {
                return archive.read(buffer);
            }
        };
    }

    @Override
    protected void runTask() throws IOException {
        scanArchive();
    }
}
