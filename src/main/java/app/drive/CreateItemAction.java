/*
 * Creates an empty remote file or folder at newPath on a client supplied by
 * FtpClientFragment.runFtpOperation, and refuses when an entry already exists at that path. On
 * success it posts a CreateItemRefresh through the fragment's messenger so the listing selects the
 * new entry; on failure it shows a toast.
 */
package app.drive;

import com.torvazo.fsexplorer.R;

import org.apache.commons.net.ftp.FTPClient;
import app.model.ExplorerException;

import app.browser.BrowsableItem;

import java.io.ByteArrayInputStream;
import java.io.IOException;

class CreateItemAction implements FtpClientFragment.FtpAction {
    final FtpClientFragment fragment;
    final String newPath;
    final boolean isFolder;
    final String name;
    final BrowsableItem parent;

    @Override
    public void execute2(final FTPClient client) throws ExplorerException, IOException {
        if (fragment.statFile(client, newPath) != null) {
            fragment.messenger.showLongToast(fragment.getStringResource(R.string.exists_file_with_same_name) + ":\n" + name);
            return;
        }
        // A file is created by storing a zero-length stream; both storeFile and makeDirectory
        // report a refused request by returning false, which leads to the failure toast below.
        final boolean created = isFolder ? client.makeDirectory(newPath) :
                client.storeFile(newPath, new ByteArrayInputStream(new byte[0]));
        if (created) {
            fragment.messenger.post(new CreateItemRefresh(this));
        } else {
            fragment.messenger.showLongToast(fragment.getStringResource(R.string.unable_create_file));
        }
    }

    CreateItemAction(FtpClientFragment fragment, final String newPath,
                     final String name, boolean isFolder, final BrowsableItem parent) {
        this.fragment = fragment;
        this.newPath = newPath;
        this.name = name;
        this.isFolder = isFolder;
        this.parent = parent;
    }
}
