/*
 * Callback with a success flag and an untyped result object.
 */
package app.model;

public interface ResultCallback2 {
    void onResult(boolean success, Object object);
}
