/*
 * When the delete confirmation first appears, sets its message and icon as if the checkbox answer
 * equaled recycleAllowed. The cast assumes the shown dialog is an ExtendedAlertDialog.
 */
package app.files;

import android.content.DialogInterface;

import app.files2.ExtendedAlertDialog;

class DialogShowListener
        implements DialogInterface.OnShowListener {
    final DeleteConfirmDialog dialog;

    DialogShowListener(DeleteConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(final DialogInterface ad) {
        dialog.updateMessage((ExtendedAlertDialog) ad, dialog.recycleAllowed);
    }
}
