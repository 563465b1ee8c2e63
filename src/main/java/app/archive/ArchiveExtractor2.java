/*
 * Opens an archive, or each part of a split archive in turn, through the a7zip native binding, and
 * reports the archive and its entries to the task's callback. Chosen entries are then written to
 * storage files. runTask drives extractAll, which calls extractArchive once per file; that method
 * opens an InArchive, optionally sums entry sizes, and calls readEntry once per index to build
 * ArchiveEntry objects. extractToFile and extractSafely first check for a missing password, then
 * hand off to extractWithPasswordRetry. The password, the current output stream and the
 * replacement input stream are shared instance state, and cancel reads that state.
 */
package app.archive;

import android.os.OperationCanceledException;

import app.common.OperationInterruptedException;

import com.hippo.a7zip.ArchiveException;
import com.hippo.a7zip.FileSeekableInputStream;
import com.hippo.a7zip.InArchive;
import com.hippo.a7zip.PasswordException;
import com.hippo.a7zip.PropID;
import com.torvazo.fsexplorer.MyApp;

import app.explorer.ArchiveEntry;

import app.model.FileOperationException;
import app.model.SplitArchives;

import app.browser.ToggleState;

import app.nativelib.NativeLoader;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.files2.AppUtils;
import app.files2.FileUtils;
import app.files2.Reflection;
import app.files2.StorageFile;
import app.files2.StreamUtils;

public class ArchiveExtractor2 extends ArchiveTask {

    private static final String className = ArchiveExtractor2.class.getName();

    /**
     * Set only when the static initializer loads the native library without throwing;
     * isNativeLoaded exposes it.
     */
    private static boolean nativeLoaded;

    /**
     * The file that extractArchive has open; replacePassword reopens this same file, so it must be
     * set before any password retry.
     */
    private StorageFile archiveFile;
    /**
     * Holds the output of the extraction in progress only for the duration of extractTo, so that
     * cancel can close it and stop the write.
     */
    private OutputStream outputStream;
    private List formats = Arrays.asList("tar", "Cpio");
    /**
     * Input stream behind the native handle that replacePassword moved into an existing InArchive;
     * it stays open while that archive is in use and is closed and cleared in extractArchive's
     * finally block.
     */
    private FileSeekableInputStream replacedStream;

    static {
        // Any Throwable, including a missing native library, leaves nativeLoaded false instead of
        // failing class initialization.
        try {
            NativeLoader.loadLibrary(MyApp.getContext(), "a7zip-extract");
            nativeLoaded = true;
        }catch(Throwable t){
            /* native lib not loaded */
        }
    }

    public ArchiveExtractor2(StorageFile file) {
        super(file);
    }

