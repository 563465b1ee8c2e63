package app.archive;

import a5.i_2;

import app.explorer.ArchiveEntry;

import app.files2.AppUtils;
import app.files2.FileRef;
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

import n5.m_2;
import n5.n_2;
import n5.p_2;
import n5.q_2;

import p5.g0_2;

public class ArchiveExtractor extends ArchiveTask {
    private final ArchiveType format;
    private long totalSize;
    private int entryCount;

    public ArchiveExtractor(FileRef file) {
        super(file);
        // The format is taken once from the lowercased file name and never changes.
        format = ArchiveType.fromFileName(file.getName().toLowerCase());
    }

    // Reads whatever is left of the current zip entry so the next one can be reached.
    private void drainStream(Object archive) throws IOException {
        if (archive instanceof i_2) {
            i_2 zipIn = (i_2) archive;
            byte[] buffer = new byte[4096];
            while (zipIn.read(buffer) != -1) {}
        }
    }

    /**
     * There are two passes: the first gets entryCount and, if asked, totalSize; the second runs
     * the real callback with those totals.
     */
    private void scanArchive() throws IOException {
        if (format == ArchiveType.ZIP) {
            u4.a_2 stats = new u4.a_2(this.source);
            List<c5.i_2> entries = stats.b();
            this.entryCount = entries.size();
            this.totalSize = 0L;
            if (this.computeSize) {
                for (c5.i_2 e : entries) {
                    this.totalSize += e.o();
                }
            }
        } else {
            final Counter countHandler = new Counter();
            final SizeCounter sizeHandler = new SizeCounter();
            // The counting pass always iterates entries, so every entry is read once before the
            // real pass.
            dispatchExtract(new ArchiveTask.EntryCallback() {
                @Override
                public void onEntry(Object obj, ArchiveEntry archiveEntry) {
                    ArchiveExtractor.this.throwIfCancelled();
                    countHandler.add(1);
                    // archiveEntry is null when computeSize is off, because processEntry builds
                    // entries only then; the count still rises.
                    if (archiveEntry != null) sizeHandler.add(archiveEntry.getSize());
                }
            }, true, this.computeSize);
            this.entryCount = countHandler.getCount();
            this.totalSize = sizeHandler.getTotal();
        }
        // Entries of unknown size report -1, which can push the sum below zero.
        if (this.totalSize < 0) this.totalSize = 0;
        // The real pass always builds ArchiveEntry objects, whatever computeSize was.
        dispatchExtract(this.callback, this.iterateEntries, true);
    }

    /**
     * .zip and .apk share one reader, and compressed tars are wrapped in t5.a_2 or r5.a_2 first.
     * Any other suffix is UNSUPPORTED_FORMAT.
     */
    private h5.c_2 openArchive(FileRef ref) throws h5.b_2, FileOperationException, FileNotFoundException {
        InputStream stream;
        String name = ref.getName().toLowerCase();
        if (AppUtils.endsWithAnyIgnoreCase(name, ".zip", ".apk")) {
            return new h5.e_2().g("zip", ref.openInputStream());
        }
        if (AppUtils.endsWithAnyIgnoreCase(name, ".jar")) {
            return new h5.e_2().g("jar", ref.openInputStream());
        }
        if (AppUtils.endsWithAnyIgnoreCase(name, ".tar")) {
            return new h5.e_2().g("tar", ref.openInputStream());
        }
        if (AppUtils.endsWithAnyIgnoreCase(name, ".tar.gz", ".tgz")) {
            stream = new t5.a_2(ref.openInputStream());
            return new h5.e_2().g("tar", stream);
        }
        if (AppUtils.endsWithAnyIgnoreCase(name, ".tar.bz2", ".tbz", ".tbz2", ".tb2")) {
            stream = new r5.a_2(ref.openInputStream());
            return new h5.e_2().g("tar", stream);
        }
        throw new FileOperationException(FileOperationException.ErrorType.UNSUPPORTED_FORMAT, ref);
    }

