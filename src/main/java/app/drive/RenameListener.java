package app.drive;

import app.common.Action;

import com.torvazo.fsexplorer.R;

import app.explorer.FileEntry;
import app.explorer.OneDriveFileEntry;

import app.files2.FileUtils;

class RenameListener implements Action.Matcher2 {

    final OneDriveFragment fragment;
    final String oldName;
    final OneDriveFileEntry currentItem;
    final FileEntry file;

    /**
     * An unchanged name returns true without any request. An invalid name shows the illegal
     * characters and returns false; a valid new name is renamed in the background by OneDriveRenameTask.
     */
    public boolean onRename(String newName) {
        if (newName.equals(oldName)) {
            return true;
        }
        if (!FileUtils.isValidFileName(newName)) {
            fragment.showMessage(fragment.getStringResource(R.string.invalid_file_name_avoids_these_chars) + ":\n\t " + FileUtils.illegalCharsText());
            return false;
        }
        fragment.showError(fragment.getStringResource(R.string.rename), new OneDriveRenameTask(this, newName));
        return true;
    }

    RenameListener(OneDriveFragment this$1, String s, OneDriveFileEntry item, FileEntry entry) {
        fragment = this$1;
        oldName = s;
        currentItem = item;
        file = entry;
    }

    @Override
    public boolean test(Object t) {
        return onRename((String) t);
    }

}
