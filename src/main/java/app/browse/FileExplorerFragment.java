/*
 * Browses the local file system from a root path read from the entry arguments, or shows the
 * contents described by chooserConfig when one is set. reloadContent2 reads the root, the current
 * path and the highlighted names, refreshes the subtitle and the storage progress, then opens the
 * folder and requests read access. Later reveals and reloads refresh the progress again. New
 * entries are created through navigateTo. startSearch hands a SearchTask to the search dialog,
 * which either filters the current folder or runs a media-store query through
 * SearchResultIterator.
 */
package app.browse;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvazo.common.beans.Search;
import com.torvazo.fsexplorer.R;

import app.browser.BrowsableItem;
import app.browser.StorageRoot;
import app.explorer.ItemWrapper;
import app.explorer.LocalFileEntry;
import app.files2.FileActions;
import app.files2.FileUtils;
import app.files2.MediaStoreUtils;
import app.files2.SearchDialog;
import app.files2.StorageFile;
import app.files2.StorageUtils;
import app.model.PathsCallback;

public class FileExplorerFragment extends BaseListFragment {

    static final String TAG = "m2.g";

    /**
     * Set from the entry arguments on each reloadContent2. rootPath defaults to "/" and
     * currentPath to rootPath.
     */
    private String rootPath;
    private String currentPath;
    private String[] highlightedNames;

    private void updateArchiveRoot() {
        // With chooserConfig set, the subtitle is left untouched. Otherwise it shows the label of
        // the volume holding currentPath. It is cleared when the path is null or "/", or when no
        // volume is found.
        if (chooserConfig != null) return;

        StorageRoot root = (currentPath == null || currentPath.equals("/")) ? null : StorageUtils.getVolume(getContext(), currentPath);
        if (root != null) {
            setSubtitle(root.getLabel());
        } else {
            setSubtitle(null);
        }
    }

    private void updateCurrentPath() {
        // Does nothing until the view has a progress bar. The path "/" and a null path pass null
        // to updateProgress instead of storage stats.
        if (progressBar == null) return;

        updateProgress((currentPath == null || currentPath.equals("/")) ? null : FileUtils.storageStats(currentPath));
    }

    private boolean openArchiveArgument() {
        // When an archive path was passed in, it is extracted through fileLoader and true is
        // returned. The caller then keeps the existing view if one is already shown.
        String archivePath = getEntryArgs().getString("explorer-archive");
        if (archivePath != null) {
            StorageFile archive = new StorageFile(archivePath);

            fileLoader.extractItem(archive);

            return true;
        }
        return false;
    }

    @Override
    public void revealFile(BrowsableItem parent, String... selectedFiles) {
        super.revealFile(parent, selectedFiles);

        updateCurrentPath();
    }

    @Override
    public boolean navigateTo(String dirName, boolean createDir) {
        BrowsableItem currentItem = chooserView.getCurrentItem();

        StorageFile dirOrFile = new StorageFile(currentItem.getPath(), dirName);

        if(!FileActions.checkNotExisting(getContext(), dirOrFile)) return false;

        boolean succeeded = createDir ? FileUtils.createDir(dirOrFile) : FileUtils.createFile(dirOrFile);

        if(succeeded) {
            if(dirOrFile.isFile()) {
                MediaStoreUtils.insertFileMedia(getContext().getContentResolver(), dirOrFile);
            }

            revealFile(currentItem, dirOrFile.getAbsolutePath());
        } else {
            showMessage(getStringResource(R.string.operation_failed));
        }

        return true;
    }

    @Override
    protected void reloadContent2() {
        rootPath = getEntryArgs().getString("explorer-root");
        currentPath = getEntryArgs().getString("explorer-current");
        highlightedNames = getEntryArgs().getStringArray("explorer-highlight");

        // Example: with no arguments at all, "/" opens as both root and current folder.
        if (rootPath == null) {
            rootPath = "/";
        }
        if (currentPath == null) {
            currentPath = rootPath;
        }

        updateArchiveRoot();
        updateCurrentPath();

        // In chooser mode the folder comes from chooserConfig, and the argument paths only feed
        // the progress display.
        if (chooserConfig != null) {
            showArchiveContents();
        } else {
            boolean archiveOpened = openArchiveArgument();
            // The folder view is rebuilt when nothing is shown yet or when no archive argument was
            // given. An opened archive with a current item keeps the existing view.
            if (chooserView.getCurrentItem() == null || !archiveOpened) {
                chooserView.setRootItem(new LocalFileEntry(this, new StorageFile(rootPath)));

                chooserView.open(new LocalFileEntry(this, new StorageFile(currentPath)),
                        highlightedNames);
            }
            // Read access is requested for the current folder even when an archive was opened.
            requestReadAccess(new StorageFile(currentPath), null, null);
        }
    }

    @Override
    public void startSearch(Search search) {
        // A null search starts from an empty Search. Empty queries are allowed, and the hierarchy
        // option is shown so that SearchTask can choose between filtering in place and a
        // media-store query.
        if(search == null) {
            search = new Search();
        }

        final SearchDialog dialog = new SearchDialog(getContext(), search);
        dialog.setAllowEmpty(true);

        dialog.setHierarchyLayoutVisible(true);

        // Assumes the current item is a LocalFileEntry; any other type fails the cast.
        LocalFileEntry searchableItem = (LocalFileEntry) chooserView.getCurrentItem();

        dialog.show(new SearchTask(this, searchableItem, dialog, search));
    }


    @Override
    protected void onFirstShow() {
        super.onFirstShow();

        updateArchiveRoot();
    }

    @Override
    public void loadAds(ItemWrapper[] sources, PathsCallback callback) {
        // Pastes the given sources into the directory of the current item through
        // fileLoader.pasteClipboardTo. As in startSearch, the current item must be a
        // LocalFileEntry.
        LocalFileEntry currentItem = (LocalFileEntry) chooserView.getCurrentItem();
        StorageFile currentDir = currentItem.getFile();

        fileLoader.pasteClipboardTo(currentDir, sources, callback);
    }

    @Override
    public void reloadFiles(String... highlightedPaths) {
        super.reloadFiles(highlightedPaths);

        updateCurrentPath();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Overrides the base default of true, so super must run first.
        chooserView.setExpandSinglePathTag(false);

        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void showArchiveContents() {
        // Uses the config's title as the root path, and its mime-type string as the path to reveal
        // and to request read access for. Without a config it does nothing.
        if(chooserConfig != null) {
            chooserView.setRootItem(new LocalFileEntry(this, new StorageFile(chooserConfig.getTitle())));

            revealFile(new LocalFileEntry(this, new StorageFile(chooserConfig.getMimeType())));

            requestReadAccess(new StorageFile(chooserConfig.getMimeType()), null, null);
        }
    }

    @Override
    public boolean isBackEnabled() {
        // Back navigation is disabled while chooser contents are shown.
        return chooserConfig == null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isReady() {
        return super.isReady();
    }
}
