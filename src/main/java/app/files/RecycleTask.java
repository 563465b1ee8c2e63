package app.files;

import android.content.Context;

import com.torvazo.fsexplorer.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.browser.LockedToggle;
import app.browser.NamedValues;
import app.common.Action;
import app.common.TaskFactory;
import app.files2.FileActions;
import app.files2.StorageFile;

/**
 * Checks files before they are moved to the recycle bin. createTask puts each file into exactly
 * one group (missing, unwritable, refused by canMoveTo for the bin folder, or inaccessible) and
 * keeps the rest. It returns a RecycleExecution that shows them. A raised cancel flag, checked
 * before every file, makes it return null.
 */
class RecycleTask extends TaskFactory {
    final Context context;
    final StorageFile[] files;
    final app.common.Action.Consumer callback;

    @Override
    public Action createTask(final LockedToggle enabledState) {

        List<StorageFile> existing =
                new ArrayList<>();
        NamedValues<String> notFound =
                new NamedValues<>(context.getString(R.string.file_not_found));
        NamedValues<String> readOnly =
                new NamedValues<>(context.getString(R.string.file_not_writable));
        NamedValues<String> containsBin =
                new NamedValues<>(context.getString(R.string.contains_destination_folder));
        NamedValues<String> notAccessible =
                new NamedValues<>(context.getString(R.string.file_not_accessible));

        // Looked up once before the loop, so every file is checked against the same bin folder.
        StorageFile binDir =
                StoragePaths.getBinDir();

        for (StorageFile f : files) {

            if (enabledState.isEnabled()) {
                // cancel
                return null;
            }

            if (!f.exists()) {

                notFound.addValue(f.toString());
            } else if (!f.canWrite()) {

                readOnly.addValue(f.toString());
            } else {
                try {

                    // A false answer puts the entry under the contains-destination label.
                    if (!FileActions.canMoveTo(binDir, f)) {

                        containsBin.addValue(f.toString());
                    } else {

                        existing.add(f);
                    }
                } catch (IOException e) {

                    notAccessible.addValue(f.toString());
                }
            }
        }

        // This local hides the files field. From here on the name means only the files that
        // passed.
        StorageFile[] files =
                existing.toArray(new StorageFile[0]);

        return new RecycleExecution(this, files, notFound, readOnly, containsBin, notAccessible);
    }

    RecycleTask(Context context, StorageFile[] files, Action.Consumer callback) {
        this.context = context;
        this.files = files;
        this.callback = callback;
    }
}
