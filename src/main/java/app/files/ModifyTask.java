/*
 * Checks a selection before a modifying operation. createTask puts each missing file under
 * not-found and each existing but unwritable file under not-writable, and keeps the rest. It then
 * returns a ModifyExecution that shows them. A raised cancel flag, checked before every file,
 * makes it return null.
 */
package app.files;

import android.content.Context;

import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.List;

import app.browser.LockedToggle;
import app.browser.NamedValues;
import app.common.Action;
import app.common.TaskFactory;
import app.files2.StorageFile;

class ModifyTask extends TaskFactory {
    final Context context;
    final StorageFile[] files;
    final String title;
    final Action.Consumer callback;

    @Override
    public Action createTask(final LockedToggle enabledState) {

        List<StorageFile> existing =
                new ArrayList<>();
        NamedValues<String> notFound =
                new NamedValues<>(context.getString(R.string.file_not_found));
        NamedValues<String> notWritable =
                new NamedValues<>(context.getString(R.string.file_not_writable));

        for (StorageFile f : files) {

            if (enabledState.isEnabled()) {
                // cancel
                return null;
            }

            // The existence test comes first, so a missing file is never reported as unwritable.
            if (!f.exists()) {

                notFound.addValue(f.toString());
            } else if (!f.canWrite()) {

                notWritable.addValue(f.toString());
            } else {
                existing.add(f);
            }
        }

        // Empty when no file passed; the groups still carry the reasons.
        StorageFile[] fis = existing.toArray(new StorageFile[0]);

        return new ModifyExecution(this, fis, notFound, notWritable);
    }

    ModifyTask(Context context, StorageFile[] files, String title, Action.Consumer callback) {
        this.context = context;
        this.files = files;
        this.title = title;
        this.callback = callback;
    }
}
