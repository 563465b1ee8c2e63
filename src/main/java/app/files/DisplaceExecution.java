/*
 * Holds the outcome of DisplaceTask's scan and shows it. The files that passed every check go to
 * DialogUtils.confirmWithWarnings, together with one named group for each failure reason, the
 * task's title and the caller's consumer. Empty groups are passed along as they are.
 */
package app.files;

import app.browser.NamedValues;
import app.common.Action;
import app.files2.DialogUtils;
import app.files2.StorageFile;

class DisplaceExecution implements Action {
    final DisplaceTask owner;
    final StorageFile[] files;
    final NamedValues<String> notFound;
    final NamedValues<String> notReadable;
    final NamedValues<String> notWritable;
    final NamedValues<String> containsDestination;
    final NamedValues<String> notAccessible;

    @Override
    public void execute() {
        // owner.title holds the destination path that runDisplace passed in.
        DialogUtils.confirmWithWarnings(owner.context, owner.title, owner.callback, files,
                notFound, notReadable, notWritable, containsDestination, notAccessible);
    }

    DisplaceExecution(DisplaceTask owner, StorageFile[] files, NamedValues<String> notFound, NamedValues<String> notReadable, NamedValues<String> notWritable, NamedValues<String> containsDestination, NamedValues<String> notAccessible) {
        this.owner = owner;
        this.files = files;
        this.notFound = notFound;
        this.notReadable = notReadable;
        this.notWritable = notWritable;
        this.containsDestination = containsDestination;
        this.notAccessible = notAccessible;
    }
}
