/*
 * Receives a success flag together with the resulting paths.
 */
package app.model;

public interface PathsCallback {
    void onPaths(boolean successful, String[] paths);
}
