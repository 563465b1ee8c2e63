/*
 * IOException for transfer failures, with a message and an optional cause.
 */
package app.model;

import java.io.IOException;

public class TransferException extends IOException {
    public TransferException(String message) {
        super(message);
    }

    public TransferException(String message, Throwable cause) {
        super(message, cause);
    }
}
