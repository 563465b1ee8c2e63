/*
 * Adapts a list of FileItem groups to expandable header rows, each with a selection-state menu
 * icon, an optional opposite icon, a title and a collapsible description. Expanding or collapsing
 * a header calls applyToList on the shared items list at the index just after that header, then
 * redraws. Selection changes go through notifyChanged, which runs the parent's logic and then
 * refreshCounts to recount checked children in every group before redrawing. setMenuAction and
 * setOppositeAction replace the icons and listeners that later binds use, and a custom menu icon
 * replaces the three-state radio icon. createAdapter builds the inner ChooserAdapter used for
 * child rows.
 */
package app.chooser;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvazo.common.comps.ExpanderLayout;
import com.torvazo.fsexplorer.R;

import app.analysis.BaseExplorerFragment;
import app.common.ChooserDesign;
import app.explorer.FileItem;
import app.explorer.IconResolver;
import app.explorer.ItemGroup;
import app.files.AppPrefs;
import app.files.AppUiHelper;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.ImageLoader;
import app.files2.ItemLayout;
import app.browser.PixelSize;

import java.util.ArrayList;
import java.util.List;

import chooser.ChooserAdapter;

public class ExpanderChooserAdapter extends BaseChooser {

    /**
     * Resolved once from the theme attribute and used as the title color whenever an item reports
     * a title color of zero.
     */
    private final ColorStateList headerColors;

    /**
     * Three-state radio icons for the menu slot when no custom menu icon is set: every child
     * selected, some selected, or none.
     */
    private final Drawable checkedIcon, semiCheckedIcon;
    private final Drawable uncheckedIcon;
    private Drawable oppositeIcon;
    private Drawable menuIcon;
    private ItemActionListener menuClickListener;
    private ItemActionListener oppositeClickListener;

    private ItemActionListener descMoreListener;

    public ExpanderChooserAdapter(BaseExplorerFragment activity, List items) {
        super(activity.getContext(), items, FileItem.class);
        TypedArray a = context.obtainStyledAttributes(new int[] {
                R.attr.expanderHeaderForegroundState
        });
        headerColors = a.getColorStateList(0);
        a.recycle();

        checkedIcon = AppUiHelper.getFooterIconDrawable(context, R.drawable.ic_radio_checked);
        semiCheckedIcon = AppUiHelper.getFooterIconDrawable(context, R.drawable.ic_radio_semichecked);
        uncheckedIcon = AppUiHelper.getFooterIconDrawable(context, R.drawable.ic_radio_unchecked);

        // The default menu action toggles a whole group. If not every child is selected
        // (selectionCount != totalCount), all visible children become checked; otherwise they are
        // all unchecked. For example, 3 of 5 selected gives checked = true, and 5 of 5 gives
        // false. Children that are not visible keep their state.
        menuClickListener = new ItemActionListener() {
            @Override
            public void onAction(View view, FileItem item) {
               boolean checked = item.getSelectionCount() != item.getTotalCount();
                for(ItemGroup g : (List<FileItem>) item.getChildren()) if(g.getItem().isVisible()) g.getItem().setChecked(checked);
                // Selection mode is switched on before notifyChanged, so the recount and redraw
                // that follow already see it.
                selectionMode = true; // activate selection
                notifyChanged();
            }
        };

    }

