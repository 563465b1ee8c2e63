package app.files;

import com.torvazo.fsexplorer.R;

import app.browser.NamedValues;
import app.common.Action;
import app.explorer.RecycledFileInfo;
import app.files2.DialogUtils;

/**
 * Shows the result of RestoreTask's scan under the fixed cannot-be-restored message. The
 * recycled-file records that passed and the unregistered and container-not-writable groups go to
 * DialogUtils.confirmWithWarnings with the caller's consumer. Unlike the other executions, it
 * passes RecycledFileInfo records, not StorageFile objects.
 */
class RestoreExecution implements Action {
    final RestoreTask owner;
    final RecycledFileInfo[] infos;
    final NamedValues<String> unregistered;
    final NamedValues<String> containerNotWritable;

    @Override
    public void execute() {
        String msg =
                owner.context.getString(R.string.following_files_cannot_be_restored);

        DialogUtils.confirmWithWarnings(owner.context, msg, owner.callback, infos,
                unregistered, containerNotWritable);
    }

    RestoreExecution(RestoreTask owner, RecycledFileInfo[] infos, NamedValues<String> unregistered, NamedValues<String> containerNotWritable) {
        this.owner = owner;
        this.infos = infos;
        this.unregistered = unregistered;
        this.containerNotWritable = containerNotWritable;
    }
}
