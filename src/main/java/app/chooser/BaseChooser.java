/*
 * Abstract adapter for a grouped chooser. The top-level items are ItemGroup entries, and their
 * child ItemGroup entries wrap BrowsableItem objects. Each row's flags pick one of two bindings: a
 * subclass-drawn row (1), or an item view drawn by the ChooserAdapter the subclass supplies from
 * createAdapter (2). Checked state lives on each BrowsableItem, and the select, clear and count
 * methods walk the same two-level tree, skipping groups whose child list is null. Taps toggle
 * checks only while selectionMode is on, and a long tap outside it turns the mode on and checks
 * the pressed item. Changes are reported through notifyDataSetChanged and, from the click paths,
 * through the OnChangeListener.
 */
package app.chooser;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

import com.torvazo.fsexplorer.R;

import app.browser.BrowsableItem;
import app.common.ChooserDesign;
import app.explorer.IconResolver;
import app.explorer.ItemGroup;
import app.files.AppPrefs;
import app.files2.DebouncedClickListener;
import app.files2.ImageLoader;
import app.model.ItemClickListener;
import app.model.ItemLongClickListener;
import chooser.ChooserAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseChooser extends NativeAdAdapter implements ChooserAdapter.Listener {
    protected final ChooserAdapter adapter;
    protected final int selectedBackground;

    /**
     * Starts as a no-op so notifyChanged can be called before setChangeListener has been.
     */
    private OnChangeListener changeListener = new OnChangeListener() {
        @Override
        public void onChange() {}
    };

    private ItemClickListener clickListener = new ItemClickListener() {

        // In selection mode a tap toggles the item's check and notifies the change listener;
        // otherwise it only calls prepare on the item.
        public void handleClick(View view, BrowsableItem item) {
            if (selectionMode) {
                onCheckboxClicked(item);
                notifyChanged();
            } else {
                item.prepare();
            }
        }

        @Override
        public void onItemClick(View view, Object item) {
            handleClick(view, (BrowsableItem) item);
        }
    };

    private ItemLongClickListener longClickListener = new ItemLongClickListener() {

        // A long tap outside selection mode first switches the mode on, which unchecks every
        // visible item, then toggles the pressed one, so it ends up as the only visible selection.
        // The event is always reported as consumed.
        public boolean handleLongClick(View view, BrowsableItem item) {
            if (selectionMode) {
                item.canRead();
            } else {
                setSelectionMode(true);
                onCheckboxClicked(item);
                notifyChanged();
            }
            return true;
        }

        @Override
        public boolean onItemLongClick(View view, Object item) {
            return handleLongClick(view, (BrowsableItem) item);
        }
    };

    /**
     * Read by the click handlers and by bindNonAdView, which locks selection and shows checkboxes
     * in the inner adapter while it is true.
     */
    protected boolean selectionMode;

    public BaseChooser(Context context, List items, Class entryClass) {
        super(context, items, entryClass);
        // Resolves the theme's chooserBackgroundState resource, keeping 0 when the theme does not
        // define it; the TypedArray is recycled right after the read.
        TypedArray attributes = context.obtainStyledAttributes(new int[]{R.attr.chooserBackgroundState});
        selectedBackground = attributes.getResourceId(0, 0);
        attributes.recycle();
        // createAdapter runs inside this constructor, before any field initializers of a subclass
        // have run, so an override must not rely on subclass fields.
        adapter = createAdapter();
    }

    protected abstract ChooserAdapter createAdapter();

    public List getSelectedItems() {
        // Walks a copy of the top-level list so changes to items during the loop do not affect it;
        // the child lists are walked directly. Checked items are gathered whether visible or not.
        List allItems = new ArrayList(items);
        List selection = new ArrayList();
        for (ItemGroup similarItems : (List<ItemGroup>) allItems) {
            if (similarItems.getChildren() != null) {
                for (ItemGroup item : (List<ItemGroup>) similarItems.getChildren()) {
                    BrowsableItem browsableItem = item.getItem();
                    if (browsableItem != null && browsableItem.isChecked()) selection.add(browsableItem);
                }
            }
        }
        return selection;
    }

    /**
     * Checks every visible child whose running index lies in start..end inclusive. The index
     * counts every child, null items included, in group order. For example, groups of 3 and 2
     * children with range 2..3 check the third child of the first group and the first child of the
     * second.
     */
    public void selectRange(int start, int end) {
        List allItems = new ArrayList(items);
        int index = 0;
        for (ItemGroup similarItems : (List<ItemGroup>) allItems) {
            if (similarItems.getChildren() != null) {
                for (ItemGroup item : (List<ItemGroup>) similarItems.getChildren()) {
                    if (index >= start && index <= end) {
                        BrowsableItem browsableItem = item.getItem();
                        if (browsableItem != null && browsableItem.isVisible()) browsableItem.setChecked(true);
                    } else if (index > end) break;
                    index++;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        List allItems = new ArrayList(items);
        for (ItemGroup similarItems : (List<ItemGroup>) allItems) {
            if (similarItems.getChildren() != null) {
                for (ItemGroup item : (List<ItemGroup>) similarItems.getChildren()) {
                    BrowsableItem browsableItem = item.getItem();
                    if (browsableItem != null && browsableItem.isVisible()) browsableItem.setChecked(true);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Fills the gap between the first and last checked children: start takes the first checked
     * index and end is overwritten by each later one. With checks at 1 and 4 it calls
     * selectRange(1, 4), which also checks 2 and 3; with fewer than two checks nothing changes.
     */
    public void selectBetweenSelected() {
        List allItems = new ArrayList(items);
        int index = 0;
        int start = -1;
        int end = -1;
        for (ItemGroup similarItems : (List<ItemGroup>) allItems) {
            if (similarItems.getChildren() != null) {
                for (ItemGroup item : (List<ItemGroup>) similarItems.getChildren()) {
                    BrowsableItem browsableItem = item.getItem();
                    if (browsableItem != null && browsableItem.isChecked()) {
                        if (start == -1) start = index;
                        else end = index;
                    }
                    index++;
                }
            }
        }
        if (start > -1 && end > start) selectRange(start, end);
    }

    /**
     * Re-resolves the theme icons and reapplies the show-extension preference on the inner
     * adapter.
     */
    public void resetSettings() {
        ((IconResolver) adapter.getSettings()).refreshThemeIcons();
        adapter.setTitleEnabled(AppPrefs.getInstance().isExpShowExt());
    }

    /**
     * The selection is cleared and the change listener fires before the flag is assigned, so a
     * listener that reads isSelectionMode during that call still sees the previous value.
     */
    public void setSelectionMode(boolean selectionMode) {
        clearSelection();
        notifyChanged();
        this.selectionMode = selectionMode;
    }

    @Override
    public void onCheckboxClicked(BrowsableItem item) {
        // Hidden items cannot be toggled. The adapter is refreshed here, but the change listener
        // is not; the click handlers notify it themselves.
        if (!item.isVisible()) return;
        item.setChecked(!item.isChecked());
        notifyDataSetChanged();
    }

    @Override
    public boolean isItemSelected(BrowsableItem item) {
        return item.isChecked();
    }

    /**
     * Answers with visibility, not checked state; checked state is answered by isItemSelected.
     */
    @Override
    public boolean isItemChecked(BrowsableItem item) {
        return item.isVisible();
    }

    @Override
    public boolean isCheckboxEnabled() {
        return true;
    }

    @Override
    public boolean isSelectionLocked() {
        return true;
    }

    @Override
    protected void bindNonAdView(View view, int position) {
        ItemGroup entry = (ItemGroup) items.get(position);
        // The entry's flags choose the binding: 1 is a row drawn by the subclass, 2 an item view
        // drawn by the inner adapter, and any other value throws.
        switch (entry.getFlags()) {
            case 1:
                bindRowView(view, position);
                break;
            case 2:
                // Selection lock and checkbox visibility are pushed to the shared inner adapter
                // before each bind, so every item view reflects the current selectionMode.
                adapter.setSelectionLocked(selectionMode);
                adapter.setCheckboxVisible(selectionMode);
                adapter.bindItemView(view, entry.getItem());
                if(clickListener != null || longClickListener != null){
                    view.setBackgroundResource(selectedBackground);
                } else {
                    view.setBackgroundResource(0);
                }
                if(clickListener != null){
                    // Handlers are replaced on every bind because views are recycled; each handler
                    // captures the entry the view was last bound to.
                    view.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View view) {
                            clickListener.onItemClick(view, entry.getItem());
                        }
                    });
                } else {
                    view.setOnClickListener(null);
                }
                if(longClickListener != null){
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            return longClickListener.onItemLongClick(view, entry.getItem());
                        }
                    });
                } else {
                    view.setOnLongClickListener(null);
                }
                break;
            default:
                throw new IllegalArgumentException("Unk. adapter view type: " + entry.getFlags());
        }
    }

    @Override
    public void onViewModeChanged(ChooserDesign viewMode) {
    }

    @Override
    protected View createNonAdView(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 1:
                view = createRowView(parent);
                break;
            case 2:
                // Type-2 views come from the inner adapter's view factory in its current layout
                // type; type 1 comes from the subclass.
                view = adapter.getViewFactory().getView2(null, adapter.getLayoutType(), null);
                break;
            default:
                throw new IllegalArgumentException("Unk. adapter view type: " + viewType);
        }
        return view;
    }

    @Override
    public void clearAds() {
        // Besides the parent's cleanup, this destroys the inner adapter's selection manager and
        // clears its icon settings.
        super.clearAds();
        adapter.getSelectionManager().destroy();
        adapter.getSettings().clear();
    }

    /**
     * Only visible items are unchecked, so a hidden item that is checked stays checked and is
     * still counted by getSelectedCount.
     */
    public void clearSelection() {
        List allItems = new ArrayList(items);
        for (ItemGroup similarItems : (List<ItemGroup>) allItems) {
            if (similarItems.getChildren() != null) {
                for (ItemGroup item : (List<ItemGroup>) similarItems.getChildren()) {
                    BrowsableItem browsableItem = item.getItem();
                    if (browsableItem != null && browsableItem.isVisible()) {
                        browsableItem.setChecked(false);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts visible children, the ones that selectAll and selectRange are able to check.
     */
    public int getSelectableCount() {
        List allItems = new ArrayList(items);
        int count = 0;
        for (ItemGroup similarItems : (List<ItemGroup>) allItems) {
            if (similarItems.getChildren() != null) {
                for (ItemGroup item : (List<ItemGroup>) similarItems.getChildren()) {
                    BrowsableItem browsableItem = item.getItem();
                    if (browsableItem != null && browsableItem.isVisible()) count++;
                }
            }
        }
        return count;
    }

    public int getSelectedCount() {
        List allItems = new ArrayList(items);
        int count = 0;
        for (ItemGroup similarItems : (List<ItemGroup>) allItems) {
            if (similarItems.getChildren() != null) {
                for (ItemGroup item : (List<ItemGroup>) similarItems.getChildren()) {
                    BrowsableItem browsableItem = item.getItem();
                    if (browsableItem != null && browsableItem.isChecked()) count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the inner adapter's selection manager, typed as ImageLoader.
     */
    public ImageLoader getCache() {
        return adapter.getSelectionManager();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    protected abstract void bindRowView(View view, int position);

    protected abstract View createRowView(ViewGroup parent);

    public void setChangeListener(OnChangeListener listener) {
        this.changeListener = listener;
    }

    public void notifyChanged() {
        changeListener.onChange();
    }

    public interface OnChangeListener {
        void onChange();
    }
}
