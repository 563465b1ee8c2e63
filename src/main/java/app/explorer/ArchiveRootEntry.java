/*
 * Lists media files as a flat set of folder entries under one labeled root. The one-argument
 * constructor makes that root at "/", named from a string resource. listChildren on the root wraps
 * each path from AppUiHelper.queryMediaFiles in a new entry, and any entry whose file has a parent
 * lists nothing.
 */
package app.explorer;

import java.util.ArrayList;
import java.util.List;

import app.browse.ItemListFragment;
import app.browser.ToggleState;
import app.files.AppUiHelper;
import app.files2.StorageFile;
import com.torvazo.fsexplorer.R;

public class ArchiveRootEntry extends FolderBase {
    public ArchiveRootEntry(ItemListFragment browser) {
        super(browser, new StorageFile("/"));
        baseName = browser.getStringResource(R.string.compressed);
    }

    public ArchiveRootEntry(ItemListFragment browser, StorageFile path) {
        super(browser, path);
    }

    @Override
    public ArchiveRootEntry[] listChildren(ToggleState cancellation) {
        List entries = new ArrayList();
        if (file.getParent() == null) {
            List paths = AppUiHelper.queryMediaFiles(context);
            // Stops adding entries once the cancellation toggle is enabled and returns those built
            // so far.
            for (int i = 0; i < paths.size() && (cancellation == null || !cancellation.isEnabled()); i++) {
                StorageFile root = (StorageFile) paths.get(i);
                ArchiveRootEntry folderBase = new ArchiveRootEntry((ItemListFragment) explorer, root);
                entries.add(folderBase);
            }
        }
        return (ArchiveRootEntry[]) entries.toArray(new ArchiveRootEntry[0]);
    }
}
