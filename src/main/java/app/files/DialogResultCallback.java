/*
 * Forwards each checkbox result from the delete confirmation to DeleteConfirmDialog.updateMessage,
 * so the message and warning icon track whether the recycle-bin choice is checked.
 */
package app.files;

import app.common.Action;
import app.files2.ExtendedAlertDialog;

class DialogResultCallback
        implements Action.BiConsumer<ExtendedAlertDialog, Boolean> {
    final DeleteConfirmDialog dialog;

    @Override
    public void accept(ExtendedAlertDialog ad, Boolean p) {
        this.handleResult(ad, p);
    }

    public void handleResult(final ExtendedAlertDialog ad, final Boolean permanently) {
        dialog.updateMessage(ad, permanently);
    }

    DialogResultCallback(DeleteConfirmDialog dialog) {
        this.dialog = dialog;
    }
}
