/*
 * Shows a grid of media folders (DateFolder items) in a RecyclerView, with each item's check state
 * stored on the item itself. Cell drawing is handed to an internal ChooserAdapter set to grid mode
 * and medium thumbnails, and this class acts as that manager's listener. Checkbox clicks,
 * selectAll and clearSelection change the item flags, and every change calls notifyDataSetChanged
 * so all cells redraw. The counting and collecting methods read the same flags from the shared
 * items list. Clicks and long clicks go to optional listeners, and an optional SelectionChecker
 * decides on each bind whether checkboxes show.
 */
package app.chooser;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.browser.BrowsableItem;
import app.common.ChooserDesign;
import app.common.ThumbnailSize;
import app.explorer.AutoHeightViewHolder;
import app.explorer.IconResolver;
import app.explorer.DateFolder;
import app.files.AppPrefs;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.ImageLoader;
import app.files2.ItemLayout;
import chooser.ChooserAdapter;

import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.List;

public class MediaChooserAdapter2 extends RecyclerView.Adapter implements ChooserAdapter.Listener {

    /**
     * The caller's list, which is not copied. Selection loops cast its entries to BrowsableItem
     * and binding casts them to DateFolder, so every entry must satisfy both casts.
     */
    private final List items;
    private final LayoutInflater inflater;
    private final ChooserAdapter selectionManager;
    /**
     * Drawable resource taken from the theme attribute chooserBackgroundState, or 0 if the theme
     * lacks it. ItemLayout receives it, and bindItem applies it again to every cell.
     */
    private final int itemBackgroundRes;
    /**
     * Thumbnail edge in pixels, converted from 96dp. For example, it is 288px on a screen with
     * density 3.0.
     */
    private final int thumbnailSize;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private final ItemLayout itemAdapter;
    /**
     * Optional. When it is null, bindItem leaves the manager's checkbox visibility and lock as
     * they were.
     */
    private SelectionChecker selectionChecker;

    public MediaChooserAdapter2(Context context, List items, ImageLoader imageLoader) {

        this.items = items;

        int[] attrs = new int[]{R.attr.chooserBackgroundState};
        TypedArray ta = context.obtainStyledAttributes(attrs);
        itemBackgroundRes = ta.getResourceId(0, 0);
        ta.recycle();

        thumbnailSize = AppUtils.dpToPx(context.getResources(), 96);
        inflater = LayoutInflater.from(context);

        itemAdapter = new ItemLayout(context, 0, R.layout.media_chooser_item, itemBackgroundRes);

        // The manager gets its own empty list, and this adapter passes cells to it only through
        // bindItemView. Registering this class as the listener sends the manager's checkbox and
        // selection queries to the methods below.
        selectionManager = new ChooserAdapter(context, null, itemAdapter, new ArrayList(), imageLoader);
        selectionManager.setListener(this);

        IconResolver iconResolver = new IconResolver(context);
        iconResolver.loadMediaIcons();

        selectionManager.setSettings(iconResolver);

        selectionManager.setTitleEnabled(AppPrefs.getInstance().isExpShowExt());
        selectionManager.setViewMode(ChooserDesign.GRID);
        // The same MEDIUM size is set for drawing and for thumbnail extraction, so the extracted
        // images match the cell size.
        selectionManager.setIconSizeMode(ThumbnailSize.MEDIUM);

        imageLoader.getThumbnailFactory().setExtractSize(ThumbnailSize.MEDIUM);

    }

    /**
     * Reports selection as locked to the manager for every query.
     */
    @Override
    public boolean isSelectionLocked() {
        return true;
    }

    /**
     * Clicks on hidden items (isVisible false) are ignored. Otherwise the check flag flips and the
     * whole grid redraws, because the item's position is not known here.
     */
    @Override
    public void onCheckboxClicked(BrowsableItem item) {

        if (!item.isVisible()) return;

        item.setChecked(!item.isChecked());
        notifyDataSetChanged();

    }

    public void clearSelection() {

        // Loops over a copy, so changes to the list during the pass do not disturb the loop. Only
        // visible items are unchecked.
        for (BrowsableItem item : (List<BrowsableItem>) new ArrayList(items)) {
            if (item.isVisible()) item.setChecked(false);
        }

        notifyDataSetChanged();

    }

