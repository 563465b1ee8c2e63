/*
 * Contract for a chooser session that a caller initializes with a Context and a MessageHandler,
 * then shows or cancels, and queries for title, path, query, counts, flags and selection state.
 */
package app.common;

import android.content.Context;

import app.browser.NotificationBuilder;
import app.browser.OperationStatus;
import app.files2.DebouncedClickListener;

public interface ChooserSession {

    void cancel();
    void show();
    void initialize(Context context);
    void setHandler(MessageHandler handler);

    NotificationBuilder getLoadMode();

    String getTitle();
    String getCurrentPath();
    String getQuery();
    int getIndex();
    int getCount();
    int getFlags();
    DebouncedClickListener getStatus();
    OperationStatus getConflictPolicy();
    boolean isClosed();
    boolean isReady();
    boolean isSelectionEnabled();
    int getSelectionCount();
}
