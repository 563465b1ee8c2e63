/*
 * Callbacks, all abstract, for a total size, per-path size deltas, an empty result, a rename and
 * each added item's status.
 */
package app.common;

import app.browser.OperationStatus;

public abstract class FileEventListener {

    public abstract void onTotal(long total);

    public abstract void onSizeChanged(String path, long delta);

    public abstract void onEmpty();

    public abstract void onRename(String sourcePath, String targetPath);

    public abstract void onItemAdded(OperationStatus status);
}
