/*
 * Checks a move selection before it runs. createTask puts each selected file into exactly one
 * group (missing, unreadable, unwritable, blocked by canMoveTo, or inaccessible) and keeps the
 * rest as movable. It returns a DisplaceExecution that shows the groups and the movable files, or
 * null if the cancel flag is raised.
 */
package app.files;

import android.content.Context;

import com.torvazo.fsexplorer.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.browser.FileSelection;
import app.browser.LockedToggle;
import app.browser.NamedValues;
import app.common.Action;
import app.common.TaskFactory;
import app.files2.FileActions;
import app.files2.StorageFile;

class DisplaceTask extends TaskFactory {
    final Context context;
    final FileSelection[] selections;
    final StorageFile target;
    final String title;
    final Action.Consumer callback;

    @Override
    public Action createTask(final LockedToggle enabledState) {
        List<StorageFile> existing =
                new ArrayList<>();
        NamedValues<String> notFound =
                new NamedValues<>(context.getString(R.string.file_not_found));
        NamedValues<String> notReadable =
                new NamedValues<>(context.getString(R.string.file_not_readable));
        NamedValues<String> notWritable =
                new NamedValues<>(context.getString(R.string.file_not_writable));
        NamedValues<String> containsDestination =
                new NamedValues<>(context.getString(R.string.contains_destination_folder));
        NamedValues<String> notAccessible =
                new NamedValues<>(context.getString(R.string.file_not_accessible));

        for (FileSelection fs : selections) {

            if (enabledState.isEnabled()) {
                // cancel
                return null;
            }

            StorageFile f = fs.getFile();
            // When isSelected is true the file is tested for write access; otherwise it is tested
            // for read access.
            boolean all = fs.isSelected();

            // The tests run in order and stop at the first failure. For example, an existing file
            // with isSelected true and no write access goes only into notWritable, even if it is
            // also unreadable.
            if (!f.exists()) {

                notFound.addValue(f.toString());
            } else if (!all && !f.canRead()) {
                notReadable.addValue(f.toString());
            } else if (all && !f.canWrite()) {
                notWritable.addValue(f.toString());
            } else {
                try {

                    // A false answer puts the entry under the contains-destination label.
                    if (!FileActions.canMoveTo(target, f)) {

                        containsDestination.addValue(f.toString());
                    } else {

                        existing.add(f);
                    }
                } catch (IOException e) {

                    notAccessible.addValue(f.toString());
                }
            }
        }

        // Empty when every file failed a check; the groups still carry the reasons.
        StorageFile[] fis = existing.toArray(new StorageFile[0]);

        return new DisplaceExecution(this, fis,
                notFound, notReadable, notWritable, containsDestination, notAccessible);
    }

    DisplaceTask(Context context, FileSelection[] selections, StorageFile target, String title, Action.Consumer callback) {
        this.context = context;
        this.selections = selections;
        this.target = target;
        this.title = title;
        this.callback = callback;
    }
}
