package crypto;

import java.io.IOException;

/**
 * Destination of transformed bytes; close() ends the data, so a transform writes its last block
 * there.
 */
public interface OutputChannel {
    void write(byte[] buffer, int offset, int length) throws IOException;

    void flush() throws IOException;

    void close() throws IOException;
}
