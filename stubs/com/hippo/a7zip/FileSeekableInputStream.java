// Stand-in for com.hippo.a7zip.FileSeekableInputStream of a7zip (seven332, native p7zip binding),
// which is not served here: a seekable read-only stream over one file, handed to InArchive.open.
package com.hippo.a7zip;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSeekableInputStream implements Closeable {

    private final File file;
    private final RandomAccessFile raf;

    public FileSeekableInputStream(File file) throws FileNotFoundException {
        this.file = file;
        this.raf = new RandomAccessFile(file, "r");
    }

    public FileSeekableInputStream(String path) throws FileNotFoundException {
        this(new File(path));
    }

    File getFile() {
        return file;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return raf.read(b, off, len);
    }

    public void seek(long pos) throws IOException {
        raf.seek(pos);
    }

    public long tell() throws IOException {
        return raf.getFilePointer();
    }

    public long size() throws IOException {
        return raf.length();
    }

    @Override
    public void close() throws IOException {
        raf.close();
    }
}
