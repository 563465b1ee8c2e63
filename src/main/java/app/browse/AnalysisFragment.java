package app.browse;

import java.util.List;

import app.analyzer.StorageAnalyzer;
import app.browser.BrowsableItem;
import app.explorer.AppEntry;
import app.model.AnalysisType;
import app.model.LibraryType2;

/**
 * Lists the results of one storage analysis as a plain list (large, new, empty, recycled files,
 * app folders, media entries ...). Grouped results (redundant files, dangerous permissions) go to
 * AnalysisFragment2 instead. The path, the library scope and the analysis type are read from the
 * arguments on every load, and the item menu follows the analysis type.
 */
public class AnalysisFragment extends BaseListFragment {

    private String filePath;
    private LibraryType2 libraryType;
    private AnalysisType analysisType;
    private AppEntry rootItem;

    @Override
    protected void loadContent(boolean refreshFiles) {
        filePath = getEntryArgs().getString("file-path");
        libraryType = (LibraryType2) getEntryArgs().getSerializable("library-type");
        analysisType = (AnalysisType) getEntryArgs().getSerializable("analysis-type");

        // The root lists the analyzer's full result for the type (not the limited mode of the
        // analyzer's overview); the analyzer gets its cancel signal when the list is loaded.
        StorageAnalyzer analyzer = new StorageAnalyzer(getContext(), filePath, libraryType, false, null);
        rootItem = new AppEntry(this, analyzer, analysisType);
        chooserView.setRootItem(rootItem);
        revealFile(rootItem);
    }

    @Override
    protected List toItemList(BrowsableItem... items) {
        return fileLoader.getActionsFor(analysisType, items);
    }
}