    /**
     * Counts visible items, which are the only ones that selectAll, clearSelection and checkbox
     * clicks change.
     */
    public int countSelectable() {

        int count = 0;

        for (BrowsableItem item : (List<BrowsableItem>) new ArrayList(items)) {
            if (item.isVisible()) ++count;
        }

        return count;

    }

    @Override
    public boolean isCheckboxEnabled() {
        return true;
    }

    @Override
    public boolean isItemSelected(BrowsableItem item) {
        return item.isChecked();
    }

    /**
     * Returns true for every item regardless of its flag. The real check state is reported by
     * isItemSelected.
     */
    @Override
    public boolean isItemChecked(BrowsableItem item) {
        return true;
    }

    /**
     * Counts checked items without the visibility test, so hidden items that are checked count
     * too. For example, 3 checked visible items plus 1 checked hidden item gives 4.
     */
    public int countChecked() {

        int count = 0;

        for (BrowsableItem item : (List<BrowsableItem>) new ArrayList(items)) {
            if (item.isChecked()) ++count;
        }

        return count;

    }

    /**
     * Builds a new list of the checked items in list order, so changing the result does not affect
     * the adapter.
     */
    public List getCheckedItems() {

        List files = new ArrayList(items);
        List selected = new ArrayList();

        for (BrowsableItem item : (List<BrowsableItem>) files) {
            if (item.isChecked()) selected.add(item);
        }

        return selected;

    }

    /**
     * Left empty because the constructor fixes the view mode to grid.
     */
    @Override
    public void onViewModeChanged(ChooserDesign viewMode) {

    }

    public void bindItem(AutoHeightViewHolder holder, int position) {

        View itemView = holder.content;
        DateFolder item = (DateFolder) items.get(position);

        // Read again on every bind, so a change in selection mode shows as cells are rebound. The
        // same value both locks selection and shows the checkboxes.
        if (selectionChecker != null) {

            boolean checkboxVisible = selectionChecker.isSelectionEnabled();

            selectionManager.setSelectionLocked(checkboxVisible);
            selectionManager.setCheckboxVisible(checkboxVisible);

        }

        selectionManager.bindItemView(itemView, item);

        // Runs after bindItemView, so it overrides any background that bindItemView applied.
        itemView.setBackgroundResource(itemBackgroundRes);
        // The listener is read at click time, so a listener set after binding still receives
        // clicks. A null listener makes the click do nothing.
        itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (itemClickListener != null) itemClickListener.onItemClick(item);
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) itemLongClickListener.onItemLongClick(item);
                // Consumes the long press even when no listener is set, so no plain click follows
                // it.
                return true;
            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AutoHeightViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AutoHeightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates against the parent without attaching to it. The root's params are then replaced
        // with wrap-content ones, and the icon is forced to a thumbnailSize square.
        View itemView = inflater.inflate(itemAdapter.getGridLayout(), parent, false);
        itemView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView imageView = itemView.findViewById(R.id.imageViewIcon);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(thumbnailSize, thumbnailSize));

        TextView titleView = itemView.findViewById(R.id.textViewTitle);
        titleView.setSingleLine();

        return new AutoHeightViewHolder(parent, itemView);

    }

    /**
     * Clears the shared list itself, so the caller's list is emptied too. It then clears whatever
     * the manager holds as its settings.
     */
    public void clearAll() {
        items.clear();
        notifyDataSetChanged();
        selectionManager.getSettings().clear();
    }

    /**
     * Like clearSelection, this touches visible items only, and hidden items keep their flag.
     */
    public void selectAll() {

        for (BrowsableItem item : (List<BrowsableItem>) new ArrayList(items)) {
            if (item.isVisible()) item.setChecked(true);
        }

        notifyDataSetChanged();

    }

    public void setSelectionChecker(SelectionChecker checker) {
        selectionChecker = checker;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public interface SelectionChecker {
        boolean isSelectionEnabled();
    }

    public interface OnItemClickListener {
        void onItemClick(DateFolder item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(DateFolder item);
    }

}
