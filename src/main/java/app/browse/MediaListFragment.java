package app.browse;

import android.os.Bundle;
import android.view.View;

import app.common.ChooserDesign;
import app.common.FileType;
import app.explorer.RemoteFileEntry;

/**
 * Lists one media library (images, videos, audio or documents) from the media store. The root
 * entry lists the folders that hold media of the type, and each folder lists its files. The
 * library comes from the "media-type" argument and its title from "media-title".
 */
public class MediaListFragment extends BaseListFragment {

    private RemoteFileEntry rootItem;

    /**
     * Read from the arguments on every call, so it is known before the first load.
     */
    public FileType getFileType() {
        return FileType.fromValue(getEntryArgs().getInt("media-type"));
    }

    @Override
    protected void loadContent(boolean refreshFiles) {
        String title = getEntryArgs().getString("media-title");
        rootItem = new RemoteFileEntry(this, getFileType(), title);
        chooserView.setRootItem(rootItem);
        revealFile(rootItem);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Media lists keep their own design: loadViewSettings never changes it.
        chooserView.applyDesign(ChooserDesign.GRID);
    }
}
