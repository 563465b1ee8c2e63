/*
 * Renames oldPath to newPath on the client given by runFtpOperation, and shows a toast instead
 * when statFile finds an entry already at newPath. Success posts a RenameRefresh; a false return
 * from rename shows a failure toast.
 */
package app.drive;

import com.torvazo.fsexplorer.R;

import org.apache.commons.net.ftp.FTPClient;
import app.model.ExplorerException;

import java.io.IOException;

class RenameAction implements FtpClientFragment.FtpAction {
    final RenameMatcher matcher;
    final String newPath;
    final String newName;
    final String oldPath;

    @Override
    public void execute2(final FTPClient client) throws ExplorerException, IOException {
        // The existence check and the rename are separate server calls, so an entry created
        // between them is not caught here.
        if (matcher.fragment.statFile(client, newPath) != null) {
            matcher.fragment.messenger.showLongToast(matcher.fragment.getStringResource(R.string.exists_file_with_same_name) + ":\n" + newName);
            return;
        }
        if (client.rename(oldPath, newPath)) {
            matcher.fragment.messenger.post(new RenameRefresh(this));
        } else {
            matcher.fragment.messenger.showLongToast(matcher.fragment.getStringResource(R.string.unable_rename_file));
        }
    }

    RenameAction(RenameMatcher matcher, final String newPath, final String newName, final String oldPath) {
        this.matcher = matcher;
        this.newPath = newPath;
        this.newName = newName;
        this.oldPath = oldPath;
    }
}
