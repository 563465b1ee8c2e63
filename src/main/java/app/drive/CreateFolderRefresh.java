/*
 * Runnable posted through the messenger once an item is created, handing its new path to
 * notifySelection.
 */
package app.drive;

class CreateFolderRefresh implements Runnable {

    final CreateFolderTask task;
    final String path;

    CreateFolderRefresh(CreateFolderTask this$1, String s) {
        task = this$1;
        path = s;
    }

    @Override
    public void run() {
        task.fragment.notifySelection(task.parentItem, path);
    }
}
