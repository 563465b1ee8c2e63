/*
 * Adapter, built on NativeAdAdapter, for a list of SortableEntry results. Each row gives the
 * entry's analysis label and path and previews up to two of its visible children. The previews are
 * drawn by an internal ChooserAdapter that is used only to bind them. Click and long-click
 * handlers are optional and receive the whole entry rather than a child.
 */
package app.chooser;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvazo.fsexplorer.R;

import app.browser.BrowsableItem;
import app.browser.PixelSize;
import app.common.ChooserDesign;
import app.explorer.IconResolver;
import app.explorer.SortableEntry;
import app.files.AppPrefs;
import app.files.AppUiHelper;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.ImageLoader;
import app.files2.ItemLayout;
import app.model.AnalysisType;
import app.model.ItemClickListener;
import app.model.ItemLongClickListener;
import chooser.ChooserAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListChooser extends NativeAdAdapter {
    private final ImageLoader cache;
    private final ChooserAdapter adapter;

    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;

    public ListChooser(Context context, List items) {
        super(context, items, SortableEntry.class);
        // Thumbnails go through an ImageLoader on the app's shared memory cache, which the inner
        // adapter also uses; clearAds destroys it.
        this.cache = new ImageLoader(context, AppUiHelper.getMemoryCache(context));
        ItemLayout layoutFactory = new ItemLayout(context, R.layout.chooser_list_item, 0, 0);
        // Created with an empty list; only its bindItemView, icon settings and display options are
        // used here.
        adapter = new ChooserAdapter(context, null, layoutFactory, new ArrayList<>(), cache);
        adapter.setSettings(new IconResolver(context));
        adapter.setTitleEnabled(AppPrefs.getInstance().isExpShowExt());
        adapter.setViewMode(ChooserDesign.LIST_WITH_DETAILS);
        int iconSize = AppUtils.dpToPx(context.getResources(), 48);
        adapter.setIconSize(new PixelSize(iconSize, iconSize));
        int margin = AppUtils.dpToPx(context.getResources(), 5);
        // Rect order is left, top, right, bottom, so rows get a 5dp margin on three sides and none
        // at the bottom.
        setItemMargins(new Rect(margin, margin, margin, 0));
    }

    @Override
    protected void bindNonAdView(View view, int position) {
        SortableEntry entry = (SortableEntry) items.get(position);
        AnalysisType sortType = entry.getSortOrder();
        String path = entry.getPath();
        List subItems = entry.getVisibleChildren();
        TextView textView = (TextView) view.findViewById(R.id.textViewDesc);
        textView.setText(sortType.getLabel(context));
        textView = (TextView) view.findViewById(R.id.textViewDetail);
        textView.setText(path);
        ViewGroup wrapper = (ViewGroup) view.findViewById(R.id.chooserItem1);
        // The two preview slots are shown or hidden by the child count: with one visible child
        // only the first slot appears, and with none both are gone.
        if (subItems.size() > 0) {
            wrapper.setVisibility(View.VISIBLE);
            adapter.bindItemView(wrapper, (BrowsableItem) subItems.get(0));
        } else {
            wrapper.setVisibility(View.GONE);
        }
        wrapper = (ViewGroup) view.findViewById(R.id.chooserItem2);
        if (subItems.size() > 1) {
            wrapper.setVisibility(View.VISIBLE);
            adapter.bindItemView(wrapper, (BrowsableItem) subItems.get(1));
        } else {
            wrapper.setVisibility(View.GONE);
        }
        // A null listener clears the handler so a recycled row does not keep one from an earlier
        // bind.
        if (clickListener != null) {
            view.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    clickListener.onItemClick(view, entry);
                }
            });
        } else {
            view.setOnClickListener(null);
        }
        if (longClickListener != null) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return longClickListener.onItemLongClick(view, entry);
                }
            });
        } else {
            view.setOnLongClickListener(null);
        }
    }

    @Override
    public void clearAds() {
        super.clearAds();
        // Also destroys the image loader shared with the inner adapter and clears its icon
        // settings.
        cache.destroy();
        adapter.getSettings().clear();
    }

    /**
     * Re-resolves the theme icons and reapplies the show-extension preference; rows already bound
     * are not redrawn here.
     */
    public void refresh() {
        ((IconResolver) adapter.getSettings()).refreshThemeIcons();
        adapter.setTitleEnabled(AppPrefs.getInstance().isExpShowExt());
    }

    @Override
    protected View createNonAdView(ViewGroup parent, int viewType) {
        // All non-ad rows use the same layout, so viewType is not consulted.
        return inflater.inflate(R.layout.analysis_item, parent, false);
    }

    public ImageLoader getCache() {
        return cache;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }
}
