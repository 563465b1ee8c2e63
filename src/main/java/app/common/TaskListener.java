/*
 * Progress callbacks for a task; every hook defaults to doing nothing except onComplete, which
 * each concrete subclass must implement.
 */
package app.common;

import app.browser.OperationResult;
import app.browser.OperationStatus;
import app.browser.ProgressInfo2;

public abstract class TaskListener {

    public void onProgress(int progress, long speed) {}

    public void onBytesDone(long sz) {}

    public void onItemStart(int index, ProgressInfo2 progressInfo, OperationResult result) {}

    public void onItemUpdate(int index, ProgressInfo2 progressInfo, long timestamp) {}

    public void onItemDone(OperationStatus status) {}

    public abstract void onComplete();
}
