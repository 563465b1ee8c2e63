/*
 * Encrypts each write through the engine's update and passes any non-empty result straight on to
 * the wrapped channel. close runs doFinal once, writes what it returns and then closes the wrapped
 * channel.
 */
package crypto;

import cipher.CipherEngine;
import java.io.IOException;

/**
 * Encrypts what is written and hands it to the wrapped channel; close() writes the last block and
 * closes the wrapped channel.
 */
public class EncryptingOutputChannel implements OutputChannel {
    private final OutputChannel out;
    private final CipherEngine engine;
    private boolean closed;

    public EncryptingOutputChannel(final OutputChannel out, final CipherEngine engine) {
        this.out = out;
        this.engine = engine;
    }

    @Override
    public void write(final byte[] buffer, final int offset, final int length) throws IOException {
        if (closed) {
            throw new StreamException("Channel closed");
        }
        byte[] data = engine.update(buffer, offset, length);
        if (data.length > 0) {
            out.write(data, 0, data.length);
        }
    }

    @Override
    public void flush() throws IOException {
        // Only the wrapped channel is flushed; the cipher is not finished here, so only close
        // writes the final block.
        out.flush();
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        // Set before doFinal, so a second close returns at once even if the first one threw.
        closed = true;
        try {
            byte[] data = engine.doFinal();
            if (data.length > 0) {
                out.write(data, 0, data.length);
            }
        } finally {
            // In finally so the wrapped channel is closed even when doFinal or the last write
            // fails.
            out.close();
        }
    }
}
