/*
 * Decrypts a wrapped input stream on demand. Every read first calls fill(), which pulls up to 4096
 * raw bytes at a time through the engine's update. Once the source reports its end, fill() calls
 * doFinal a single time. The decrypted bytes sit in pending, with pendingPos as the read cursor,
 * and read, skip and available all consume or measure that buffer.
 */
package crypto;

import cipher.CipherEngine;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gives the decrypted bytes of the wrapped stream; the last block is decrypted once the wrapped
 * stream ends.
 */
public class DecryptingInputStream extends FilterInputStream {
    private final CipherEngine engine;
    private final byte[] readBuffer = new byte[4096];
    private byte[] pending = new byte[0];
    private int pendingPos;
    private boolean finished;

    public DecryptingInputStream(final InputStream in, final CipherEngine engine) {
        super(in);
        this.engine = engine;
    }

    // Fills pending with the next decrypted bytes; false at the end of the data.
    private boolean fill() throws IOException {
        // A loop rather than an if: an update or doFinal result may be empty, and the loop then
        // reads on instead of reporting a buffer with nothing in it.
        while (pendingPos >= pending.length) {
            // Once the end has been seen, doFinal is not called a second time and every further
            // fill reports the end.
            if (finished) {
                return false;
            }
            int n = in.read(readBuffer);
            if (n < 0) {
                finished = true;
                pending = engine.doFinal();
            } else {
                pending = engine.update(readBuffer, 0, n);
            }
            pendingPos = 0;
        }
        return true;
    }

    @Override
    public int read() throws IOException {
        if (!fill()) {
            return -1;
        }
        // Masking gives 0 to 255, so a byte of 0xff is not mistaken for the -1 end marker.
        return pending[pendingPos++] & 0xff;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!fill()) {
            return -1;
        }
        // Returns at most what is already decrypted, so a call can give fewer than len bytes even
        // before the end.
        int n = Math.min(len, pending.length - pendingPos);
        System.arraycopy(pending, pendingPos, b, off, n);
        pendingPos += n;
        return n;
    }

    @Override
    public long skip(final long n) throws IOException {
        long skipped = 0;
        // Skipped bytes are still decrypted through fill, and the result is below n only when the
        // data ends.
        while (skipped < n && fill()) {
            int step = (int) Math.min(n - skipped, pending.length - pendingPos);
            pendingPos += step;
            skipped += step;
        }
        return skipped;
    }

    @Override
    public int available() {
        // Counts only bytes already decrypted, so it is 0 before the first read and whenever
        // pending has been used up.
        return pending.length - pendingPos;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
