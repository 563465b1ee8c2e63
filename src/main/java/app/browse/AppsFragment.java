/*
 * Shows the installed apps under a root entry titled with the apps string and builds the action
 * menu for the apps selected in it. toItemList lists open, an optional archive viewer, remove,
 * share, details, compress, extract when the selection is extractable, management, and uninstall
 * for a single app.
 */
package app.browse;

import android.os.Bundle;
import android.view.View;

import com.torvazo.fsexplorer.R;

import app.archive.ArchiveExtractor2;
import app.browser.BrowsableItem;
import app.browser.MenuItem;
import app.explorer.AppEntry2;
import app.files.ChooserActions;
import app.files2.DebouncedClickListener;
import app.files2.StorageFile;
import app.model.LibraryType;

import java.util.ArrayList;
import java.util.List;

public class AppsFragment extends BaseListFragment {

    private AppEntry2 rootItem;

    @Override
    protected void reloadContent2() {
        rootItem = new AppEntry2(this, getStringResource(R.string.apps));
        chooserView.setRootItem(rootItem);
        revealFile(rootItem);
    }

    /**
     * The zip viewer entry appears only when the native archive library is loaded. It is enabled
     * only for a single selection, and it passes the app's file path under the "explorer-archive"
     * key that ArchiveFragment reads.
     */
    @Override
    protected List toItemList(BrowsableItem... items) {
        List result = new ArrayList<>();
        result.add(fileLoader.openAction(items));

        if (ArchiveExtractor2.isNativeLoaded()) {
            result.add(new MenuItem(getStringResource(R.string.zip_viewer), R.drawable.ic_open).setListener(
                    new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View view) {
                            StorageFile file = ChooserActions.toFile(items[0]);
                            Bundle args = new Bundle();
                            args.putString("explorer-archive", file.getAbsolutePath());
                            navigateTo(LibraryType.ARCHIVE_VIEWER, args);
                        }
                    }).setEnabled(items.length == 1));
        }

        result.add(fileLoader.removeAction(items));
        result.add(fileLoader.shareAction(items));
        result.add(fileLoader.detailsAction(items));
        result.add(fileLoader.compressAction(items));
        // The archive action is offered only when the selection is extractable.
        if (fileLoader.isExtractable(items)) {
            result.add(fileLoader.extractAction(items));
        }
        result.add(fileLoader.managementAction(items));
        // Uninstall takes one app's ApplicationInfo, so it is offered only when exactly one item
        // is selected. The cast assumes items in this list are AppEntry2.
        if (items.length == 1) {
            AppEntry2 item = (AppEntry2) items[0];
            result.add(fileLoader.uninstallAction(item.getApplicationInfo()));
        }
        return result;
    }
}
