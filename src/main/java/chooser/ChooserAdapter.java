/*
 * Adapts a list of BrowsableItem objects into rows or grid cells for a ListOrGridView, binding
 * title, details, icon, mini icon, checkbox and background per item. getView asks the ItemLayout
 * for a (possibly recycled) view of the current layout type, and bindItemView fills it in;
 * bindIcon either hands the icon to the ImageLoader or picks a resource from the IconSet. The
 * adapter registers itself as the loader's callback, so load results come back through
 * onLoadSucceeded, onLoadFailed and getLoadingId. The setters for host, settings, decoration and
 * loader call each other so that host mode, decoration icons and the loader's thumbnail source
 * stay in step, and settings must be set before the decoration for its icons to be applied.
 */
package chooser;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.ChooserDesign;
import app.common.ThumbnailSize;
import app.common.ViewMode;

import app.browser.BrowsableItem;
import app.browser.IconSet;
import app.browser.PixelSize;
import app.browser.ThumbnailRequest;

import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.FolderSearch;
import app.files2.ImageLoader;
import app.files2.ItemLayout;
import app.files2.ListOrGridView;
import app.files2.ResourceAttrs;
import app.files2.ThumbGroup;
import app.files2.ViewIds;

import com.torvazo.common.comps.ChooserView;

import java.util.List;

