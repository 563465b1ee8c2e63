/*
 * Prepares a delete confirmation. createTask walks the selected files, records each absolute path
 * for display and asks FileReferenceDao whether any selected folder has hidden children. It then
 * builds singular or plural messages and returns a DeleteConfirmDialog that shows them. If the
 * cancel flag is raised, createTask returns null before any dialog is built.
 */
package app.files;

import android.content.Context;
import android.widget.TextView;

import com.torvazo.fsexplorer.R;

import app.browser.LockedToggle;
import app.browser.NamedValues;
import app.common.Action;
import app.common.TaskFactory;
import app.database.FileReferenceDao;
import app.files2.AppUtils;
import app.files2.StorageFile;

class DeleteTask extends TaskFactory {
    final StorageFile[] files;
    final boolean recycleAllowed;
    final Context context;
    final app.common.Action.Consumer callback;
    final TextView view;

    @Override
    public Action createTask(final LockedToggle enabledState) {
        NamedValues<String> files =
                new NamedValues<>(null);

        boolean hasHiddenChild = false;

        // The cancel flag is checked before each file, so a cancel stops the scan before the
        // remaining files are visited.
        for (StorageFile f : this.files) {

            if (enabledState.isEnabled()) {
                // cancel
                return null;
            }

            String path = f.getAbsolutePath();

            // The database is queried only for directories and only until the first hit. Once the
            // flag is true, later folders are not checked.
            if (!hasHiddenChild && f.isDirectory()) {
                hasHiddenChild =
                        FileReferenceDao.getInstance().hasHiddenChild(path);
            }

            files.addValue(path);
        }

        boolean recycle = recycleAllowed;

        // For example, three files give the remove label, a space, and then the quantity formatted
        // with the plural items resource.
        String title = context.getString(R.string.remove) + " " +
                AppUtils.formatQuantity(context, this.files.length, R.string.item, R.string.items);

        // Exactly one file selects the singular text; any other count selects the plural.
        String warnMessageWhenCheckedWhenRemoveFromRecycle =
                this.files.length == 1 ?
                        context.getString(R.string.sure_delete_file) : context.getString(R.string.sure_delete_files);

        String warnMessageWhenRemovePermanently =
                this.files.length == 1 ?
                        context.getString(R.string.sure_delete_file_permanently) : context.getString(R.string.sure_delete_files_permanently);

        // With recycling allowed, the recycle-bin text is the default; otherwise the
        // permanent-delete text is.
        String defaultMessage =
                recycleAllowed && recycle ? warnMessageWhenCheckedWhenRemoveFromRecycle : warnMessageWhenRemovePermanently;

        // Null when recycling is not allowed. DeleteConfirmDialog passes it on unchanged to the
        // checkbox helper.
        String recycleMsg =
                recycleAllowed ? context.getString(R.string.move_to_recycle_bin) : null;

        return new DeleteConfirmDialog(this, title, defaultMessage,
                recycle,
                recycleMsg,
                files, hasHiddenChild,
                warnMessageWhenCheckedWhenRemoveFromRecycle, warnMessageWhenRemovePermanently);
    }

    DeleteTask(StorageFile[] files, boolean recycleAllowed, Context context, Action.Consumer callback, TextView view) {
        this.files = files;
        this.recycleAllowed = recycleAllowed;
        this.context = context;
        this.callback = callback;
        this.view = view;
    }
}
