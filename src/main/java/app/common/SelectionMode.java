/*
 * What a chooser lets the user select, with integer codes 1 to 4 and checks for which item kinds
 * are included.
 */
package app.common;

public enum SelectionMode {
    ONLY_FILES(1),
    ONLY_DIRS(2),
    FILES_AND_DIRS(3),
    AS_EXPLORER(4);

    public int value;

    SelectionMode(int val) {
        this.value = val;
    }

    public static SelectionMode fromValue(int v) {
        for (SelectionMode m : values()) {
            if (m.value == v) return m;
        }
        return null;
    }

    /**
     * AS_EXPLORER answers false to both includesDirs and includesFiles, so callers tell it apart
     * through this method.
     */
    public boolean isNotExplorer() {
        return this != AS_EXPLORER;
    }

    public boolean includesDirs() {
        return this == ONLY_DIRS || this == FILES_AND_DIRS;
    }

    public boolean includesFiles() {
        return this == ONLY_FILES || this == FILES_AND_DIRS;
    }
}
