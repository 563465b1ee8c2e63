/*
 * Shared base for the browse fragments. It builds the overflow action menu and the per-item action
 * list. It picks trash-style entries when the fragment is an ExplorerActivity or when a
 * FileExplorerFragment's current folder is a bin directory, and subtype-specific entries
 * otherwise. Reloading goes through loadRoots, whose Boolean result is passed to the loadContent
 * hook that subclasses override.
 */
package app.browse;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.chooser2.ChooserFragment;
import app.common.Action;

import com.torvazo.fsexplorer.R;

import app.model.LibraryType;

import java.util.List;

import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files.StoragePaths;

import app.files2.FileUtils;
import app.files2.StorageFile;

import app.browser.BrowsableItem;
import app.browser.ItemGroup;
import app.browser.MenuEntry;

public abstract class BaseListFragment extends ChooserFragment {

    /**
     * True only for a FileExplorerFragment whose current item maps to an existing directory whose
     * normalized path StoragePaths.isBinDir accepts. Any other fragment type, a null mapping or a
     * non-directory gives false. Both the menu and toItemList use this to switch into trash mode.
     */
    private boolean isBrowsableFolder(BrowsableItem currentFile) {
        if (!(this instanceof FileExplorerFragment)) {
            return false;
        }
        StorageFile file = ChooserActions.toFile(currentFile);

        if (file == null || !file.isDirectory()) {
            return false;
        }

        return StoragePaths.isBinDir(FileUtils.normalizePath(file));
    }

    @Override
    protected ItemGroup createActionMenu() {
        // Count and current item are read once, when the menu is built. The enabled flags below
        // therefore reflect the list at that moment, and the actions capture this final
        // currentFile.
        final int itemCount = chooserView.getCount();

        final BrowsableItem currentFile = chooserView.getCurrentItem();

        ItemGroup actions = new ItemGroup();

        Drawable icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_refresh);

        // Reload is added in every case, and always first.
        actions.getChildren().add(new MenuEntry(icon, getStringResource(R.string.reload), new Action() {
            @Override
            public void execute() {
                reloadFiles();
            }
        }));

        // Trash mode. Restore and empty act on every item listed when the action runs, and both
        // are disabled while the list is empty. The branches exclude each other, so a bin folder
        // gets no add-new entry.
        if (this instanceof ExplorerActivity || isBrowsableFolder(currentFile)) {
            icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_restore);
            actions.getChildren().add(new MenuEntry(icon, getStringResource(R.string.restore_all), new Action() {
                @Override
                public void execute() {
                    BrowsableItem[] resolvedItems = chooserView.getItems();
                    fileLoader.restoreFromTrash(resolvedItems);
                }
            }).setEnabled(itemCount > 0));

            icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_delete_sweep);
            actions.getChildren().add(new MenuEntry(icon, getStringResource(R.string.empty_trash), new Action() {
                @Override
                public void execute() {
                    BrowsableItem[] resolvedItems = chooserView.getItems();
                    fileLoader.permanentlyDelete(resolvedItems, true);
                }
            }).setEnabled(itemCount > 0));
        } else if (this instanceof FileExplorerFragment) {
            icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_add_file);
            actions.getChildren().add(new MenuEntry(icon, getStringResource(R.string.add_new), new Action() {
                @Override
                public void execute() {
                    fileLoader.createNewItem(currentFile);
                }
            }));
        } else if (this instanceof MediaListFragment) {
            icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_refresh_media);
            actions.getChildren().add(new MenuEntry(icon, getStringResource(R.string.update_media_storage), new Action() {
                @Override
                public void execute() {
                    navigateTo(LibraryType.MEDIA_REPAIRER, null);
                }
            }));
        }

        // Search is offered exactly where the trash entries are not. It starts from the search
        // stored on the current item and is disabled on an empty list.
        if (!(this instanceof ExplorerActivity) && !isBrowsableFolder(currentFile)) {
            icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_search);
            actions.getChildren().add(new MenuEntry(icon, getStringResource(R.string.search), new Action() {
                @Override
                public void execute() {
                    startSearch(currentFile.getSearch());
                }
            }).setEnabled(itemCount > 0));
        }

        return actions;
    }

    @Override
    protected List toItemList(BrowsableItem... files) {
        BrowsableItem currentItem = chooserView.getCurrentItem();
        // Uses the same condition as the menu, so the per-item actions come from recycleBinActions
        // in trash mode and from getActions otherwise.
        return (this instanceof ExplorerActivity || isBrowsableFolder(currentItem)) ?
                fileLoader.recycleBinActions(files) :
                fileLoader.getActions(files);
    }

    @Override
    public boolean navigateTo(String dirName, boolean createDir) {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setActiveState(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Subclasses may change this after calling super; FileExplorerFragment turns it off.
        chooserView.setExpandSinglePathTag(true);
    }

    @Override
    protected void reloadContent2() {
        // The roots' result is cast to Boolean and passed on as refreshFiles, so loadRoots must
        // deliver a Boolean or the cast fails. FileExplorerFragment replaces this method and never
        // calls loadRoots.
        loadRoots(new Action.Consumer() {
            @Override
            public void accept(Object value) {
                loadContent((Boolean) value);
            }
        });
    }

    /**
     * Empty hook. HiddenFilesFragment overrides it to put its password check in front of the
     * listing.
     */
    protected void loadContent(boolean refreshFiles) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
