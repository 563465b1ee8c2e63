package app.browse;

import app.explorer.RecycleBinFolder;

/**
 * The recycle-bin view. Despite its name it is a fragment: the bin's root folder is shown in the
 * chooser, and the restore-all and empty-trash entries and the bin's item menu come from
 * BaseListFragment, which tells this view apart from the other explorers.
 */
public class ExplorerActivity extends BaseListFragment {

    private RecycleBinFolder rootItem;

    @Override
    protected void loadContent(boolean refreshFiles) {
        // The root is built on every load, because it reads the item count of the bin once.
        rootItem = new RecycleBinFolder(this);
        chooserView.setRootItem(rootItem);
        revealFile(rootItem);
    }
}