    @Override
    protected void bindRowView(View convertView, int position) {
        ExpanderLayout layout = (ExpanderLayout) convertView;

        final FileItem item = (FileItem) items.get(position);

        // A menu icon from setMenuAction wins. Otherwise the icon shows the group's state:
        // allChildrenSelected gives checked, isPartlyChecked gives semi-checked, and anything else
        // gives unchecked.
        if(menuIcon != null) {
            layout.setMenuIcon(menuIcon);
        }
        else layout.setMenuIcon(item.allChildrenSelected() ? checkedIcon : (item.isPartlyChecked() ? semiCheckedIcon : uncheckedIcon));

        if(item.getIcon() != null) {
            layout.setOppositeIcon(item.getIcon());
        }
        else {
            layout.setOppositeIcon(this.oppositeIcon);
        }

        layout.setTitle(item.getName());
        // Zero means the item has no explicit title color.
        if(item.getTitleColor() != 0) {
            layout.setTitleColor(item.getTitleColor());
        }
        else {
            layout.setTitleColor(headerColors);
        }

        // The old listener is removed before setExpanded, so restoring a recycled row's expanded
        // state cannot fire the previous item's listener and call applyToList on the wrong group.
        layout.setOnExpanderStateChangedListener(null);
        layout.setExpanded(item.isCheckedInList());
        // pos is the index right after this header in items, which is where applyToList works.
        final int pos = position + 1;
        layout.setOnExpanderStateChangedListener(new ExpanderLayout.ExpanderStateListener() {
            @Override
            public void onExpandedChanged(boolean expandedNow) {
                item.applyToList(items, pos, expandedNow);
                // Only selection mode triggers notifyChanged and its recount; notifyDataSetChanged
                // runs either way.
                if(isSelectionMode()) notifyChanged();
                notifyDataSetChanged();
            }
        });

        // Both the actionable flag and a listener are required. Otherwise the listener is cleared,
        // so a recycled row does not keep the previous item's click handler.
        if(item.isActionable() && menuClickListener != null) {
            layout.setOnMenuClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    menuClickListener.onAction(v, item);
                }
            });
        }
        else {
            layout.setOnMenuClickListener(null);
        }

        if(item.isActionable() && oppositeClickListener != null) {
            layout.setOnOppositeClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    oppositeClickListener.onAction(v, item);
                }
            });
        }
        else {
            layout.setOnOppositeClickListener(null);
            // When the opposite icon is not clickable, an item's own icon is still forced visible.
            if(item.getIcon() != null) {
                layout.getImageViewOpposite().setVisibility(View.VISIBLE);
            }
        }

        View descContainer = layout.getContentContainer();
        TextView descView = (TextView) descContainer.findViewById(R.id.textViewDescription);
        descView.setText(item.getDescription());
        descView.setVisibility(item.getDescription() != null ? View.VISIBLE : View.GONE);

        TextView descMoreView = (TextView) descContainer.findViewById(R.id.textViewDescMore);
        if(descMoreListener != null) {
            descMoreView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    descMoreListener.onAction(v, item);
                }
            });
            descMoreView.setVisibility(View.VISIBLE);
        }
        else {
            descMoreView.setOnClickListener(null);
            descMoreView.setVisibility(View.GONE);
        }

        // The container follows only the description's visibility. If the description is null, the
        // container is hidden even when a "more" listener is set.
        descContainer.setVisibility(descView.getVisibility());
    }

    @Override
    protected View createRowView(ViewGroup parent) {
        // Inflated with no parent; the layout is cast to ExpanderLayout in bindRowView.
        return inflater.inflate(R.layout.expander_chooser_group, null);
    }

    @Override
    protected ChooserAdapter createAdapter() {
        // Child rows use chooser_list_item with the selected background, start with an empty list,
        // and load images through a memory-cache-backed ImageLoader.
        ItemLayout viewFactory = new ItemLayout(context, R.layout.chooser_list_item, 0, selectedBackground);
        ChooserAdapter adapter = new ChooserAdapter(context, null, viewFactory, new ArrayList(), new ImageLoader(context, AppUiHelper.getMemoryCache(context)));
        adapter.setSettings(new IconResolver(context));
        adapter.setTitleEnabled(AppPrefs.getInstance().isExpShowExt());

        adapter.setViewMode(ChooserDesign.LIST_WITH_DETAILS);
        adapter.setListener(this);
        // Icons are 48dp square, for example 144 px on a display with density 3.
        int iSize = AppUtils.dpToPx(context.getResources(), 48);
        adapter.setIconSize(new PixelSize(iSize, iSize));
        return adapter;
    }

    /**
     * Iterates over a copy of items and skips groups without children. Each group's count is the
     * number of children whose item is checked; for example, 2 checked of 4 stores 2. All rows are
     * redrawn afterwards.
     */
    public void refreshCounts() {
        for(Object entry : new ArrayList<>(items)) {
            ItemGroup g = (FileItem) entry;
            if(g.getChildren() == null) continue;
            int count = 0;
            for(FileItem child : (List<FileItem>) g.getChildren()) if(child.getItem().isChecked()) ++count;
            g.setSelectionCount(count);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes effect on the next bind. A null icon falls back to the radio icons, and a null
     * listener disables menu clicks.
     */
    public void setMenuAction(Drawable icon, ItemActionListener listener) {
        this.menuIcon = icon;
        this.menuClickListener = listener;
    }

    public void setOppositeAction(Drawable icon, ItemActionListener listener) {
        this.oppositeIcon = icon;
        this.oppositeClickListener = listener;
    }

    /**
     * Every change notification recomputes the per-group counts after the parent's work, so the
     * next redraw uses current counts.
     */
    @Override
    public void notifyChanged() {
        super.notifyChanged();
        refreshCounts();
    }

    /**
     * Callback for a row action, given the clicked view and the group item.
     */
    public static interface ItemActionListener<T extends FileItem> {
        void onAction(View view, T item);
    }
}
