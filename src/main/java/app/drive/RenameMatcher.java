/*
 * Checks a name entered in the rename dialog and, when it differs from the old one and is a valid
 * file name, starts a RenameAction through the fragment. The return value tells the dialog whether
 * the input was accepted. An unchanged name is accepted with no server call, and an invalid one
 * shows the list of illegal characters.
 */
package app.drive;

import com.torvazo.fsexplorer.R;

import app.common.Action;

import app.files2.FileUtils;
import app.files2.StorageFile;

import app.browser.BrowsableItem;

class RenameMatcher implements Action.Matcher2 {
    final FtpClientFragment fragment;
    final String oldName;
    final String parentPath;
    final BrowsableItem item;

    public boolean renameTo(final String newName) {
        if (newName.equals(oldName)) {
            return true;
        }
        if (!FileUtils.isValidFileName(newName)) {
            fragment.showMessage(fragment.getStringResource(R.string.invalid_file_name_avoids_these_chars) + ":\n\t " + FileUtils.illegalCharsText());
            return false;
        }

        // Both paths share parentPath, so only the last path segment changes.
        final String oldPath = new StorageFile(parentPath, oldName).getPath();
        final String newPath = new StorageFile(parentPath, newName).getPath();
        fragment.runFtpOperation(fragment.getStringResource(R.string.rename), new RenameAction(this, newPath, newName, oldPath));
        return true;
    }

    RenameMatcher(FtpClientFragment fragment, final String oldName,
                  final String parentPath, final BrowsableItem item) {
        this.fragment = fragment;
        this.oldName = oldName;
        this.parentPath = parentPath;
        this.item = item;
    }

    @Override
    public boolean test(final Object value) {
        return renameTo((String) value);
    }
}
