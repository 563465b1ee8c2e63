package app.explorer;

import app.analysis.BaseExplorerFragment;
import app.files2.StorageFile;

/**
 * Base of the virtual folders an explorer shows (recycle bin, hidden and encrypted files, archives,
 * media by date, app analyses). Each subclass builds a root on "/" that lists its own children,
 * and child entries that are local files with the usual thumbnail, icon and open behaviour.
 */
public abstract class FolderBase extends LocalFileEntry {

    public FolderBase(BaseExplorerFragment explorer, StorageFile file) {
        super(explorer, file);
    }
}