    private void extract7z(EntryCallback callback, boolean entry, boolean entries) throws IOException {
        Closeable closeable = null;
        n_2 sevenZFile = null;
        try {
            // n_2 is built from the file channel, so a stream that is not a FileInputStream fails
            // here with ClassCastException.
            closeable = (FileInputStream) source.openInputStream();
            try {
                if (password != null) {
                    sevenZFile = new n_2(((FileInputStream) closeable).getChannel(), password.toCharArray());
                } else {
                    sevenZFile = new n_2(((FileInputStream) closeable).getChannel());
                }
                // During the counting pass, entryCount and totalSize still hold their values from
                // before the scan, which are 0 on a first run.
                callback.onArchiveOpened(sevenZFile, SplitArchives.SINGLE, entryCount, totalSize);
                if (!entry) return;
                while (true) {
                    m_2 ze = sevenZFile.B();
                    if (ze != null) {
                        processEntry(sevenZFile, ze, callback, entries);
                    } else return;
                }
            } catch (IOException ex) {
                // These are mapped to the error types runWithPasswordRetry acts on, and the
                // corrupt-data message is read as a wrong password.
                if (ex instanceof g5.b_2) {
                    throw new FileOperationException(ex, FileOperationException.ErrorType.NO_PASSWORD);
                } else if (ex instanceof z6.e_2 && "Compressed data is corrupt".equals(ex.getMessage())) {
                    throw new FileOperationException(ex, FileOperationException.ErrorType.WRONG_PASSWORD);
                }
                throw ex;
            }
        } finally {
            StreamUtils.closeQuietly(sevenZFile);
            StreamUtils.closeQuietly(closeable);
        }
    }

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

    private void processEntry(Object archive, Object rawEntry, EntryCallback callback, boolean computeSize) throws IOException {
        if (archive == null) {
            throw new NullPointerException("Null archive!");
        }
        if (rawEntry == null) {
            throw new NullPointerException("Null entry!");
        }
        // When computeSize is false, toEntry is skipped and the callback gets a null entry.
        ArchiveEntry entry = computeSize ? toEntry(rawEntry) : null;
        // An unknown size (-1) on a non-directory h5.c_2 entry becomes the compressed size when
        // the raw type offers one, and otherwise stays -1.
        if (entry != null && !entry.isDirectory() && entry.getSize() == -1 && archive instanceof h5.c_2) {
            setCompressedSize((h5.a_2) rawEntry, entry);
        }
        callback.onEntry(archive, entry);
    }

    private void extractGeneric(EntryCallback callback, boolean entry, boolean entries) throws IOException {
        h5.c_2 archive = null;
        try {
            archive = openArchive(source);
            callback.onArchiveOpened(archive, SplitArchives.SINGLE, entryCount, totalSize);
            if (!entry) return;
            while (true) {
                h5.a_2 ze = archive.w();
                if (ze != null) {
                    processEntry(archive, ze, callback, entries);
                } else return;
            }
        } catch (Exception ex) {
            throw new IOException(ex);
        } finally {
            StreamUtils.closeQuietly(archive);
        }
    }

    private void setCompressedSize(h5.a_2 entry, ArchiveEntry item) {
        if (entry instanceof g0_2) {
            item.setSize(((g0_2) entry).getCompressedSize());
        } else if (entry instanceof o5.b_2) {
            item.setSize(((o5.b_2) entry).o());
        }
    }

    private void extractZip(EntryCallback callback, boolean entry, boolean entries) throws IOException {
        i_2 archive = null;
        InputStream input = null;
        try {
            input = this.source.openInputStream();
            try {
                archive = password != null
                        ? new i_2(input, password.toCharArray())
                        : new i_2(input);
                // Only the zip path can report SPLIT.
                callback.onArchiveOpened(archive, SplitArchives.isSplitArchive(source) ? SplitArchives.SPLIT : SplitArchives.SINGLE, entryCount, totalSize);
                if (!entry) {
                    return;
                }

                while (true) {
                    c5.j_2 ze = archive.x();
                    if (ze == null) {
                        break;
                    }

                    processEntry(archive, ze, callback, entries);
                    // This runs after the callback, so whatever it left unread is skipped before
                    // x() is called again.
                    drainStream(archive);
                }
            } catch (y4.a_2 ex) {
                // A missing AES password is recognised only by this exact message text.
                if ("empty or null password provided for AES decryption".equals(ex.getMessage())) {
                    throw new FileOperationException(ex, FileOperationException.ErrorType.NO_PASSWORD);
                } else if (ex.a() == y4.a_2.a_3.WRONG_PASSWORD) {
                    throw new FileOperationException(ex, FileOperationException.ErrorType.WRONG_PASSWORD);
                }
                throw ex;
            }
        } finally {
            StreamUtils.closeQuietly(archive);
            StreamUtils.closeQuietly(input);
        }
    }

