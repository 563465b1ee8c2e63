/*
 * Pairs a LibraryType2 target with a long timestamp, both fixed at construction and exposed only
 * through getters.
 */
package app.explorer;

import app.model.LibraryType2;

public class StampedRef {
    private long timestamp;
    private LibraryType2 target;

    public StampedRef(LibraryType2 target2, long timestamp2) {
        target = target2;
        timestamp = timestamp2;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public LibraryType2 getTarget() {
        return target;
    }
}
