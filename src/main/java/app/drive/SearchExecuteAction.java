/*
 * Runs when the search dialog is confirmed. It allows selection mode and attaches a
 * SearchResultIterator, bound to the current folder id, to the search. It then sets the search on
 * the current entry and reveals that entry so the list loads from the search.
 */
package app.drive;

import app.common.Action;
import app.explorer.DriveFileEntry;

import com.torvazo.common.beans.Search;

class SearchExecuteAction implements Action.BooleanAction {
	final DriveExplorerFragment fragment;
	final Search search;
	final DriveFileEntry rootItem;
	final DriveFileEntry currentItem;
	@Override
	public boolean execute() {
		fragment.chooserView.setAllowStartSelectionMode(true);
		String folderId = fragment.getCurrentFolderId();
		search.setListener(new SearchResultIterator(this, folderId));
		currentItem.setSearch(search);
		fragment.revealFile(currentItem);
		return true;
	}
	SearchExecuteAction(DriveExplorerFragment fragment_, Search search_, DriveFileEntry rootItem_, DriveFileEntry currentItem_) {
		fragment = fragment_;
		search = search_;
		rootItem = rootItem_;
		currentItem = currentItem_;
	}
}
