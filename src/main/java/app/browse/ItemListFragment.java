/*
 * Shows an ArchiveRootEntry as the root on every content load, ignoring forceReload.
 */
package app.browse;

import app.explorer.ArchiveRootEntry;

public class ItemListFragment extends BaseListFragment {

    @Override
    protected void loadContent(boolean forceReload) {
        revealFile(new ArchiveRootEntry(this));
    }
}