    /**
     * <p>Maps every byte of the string, encoded with the given charset, to one char.</p>
     */
    private String toLatin1String(String string, Charset from) {
        // A null string or charset returns the input unchanged.
        if (string == null || from == null) {
            return string;
        }
        // Example: "é" in UTF-8 is the bytes 0xC3 0xA9, so the result is the two chars U+00C3 and
        // U+00A9.
        byte[] data = string.getBytes(from);
        int length = data.length;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Masking with 0xff maps the signed byte to 0..255, so a negative byte such as -61
            // becomes U+00C3 rather than a char above U+00FF.
            chars[i] = (char) (((int) data[i]) & 0xff);
        }
        return new String(chars);
    }

    /**
     * Writes one entry to output and turns any ArchiveException into a FileOperationException or
     * IOException through handleError. The caller owns and closes output, and the outputStream
     * field is cleared on every path.
     */
    private void extractTo(InArchive inArchive, ArchiveEntry entry, OutputStream output) throws IOException {
        try {
            this.outputStream = output;
            inArchive.extractEntry(entry.getIndex(), password, output);
        } catch (ArchiveException e) {
            handleError(entry, e);
        } finally {
            this.outputStream = null;
        }
    }

    /**
     * Opens target and extracts into it. On WRONG_PASSWORD with a non-null password it calls
     * replacePassword and tries exactly once more on a freshly opened output. Other error types, a
     * null password and a failure of the second attempt all propagate. The output is closed on
     * every path.
     */
    private void extractWithPasswordRetry(InArchive inArchive, ArchiveEntry entry, StorageFile target) throws IOException {
        OutputStream output = null;
        try {
            output = target.openOutputStream();
            extractTo(inArchive, entry, output);
        } catch (FileOperationException e) {
            if (e.getErrorType() != FileOperationException.ErrorType.WRONG_PASSWORD) {
                throw e;
            }

            if (password == null) {
                throw e;
            }

            // The re-encoded password reaches the native side only through the swapped handle, so
            // the retry has to happen after this call.
            replacePassword(inArchive);

            StreamUtils.closeQuietly(output);

            output = target.openOutputStream();
            extractTo(inArchive, entry, output);

        } finally {
            StreamUtils.closeQuietly(output);
        }
    }

    /**
     * Split parts are processed in the order listSplitParts yields, and each part gets its own
     * onArchiveOpened and entry callbacks in SPLIT mode.
     */
    private void extractAll() throws IOException {
        SplitArchives.SplitFormat splitFormat = SplitArchives.detectSplitFormat(source);
        if (splitFormat != null) {
            Iterator<StorageFile> parts = SplitArchives.listSplitParts(source, splitFormat);
            while (parts.hasNext()) {
                extractArchive(parts.next(), SplitArchives.SPLIT);
            }
        } else {
            extractArchive(source, SplitArchives.SINGLE);
        }
    }

    /**
     * Opens one archive file, reports it through onArchiveOpened, and then, when iterateEntries is
     * set, reads every entry index from 0 to itemCount - 1.
     */
    private void extractArchive(final StorageFile archive, SplitArchives mode) throws IOException {
        FileSeekableInputStream accessFile = null;
        InArchive inArchive = null;
        try {
            archiveFile = archive;
            accessFile = new FileSeekableInputStream(archiveFile);
            try {
                // The first open passes no charset. A PasswordException with a password set
                // triggers a second open with UTF-8 and the password converted by toLatin1String,
                // and the converted form is kept in the password field for later extraction.
                inArchive = InArchive.open(accessFile, null, password, null, null);
            } catch (PasswordException e) {
                if (password == null) {
                    throw e;
                }
                password = toLatin1String(password, AppUtils.utf8Charset);
                inArchive = InArchive.open(accessFile, AppUtils.utf8Charset, password, null, null);
            }

            // An archive whose header is encrypted needs a password at open time; encryption of
            // single entries is checked later, in the extract methods.
            if (inArchive.getArchiveBooleanProperty(PropID.ENCRYPTED) && password == null) {
                throw new FileOperationException(FileOperationException.ErrorType.NO_PASSWORD);
            }

            int itemCount = inArchive.getNumberOfEntries();
            long unpackedSize = 0;
            // Sizes are summed only when computeSize is set; a total that is not positive is
            // reported as 0.
            if (computeSize) {
                for (int i = 0; i < itemCount; i++) {
                    unpackedSize += inArchive.getEntryLongProperty(i, PropID.SIZE);
                }
            }

            callback.onArchiveOpened(inArchive, mode, itemCount, unpackedSize > 0 ? unpackedSize : 0);

            // When iterateEntries is false, only the archive-level callback runs.
            if (!iterateEntries) return;

            for (int i = 0; i < itemCount; i++) {
                readEntry(inArchive, i, mode);
            }
        } catch (ArchiveException e) {
            // The native message text is the only sign of an unrecognised format, and it becomes
            // UNSUPPORTED_FORMAT; every other archive error is wrapped in IOException.
            if ("Unknown archive format".equals(e.getMessage())) {
                throw new FileOperationException(e, FileOperationException.ErrorType.UNSUPPORTED_FORMAT, archive);
            }
            throw new IOException(e);
        }finally {
            // The archive, its input and any stream adopted by replacePassword are all closed, and
            // replacedStream is reset so the next part starts without one.
            StreamUtils.closeQuietly(inArchive);
            StreamUtils.closeQuietly(accessFile);
            StreamUtils.closeQuietly(replacedStream);
            replacedStream = null;
        }
    }

    /**
     * Builds an ArchiveEntry from the native properties at index and passes it to onEntry. In
     * SPLIT mode an entry that continues into the next part produces no callback.
     */
    private void readEntry(InArchive inArchive, int index, SplitArchives mode) throws IOException {
        if (inArchive == null) {
            throw new NullPointerException("Null archive!");
        }

        // in split mode, entries that continue in the next part are skipped
        if (mode == SplitArchives.SPLIT && inArchive.getEntryBooleanProperty(index, PropID.SPLIT_AFTER)) {
            return;
        }
        String filename = inArchive.getEntryStringProperty(index, PropID.PATH);
        long size = inArchive.getEntryLongProperty(index, PropID.SIZE);
        long lastModified = inArchive.getEntryLongProperty(index, PropID.M_TIME);
        boolean isDir = inArchive.getEntryBooleanProperty(index, PropID.IS_DIR);
        boolean encrypted = inArchive.getEntryBooleanProperty(index, PropID.ENCRYPTED);
        // Symbolic, copy and generic link flags all count as a link; hard links are tracked
        // separately.
        boolean islink = inArchive.getEntryBooleanProperty(index, PropID.SYM_LINK)
                || inArchive.getEntryBooleanProperty(index, PropID.COPY_LINK)
                || inArchive.getEntryBooleanProperty(index, PropID.LINKS);
        boolean isHardlink = inArchive.getEntryBooleanProperty(index, PropID.HARD_LINK);

        if (lastModified > System.currentTimeMillis()) {/* a time in the future is treated as unknown */
            lastModified = 0;
        }

        // Only non-directory entries carry the encrypted flag.
        ArchiveEntry entry = new ArchiveEntry(index, normalizePath(filename), size, lastModified, isDir, !isDir && encrypted, islink, isHardlink);
        callback.onEntry(inArchive, entry);
    }

    /**
     * Every path throws. A PasswordException, or "Not implemented" on an encrypted entry, gives
     * WRONG_PASSWORD. "Unavailable data" gives UNAVAILABLE_DATA with the entry path. Anything
     * else, including "Not implemented" on a plain entry, is wrapped in IOException.
     */
    private void handleError(ArchiveEntry entry, ArchiveException e) throws IOException {
        if (e instanceof PasswordException) {
            throw new FileOperationException(e, FileOperationException.ErrorType.WRONG_PASSWORD);
        }
        String msg = e.getMessage();
        if ("Not implemented".equals(msg)) {
            // for an encrypted entry this is reported as a wrong password
            if (entry.isEncrypted()) {
                throw new FileOperationException(e, FileOperationException.ErrorType.WRONG_PASSWORD);
            }
        } else if ("Unavailable data".equals(msg)) {
            throw new FileOperationException(e, FileOperationException.ErrorType.UNAVAILABLE_DATA, entry.getPath());
        }
        throw new IOException(e);
    }

    private String normalizePath(String path) {
        // Backslashes become slashes, then a path of a single segment loses one leading and one
        // trailing slash. For example, "\docs\" becomes "/docs/" and then "docs", while "a/b/" is
        // unchanged because the pattern matches only paths with no inner slash.
        return path.replace('\\', '/').replaceAll("^/?([^/]+)/?$", "$1");
    }

    /**
     * Closes the given archive and opens a fresh one on archiveFile with the password re-encoded
     * by toLatin1String. It then copies the nativePtr and password fields into the caller's
     * InArchive by reflection, so the caller keeps the same object. The new stream is kept in
     * replacedStream because the adopted native handle reads from it, and newArchive is left open
     * on success.
     */
    private void replacePassword(InArchive archive) throws IOException {
        StreamUtils.closeQuietly(archive);
        StreamUtils.closeQuietly(replacedStream);
        replacedStream = null;
        InArchive newArchive = null;
        FileSeekableInputStream stream = null;
        try {
            password = toLatin1String(password, AppUtils.utf8Charset);
            stream = new FileSeekableInputStream(archiveFile);
            newArchive = InArchive.open(stream, AppUtils.utf8Charset, password, null, null);

            Object nativeHandle = Reflection.readFieldOf(newArchive, "nativePtr");
            Reflection.writeFieldOf(archive, "nativePtr", nativeHandle);

            nativeHandle = Reflection.readFieldOf(newArchive, "password");
            Reflection.writeFieldOf(archive, "password", nativeHandle);
            replacedStream = stream;

        } catch (Exception e) {

            // On failure, the half-built archive and its stream are closed and the error is
            // wrapped; the original archive was already closed above.
            StreamUtils.closeQuietly(newArchive);
            StreamUtils.closeQuietly(stream);
            throw new IOException("replacePassword failed", e);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // The local copy means the close and null check act on one value even if extractTo clears
        // the field meanwhile.
        OutputStream os = outputStream;
        if (os != null) {
            StreamUtils.closeQuietly(os);
            outputStream = null;
        }
    }

    /**
     * Extract the {@code entry} from {@code inArchive} and write to {@code target}
     *
     * @param inArchive to use
     * @param entry to extract
     * @param target file to save
     */
    public void extractToFile(final InArchive inArchive, final ArchiveEntry entry, final StorageFile target) throws IOException {
        // Directories carry no data, so they are skipped before runWithPasswordRetry runs.
        if (entry.isDirectory()) {
            return;
        }

        runWithPasswordRetry(
                new Action<Void>() {
                    @Override
                    public Void call() throws IOException {
                        // An encrypted entry with no password fails before any output file is
                        // opened.
                        if (entry.isEncrypted() && ArchiveExtractor2.this.password == null) {
                            throw new FileOperationException(FileOperationException.ErrorType.NO_PASSWORD);
                        }

                        extractWithPasswordRetry(inArchive, entry, target);
                        return null;
                    }
                }
        );

    }

    /**
     * Extract specific {@code entry} from {@code inArchive} to {@code output} safely.
     * An existing output is only replaced once the extraction succeeded.
     *
     * @param inArchive to use
     * @param entry to extract
     * @param output to save
     */
    public void extractSafely(final InArchive inArchive, final ArchiveEntry entry, final StorageFile output) throws IOException {
        if (entry.isDirectory()) {
            return;
        }

        runWithPasswordRetry(
                new Action<Void>() {
                    @Override
                    public Void call() throws IOException {
                        if (entry.isEncrypted() && ArchiveExtractor2.this.password == null) {
                            throw new FileOperationException(FileOperationException.ErrorType.NO_PASSWORD);
                        }

                        // If output already exists, the entry is extracted into a uniquely named
                        // temp sibling and renamed over output afterwards; otherwise it is written
                        // straight to output.
                        boolean existedBefore = FileUtils.isListedOrExists(output);

                        if (existedBefore) {
                            // extract into a temporary file so the existing target survives a failure
                            StorageFile tmp = FileUtils.withTempName(output);
                            try {
                                tmp = FileUtils.withUniqueName(tmp);

                                extractWithPasswordRetry(inArchive, entry, tmp);

                                if (!tmp.renameTo(output)) {
                                    throw new IOException("Cannot rename temp file to target");
                                }
                            } catch (FileOperationException e) {
                                throw e;
                            }  finally {
                                if (tmp != null) {
                                    // The temp path is deleted, or its deletion deferred, whether
                                    // or not the rename happened.
                                    FileUtils.deleteOrDefer(tmp, true);
                                }
                            }
                        } else {
                            try {
                                extractWithPasswordRetry(inArchive, entry, output);
                            } catch (FileOperationException e) {
                                // Only UNAVAILABLE_DATA removes the newly created output; other
                                // errors leave it in place.
                                if (e.getErrorType() == FileOperationException.ErrorType.UNAVAILABLE_DATA) {
                                    if (!existedBefore) {
                                        // as we open the output at this point, so make sure not leave unneeded files
                                        FileUtils.deleteOrDefer(output, true);
                                    }
                                }
                                throw e;
                            }
                        }
                        return null;
                    }
                }
        );
    }

    public static boolean isNativeLoaded() {
        return nativeLoaded;
    }

    @Override
    public InputSource openStream(final Object item, final ArchiveEntry entry) {
        return new AbstractInputSource() {
            @Override
            public void prepare(StorageFile target) throws IOException {
                extractToFile((InArchive) item, entry, target);
            }
        };
    }

    @Override
    protected void runTask() throws IOException {
        extractAll();
    }

    /**
     * Runs a full pass whose callback extracts only the wanted entry with extractSafely and then
     * throws OperationInterruptedException to end the pass. A single archive is handled in
     * onArchiveOpened, before any entry is read. Split parts wait in onEntry for the matching
     * index, and an enabled toggleState cancels at the next entry.
     */
    public void extractCancelable(final ArchiveEntry entry, final StorageFile output, final ToggleState toggleState) throws IOException {
        extract(
                new EntryCallback() {

                    @Override
                    public void onArchiveOpened(Object openedArchive, SplitArchives mode, int entryCount, long unpackedSize) throws IOException {
                        if (mode == SplitArchives.SINGLE) {
                            extractAndStop((InArchive) openedArchive);
                        }
                    }
                    @Override
                    public void onEntry(Object item, ArchiveEntry currentEntry) throws IOException {
                        if (toggleState != null && toggleState.isEnabled()) {
                            throw new OperationCanceledException();
                        }

                        if (currentEntry.getIndex() == entry.getIndex()) {
                            extractAndStop((InArchive) item);
                        }
                    }

                    private void extractAndStop(InArchive inArchive) throws IOException {
                        extractSafely(inArchive, entry, output);
                        throw new OperationInterruptedException();
                    }
                }
        );

    }
}
