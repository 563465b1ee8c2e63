/*
 * Starts a revoke ShareTask for one file when a permission row's close icon is tapped, unless a
 * task is already running. The task gets no type, so its run takes the removal path, and it is
 * dismissable; RevokeResultCallback handles its end.
 */
package drive.share;

import android.view.View;

import com.google.api.services.drive.model.Permission;

import app.explorer.DriveFileEntry;

import app.files2.DebouncedClickListener;
import app.files2.ExtendedAlertDialog;

class RevokeClickListener extends DebouncedClickListener {
    final DriveFileEntry f;
    final ExtendedAlertDialog dialog;
    final DriveShareHelper helper;
    final Permission p;

    @Override
    public void onDebouncedClick(View view) {
        if (helper.shareTask != null) {
            return;
        }

        // This task is neither added to TaskRegistry nor hideable.
        helper.shareTask = helper.new ShareTask();
        helper.shareTask.setItems(f);
        helper.shareTask.setDismissable(true);
        helper.shareTask.setDoneListener(new RevokeResultCallback(this));
        helper.shareTask.start();
    }

    RevokeClickListener(DriveShareHelper helper, DriveFileEntry f,
                        ExtendedAlertDialog dialog, Permission p) {
        this.helper = helper;
        this.f = f;
        this.dialog = dialog;
        this.p = p;
    }
}
