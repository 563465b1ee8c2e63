package app.logging;

/**
 * Where the sign-in code writes what it does.
 */
public interface Logger {
    void log(String message);
}
