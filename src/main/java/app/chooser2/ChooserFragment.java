/*
 * Shows a ChooserView file list and keeps its view settings, selection header and action menus in
 * step with the app preferences held by adManager. onCreate reads an optional "chooser-config"
 * argument before onCreateView builds the view. onCreateView applies defaults first, then
 * chooser-mode overrides when that config is present. loadViewSettings copies the current
 * preferences into the view and sets pendingRefresh when anything differs. onNavigate uses that
 * flag to choose between a full reload and a cheaper selection refresh. Subclasses supply
 * navigation, the action menu, item-to-action mapping and the reload itself.
 */
package app.chooser2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analysis.BaseExplorerFragment;
import app.browse.AppsFragment;
import app.browse.ExplorerActivity;
import app.browse.FileExplorerFragment;
import app.browse.HiddenFilesFragment;
import app.browse.HighlightFragment;
import app.browse.ItemListFragment;
import app.browse.MediaListFragment;
import app.browse.RecentFragment;
import app.browser.BrowsableItem;
import app.browser.ItemGroup;
import app.browser.MenuItem;
import app.browser.ToggleState;
import app.browser.LongRange;
import app.common.ActivationState;
import app.common.Action;
import app.common.ChooserDesign;
import app.common.DateFilter;
import app.common.LoadState;
import app.common.MediaType;
import app.common.SearchFileType;
import app.common.SelectionMode;
import app.common.SortOrder;
import app.common.ThumbnailCache;
import app.explorer.IconResolver;
import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files.ViewBuilder;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DropDownPopups;
import app.files2.FileUtils;
import app.files2.SearchDialog;
import app.model.FragmentListener;
import app.model.NavAction;
import app.model.Toggleable;

