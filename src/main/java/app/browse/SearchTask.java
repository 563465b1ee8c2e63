/*
 * Runs when the search dialog confirms. It stores the search on the current item and reveals the
 * item again, either as an in-folder search with no listener or as a MediaStore query driven by
 * SearchResultIterator.
 */
package app.browse;

import app.common.Action;

import com.torvazo.common.beans.Search;

import app.explorer.LocalFileEntry;
import app.files2.SearchDialog;
import app.files2.StorageFile;

class SearchTask implements Action.BooleanAction {
    final FileExplorerFragment fragment;
    final LocalFileEntry item;
    final SearchDialog dialog;
    final Search search;

    @Override
    public boolean execute() {
        StorageFile folder = item.getFile();

        // In-hierarchy mode clears any earlier listener, so a previous iterator does not stay
        // attached.
        if (dialog.isSearchInHierarchy()) {
            search.setListener(null);

            item.setSearch(search);

            fragment.revealFile(item);
        } else {
            SearchResultIterator resultIterator = new SearchResultIterator(this, folder);

            search.setListener(resultIterator);

            item.setSearch(search);

            fragment.revealFile(item);
        }

        return true;
    }

    SearchTask(FileExplorerFragment fragment, LocalFileEntry item, SearchDialog dialog, Search search) {
        this.fragment = fragment;
        this.item = item;
        this.dialog = dialog;
        this.search = search;
    }
}
