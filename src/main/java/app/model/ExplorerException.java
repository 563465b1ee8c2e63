package app.model;

/**
 * An exception for the explorer.
 */
public class ExplorerException extends Exception {
    /**
     * Wraps the underlying cause without adding a message of its own.
     */
    public ExplorerException(Throwable throwable) {
        super(throwable);
    }
}
