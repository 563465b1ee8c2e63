/*
 * Runnable posted after a successful create; it selects the new path under the folder that was
 * current.
 */
package app.drive;

class CreateItemRefresh implements Runnable {
    final CreateItemAction action;

    CreateItemRefresh(final CreateItemAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        action.fragment.notifySelection(action.parent, action.newPath);
    }
}
