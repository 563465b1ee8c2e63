/*
 * An IOException subtype for stream failures, built only from a message.
 */
package crypto;

import java.io.IOException;

public class StreamException extends IOException {
    public StreamException(final String msg) {
        super(msg);
    }
}