public class ChooserAdapter extends ArrayAdapter
    implements ImageLoader.ImageCallback {

    /**
     * Optional; while it is null, every checked, selected, locked and checkbox query falls back to
     * false and no click or mode-change callbacks are made.
     */
    private Listener listener;
    private final List items;
    /**
     * Defaults to the detailed list; setHost re-applies it so a new host starts in the matching
     * list or grid mode.
     */
    private ChooserDesign viewMode = ChooserDesign.LIST_WITH_DETAILS;
    /**
     * Together with selectionLocked, overwritten from the listener on every notifyDataSetChanged,
     * so the setters only last until the next refresh.
     */
    private boolean checkboxVisible;
    private boolean selectionLocked;
    private boolean titleEnabled;
    private boolean leftDetailEnabled;
    private boolean rightDetailEnabled;
    private int columnCount;
    /**
     * The non-legacy sizes and margins below are applied when viewMode.isList() is true, the
     * legacy set otherwise; a null entry leaves that dimension as the layout gives it.
     */
    private PixelSize itemSize;
    private PixelSize checkboxSize;
    private Rect checkboxMargins;
    private PixelSize iconSize;
    private PixelSize miniIconSize;
    private Rect miniIconMargins;
    private PixelSize legacyItemSize;
    private PixelSize legacyCheckboxSize;
    private Rect legacyCheckboxMargins;
    private PixelSize legacyIconSize;
    private PixelSize legacyMiniIconSize;
    private Rect legacyMiniIconMargins;
    private ListOrGridView host;
    private ItemLayout viewFactory;
    /**
     * Alpha for hidden items' icons, fixed in the constructor from the theme's dark flag.
     */
    private float dimAlpha;
    private IconSet settings;
    private ImageLoader selectionManager;
    private ThumbnailSize iconSizeMode = ThumbnailSize.SMALL;
    private ThumbGroup itemDecoration;
    private boolean showThumbnails = true;

    public ChooserAdapter(Context context, ListOrGridView host, ItemLayout viewFactory, List items, ImageLoader selectionManager) {
        // The two-argument constructor must run first so the items and dimAlpha are set; the order
        // of the later calls matters because setSettings pushes settings-derived icons into the
        // decoration and setItemDecoration then re-registers the loader.
        this(context, items);
        setHost(host);
        setViewFactory(viewFactory);
        setSelectionManager(selectionManager);
        setSettings(new IconSet(getContext()));
        setItemDecoration(new FolderSearch());
    }

    /**
     * Fills every child of one item view from the item and the current adapter state; it assumes
     * the layout contains the title, details container, icon, mini icon and checkbox views, while
     * the title detail, left, right and overlap views may be absent.
     */
    public void bindItemView(View itemView, final BrowsableItem item) {
        TextView textViewTitle = (TextView) itemView.findViewById(ViewIds.textViewTitle);
        textViewTitle.setText(item.getName3(titleEnabled && !item.isDirectory()));
        TextView textViewTitleDetail = (TextView) itemView.findViewById(ViewIds.textViewTitleDetail);
        if (textViewTitleDetail != null) {
            // The title detail row appears only in LIST_WITH_DETAILS mode.
            boolean detailShown = isTitleDetailVisible();
            textViewTitleDetail.setVisibility(detailShown ? View.VISIBLE : View.GONE);
            if (detailShown) {
                item.bindName(textViewTitleDetail);
            }
        }
        boolean leftDetailShown = false;
        TextView textViewLeftDetail = (TextView) itemView.findViewById(ViewIds.textViewLeftDetail);
        if (textViewLeftDetail != null) {
            // In LIST_WITH_DETAILS both details show; in GRID each side shows only if enabled,
            // e.g. left enabled and right disabled gives a visible size, a hidden date and a
            // visible details container.
            leftDetailShown = isDetailShown(true);
            textViewLeftDetail.setVisibility(leftDetailShown ? View.VISIBLE : View.GONE);
            if (leftDetailShown) {
                item.bindSize(textViewLeftDetail);
            }
        }
        boolean rightDetailShown = false;
        TextView textViewRightDetail = (TextView) itemView.findViewById(ViewIds.textViewRightDetail);
        if (textViewRightDetail != null) {
            rightDetailShown = isDetailShown(false);
            textViewRightDetail.setVisibility(rightDetailShown ? View.VISIBLE : View.GONE);
            if (rightDetailShown) {
                item.bindDate(textViewRightDetail);
            }
        }
        LinearLayout linearLayoutDetails = (LinearLayout) itemView.findViewById(ViewIds.linearLayoutDetails);
        // The container hides when neither detail is shown, so an empty strip takes no space.
        linearLayoutDetails.setVisibility(leftDetailShown || rightDetailShown ? View.VISIBLE : View.GONE);
        ImageView imageViewIcon = (ImageView) itemView.findViewById(ViewIds.imageViewIcon);
        ImageView imageViewOverlapView = (ImageView) itemView.findViewById(ViewIds.imageViewOverlap);
        bindIcon(item, imageViewIcon, imageViewOverlapView);
        ImageView imageViewMiniIcon = (ImageView) itemView.findViewById(ViewIds.imageViewMiniIcon);
        int icon;
        if (item.isSymlink()) {
            icon = settings.getSymlinkIcon(item.isBroken());
        }
        else {
            icon = settings.getMimeIcon(item.getIdentity());
        }
        // Zero means the IconSet has no symlink or mime resource for this item, so the item's own
        // thumbnail is tried and the mini icon is hidden if that fails.
        if (icon == 0) {
            boolean thumbnailBound = item.applyThumbnail(imageViewMiniIcon);
            imageViewMiniIcon.setVisibility(thumbnailBound ? View.VISIBLE : View.GONE);
        }
        else {
            imageViewMiniIcon.setImageResource(icon);
            imageViewMiniIcon.setVisibility(View.VISIBLE);
        }
        final boolean checked = listener != null && listener.isItemChecked(item);
        final boolean selected = listener != null && listener.isItemSelected(item);
        DebouncedClickListener clickListener = null;
        // A click handler exists only when checkboxes are on, the item is checked and selection is
        // not locked; with no handler the checkbox is made non-clickable below.
        if (checkboxVisible && checked && !selectionLocked) {
            clickListener = new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    listener.onCheckboxClicked(item);
                }
            };
        }
        ImageView checkboxView = (ImageView) itemView.findViewById(ViewIds.imageViewCheckbox);
        // List modes keep the checkbox slot visible whenever checkboxes are on and enable it only
        // for checked items; other modes show it only for checked items.
        if (viewMode.isList()) {
            checkboxView.setVisibility(checkboxVisible ? View.VISIBLE : View.GONE);
            checkboxView.setEnabled(checkboxVisible && checked);
        }
        else {
            checkboxView.setVisibility(checkboxVisible && checked ? View.VISIBLE : View.GONE);
        }
        checkboxView.setSelected(selected);
        // Setting the listener to null when no handler was made clears any handler left on a
        // recycled view.
        checkboxView.setOnClickListener(clickListener);
        checkboxView.setClickable(clickListener != null);
        // Passes true when the item is a favorite, or when checkboxes are hidden and the item is
        // selected.
        applySelectionState(itemView, item.isFavorite() || !(checkboxVisible || !selected));
        AppUtils.setViewAlpha(imageViewIcon, item.isHidden() ? dimAlpha : 1.0f);
        AppUtils.setViewAlpha(imageViewMiniIcon, item.isHidden() ? dimAlpha : 1.0f);
        // Layout params are changed in place; because views are recycled, a size that is later set
        // back to null leaves the last applied value on views that already received it.
        if (viewMode.isList()) {
            if (itemSize != null) {
                itemView.getLayoutParams().width = itemSize.getWidth();
                itemView.getLayoutParams().height = itemSize.getHeight();
            }
            if (iconSize != null) {
                imageViewIcon.getLayoutParams().width = iconSize.getWidth();
                imageViewIcon.getLayoutParams().height = iconSize.getHeight();
            }
            if (miniIconSize != null) {
                imageViewMiniIcon.getLayoutParams().width = miniIconSize.getWidth();
                imageViewMiniIcon.getLayoutParams().height = miniIconSize.getHeight();
            }
            if (checkboxSize != null) {
                checkboxView.getLayoutParams().width = checkboxSize.getWidth();
                checkboxView.getLayoutParams().height = checkboxSize.getHeight();
            }
            if (miniIconMargins != null) {
                // The cast requires the mini icon and checkbox to sit inside a RelativeLayout
                // whenever margins are set.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageViewMiniIcon.getLayoutParams();
                params.setMargins(miniIconMargins.left, miniIconMargins.top, miniIconMargins.right, miniIconMargins.bottom);
            }
            if (checkboxMargins != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkboxView.getLayoutParams();
                params.setMargins(checkboxMargins.left, checkboxMargins.top, checkboxMargins.right, checkboxMargins.bottom);
            }
        }
        else {
            if (legacyItemSize != null) {
                itemView.getLayoutParams().width = legacyItemSize.getWidth();
                itemView.getLayoutParams().height = legacyItemSize.getHeight();
            }
            if (legacyIconSize != null) {
                imageViewIcon.getLayoutParams().width = legacyIconSize.getWidth();
                imageViewIcon.getLayoutParams().height = legacyIconSize.getHeight();
            }
            if (legacyMiniIconSize != null) {
                imageViewMiniIcon.getLayoutParams().width = legacyMiniIconSize.getWidth();
                imageViewMiniIcon.getLayoutParams().height = legacyMiniIconSize.getHeight();
            }
            if (legacyCheckboxSize != null) {
                checkboxView.getLayoutParams().width = legacyCheckboxSize.getWidth();
                checkboxView.getLayoutParams().height = legacyCheckboxSize.getHeight();
            }
            if (legacyMiniIconMargins != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageViewMiniIcon.getLayoutParams();
                params.setMargins(legacyMiniIconMargins.left, legacyMiniIconMargins.top, legacyMiniIconMargins.right, legacyMiniIconMargins.bottom);
            }
            if (legacyCheckboxMargins != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) checkboxView.getLayoutParams();
                params.setMargins(legacyCheckboxMargins.left, legacyCheckboxMargins.top, legacyCheckboxMargins.right, legacyCheckboxMargins.bottom);
            }
        }
    }

    /**
     * Requires a non-null loader and settings; the decoration's bitmaps are recycled only when one
     * is set.
     */
    public void releaseResources() {
        selectionManager.destroy();
        settings.clear();
        if (itemDecoration != null) {
            itemDecoration.recycleBitmaps();
        }
    }

    public void setViewMode(ChooserDesign viewMode) {
        // Reference comparison is enough for an enum; the host is synced even when the mode is
        // unchanged, but the listener hears only real changes.
        boolean modeChanged = viewMode != this.viewMode;
        this.viewMode = viewMode;
        if (host != null) {
            host.setMode(getLayoutType());
        }
        if (listener != null && modeChanged) {
            listener.onViewModeChanged(viewMode);
        }
    }

    public void setColumnCount(int columnCount) {
        // Zero or negative counts are ignored; a valid count is stored even without a host so it
        // can be read back later.
        if (columnCount > 0) {
            this.columnCount = columnCount;
            if (host != null) {
                host.getGridView().setNumColumns(columnCount);
            }
        }
    }

    protected void setHost(ListOrGridView host) {
        this.host = host;
        // synchronize view mode with the new host
        setViewMode(viewMode);
    }

    public void setItemDecoration(ThumbGroup itemDecoration) {
        this.itemDecoration = itemDecoration;
        // Decoration icons come from the current settings, so with settings still null the
        // decoration is stored without them.
        if (itemDecoration != null && settings != null) {
            itemDecoration.setBackResource(settings.getBackIcon());
            itemDecoration.setFrontResource(settings.getFrontIcon());
        }
        // pass the item decoration on to the selection manager
        setSelectionManager(selectionManager);
    }

    public void setSettings(IconSet settings) {
        this.settings = settings;
        // re-apply decoration icons from the new settings
        setItemDecoration(itemDecoration);
    }

    /**
     * Chooses the main icon in priority order: loader thumbnail, pinned fallback, directory,
     * extension icon, item icon, and finally the unknown icon.
     */
    public void bindIcon(BrowsableItem item, ImageView imageViewIcon, ImageView imageViewOverlapView) {
        ThumbnailRequest info = item.getInfo();
        int unknownIcon = settings.getUnknownIcon(info);
        int overlapIcon = settings.getOverlayIcon(info, item.getFileExtension());
        // FIT_CENTER is used only when there is no overlay icon and the loader will not extract a
        // custom thumbnail for this size; otherwise the image is stretched with FIT_XY.
        imageViewIcon.setScaleType(overlapIcon == 0 && !hasCustomIcon(info) ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        if (imageViewOverlapView != null) {
            imageViewOverlapView.setImageResource(overlapIcon);
            // The overlay always starts hidden and is revealed only by onLoadSucceeded, so
            // recycled views never show a stale overlay.
            imageViewOverlapView.setVisibility(View.GONE);
        }
        // With thumbnails turned off, items with a thumbnail type fall through to the type-based
        // branches below.
        if (info.getType() != 0 && showThumbnails) {
            // this item has a thumbnail that is loaded by the selection manager
            selectionManager.display(imageViewIcon, info, iconSizeMode);
        }
        else if (info.isPinned()) {
            // this item uses a fixed icon
            imageViewIcon.setImageResource(unknownIcon);
        }
        else if (item.isDirectory()) {
            // directory
            if (!item.loadThumbnail(imageViewIcon)) {
                // directory icon depends on existence of child items
                imageViewIcon.setImageResource(settings.getDirectoryIcon(item.getChildCount() > 0));
            }
        }
        else if (item.getFileExtension() != null) {
            // An extension with no mapped icon lets the item set its own icon; if that fails the
            // request is pinned.
            int icon = settings.getExtensionIcon(item.getFileExtension());
            if (icon != 0) {
                imageViewIcon.setImageResource(icon);
            }
            else if (!item.applyIcon(imageViewIcon)) {
                // Pinning makes later binds of this request take the pinned branch, e.g. an item
                // whose extension maps to no icon and that cannot set its own gets the unknown
                // icon now and skips the lookup next time.
                info.setPinned(true);
                imageViewIcon.setImageResource(unknownIcon);
            }
        }
        else {
            // items without a file extension
            info.setPinned(true);
            // Items without an extension are pinned at once, so they always go straight to the
            // unknown icon on later binds.
            imageViewIcon.setImageResource(unknownIcon);
        }
    }

    @Override
    public void onLoadSucceeded(ImageView imageView, ThumbnailRequest info) {
        // The overlay is looked up as a sibling in the icon's parent, since the callback receives
        // only the image view.
        ViewParent parent = imageView.getParent();
        if (parent instanceof ViewGroup) {
            ImageView imageViewOverlapView = ((ViewGroup) parent).findViewById(ViewIds.imageViewOverlap);
            if (imageViewOverlapView != null) {
                imageViewOverlapView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        BrowsableItem item = (BrowsableItem) getItem(position);
        // The layout type selects the list or grid item layout, and the passed view may be a
        // recycled one of the same type.
        View itemView = viewFactory.getView2(view, getLayoutType(), item);
        bindItemView(itemView, item);
        return itemView;
    }

    public void setSelectionManager(ImageLoader selectionManager) {
        this.selectionManager = selectionManager;
        if (selectionManager != null) {
            // The adapter becomes the loader's callback, so success, failure and placeholder
            // lookups come back here.
            selectionManager.setCallback(this);
            selectionManager.getThumbnailFactory().setSource(itemDecoration);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Both flags are re-read from the listener before the redraw so every bind in the pass
        // sees the same values; without a listener both become false.
        selectionLocked = listener != null && listener.isSelectionLocked();
        checkboxVisible = listener != null && listener.isCheckboxEnabled();
        super.notifyDataSetChanged();
    }

    protected ChooserAdapter(ChooserView view) {
        // Reuses the host, view factory, item list and loader of the adapter already attached to
        // the view; settings and decoration are created anew and the listener is not carried over.
        this(view.getContext(),
                view.getAdapter().getHost(),
                view.getAdapter().getViewFactory(),
                view.getAdapter().getItems(),
                view.getAdapter().getSelectionManager());
    }

    protected ChooserAdapter(Context context, List items) {
        super(context, 0, items);

        this.items = items;

        // Reads one boolean theme attribute; a theme without it counts as light.
        TypedArray a = context.obtainStyledAttributes(new int[]{ResourceAttrs.globalDark});
        boolean dark = a.getBoolean(0, false);
        a.recycle();

        // Hidden items are dimmed more on dark themes (0.25) than on light ones (0.4).
        dimAlpha = dark ? 0.25f : 0.4f;
    }

    protected boolean hasCustomIcon(ThumbnailRequest info) {
        // A null request is treated as type 0 when asking the factory whether to extract a
        // thumbnail at the current icon size.
        return selectionManager.getThumbnailFactory().shouldExtract(iconSizeMode, info != null ? info.getType() : 0);
    }

    public void setIconSizeMode(ThumbnailSize iconSizeMode) {
        // Takes effect only on later binds; call notifyDataSetChanged to refresh visible items.
        this.iconSizeMode = iconSizeMode;
    }

    public boolean isTitleEnabled() {
        return titleEnabled;
    }

    public void setTitleEnabled(boolean titleEnabled) {
        this.titleEnabled = titleEnabled;
    }

    public boolean isLeftDetailEnabled() {
        return leftDetailEnabled;
    }

    public void setLeftDetailEnabled(boolean leftDetailEnabled) {
        this.leftDetailEnabled = leftDetailEnabled;
    }

    public boolean isRightDetailEnabled() {
        return rightDetailEnabled;
    }

    public void setRightDetailEnabled(boolean rightDetailEnabled) {
        this.rightDetailEnabled = rightDetailEnabled;
    }

    public void setItemSize(PixelSize itemSize) {
        this.itemSize = itemSize;
    }

    public void setIconSize(PixelSize iconSize) {
        this.iconSize = iconSize;
    }

    public void setMiniIconSize(PixelSize miniIconSize) {
        this.miniIconSize = miniIconSize;
    }

    public void setCheckboxSize(PixelSize checkboxSize) {
        this.checkboxSize = checkboxSize;
    }

    public void setCheckboxMargins(Rect margins) {
        this.checkboxMargins = margins;
    }

    public void setMiniIconMargins(Rect margins) {
        this.miniIconMargins = margins;
    }

    public void setLegacyItemSize(PixelSize legacyItemSize) {
        this.legacyItemSize = legacyItemSize;
    }

    public void setLegacyIconSize(PixelSize legacyIconSize) {
        this.legacyIconSize = legacyIconSize;
    }

    public void setLegacyMiniIconSize(PixelSize legacyMiniIconSize) {
        this.legacyMiniIconSize = legacyMiniIconSize;
    }

    public void setLegacyCheckboxSize(PixelSize legacyCheckboxSize) {
        this.legacyCheckboxSize = legacyCheckboxSize;
    }

    public void setLegacyCheckboxMargins(Rect legacyCheckboxMargins) {
        this.legacyCheckboxMargins = legacyCheckboxMargins;
    }

    public void setLegacyMiniIconMargins(Rect legacyMiniIconMargins) {
        this.legacyMiniIconMargins = legacyMiniIconMargins;
    }

    protected void setViewFactory(ItemLayout viewFactory) {
        this.viewFactory = viewFactory;
    }

    protected void applySelectionState(View itemView, boolean threeColumn) {
        // Delegates the background to the view factory with the flag computed in bindItemView.
        viewFactory.applyBackground(itemView, threeColumn);
    }

    protected boolean isTitleDetailVisible() {
        return viewMode == ChooserDesign.LIST_WITH_DETAILS;
    }

    protected boolean isDetailShown(boolean leftDetail) {
        // Only LIST_WITH_DETAILS and GRID can show details; any other mode hides both sides.
        return viewMode == ChooserDesign.LIST_WITH_DETAILS ||
            viewMode == ChooserDesign.GRID &&
                (leftDetail && leftDetailEnabled ||
                    !leftDetail && rightDetailEnabled);
    }

    @Override
    public void onLoadFailed(ImageView imageView, ThumbnailRequest info) {
        // A failed load falls back to the same unknown icon the non-thumbnail branches use.
        imageView.setImageResource(settings.getUnknownIcon(info));
    }

    @Override
    public int getLoadingId(ThumbnailRequest info) {
        // The placeholder shown while a thumbnail loads is the item icon for the request.
        return settings.getItemIcon(info);
    }

    public void setCheckboxVisible(boolean checkboxVisible) {
        this.checkboxVisible = checkboxVisible;
    }

    public void setSelectionLocked(boolean selectionLocked) {
        this.selectionLocked = selectionLocked;
    }

    @Override
    public int getItemViewType(int position) {
        // Grid views and list views get separate recycle pools, so a grid cell is never handed
        // back as a list row.
        return viewMode == ChooserDesign.GRID ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay at least one more than the largest value getItemViewType returns.
        return 2;
    }

    public ViewMode getLayoutType() {
        // Every non-grid design, including both list designs, maps to the list layout.
        return viewMode == ChooserDesign.GRID ? ViewMode.GRID : ViewMode.LIST;
    }

    public ThumbnailSize getIconSizeMode() {
        return iconSizeMode;
    }

    public PixelSize getItemSize() {
        return itemSize;
    }

    public PixelSize getCheckboxSize() {
        return checkboxSize;
    }

    public Rect getCheckboxMargins() {
        return checkboxMargins;
    }

    public PixelSize getIconSize() {
        return iconSize;
    }

    public PixelSize getMiniIconSize() {
        return miniIconSize;
    }

    public Rect getMiniIconMargins() {
        return miniIconMargins;
    }

    public PixelSize getLegacyItemSize() {
        return legacyItemSize;
    }

    public PixelSize getLegacyCheckboxSize() {
        return legacyCheckboxSize;
    }

    public Rect getLegacyCheckboxMargins() {
        return legacyCheckboxMargins;
    }

    public PixelSize getLegacyIconSize() {
        return legacyIconSize;
    }

    public PixelSize getLegacyMiniIconSize() {
        return legacyMiniIconSize;
    }

    public Rect getLegacyMiniIconMargins() {
        return legacyMiniIconMargins;
    }

    /**
     * With thumbnails off, items that have one show their type icon instead.
     */
    public void setShowThumbnails(boolean showThumbnails) {
        this.showThumbnails = showThumbnails;
    }

    public boolean isShowThumbnails() {
        return showThumbnails;
    }

    public ChooserDesign getViewMode() {
        return viewMode;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public ListOrGridView getHost() {
        return host;
    }

    public ItemLayout getViewFactory() {
        return viewFactory;
    }

    public ThumbGroup getItemDecoration() {
        return itemDecoration;
    }

    public IconSet getSettings() {
        return settings;
    }

    public final List getItems() {
        return items;
    }

    public final ImageLoader getSelectionManager() {
        return selectionManager;
    }

    /**
     * Supplies selection state to the adapter and receives checkbox clicks and view mode changes;
     * all queries are made during binding or refresh.
     */
    public interface Listener {
        void onCheckboxClicked(BrowsableItem item);

        boolean isSelectionLocked();

        boolean isItemSelected(BrowsableItem item);

        boolean isItemChecked(BrowsableItem item);

        boolean isCheckboxEnabled();

        void onViewModeChanged(ChooserDesign viewMode);
    }
}