import com.torvazo.common.beans.Search;
import com.torvazo.common.comps.ChooserView;
import com.torvazo.common.comps.TextProgressBar;
import com.torvazo.fsexplorer.MainActivity;
import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.beans.ChooserConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class ChooserFragment extends BaseExplorerFragment implements Toggleable {

    /**
     * Created in onAttach, which runs before onCreateView. It is handed to the adapter as its
     * settings and asked in loadViewSettings whether theme icons need refreshing.
     */
    protected IconResolver preferences;
    /**
     * Becomes null once removeProgressBar detaches it, so every later use checks for null first.
     */
    protected TextProgressBar progressBar;
    protected TextView disclosureView;
    public ChooserView chooserView;
    protected TextView selectionLabel;
    /**
     * Null in plain explorer mode. When non-null, chooser mode is on: it changes which design and
     * sort order loadViewSettings reads and overrides the view's selection and click behaviour.
     */
    protected ChooserConfig chooserConfig;
    /**
     * Set only when the host context implements FragmentListener; otherwise it stays null and
     * setActiveState skips the callbacks.
     */
    protected FragmentListener listener;
    /**
     * Written by loadViewSettings and read by applyPendingUpdate to decide whether a full reload
     * is needed.
     */
    private boolean pendingRefresh;

    public ChooserView getChooserView() {
        return chooserView;
    }

    public abstract boolean navigateTo(final String path, final boolean back);

    @Override
    public boolean isAvailable() {
        // Returns whatever chooserView.handleBack reports, so back handling is decided entirely by
        // the view.
        return chooserView.handleBack();
    }

    /**
     * Starts from the full screen width. In a right-to-left context hosted by a wide-layout
     * MainActivity, it subtracts the navigation view width: for example 1080 px minus 300 px
     * leaves 780 px for the grid. The column width is taken from a dimension that media lists size
     * differently. Called again on configuration changes so the column count follows rotation.
     */
    private void adjustColumnWidth() {
        Point screenSize = AppUtils.getScreenSize(getContext());
        int grWidth = screenSize.x;
        if (AppUtils.isRtlContext(getContext())) {
            Activity activity = getHostActivity();
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                if (mainActivity.isWideLayout()) {
                    grWidth -= getAppResources().getDimensionPixelSize(R.dimen.nav_view_width);
                }
            }
        }
        int width = this instanceof MediaListFragment ? R.dimen.MediaChooserGridColumnWidth : R.dimen.ChooserGridColumnWidth;
        ViewBuilder.applyGridColumns(chooserView.getAdapter().getHost().getGridView(), grWidth, width);
    }

    /**
     * While selection is STARTED, the header shows the label text plus "(selected/total)", e.g.
     * "(3/20)", and actions for 3 items. Otherwise the header is cleared, and passing 0 makes
     * updateSelectionActions clear the action header too.
     */
    private void updateSelectionLabel() {
        if (!isReady()) {
            return;
        }
        boolean started = chooserView.getSelectionMode() == ActivationState.STARTED;
        if (started) {
            int count = chooserView.getSelectionCount();
            selectionLabel.setText(getStringResource(R.string.selection) + " (" + count + "/" + chooserView.getCount() + ")");
            setHeaderLeft(selectionLabel);
            updateSelectionActions(count);
        } else {
            setHeaderLeft(null);
            updateSelectionActions(0);
        }
    }

    @Override
    protected void resetSelection() {
        if (!isAttached()) {
            return;
        }
        super.resetSelection();
    }

    /**
     * A pending settings change forces a full reload through reloadContent2; otherwise only the
     * label and the selection-enabled state are refreshed.
     */
    protected void applyPendingUpdate() {
        if (pendingRefresh) {
            reloadContent2();
        } else {
            updateSelectionLabel();
            enableSelectionIfIdle();
        }
    }

    /**
     * A null search is replaced by a fresh Search. The first matching subclass check hides the
     * dialog section that does not apply and pins that field, e.g. media lists lock the scope to
     * their own file type. On confirm, the search is stored on the item that was current when the
     * dialog opened, and that item is revealed.
     */
    public void startSearch(Search search) {
        if (search == null) {
            search = new Search();
        }
        SearchDialog dialog = new SearchDialog(getContext(), search);
        dialog.setAllowEmpty(true);
        if (this instanceof MediaListFragment) {
            dialog.setScopeLayoutVisible(false);
            search.setScope(SearchFileType.fromFileType(((MediaListFragment) this).getFileType()));
        } else if (this instanceof AppsFragment) {
            dialog.setScopeLayoutVisible(false);
            search.setScope(SearchFileType.ANY);
        } else if (this instanceof RecentFragment) {
            dialog.setTimeLayoutVisible(false);
            search.setOrder(DateFilter.ANY);
        } else if (this instanceof ItemListFragment) {
            dialog.setScopeLayoutVisible(false);
            search.setScope(SearchFileType.ANY);
        }
        final BrowsableItem current = chooserView.getCurrentItem();
        // The parameter was reassigned above, so a final copy is needed for the anonymous action
        // to capture.
        final Search searchCopy = search;
        dialog.show(new Action.BooleanAction() {
            @Override
            public boolean execute() {
                current.setSearch(searchCopy);
                revealFile(current);
                return true;
            }
        });
    }

    /**
     * With the lower menu bar enabled, selection actions live in showActionMenu instead, so the
     * header is cleared even when items are selected.
     */
    protected void updateSelectionActions(int selectedCount) {
        if (selectedCount > 0 && !adManager.isExpUseLowerMenuBar()) {
            List items = ChooserActions.filterEnabled(toItemList(chooserView.getSelectedItems()));
            setItems(items);
        } else {
            clearHeader();
        }
    }

    /**
     * Anchors on the image view at menu index 0 and quietly does nothing if it is absent. The
     * subclass menu always comes first; selection actions are added as a second section only in
     * lower-menu-bar mode.
     */
    public void showActionMenu() {
        ImageView anchor = findImageView(0);
        if (anchor == null) {
            return;
        }
        List sections = new ArrayList();
        sections.add(createActionMenu());
        if (adManager.isExpUseLowerMenuBar()) {
            ItemGroup actionSection = new ItemGroup("");
            List items = toItemList(chooserView.getSelectedItems());
            ChooserActions.addActionItems(getContext(), actionSection, items);
            sections.add(actionSection);
        }
        DropDownPopups.showAtDefault(DropDownPopups.createPopup(getContext(), sections), anchor);
    }

    protected abstract ItemGroup createActionMenu();

    /**
     * Detaches the bar from its parent and nulls the field, so updateProgress and the setup in
     * onCreateView skip it afterwards.
     */
    protected void removeProgressBar() {
        if (progressBar != null) {
            ViewGroup parent = (ViewGroup) progressBar.getParent();
            parent.removeView(progressBar);
            progressBar = null;
        }
    }

    protected abstract List toItemList(BrowsableItem... items);

    protected ThumbnailCache createThumbCatcher() {
        return AppUiHelper.getMemoryCache(getContext());
    }

    /**
     * Snapshots the current view settings, applies the preferences, then compares. Chooser mode
     * reads the chooser design and order, while explorer mode reads the explorer ones. Media lists
     * keep their own view mode, so the design is neither set nor compared for them. A theme-icon
     * refresh request alone is also enough to mark a reload.
     */
    protected void loadViewSettings() {
        boolean isMediaView = this instanceof MediaListFragment;
        boolean showHidden = chooserView.isShowingHidden();
        boolean showThumbnails = chooserView.getAdapter().isShowThumbnails();
        boolean showExtension = chooserView.getAdapter().isTitleEnabled();
        ChooserDesign design = chooserView.getAdapter().getViewMode();
        SortOrder sortOrder = chooserView.getOrder();
        boolean refreshIcon = preferences.refreshThemeIcons();
        chooserView.setShowHidden(adManager.isExpShowHid());
        chooserView.getAdapter().setShowThumbnails(adManager.isShowThumbnails());
        chooserView.getAdapter().setTitleEnabled(adManager.isExpShowExt());
        if (chooserConfig != null) {
            if (!isMediaView) {
                chooserView.getAdapter().setViewMode(adManager.getChooserDesign());
            }
            chooserView.setOrder(adManager.getChooserOrder());
        } else {
            if (!isMediaView) {
                chooserView.getAdapter().setViewMode(adManager.getExpDesign());
            }
            chooserView.setOrder(adManager.getExpOrder());
        }
        // A full reload is needed when any view setting changed
        pendingRefresh = showHidden != chooserView.isShowingHidden()
                || showThumbnails != chooserView.getAdapter().isShowThumbnails()
                || showExtension != chooserView.getAdapter().isTitleEnabled()
                || (!isMediaView && design != chooserView.getAdapter().getViewMode())
                || sortOrder != chooserView.getOrder()
                || refreshIcon;
    }

    /**
     * When attached, activation resets the selection and refreshes the entry, and deactivation
     * calls canGoBack. When not attached, the host listener, if any, is told of the change or of
     * an empty back stack.
     */
    protected void setActiveState(boolean state) {
        if (state) {
            if (isAttached()) {
                resetSelection();
                refreshEntry();
            } else {
                if (listener != null) {
                    listener.onFragmentChanged(this);
                }
            }
        } else {
            if (isAttached()) {
                canGoBack();
            } else if (listener != null) {
                listener.onBackStackEmpty();
            }
        }
    }

    protected abstract void reloadContent2();

    /**
     * Preferences are re-read on every navigation. Going back reloads only if they changed; every
     * other action always reloads.
     */
    @Override
    protected final void onNavigate(NavAction action) {
        loadViewSettings();
        if (action == NavAction.BACK) {
            applyPendingUpdate();
        } else{
            reloadContent2();
        }
    }

    /**
     * Adds the sort button at menu index 1 and the overflow menu, which opens showActionMenu.
     */
    @Override
    protected void onFirstShow(){
        addDefaultSortButton(true);
        addMoreMenuItem(true, true, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showActionMenu();
            }
        });
    }

    protected void addDefaultSortButton(boolean enabled) {
        addSortButton(enabled, false);
    }

    /**
     * When sort is true, only the sort menu opens; when false, a combined view-and-sort menu
     * opens. The anchor is looked up at index 1, the same index the button is added at.
     */
    protected void addSortButton(boolean enabled, boolean sort) {
        MenuItem button = new MenuItem(getStringResource(R.string.see), R.drawable.ic_sort);
        button.setEnabled(enabled).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ImageView anchor = findImageView(1);
                if (anchor == null) {
                    return;
                }
                if (sort) {
                    ChooserActions.showSortMenu(chooserView, anchor, false);
                } else {
                    ChooserActions.showViewAndSortMenu(chooserView, anchor, false);
                }
            }
        });
        addMenuItem(1, button);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAttached()) {
            // Refreshes the selection label whenever the view's loading state changes, so counts
            // match the loaded list.
            chooserView.setOnDoneStateListener(new ChooserView.DoneStateListener() {
                @Override
                public void onDoneStateChanged(LoadState doneState) {
                    updateSelectionLabel();
                }
            });
        }
    }

    protected void runOperation(BrowsableItem[] items, Action.Consumer onFinished) {
        ChooserActions.runOperationAsync(getContext(), messenger, items, onFinished);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        preferences = new IconResolver(context);
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        }
    }

    /**
     * Joins title and message as "title: message", e.g. "Copy: 3 files"; a null message leaves
     * just the title as the subtitle.
     */
    protected void showStatus(String title, String message) {
        if (!isAttached()) {
            return;
        }
        if (message != null) {
            message = title + ": " + message;
        } else {
            message = title;
        }
        setSubtitle(message);
    }

    /**
     * A null range hides the bar. Otherwise the bar is shown with a rounded percentage derived
     * from the range's two bounds and both bounds formatted as sizes.
     */
    protected void updateProgress(LongRange count) {
        if (progressBar == null) {
            return;
        }
        if (count != null) {
            int progress = (int) Math.round((double) count.max / count.min * 100.0);
            progressBar.setProgress(progress);
            progressBar.setText(FileUtils.formatSizeDefault(count.max) + " / " + FileUtils.formatSizeDefault(count.min));
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustColumnWidth();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chooserConfig = getEntryArgs().getParcelable("chooser-config");
    }

    @Override
    public void onFileSelected(BrowsableItem item) {
        // Builds the action list for the single clicked item and shows it under the item's base
        // name.
        List items = toItemList(item);
        ChooserActions.showItemActions(getContext(), item.getBaseName(), items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_explorer, container, false);
        chooserView = rootView.findViewById(R.id.chooserView);
        progressBar = rootView.findViewById(R.id.progressBarUsage);
        disclosureView = rootView.findViewById(R.id.textViewDisclosure);
        chooserView.setThumbCatcher(createThumbCatcher());
        chooserView.setSelectionType(SelectionMode.FILES_AND_DIRS);
        chooserView.setSelectionMode(ActivationState.ENABLED);
        // Navigation history keeps at most 100 entries.
        chooserView.setHistMaxSize(100);
        chooserView.setMultiSelect(true);
        chooserView.setOpenOnItemClick(true);
        chooserView.setEditOnItemLongClick(true);
        chooserView.setLoading(true);
        chooserView.getAdapter().getSelectionManager().setPaused(false);
        chooserView.getAdapter().getSelectionManager().getThumbnailFactory().setThumbnailId(MediaType.VIDEO.value);
        chooserView.setEmptyText(ChooserActions.getMediaStateMessage(getContext()));
        chooserView.setNotFoundText(getStringResource(R.string.not_found));
        chooserView.setErrorText(getStringResource(R.string.load_error));
        // Needs chooserView, so it runs after the view lookups and again in
        // onConfigurationChanged.
        adjustColumnWidth();
        chooserView.getAdapter().setSettings(preferences);
        loadViewSettings();
        chooserView.setOnTagLongClickListener(new ChooserView.TagLongClickListener() {
            @Override
            public void onTagLongClick(View view, MenuItem item) {
                ViewBuilder.showToast(getContext(), item.getTitle());
            }
        });
        chooserView.setOnSearchTagClickListener(new ChooserView.SearchTagClickListener() {
            @Override
            public void onSearchTagClick(BrowsableItem item) {
                startSearch(item.getSearch());
            }
        });
        if (chooserConfig != null) {
            chooserView.setSelectionMode(ActivationState.AUTO);
            chooserView.setSelectionType(chooserConfig.getType());
            chooserView.setFileFilter(chooserConfig.getDefaultPath());
            chooserView.setEmptyText(chooserConfig.getFilter());
            chooserView.setMultiSelect(chooserConfig.isShowHidden());
            chooserView.setCheckableOnUniqueSelect(chooserConfig.isSelectable());
            chooserView.setDontOpenWithSelection(chooserConfig.isDismissable());
            chooserView.setOpenOnItemClick(chooserConfig.isConfirmable());
            chooserView.setEditOnItemLongClick(chooserConfig.isEnabled());
            chooserView.setShowOnlyDirs(chooserConfig.isShowThumbnails());
            // Removing the bar here means the reset block below is skipped in that case.
            if (!chooserConfig.isAllowNew()) {
                removeProgressBar();
            }
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setText(getStringResource(R.string.loading) + " ..");
            progressBar.setVisibility(View.GONE);
        }
        // The selection label is created only when attached; clicking it opens the selection menu
        // anchored on the label.
        if (isAttached()) {
            selectionLabel = ViewBuilder.createSelectionLabel(getContext());
            selectionLabel.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    ChooserActions.showChooserSelectionMenu(chooserView, selectionLabel);
                }
            });
        }
        return rootView;
    }

    /**
     * True only for the listed subclasses; any other subclass never gets the reload in
     * enableSelectionIfIdle.
     */
    public boolean supportsSelectionActions(){
       return this instanceof AppsFragment || this instanceof ItemListFragment ||
               this instanceof HighlightFragment || this instanceof FileExplorerFragment ||
               this instanceof HiddenFilesFragment || this instanceof MediaListFragment ||
               this instanceof RecentFragment || this instanceof ExplorerActivity;
    }

    /**
     * Skips destroyed fragments and unsupported subclasses, then reloads the list. During the
     * reload the progress listener sets the cancel flag as soon as the fragment is no longer
     * ready, so the reload stops.
     */
    public void enableSelectionIfIdle() {
        if (isDestroyed()) {
            return;
        }
        if (!supportsSelectionActions()) {
            return;
        }
        ChooserView.ProgressListener pl = new ChooserView.ProgressListener() {
            @Override
            public void onProgress(ToggleState cancel) {
                if (!isReady()) {
                    cancel.setEnabled(true);
                }
            }
        };
        chooserView.reloadList(pl);
    }
}
