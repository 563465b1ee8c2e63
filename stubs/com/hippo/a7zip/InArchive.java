// Stand-in for com.hippo.a7zip.InArchive of a7zip (seven332, native p7zip binding), which is not
// served here. It opens an archive and reads its entries the way the native 7-Zip reader does, but
// in Java: ZIP (also .apk/.jar, AES or ZipCrypto passwords) through zip4j, 7z through
// commons-compress (with XZ), and tar, cpio, ar, arj (plain or gz/bz2/xz/... compressed) and lone
// compressed files through commons-compress streams. As in a7zip, the open reader is held behind
// the private field nativePtr and the password in the private field password.
package com.hippo.a7zip;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.apache.commons.compress.utils.IOUtils;

public class InArchive implements Closeable {

    /** Open readers by handle, standing for the native side's objects. */
    private static final Map<Long, Reader> READERS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    private long nativePtr;
    private String password;
    private final Charset charset;

    private InArchive(long nativePtr, String password, Charset charset) {
        this.nativePtr = nativePtr;
        this.password = password;
        this.charset = charset;
    }

    /**
     * Opens the archive in {@code store}. When {@code charset} is given, a password made only of
     * chars up to 0xFF is taken as the bytes of the real password in that charset. The two
     * callbacks (open and volume callbacks of the native reader) are not used by this stand-in.
     */
    public static InArchive open(FileSeekableInputStream store, Charset charset, String password,
                                 Object openCallback, Object volumeCallback) throws ArchiveException {
        String pw = applyCharset(password, charset);
        Reader reader = Reader.open(store.getFile(), pw);
        long handle = NEXT_HANDLE.getAndIncrement();
        READERS.put(handle, reader);
        return new InArchive(handle, password, charset);
    }

    private Reader reader() {
        Reader reader = nativePtr != 0 ? READERS.get(nativePtr) : null;
        if (reader == null) {
            throw new IllegalStateException("This InArchive is closed.");
        }
        return reader;
    }

