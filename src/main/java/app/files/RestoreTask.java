package app.files;

import android.content.Context;

import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.List;

import app.browser.BrowsableItem;
import app.browser.LockedToggle;
import app.browser.NamedValues;
import app.common.Action;
import app.common.TaskFactory;
import app.explorer.LocalFileEntry;
import app.explorer.RecycledFileInfo;
import app.files2.FileUtils;
import app.files2.StorageFile;

/**
 * Checks bin entries before a restore. createTask takes the RecycledFileInfo of each
 * LocalFileEntry. Entries without one are listed as unregistered, and entries whose nearest
 * existing target folder is unwritable are listed under container-not-writable. The remaining
 * records go into a RestoreExecution. A raised cancel flag returns null, and any other item type
 * throws.
 */
class RestoreTask extends TaskFactory {
    final Context context;
    final BrowsableItem[] items;
    final app.common.Action.Consumer callback;

    @Override
    public Action createTask(final LockedToggle enabledState) {
        List<RecycledFileInfo> bookmarks =
                new ArrayList<>();
        NamedValues<String> unregistered =
                new NamedValues<>(context.getString(R.string.unregistered_files));
        NamedValues<String> containerNotWritable =
                new NamedValues<>(context.getString(R.string.container_not_writable));

        for (BrowsableItem b : items) {

            if (enabledState.isEnabled()) {
                // cancel
                return null;
            }

            // Only LocalFileEntry items are accepted; any other type throws and ends the whole
            // scan.
            if (b instanceof LocalFileEntry) {
                RecycledFileInfo bookmark =
                        ((LocalFileEntry) b).getBookmark();

                // An entry with no bookmark is listed by its own path.
                if (bookmark == null) {
                    unregistered.addValue(b.getPath());
                } else {

                    // The bookmark's name is treated as a path. The first ancestor that still
                    // exists decides writability, so a missing target folder is judged by the
                    // nearest existing folder above it.
                    StorageFile file =
                            new StorageFile(bookmark.getName());

                    StorageFile parent =
                            FileUtils.firstExistingParent(file, null);

                    if (!parent.canWrite()) {
                        // The reported path is that of the ancestor, not of the file.
                        containerNotWritable.addValue(parent.getPath());
                    } else {
                        bookmarks.add(bookmark);
                    }
                }
            } else throw new IllegalArgumentException("Unexpected bin item: " + b);
        }

        // Empty when no entry passed; the groups still carry the reasons.
        RecycledFileInfo[] markedFiles =
                bookmarks.toArray(new RecycledFileInfo[0]);

        return new RestoreExecution(this, markedFiles, unregistered, containerNotWritable);
    }

    RestoreTask(Context context, BrowsableItem[] items, Action.Consumer callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
    }
}
