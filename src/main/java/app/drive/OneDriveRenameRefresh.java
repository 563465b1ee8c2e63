/*
 * Run on the thread that the fragment's messenger posts to, after OneDriveRenameTask has renamed
 * an item, this passes the item and its new path to notifySelection.
 */
package app.drive;

class OneDriveRenameRefresh implements Runnable {

    final OneDriveRenameTask task;
    final String path;

    OneDriveRenameRefresh(OneDriveRenameTask this$1, String s) {
        task = this$1;
        path = s;
    }

    @Override
    public void run() {
        task.listener.fragment.notifySelection(task.listener.currentItem, path);
    }
}
