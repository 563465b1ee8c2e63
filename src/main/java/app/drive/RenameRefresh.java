/*
 * Runnable posted after a successful rename; it selects the new path in the recorded folder.
 */
package app.drive;

class RenameRefresh implements Runnable {
    final RenameAction action;

    RenameRefresh(final RenameAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        action.matcher.fragment.notifySelection(action.matcher.item, action.newPath);
    }
}
