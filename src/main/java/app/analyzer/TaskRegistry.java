/*
 * Holds, for the whole process, one list of task sessions and one clipboard of items, and reports
 * changes to a single OperationListener, which TaskBar sets. Additions are reported through
 * onSuccess and clipboard removals through onError, each carrying only the affected items. Public
 * getters return snapshot copies. The package-private getClipboard and getTasks hand out the live
 * lists, which TaskBar binds its adapters to and edits directly.
 */
package app.analyzer;

import app.common.ChooserSession;
import app.explorer.ItemWrapper;
import app.explorer.PlaceholderItem;
import app.model.OperationListener;
import app.model.PasteSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskRegistry {
    private static final TaskRegistry instance = new TaskRegistry();
    private final List tasks = new ArrayList();
    private final List clipboard = new ArrayList();
    private OperationListener listener;

    private TaskRegistry() {
    }

    /**
     * The task is added even if it is already in the list, and the listener is notified each time.
     */
    public void addTask(ChooserSession task) {
        tasks.add(task);
        if (listener != null) {
            listener.onSuccess(PasteSource.TASK, new ChooserSession[]{task});
        }
    }

    /**
     * Items already in the clipboard by equals are dropped. The listener is notified only when
     * something new was added, and only with those new items.
     */
    public void addToClipboard(ItemWrapper... items) {
        if (items == null || items.length == 0) {
            return;
        }
        List copied = new ArrayList();
        ItemWrapper[] self = items;
        for (int i = 0; i < self.length; i++) {
            ItemWrapper item = self[i];
            if (!clipboard.contains(item)) {
                copied.add(item);
            }
        }
        if (copied.isEmpty()) {
            return;
        }
        clipboard.addAll(copied);
        if (listener != null) {
            listener.onSuccess(PasteSource.CLIPBOARD, copied.toArray(new ItemWrapper[0]));
        }
    }

    public ItemWrapper firstClipboardItem() {
        if (clipboard.isEmpty()) {
            return null;
        }
        return (ItemWrapper) clipboard.get(0);
    }

    /**
     * Searches a copy of the list and returns the first task whose getCurrentPath equals
     * targetPath, or null if none does.
     */
    public ChooserSession findTask(String targetPath) {
        List snapshot = new ArrayList(tasks);
        Iterator iterator = snapshot.iterator();
        while (iterator.hasNext()) {
            ChooserSession task = (ChooserSession) iterator.next();
            if (task.getCurrentPath().equals(targetPath)) {
                return task;
            }
        }
        return null;
    }

    public boolean hasOpenTasks() {
        List snapshot = new ArrayList(tasks);
        for (Iterator iterator = snapshot.iterator(); iterator.hasNext();) {
            ChooserSession task = (ChooserSession) iterator.next();
            if (!task.isClosed()) {
                return true;
            }
        }
        return false;
    }

    public void removeFromClipboard(ItemWrapper... items) {
        if (items == null || items.length == 0) {
            return;
        }
        List toRemove = new ArrayList();
        ItemWrapper[] arr = items;
        for (int i = 0; i < arr.length; i++) {
            ItemWrapper item = arr[i];
            if (clipboard.contains(item)) {
                toRemove.add(item);
            }
        }
        if (toRemove.isEmpty()) {
            return;
        }
        if (clipboard.removeAll(toRemove) && listener != null) {
            listener.onError(PasteSource.CLIPBOARD, toRemove.toArray(new ItemWrapper[0]));
        }
    }

    /**
     * Each path is wrapped in a placeholder ItemWrapper, so matching depends on
     * ItemWrapper.equals. The listener receives those placeholders, not the stored items.
     */
    public void removeFromClipboardPaths(String... paths) {
        if (paths == null || paths.length == 0) {
            return;
        }
        List toRemove = new ArrayList();
        String[] strArr = paths;
        for (int i = 0; i < strArr.length; i++) {
            String path = strArr[i];
            ItemWrapper candidate = new ItemWrapper(new PlaceholderItem(path), null);
            if (clipboard.contains(candidate)) {
                toRemove.add(candidate);
            }
        }
        if (toRemove.isEmpty()) {
            return;
        }
        if (clipboard.removeAll(toRemove) && listener != null) {
            listener.onError(PasteSource.CLIPBOARD, toRemove.toArray(new ItemWrapper[0]));
        }
    }

    public static TaskRegistry getInstance() {
        return instance;
    }

    public ItemWrapper[] getClipboardItems() {
        // A copy of the list is returned, so callers can iterate it while the clipboard changes.
        List items = new ArrayList(clipboard);
        return (ItemWrapper[]) items.toArray(new ItemWrapper[clipboard.size()]);
    }

    List getClipboard() {
        return clipboard;
    }

    List getTasks() {
        return tasks;
    }

    public ChooserSession[] getTaskArray() {
        List items = new ArrayList(tasks);
        return (ChooserSession[]) items.toArray(new ChooserSession[tasks.size()]);
    }

    /**
     * True only when both the task list and the clipboard are empty. TaskBar uses this to decide
     * whether to show or hide the bar.
     */
    public boolean isEmpty() {
        return tasks.isEmpty() && clipboard.isEmpty();
    }

    void setListener(OperationListener listener) {
        this.listener = listener;
    }
}
