/*
 * Grid adapter for clipboard entries, where each ItemWrapper pairs a BrowsableItem with a
 * copy-or-cut mode and its own checked flag. A tap toggles that flag, and a long tap offers to
 * remove the entry from the clipboard through TaskRegistry. Each cell shows a small copy or cut
 * badge. Every notifyDataSetChanged also rewrites the external selection label and switches the
 * external button between select all and deselect all; callers read that choice back through
 * isSelectAllPending.
 */
package app.chooser;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvazo.fsexplorer.R;

import app.browser.BrowsableItem;
import app.common.Action;
import app.common.ChooserDesign;
import app.common.MediaType;
import app.common.ThumbnailCache;
import app.explorer.IconResolver;
import app.explorer.ItemList;
import app.explorer.ItemWrapper;
import app.files.AppPrefs;
import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.files2.ImageLoader;
import app.files2.ItemLayout;
import app.files2.ListOrGridView;
import app.model.TransferMode;
import app.analyzer.TaskRegistry;
import chooser.ChooserAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GridChooser extends ChooserAdapter implements ChooserAdapter.Listener {
    private final int selectedBackground;

    /**
     * The wrapper list as passed in; the parent receives the same items wrapped in an ItemList,
     * while counts, checks and per-cell binding here read this list.
     */
    private final List<ItemWrapper> items2;
    private final TextView selectionLabel;
    private final TextView selectAllButton;
    private boolean selectAllPending;
    private final Drawable selectAllIcon;
    private final Drawable deselectAllIcon;

    public GridChooser(GridView gridView, List items,
                       TextView selectionLabel, TextView selectAllButton, ThumbnailCache cache) {
        super(gridView.getContext(), new ItemList(items));
        this.items2 = items;
        this.selectionLabel = selectionLabel;
        this.selectAllButton = selectAllButton;
        this.selectAllIcon = AppUiHelper.getGridBodyIcon(getContext(), R.drawable.ic_select_all);
        this.deselectAllIcon = AppUiHelper.getGridBodyIcon(getContext(), R.drawable.ic_deselect_all);

        TypedArray attributes = getContext().obtainStyledAttributes(new int[]{R.attr.chooserBackgroundState});
        selectedBackground = attributes.getResourceId(0, 0);
        attributes.recycle();

        // setSelectionManager has to run before the getSelectionManager call below, which
        // configures that manager's thumbnail factory.
        setViewMode(ChooserDesign.GRID);
        setHost(new ListOrGridView(null, gridView));
        setViewFactory(new ItemLayout(gridView.getContext(), 0, R.layout.chooser_grid_item, selectedBackground));
        setSelectionManager(new ImageLoader(getContext(), cache));
        setListener(this);
        getSelectionManager().getThumbnailFactory().setThumbnailId(MediaType.VIDEO.value);
        setSettings(new IconResolver(getContext()));
        setTitleEnabled(AppPrefs.getInstance().isExpShowExt());
    }

    @Override
    public boolean isSelectionLocked() {
        return true;
    }

    @Override
    public boolean isItemSelected(BrowsableItem item) {
        // Matches the wrapper by reference to the BrowsableItem, so the checked flag is per
        // wrapper. An item not in the list reads as unselected, and each call is a linear scan.
        List allItems = new ArrayList(items2);
        for (ItemWrapper item2 : (List<ItemWrapper>) allItems) {
            if (item2.getItem() == item) return item2.isChecked();
        }
        return false;
    }

    @Override
    public boolean isItemChecked(BrowsableItem item) {
        return true;
    }

    @Override
    public boolean isCheckboxEnabled() {
        return true;
    }

    @Override
    public void onCheckboxClicked(BrowsableItem item) {
    }

    @Override
    public void onViewModeChanged(ChooserDesign viewMode) {
    }

    @Override
    public int getCount() {
        return items2.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent binds the cell. The handlers, badge and background set after it are applied
        // again on every call because cells are recycled.
        View view = super.getView(position, convertView, parent);
        final ItemWrapper wrapper = items2.get(position);
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Toggling goes through this class's notifyDataSetChanged so the label and
                // select-all button update along with the grid.
                wrapper.setChecked(!wrapper.isChecked());
                notifyDataSetChanged();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ExtendedAlertDialog dialog = ExtendedAlertDialog.create(getContext(),
                        wrapper.getItem().getBaseName());
                // The dialog, titled with the item's base name, has a single option, so index 0 is
                // the only valid choice and anything else throws.
                DialogUtils.showChoiceDialogNoIndex(dialog, Arrays.asList(
                        getContext().getString(R.string.remove)
                ), new Action.Matcher2<Integer>() {
                    public boolean onOptionSelected(Integer index1) {
                        switch (index1) {
                            case 0:
                                TaskRegistry.getInstance().removeFromClipboard(wrapper);
                                break;
                            default:
                                throw new IllegalStateException("Unk. add new option: " + index1);
                        }
                        return true;
                    }

                    @Override
                    public boolean test(Integer index1) {
                        return onOptionSelected(index1);
                    }
                });
                return true;
            }
        });
        ImageView miniIcon = (ImageView) view.findViewById(R.id.imageViewMiniIcon);
        miniIcon.setVisibility(View.VISIBLE);
        // Only COPY and CUT get a badge; any other owner, null included, throws.
        if (wrapper.getOwner() == TransferMode.COPY) {
            ChooserActions.setIconPadded(miniIcon, R.drawable.ic_content_copy);
        } else if (wrapper.getOwner() == TransferMode.CUT) {
            ChooserActions.setIconPadded(miniIcon, R.drawable.ic_content_cut);
        } else
            throw new IllegalArgumentException("Unk. clipboard type: " + wrapper.getOwner());
        view.setBackgroundResource(selectedBackground);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        int count = getCount();
        int checkedCount = getSelectedCount();
        // The label reads as the selection string followed by a count, e.g. 2 of 5 checked gives
        // "(2/5)". It is empty when the list is empty.
        selectionLabel.setText(count == 0 ? "" : getContext().getString(R.string.selection) + " (" + checkedCount + "/" + count + ")");
        // True unless every entry is checked. With 5 entries all checked it is false and the
        // button offers deselect all; with 0 entries it is true, since 0 checked counts as
        // pending.
        selectAllPending = checkedCount == 0 || checkedCount < count;
        String label = selectAllPending ?
                getContext().getString(R.string.select_all) :
                getContext().getString(R.string.deselect_all);
        Drawable drawable = selectAllPending ? selectAllIcon : deselectAllIcon;
        selectAllButton.setText(label);
        selectAllButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /**
     * Checks every wrapper with no filter, then refreshes the label and button through
     * notifyDataSetChanged.
     */
    public void selectAll() {
        List allItems = new ArrayList(items2);
        for (ItemWrapper item : (List<ItemWrapper>) allItems) {
            item.setChecked(true);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        List allItems = new ArrayList(items2);
        int checkedCount = 0;
        for (ItemWrapper item : (List<ItemWrapper>) allItems) {
            if (item.isChecked()) {
                checkedCount++;
            }
        }
        return checkedCount;
    }

    /**
     * Unchecks every wrapper; the button then offers select all again.
     */
    public void deselectAll() {
        List allItems = new ArrayList(items2);
        for (ItemWrapper item : (List<ItemWrapper>) allItems) {
            item.setChecked(false);
        }
        notifyDataSetChanged();
    }

    public boolean isSelectAllPending() {
        return selectAllPending;
    }

    /**
     * Re-resolves the theme icons and reapplies the show-extension preference; it does not itself
     * call notifyDataSetChanged.
     */
    public void reload() {
        ((IconResolver) getSettings()).refreshThemeIcons();
        setTitleEnabled(AppPrefs.getInstance().isExpShowExt());
    }
}
