/*
 * Finishes the checksum flow on the handler's thread. An empty result list dismisses the loading
 * dialog and shows a failure toast. Otherwise the dialog is retitled as the file checksum and the
 * rows are listed.
 */
package app.files;

import com.torvazo.fsexplorer.R;

import app.files2.AppUtils;
import app.files2.DialogUtils;

class FileChecksumUiUpdate implements Runnable {
    final FileChecksumTask owner;

    @Override
    public void run() {
        if (owner.results.isEmpty()) {
            owner.dialog.dismissSafely();
            AppUtils.showLongToast(owner.context,
                    owner.context.getString(R.string.operation_failed));
        } else {

            owner.dialog.setTitle(owner.context.getString(R.string.file_checksum));

            DialogUtils.showSimpleItemList(owner.dialog, owner.results);
        }
    }

    FileChecksumUiUpdate(FileChecksumTask owner) {
        this.owner = owner;
    }
}