    private static String applyCharset(String str, Charset charset) {
        if (str == null || charset == null) {
            return str;
        }
        int length = str.length();
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            if (c > 0xFF) {
                return str;
            }
            bytes[i] = (byte) c;
        }
        return new String(bytes, charset);
    }

    public int getNumberOfEntries() {
        return reader().items.size();
    }

    public boolean getArchiveBooleanProperty(PropID propID) {
        Reader reader = reader();
        if (propID == PropID.ENCRYPTED) {
            for (Item item : reader.items) {
                if (item.encrypted) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getEntryStringProperty(int index, PropID propID) {
        Item item = reader().items.get(index);
        if (propID == PropID.PATH) {
            return item.path;
        }
        return null;
    }

    public long getEntryLongProperty(int index, PropID propID) {
        Item item = reader().items.get(index);
        switch (propID) {
            case SIZE:
                return item.size;
            case M_TIME:
                return item.mtime;
            default:
                return 0;
        }
    }

    public boolean getEntryBooleanProperty(int index, PropID propID) {
        Item item = reader().items.get(index);
        switch (propID) {
            case IS_DIR:
                return item.dir;
            case ENCRYPTED:
                return item.encrypted;
            case SYM_LINK:
                return item.symlink;
            case HARD_LINK:
                return item.hardlink;
            default:
                return false;
        }
    }

    /**
     * Writes the data of entry {@code index} to {@code os}; a missing or wrong password gives
     * PasswordException.
     */
    public void extractEntry(int index, String password, OutputStream os) throws ArchiveException {
        String pw = applyCharset(password != null ? password : this.password, charset);
        Reader reader = reader();
        Item item = reader.items.get(index);
        try {
            reader.extract(index, pw, os);
        } catch (ArchiveException e) {
            throw e;
        } catch (IOException e) {
            // Encrypted data that does not decode means the password did not fit.
            if (item.encrypted) {
                throw new PasswordException("Wrong password", e);
            }
            throw new ArchiveException(e.getMessage() != null ? e.getMessage() : "Data error", e);
        }
    }

    @Override
    public void close() {
        if (nativePtr != 0) {
            Reader reader = READERS.remove(nativePtr);
            nativePtr = 0;
            if (reader != null) {
                reader.close();
            }
        }
    }

    /** As 7-Zip reports a path: '/' separated, without the trailing '/' of a folder. */
    static String itemPath(String name) {
        if (name == null) {
            return null;
        }
        String path = name.replace('\\', '/');
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /** One entry as the native reader reports it. */
    static final class Item {
        String path;
        long size;
        long mtime;
        boolean dir;
        boolean encrypted;
        boolean symlink;
        boolean hardlink;
    }

    abstract static class Reader {
        final File file;
        final List<Item> items = new ArrayList<>();

        Reader(File file) {
            this.file = file;
        }

        abstract void extract(int index, String password, OutputStream os) throws IOException, ArchiveException;

        void close() {
        }

        static Reader open(File file, String password) throws ArchiveException {
            if (file.getName().toLowerCase().matches(".*\\.z\\d{2,3}")) {
                // A later volume of a split zip: its entries are reported by the .zip volume,
                // which reads the whole set.
                return new VolumeReader(file);
            }
            byte[] head = new byte[6];
            int n;
            try (InputStream in = new FileInputStream(file)) {
                n = IOUtils.readFully(in, head);
            } catch (IOException e) {
                throw new ArchiveException(e.getMessage() != null ? e.getMessage() : "Read error", e);
            }
            if ((n >= 4 && head[0] == 'P' && head[1] == 'K') || hasZipEnd(file)) {
                return new ZipReader(file, password);
            }
            if (n >= 6 && SevenZFile.matches(head, n)) {
                return new SevenZReader(file, password);
            }
            return new StreamReader(file);
        }
    }

    /**
     * True when the end of the file holds a zip end-of-central-directory record, as the last
     * volume (.zip) of a split set does, whose first bytes are entry data.
     */
    static boolean hasZipEnd(File file) {
        try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(file, "r")) {
            long length = raf.length();
            int tail = (int) Math.min(length, 22 + 65535);
            byte[] buf = new byte[tail];
            raf.seek(length - tail);
            raf.readFully(buf);
            for (int i = tail - 22; i >= 0; i--) {
                if (buf[i] == 'P' && buf[i + 1] == 'K' && buf[i + 2] == 5 && buf[i + 3] == 6) {
                    return true;
                }
            }
        } catch (IOException ignored) {
        }
        return false;
    }

    /** A volume whose entries another volume of the set reports. */
    static final class VolumeReader extends Reader {
        VolumeReader(File file) {
            super(file);
        }

        @Override
        void extract(int index, String password, OutputStream os) throws ArchiveException {
            throw new ArchiveException("Unavailable data");
        }
    }

    /** ZIP through zip4j; a split set (.z01, .z02, ..., .zip) is read whole from its .zip. */
    static final class ZipReader extends Reader {
        private final List<FileHeader> headers;

        ZipReader(File file, String password) throws ArchiveException {
            super(file);
            try {
                ZipFile zip = new ZipFile(file);
                headers = zip.getFileHeaders();
            } catch (ZipException e) {
                throw new ArchiveException("Unknown archive format", e);
            }
            for (FileHeader h : headers) {
                Item item = new Item();
                item.path = itemPath(h.getFileName());
                item.size = h.getUncompressedSize();
                item.mtime = h.getLastModifiedTimeEpoch();
                item.dir = h.isDirectory();
                item.encrypted = h.isEncrypted();
                items.add(item);
            }
        }

        @Override
        void extract(int index, String password, OutputStream os) throws IOException, ArchiveException {
            FileHeader header = headers.get(index);
            if (header.isEncrypted() && (password == null || password.isEmpty())) {
                throw new PasswordException("Password required");
            }
            ZipFile zip = password != null ? new ZipFile(file, password.toCharArray()) : new ZipFile(file);
            try (InputStream in = zip.getInputStream(header)) {
                IOUtils.copy(in, os);
            } catch (ZipException e) {
                if (e.getType() == ZipException.Type.WRONG_PASSWORD || header.isEncrypted()) {
                    throw new PasswordException("Wrong password", e);
                }
                throw new ArchiveException(e.getMessage() != null ? e.getMessage() : "Data error", e);
            } finally {
                zip.close();
            }
        }
    }

    /** 7z through commons-compress. */
    static final class SevenZReader extends Reader {
        private final List<SevenZArchiveEntry> entries = new ArrayList<>();
        private SevenZFile sevenZ;

        SevenZReader(File file, String password) throws ArchiveException {
            super(file);
            try {
                sevenZ = password != null ? new SevenZFile(file, password.toCharArray()) : new SevenZFile(file);
            } catch (PasswordRequiredException e) {
                throw new PasswordException("Password required", e);
            } catch (IOException e) {
                if (password != null) {
                    // encrypted headers that do not decode
                    throw new PasswordException("Wrong password", e);
                }
                throw new ArchiveException("Unknown archive format", e);
            }
            for (SevenZArchiveEntry e : sevenZ.getEntries()) {
                entries.add(e);
                Item item = new Item();
                item.path = itemPath(e.getName());
                item.size = e.getSize();
                item.mtime = e.getHasLastModifiedDate() ? e.getLastModifiedDate().getTime() : 0;
                item.dir = e.isDirectory();
                Iterable<? extends SevenZMethodConfiguration> methods = e.getContentMethods();
                if (methods != null) {
                    for (SevenZMethodConfiguration m : methods) {
                        if (m.getMethod() == SevenZMethod.AES256SHA256) {
                            item.encrypted = true;
                        }
                    }
                }
                items.add(item);
            }
        }

        @Override
        void extract(int index, String password, OutputStream os) throws IOException, ArchiveException {
            SevenZArchiveEntry entry = entries.get(index);
            if (!entry.hasStream()) {
                return;
            }
            if (items.get(index).encrypted && password == null) {
                throw new PasswordException("Password required");
            }
            // The reader is opened again with the password of this call.
            SevenZFile in = password != null ? new SevenZFile(file, password.toCharArray()) : new SevenZFile(file);
            try {
                for (SevenZArchiveEntry e : in.getEntries()) {
                    if (e.getName() != null && e.getName().equals(entry.getName())
                            && e.getSize() == entry.getSize()) {
                        try (InputStream is = in.getInputStream(e)) {
                            IOUtils.copy(is, os);
                        }
                        return;
                    }
                }
                throw new ArchiveException("Unavailable data");
            } finally {
                in.close();
            }
        }

        @Override
        void close() {
            try {
                sevenZ.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * tar, cpio, ar, arj, dump (plain or compressed) and single compressed files, read as streams:
     * the entry list is made in one pass and every extraction reads up to its entry again.
     */
    static final class StreamReader extends Reader {
        private boolean single;

        StreamReader(File file) throws ArchiveException {
            super(file);
            InputStream in = null;
            try {
                in = openData();
                if (single) {
                    Item item = new Item();
                    item.path = singleName(file.getName());
                    // The size is always -1 (unknown) here, even for gzip, whose uncompressed size
                    // the native gzip handler reads from the file's trailer.
                    item.size = -1;
                    item.mtime = file.lastModified();
                    items.add(item);
                    return;
                }
                ArchiveInputStream ais = (ArchiveInputStream) in;
                org.apache.commons.compress.archivers.ArchiveEntry e;
                while ((e = ais.getNextEntry()) != null) {
                    Item item = new Item();
                    item.path = itemPath(e.getName());
                    item.size = e.getSize();
                    Date date = e.getLastModifiedDate();
                    item.mtime = date != null ? date.getTime() : 0;
                    item.dir = e.isDirectory();
                    if (e instanceof TarArchiveEntry) {
                        item.symlink = ((TarArchiveEntry) e).isSymbolicLink();
                        item.hardlink = ((TarArchiveEntry) e).isLink();
                    }
                    items.add(item);
                }
            } catch (IOException ex) {
                throw new ArchiveException("Unknown archive format", ex);
            } finally {
                IOUtils.closeQuietly(in);
            }
        }

        /** The archive stream, or the decompressed data of a lone compressed file. */
        private InputStream openData() throws IOException, ArchiveException {
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            boolean compressed = false;
            try {
                String compressor = CompressorStreamFactory.detect(in);
                in = new BufferedInputStream(new CompressorStreamFactory().createCompressorInputStream(compressor, in));
                compressed = true;
            } catch (org.apache.commons.compress.compressors.CompressorException notCompressed) {
                // not compressed: read the archive as it is
            }
            try {
                String format = ArchiveStreamFactory.detect(in);
                return new ArchiveStreamFactory().createArchiveInputStream(format, in);
            } catch (org.apache.commons.compress.archivers.ArchiveException notArchive) {
                if (compressed) {
                    single = true;
                    return in;
                }
                in.close();
                throw new ArchiveException("Unknown archive format", notArchive);
            }
        }

        private static String singleName(String name) {
            String lower = name.toLowerCase();
            for (String ext : new String[]{".gz", ".bz2", ".xz", ".lzma", ".z", ".zst", ".br", ".lz4", ".sz"}) {
                if (lower.endsWith(ext) && name.length() > ext.length()) {
                    return name.substring(0, name.length() - ext.length());
                }
            }
            return name;
        }

        @Override
        void extract(int index, String password, OutputStream os) throws IOException, ArchiveException {
            InputStream in = openData();
            try {
                if (single) {
                    IOUtils.copy(in, os);
                    return;
                }
                ArchiveInputStream ais = (ArchiveInputStream) in;
                org.apache.commons.compress.archivers.ArchiveEntry e;
                int i = 0;
                while ((e = ais.getNextEntry()) != null) {
                    if (i++ == index) {
                        if (e instanceof TarArchiveEntry && ((TarArchiveEntry) e).isSymbolicLink()) {
                            os.write(((TarArchiveEntry) e).getLinkName().getBytes("UTF-8"));
                        } else {
                            IOUtils.copy(ais, os);
                        }
                        return;
                    }
                }
                throw new ArchiveException("Unavailable data");
            } finally {
                in.close();
            }
        }
    }
}
