/*
 * Unchecked exception for an interrupted operation; a null message, including the no-argument
 * form, falls back to a fixed default text.
 */
package app.common;

public class OperationInterruptedException extends RuntimeException {

    public OperationInterruptedException() {
        this(null);
    }

    public OperationInterruptedException(String msg) {
        super(msg != null ? msg : "The operation has been interrupted.");
    }
}
