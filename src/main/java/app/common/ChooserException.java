/*
 * Unchecked exception for chooser failures, carrying a message and optionally the causing
 * throwable.
 */
package app.common;

public class ChooserException extends RuntimeException {

    public ChooserException(String msg) {
        super(msg);
    }

    public ChooserException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
