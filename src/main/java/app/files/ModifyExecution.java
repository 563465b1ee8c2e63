/*
 * Shows the result of ModifyTask's scan. The existing writable files and the missing and
 * unwritable groups go to DialogUtils.confirmWithWarnings with the task's title and the caller's
 * consumer.
 */
package app.files;

import app.browser.NamedValues;
import app.common.Action;
import app.files2.DialogUtils;
import app.files2.StorageFile;

class ModifyExecution implements Action {
    final ModifyTask owner;
    final StorageFile[] files;
    final NamedValues<String> notFound;
    final NamedValues<String> notWritable;

    @Override
    public void execute() {
        DialogUtils.confirmWithWarnings(owner.context, owner.title, owner.callback,
                files, notFound, notWritable);
    }

    ModifyExecution(ModifyTask owner, StorageFile[] files, NamedValues<String> notFound, NamedValues<String> notWritable) {
        this.owner = owner;
        this.files = files;
        this.notFound = notFound;
        this.notWritable = notWritable;
    }
}
