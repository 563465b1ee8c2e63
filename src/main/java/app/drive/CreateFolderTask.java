/*
 * Creates an empty folder or a small text file inside a OneDrive folder, refusing when the name is
 * taken, then refreshes the drive figures and posts the new path back through the messenger for
 * selection.
 */
package app.drive;

import app.common.BaseTask;

import com.torvazo.fsexplorer.R;
import com.onedrive.sdk.extensions.m0_2;
import com.onedrive.sdk.extensions.o_2;

import app.explorer.OneDriveFileEntry;

import app.files2.AppUtils;
import app.files2.StorageFile;

import app.model.ExplorerException;

import java.util.Date;

class CreateFolderTask extends BaseTask {

    final OneDriveFragment fragment;
    final OneDriveFileEntry parentItem;
    final String folderName;
    final boolean isFolder;

    @Override
    public void run() throws ExplorerException {
        StorageFile file = new StorageFile(parentItem.getPath(), folderName);
        String newPath = file.getPath();
        // Any existing item at the target path, folder or file, stops creation with a toast;
        // fetchItem blocks, so this runs off the main thread.
        if (fragment.fetchItem(newPath, false, false) != null) {
            fragment.messenger.showLongToast(fragment.getStringResource(R.string.exists_file_with_same_name) + ":\n" + folderName);
            return;
        }
        if (isFolder) {
            m0_2 folder = new m0_2();
            folder.c = folderName;
            folder.f = new o_2();
            fragment.getClient().g(parentItem.getItem().a).getChildren().a().a(folder);
        }
        else {
            // Files are never created empty: their content is the "created on" label plus the
            // current time with milliseconds.
            String text = fragment.getStringResource(R.string.created_on) + " " + AppUtils.getDateTimeFormatWithMillis().format(new Date());
            fragment.getClient().g(parentItem.getItem().a).e(folderName).getContent().a().f(text.getBytes());
        }
        fragment.reloadFolder();
        fragment.messenger.post(new CreateFolderRefresh(this, newPath));
    }

    CreateFolderTask(OneDriveFragment fragment2, OneDriveFileEntry item, String name, boolean entry) {
        fragment = fragment2;
        parentItem = item;
        folderName = name;
        isFolder = entry;
    }
}