    // Uses forward slashes, drops leading and trailing slashes and resolves '.' and '..' segments
    // so that the name always stays relative to the extraction folder.
    private String normalizePath(String rawEntryName) {
        String normalized = rawEntryName.replace('\\', '/');
        List<String> segments = new ArrayList<>();
        for (String segment : normalized.split("/")) {
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            // A ".." at the top is dropped, so "../../a" becomes "a"; for example, "\x\./y/../z/"
            // becomes "x/z".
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
        if (archive instanceof h5.c_2) {
            return wrapArchiveStream((h5.c_2) archive);
        }
        if (archive instanceof i_2) {
            return wrapZipStream((i_2) archive);
        }
        if (archive instanceof n_2) {
            return wrapSevenZipStream((n_2) archive);
        }
        // A null archive throws NullPointerException from getClass instead.
        throw new IllegalArgumentException("Unk. archive: " + archive.getClass());
    }

    public ArchiveEntry toEntry(Object entry) {
        String rawName;
        long rawSize;
        long rawMtime;
        boolean isDirectory;
        boolean isEncrypted = false;
        if (entry instanceof m_2) {
            m_2 raw = (m_2) entry;
            rawName = raw.getName();
            rawSize = raw.getSize();
            rawMtime = raw.a().getTime();
            isDirectory = raw.isDirectory();
            // A 7z entry counts as encrypted when one of its coders is AES-256.
            Iterable<q_2> coders = raw.f();
            if (coders != null) {
                for (q_2 coder : coders) {
                    if (coder.a() == p_2.AES256SHA256) {
                        isEncrypted = true;
                        break;
                    }
                }
            }
        } else if (entry instanceof h5.a_2) {
            h5.a_2 raw = (h5.a_2) entry;
            rawName = raw.getName();
            rawSize = raw.getSize();
            rawMtime = raw.a().getTime();
            isDirectory = raw.isDirectory();
        } else if (entry instanceof c5.j_2) {
            c5.b_2 raw = (c5.j_2) entry;
            rawName = raw.k();
            rawSize = raw.o();
            rawMtime = raw.n();
            isDirectory = raw.r();
            isEncrypted = raw.s();
        } else {
            throw new IllegalArgumentException("Unk. entry: " + entry.getClass());
        }
        // Directories are never reported as encrypted.
        if (isDirectory && isEncrypted) isEncrypted = false;
        String name = normalizePath(rawName);
        // The index is always 0, and the name is the normalized path, not the raw one.
        return new ArchiveEntry(0, name, rawSize, rawMtime, isDirectory, isEncrypted, false, false);
    }

    private InputSource wrapZipStream(i_2 archive) {
        return new EmptyInputSource() {
            @Override
            public int read(byte[] buffer) throws IOException {
                return archive.read(buffer);
            }
        };
    }

    private InputSource wrapArchiveStream(h5.c_2 archive) {
        return new EmptyInputSource() {
            @Override
            public int read(byte[] buffer) throws IOException {
                return archive.read(buffer);
            }
        };
    }

    private InputSource wrapSevenZipStream(n_2 archive) {
        return new EmptyInputSource() {
            @Override
            public int read(byte[] buffer) throws IOException {
                return archive.read(buffer);
            }
        };
    }

    @Override
    protected void runTask() throws IOException {
        // The whole scan runs inside the password retry of execute, so after a password is
        // supplied both passes run again.
        scanArchive();
    }
}
