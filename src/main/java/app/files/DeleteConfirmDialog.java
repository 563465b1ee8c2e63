/*
 * Shows the delete confirmation once DeleteTask has gathered the paths: a message dialog with the
 * names, a recycle-bin checkbox and optional extra views. The message and icon follow the checkbox
 * answer. DialogShowListener sets them when the dialog first shows, and DialogResultCallback
 * resets them each time a checkbox result arrives. Both go through updateMessage.
 */
package app.files;

import android.view.ViewGroup;

import com.torvazo.fsexplorer.R;

import app.browser.NamedValues;
import app.common.Action;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;

class DeleteConfirmDialog implements Action {
    final DeleteTask owner;
    final String title;
    final String defaultMessage;
    final boolean recycleAllowed;
    final String recycleLabel;
    final NamedValues<String> names;
    final boolean hasHiddenChild;
    final String messageWhenChecked;
    final String messageWhenUnchecked;

    /**
     * True selects messageWhenChecked with no icon; false selects messageWhenUnchecked with a
     * warning icon. DeleteTask passes the recycle-bin text as the checked message and the
     * permanent-delete text as the unchecked one, so the warning icon appears with permanent
     * deletion.
     */
    final void updateMessage(ExtendedAlertDialog dialog, Boolean permanently) {
        dialog.setMessage(
                permanently ?
                        messageWhenChecked :
                        messageWhenUnchecked);

        if (permanently) {
            dialog.setMessageIcon(null);
        } else {
            dialog.setMessageIcon(
                    AppUiHelper.getDefaultBodyIcon(owner.context, R.drawable.ic_warning));
        }
    }

    @Override
    public void execute() {
        ExtendedAlertDialog dialog =
                ExtendedAlertDialog.createWithMessage(owner.context, title, defaultMessage);

        dialog.setOnShowListener(new DialogShowListener(this));

        // DialogResultCallback sends checkbox results back to updateMessage. owner.callback is the
        // consumer the caller passed to confirmDelete.
        DialogUtils.
                showWarningsWithCheckBox(dialog, recycleLabel, recycleAllowed, new DialogResultCallback(this), owner.callback, names);

        ViewGroup parent =
                dialog.getContainer();

        // The caller's optional view goes into the dialog container; null means there is none.
        if (owner.view != null) {
            parent.addView(owner.view);
        }

        // Added when DeleteTask found a hidden child in any selected folder.
        if (hasHiddenChild) {
            parent.addView(
                    ViewBuilder.createTextView(owner.context, null,
                            owner.context.getString(R.string.some_folder_contains_files_hidden_by_user)));
        }
    }

    DeleteConfirmDialog(DeleteTask owner, String title, String defaultMessage, boolean recycleAllowed, String recycleLabel, NamedValues<String> names, boolean hasHiddenChild, String messageWhenChecked, String messageWhenUnchecked) {
        this.owner = owner;
        this.title = title;
        this.defaultMessage = defaultMessage;
        this.recycleAllowed = recycleAllowed;
        this.recycleLabel = recycleLabel;
        this.names = names;
        this.hasHiddenChild = hasHiddenChild;
        this.messageWhenChecked = messageWhenChecked;
        this.messageWhenUnchecked = messageWhenUnchecked;
    }
}
