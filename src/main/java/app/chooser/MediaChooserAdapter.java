/*
 * Extends ChooserAdapter so that directory entries inflate media_chooser_group and other entries
 * inflate media_chooser_item. The parent's view factory is replaced by ChooserItemFactory, which
 * keeps the same background resource.
 */
package app.chooser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torvazo.common.comps.ChooserView;
import com.torvazo.fsexplorer.R;

import app.explorer.RemoteFileEntry;
import app.files2.ItemLayout;
import app.common.ViewMode;
import chooser.ChooserAdapter;

public class MediaChooserAdapter extends ChooserAdapter {

    public MediaChooserAdapter(ChooserView chooserView) {
        super(chooserView);
        // Reuses the background resource from the factory the parent constructor set up.
        setViewFactory(new ChooserItemFactory(getContext(), getViewFactory().getBackgroundResId()));
    }

    public class ChooserItemFactory extends ItemLayout {
        public ChooserItemFactory(Context context, int backgroundResId) {
            super(context, 0, 0, backgroundResId);
        }

        @Override
        public View getView2(View recycle, ViewMode viewMode, Object item) {
            // The layout is chosen for each entry from isDirectory(), and inflateView receives the
            // recycled view.
            RemoteFileEntry entry = (RemoteFileEntry) item;
            boolean canExpand = entry.isDirectory();
            int layoutId;
            if(canExpand) {
                layoutId = R.layout.media_chooser_group;
            }
            else {
                layoutId = R.layout.media_chooser_item;
            }

            return inflateView(recycle, layoutId);
        }
    }

    // groups use view type 0, plain items 1
    @Override
    public int getItemViewType(int position) {
        // Separate view types stop a group layout from being recycled for a file row, or the
        // reverse.
        RemoteFileEntry entry = (RemoteFileEntry) getItem(position);
        return entry.isDirectory() ? 0 : 1;
    }

    @Override
    public View getView(int position, View recycle, ViewGroup parent) {
        // Defers entirely to the parent.
        return super.getView(position, recycle, parent);
    }
}
