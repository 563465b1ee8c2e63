/*
 * Shows the encrypted-files folder, revealing the paths passed in the "explorer-highlight"
 * argument, and offers move, remove, share, open, details and decrypt for selected entries.
 * Selecting an entry hands it to fileLoader.showDetails.
 */
package app.browse;

import app.browser.BrowsableItem;
import app.browser.ItemGroup;
import app.explorer.HiddenFilesFolder;
import app.model.EntryFlag;

import java.util.ArrayList;
import java.util.List;

public class HighlightFragment extends BaseListFragment {

    /**
     * Re-read from the arguments on every loadContent, whether or not a reload is forced.
     */
    private String[] highlightPaths;

    @Override
    protected List toItemList(BrowsableItem... items) {
        List result = new ArrayList();
        result.add(fileLoader.moveToAction(items));
        result.add(fileLoader.removeAction(items));
        result.add(fileLoader.shareAction(items));
        result.add(fileLoader.openAction(items));
        result.add(fileLoader.detailsAction(items));
        result.add(fileLoader.decryptAction(items));
        return result;
    }

    @Override
    protected ItemGroup createActionMenu() {
        return super.createActionMenu();
    }

    @Override
    public void onSelectionChanged(BrowsableItem entry1) {
        fileLoader.showDetails(entry1);
    }

    @Override
    protected void loadContent(boolean forceReload) {
        highlightPaths = getEntryArgs().getStringArray("explorer-highlight");
        revealFile(new HiddenFilesFolder(this, EntryFlag.ENCRYPTED), highlightPaths);
    }
}
