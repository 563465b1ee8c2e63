/*
 * Renames one OneDrive item as a background task. It builds the target path from the current
 * item's path and the new name, and shows a toast instead when the fragment already holds an item
 * there. Otherwise it sends the rename through the fragment's client and posts
 * OneDriveRenameRefresh with the new path.
 */
package app.drive;

import app.common.BaseTask;

import com.torvazo.fsexplorer.R;
import com.onedrive.sdk.extensions.m0_2;

import app.explorer.OneDriveFileEntry;

import b3.o_2;

import app.files2.StorageFile;

import app.model.ExplorerException;

class OneDriveRenameTask extends BaseTask {

    final RenameListener listener;
    final String newName;

    @Override
    public void run() throws ExplorerException {
        StorageFile newFile = new StorageFile(listener.currentItem.getPath(), newName);
        String newPath = newFile.getPath();
        // Checked before any request, so a name clash leaves the server untouched.
        if (listener.fragment.fetchItem(newPath, false, false) != null) {
            listener.fragment.messenger.showLongToast(listener.fragment.getStringResource(R.string.exists_file_with_same_name) + ":\n" + newName);
            return;
        }
        o_2 entry = ((OneDriveFileEntry) listener.file).getItem();
        m0_2 renamed = new m0_2();
        renamed.c = newName;
        listener.fragment.getClient().g(entry.a).a().g(renamed);
        listener.fragment.messenger.post(new OneDriveRenameRefresh(this, newPath));
    }

    OneDriveRenameTask(RenameListener this$1, String s) {
        listener = this$1;
        newName = s;
    }
}
