/*
 * When the task reports isCancelled true, which run sets after finishing without a cancel, closes
 * the old permissions dialog and drops the tapped permission from the file's list. It then reopens
 * the dialog if any permissions remain and passes the session to the helper's share listener.
 */
package drive.share;

import app.common.Action;
import app.common.ChooserSession;

import com.google.api.services.drive.model.Permission;

import java.util.List;

import app.browser.OperationStatus;

class RevokeResultCallback implements Action.Consumer {
    final RevokeClickListener clickListener;

    public void onShareResult(ChooserSession session) {
        OperationStatus status = session.getConflictPolicy();
        if (status.isCancelled()) {
            clickListener.dialog.dismissSafely();
            List<Permission> ps = clickListener.f.getDriveFile().getPermissions();
            // Edits the file's own permission list in place, so later menus see the list without
            // p.
            ps.remove(clickListener.p);
            if (!ps.isEmpty()) {
                clickListener.helper.showPermissions(clickListener.f, ps);
            }
            if (clickListener.helper.shareListener != null) {
                clickListener.helper.shareListener.accept(session);
            }
        }
    }

    RevokeResultCallback(RevokeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void accept(Object o) {
        onShareResult((ChooserSession) o);
    }
}
