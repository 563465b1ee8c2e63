/*
 * Wraps an InputStream and reports reads to an optional ReadListener, passing each call through to
 * the source unchanged. Each read first flushes the size of the previous read through
 * onBytesFlushed, then stores and announces the new size through onBytesRead, so count holds only
 * the latest amount, never a running total. Skips, marks and resets are not reported. close
 * flushes whatever is pending once and then closes the source quietly; later calls return at once.
 */
package app.common;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import app.files2.StorageFile;
import app.files2.StreamUtils;

public class CountingInputStream extends InputStream {

    public interface ReadListener {
        void onBytesRead(int count);
        void onBytesFlushed(int count);
    }

    private final InputStream source;

    /**
     * Size of the latest read not yet flushed; 0 after a flush, and -1 after an end-of-stream
     * read, which flushCount then skips because it only reports positive counts.
     */
    private int count;
    private boolean closed;
    private ReadListener listener;

    public CountingInputStream(InputStream source) {
        this.source = source;
    }

    public CountingInputStream(StorageFile file) throws FileNotFoundException {
        this(file.openInputStream());
    }

    private void flushCount() {
        if (listener != null && count > 0) {
            listener.onBytesFlushed(count);
            count = 0;
        }
    }

    /**
     * Without a listener nothing is recorded, so a listener set later sees only reads made after
     * it.
     */
    private void addCount(int n) {
        if (listener != null) {
            flushCount();
            count = n;
            listener.onBytesRead(count);
        }
    }

    @Override public synchronized void close() {
        if (closed) return;
        closed = true;
        flushCount();
        StreamUtils.closeQuietly(source);
    }

    @Override public synchronized void mark(int readLimit) {
        source.mark(readLimit);
    }

    @Override public int read() throws IOException {
        int b = source.read();
        // A single-byte read counts as one byte; -1 marks the end of the stream.
        addCount(b < 0 ? b : 1);
        return b;
    }

    @Override public synchronized void reset() throws IOException {
        source.reset();
    }

    @Override public int read(byte[] buf) throws IOException {
        int n = source.read(buf);
        addCount(n);
        return n;
    }

    @Override public int read(byte[] buf, int offset, int len) throws IOException {
        int n = source.read(buf, offset, len);
        addCount(n);
        return n;
    }

    @Override public int available() throws IOException {
        return source.available();
    }

    public boolean isClosed() {
        return closed;
    }

    @Override public boolean markSupported() {
        return source.markSupported();
    }

    public void setListener(ReadListener listener) {
        this.listener = listener;
    }

    @Override public long skip(long byteCount) throws IOException {
        return source.skip(byteCount);
    }
}
