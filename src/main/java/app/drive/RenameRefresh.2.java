package app.drive;

class RenameRefresh implements Runnable {

    final RenameTask task;
    final String path;

    RenameRefresh(RenameTask this$1, String s) {
        task = this$1;
        path = s;
    }

    @Override
    public void run() {
        task.listener.fragment.notifySelection(task.listener.currentItem, path);
    }
}
