/*
 * Shows the result of RecycleTask's scan under the fixed cannot-be-recycled message instead of a
 * caller title. The files that can go to the bin and the missing, unwritable, contains-bin and
 * inaccessible groups are passed to DialogUtils.confirmWithWarnings with the caller's consumer.
 */
package app.files;

import com.torvazo.fsexplorer.R;

import app.browser.NamedValues;
import app.common.Action;
import app.files2.DialogUtils;
import app.files2.StorageFile;

class RecycleExecution implements Action {
    final RecycleTask owner;
    final StorageFile[] files;
    final NamedValues<String> notFound;
    final NamedValues<String> notWritable;
    final NamedValues<String> containsDestination;
    final NamedValues<String> notAccessible;

    @Override
    public void execute() {
        String msg =
                owner.context.getString(R.string.following_files_cannot_be_recycled);

        DialogUtils.confirmWithWarnings(owner.context, msg, owner.callback, files,
                notFound, notWritable, containsDestination, notAccessible);
    }

    RecycleExecution(RecycleTask owner, StorageFile[] files, NamedValues<String> notFound, NamedValues<String> notWritable, NamedValues<String> containsDestination, NamedValues<String> notAccessible) {
        this.owner = owner;
        this.files = files;
        this.notFound = notFound;
        this.notWritable = notWritable;
        this.containsDestination = containsDestination;
        this.notAccessible = notAccessible;
    }
}
