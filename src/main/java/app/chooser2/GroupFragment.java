/*
 * Shows grouped results in a RecyclerView under a horizontal row of path buttons that also serves
 * as a retry-message area. Subclasses must assign adapter before onCreateView, which binds it to
 * the list and registers a change listener that drives the selection header. The shared items list
 * holds the results and decides list versus empty-view visibility. computeFolderSizes walks items
 * in a BaseTask, pruning entries whose files are gone. cancelState, set in onDestroy, stops that
 * work and its posted refresh. Back presses first leave selection mode, then clear an active
 * search.
 */
package app.chooser2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analysis.BaseExplorerFragment;
import app.browser.BrowsableItem;
import app.browser.ItemGroup;
import app.browser.MenuEntry;
import app.browser.MenuItem;
import app.browser.ProgressDialog;
import app.browser.ToggleState;
import app.chooser.BaseChooser;
import app.common.Action;
import app.common.BaseTask;
import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files.ViewBuilder;
import app.files.ViewRefresh;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DropDownPopups;
import app.files2.FileUtils;
import app.files2.SearchDialog;
import app.files2.StorageFile;
import app.model.IntervalListener;
import app.model.TaskListener;
import app.model.Toggleable;

import com.torvazo.common.beans.Search;
import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupFragment extends BaseExplorerFragment implements Toggleable {

    /**
     * Must be non-null before onCreateView; the scroll and change listeners and most methods use
     * it without a null check.
     */
    protected BaseChooser adapter;
    /**
     * Null when no search is active; changed only through setSearch, so onSearchChanged always
     * runs.
     */
    protected Search search;
    /**
     * This and the next two ids are read from theme attributes in onCreate; each falls back to 0
     * when the attribute is missing.
     */
    protected int tagStyle;
    protected int separatorRes;
    protected int searchIconRes;
    protected RecyclerView resultsView;
    protected LinearLayout pathContainer, frontContainer, prepareView;
    protected TextView emptyView, selectionLabel;
    /**
     * Enabled in onDestroy and never reset in this class; the size computation checks it between
     * entries and before its UI refresh.
     */
    protected final ToggleState cancelState = new ToggleState();
    /**
     * Current results; its emptiness picks the list or the empty view, and computeFolderSizes
     * removes vanished entries from it.
     */
    protected List items = new ArrayList();
    /**
     * True from showEmptyMessage until the next updateVisibility; while true the toolbar reload
     * and search entries are disabled.
     */
    protected boolean errorShown;
    protected HorizontalScrollView pathScroll;

    /**
     * Consumes a back press in two stages: first it leaves selection mode, then it clears the
     * search. It returns false when neither applies.
     */
    @Override
    public boolean isAvailable() {
        if (adapter.isSelectionMode()) {
            adapter.setSelectionMode(false);
            return true;
        } else if (search != null) {
            setSearch(null);
            return true;
        }
        return false;
    }

    /**
     * A single button stretches across the scroll view. With several, the scroll view stops
     * filling and the first button is fixed at 100 dp, while the rest keep the 100 dp width from
     * addPathButton. With no buttons nothing changes.
     */
    private void updatePathWidths() {
        int numButtons = pathContainer.getChildCount();
        if (numButtons == 1) {
            pathScroll.setFillViewport(true);
            View onlyButton = pathContainer.getChildAt(0);
            ViewGroup.LayoutParams lp = onlyButton.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            onlyButton.setLayoutParams(lp);
        } else if (numButtons > 0) {
            pathScroll.setFillViewport(false);
            View firstButton = pathContainer.getChildAt(0);
            ViewGroup.LayoutParams lp = firstButton.getLayoutParams();
            lp.width = AppUtils.dpToPx(getAppResources(), 100);
            firstButton.setLayoutParams(lp);
        }
    }

    /**
     * No-op until onCreateView has found the path container.
     */
    protected void addPathSeparator() {
        if (pathContainer == null) {
            return;
        }
        // The separator is 16 dp high.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(getAppResources(), 16));
        ImageView separator = new ImageView(getContext());
        separator.setLayoutParams(lp);
        separator.setImageResource(separatorRes);
        pathContainer.addView(separator);
    }

    /**
     * Builds a 100 x 40 dp TextView styled by tagStyle, with the item's icon on the left, its
     * click listener and its enabled state. A long press shows the title as a toast. Widths are
     * recomputed after every add so a lone button can fill the row.
     */
    protected void addPathButton(final MenuItem button) {
        if (pathContainer == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(getAppResources(), 100),
                AppUtils.dpToPx(getAppResources(), 40));
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getContext(), tagStyle);
        TextView textView = new TextView(contextWrapper);
        textView.setLayoutParams(lp);
        textView.setText(button.getTitle());
        textView.setCompoundDrawablesWithIntrinsicBounds(button.getIconRes(), 0, 0, 0);
        textView.setOnClickListener(button.getListener());
        textView.setEnabled(button.isEnabled());
        pathContainer.addView(textView);
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ViewBuilder.showToast(getContext(), button.getTitle());
                return true;
            }
        });
        updatePathWidths();
    }

    /**
     * The header label shows "(selected/selectable)", e.g. 2 of 15 gives "(2/15)", and it is
     * removed when nothing is selected. Header actions follow the same rule as the label, except
     * that in lower-menu-bar mode they are cleared and offered from the overflow menu instead.
     */
    protected void updateSelection() {
        if (!isReady()) {
            return;
        }
        List selected = adapter.getSelectedItems();
        if (selectionLabel != null) {
            int count = adapter.getSelectableCount();
            if (!selected.isEmpty()) {
                selectionLabel.setText(getStringResource(R.string.selection) + " (" + selected.size() + "/" + count + ")");
                setHeaderLeft(selectionLabel);
            } else {
                setHeaderLeft(null);
            }
        }
        if (!selected.isEmpty() && !adManager.isExpUseLowerMenuBar()) {
            List items = ChooserActions.filterEnabled(toItemList(
                    (BrowsableItem[]) selected.toArray(new BrowsableItem[0])));
            setItems(items);
        } else {
            clearHeader();
        }
    }

    protected abstract List toItemList(BrowsableItem... items);

    protected void clearPath() {
        if (pathContainer == null) {
            return;
        }
        pathContainer.removeAllViews();
    }

    /**
     * Shows the list when there are items and the empty text otherwise. It hides the preparing
     * view and marks the error state as cleared.
     */
    protected void updateVisibility() {
        boolean hasItems = !items.isEmpty();
        resultsView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        pathContainer.setVisibility(View.VISIBLE);
        if (prepareView != null) {
            prepareView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        errorShown = false;
    }

    /**
     * Enters the error state: it clears the results and hides the list and path row. The message
     * is then placed as a single path button whose click calls reloadItems.
     */
    protected void showEmptyMessage(String text) {
        errorShown = true;
        items.clear();
        adapter.notifyDataSetChanged();
        if (prepareView != null) {
            prepareView.setVisibility(View.VISIBLE);
        }
        resultsView.setVisibility(View.GONE);
        pathContainer.setVisibility(View.GONE);
        clearPath();
        MenuItem btn = new MenuItem(text, 0, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                reloadItems();
            }
        });
        addPathButton(btn);
        adapter.notifyChanged();
    }

    /**
     * Replaces the path row with one message button that retries via reloadItems; the list's
     * visibility and errorShown are left as they are.
     */
    protected void showMessage2(String text) {
        clearPath();
        addPathButton(new MenuItem(text, 0, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                reloadItems();
            }
        }));
    }

    protected abstract void reloadItems();

        /**
         * Default root refresh is a plain reload; logUnhandledReload calls it when no search is
         * active.
         */
        protected void refreshRoot() {
            reloadItems();
        }

    /**
     * Adapter settings are reset on every navigation. Going back only redraws, while any other
     * action reloads the items.
     */
    @Override
    protected final void onNavigate(app.model.NavAction action) {
        adapter.resetSettings();
        if (action == app.model.NavAction.BACK) {
            adapter.notifyChanged();
        } else {
            reloadItems();
        }
    }

    /**
     * The error strings are ignored: an active search is simply cleared, otherwise the root is
     * refreshed.
     */
    @Override
    protected final void logUnhandledReload(String... errors) {
        if (search != null) {
            setSearch(null);
        } else {
            refreshRoot();
        }
    }

    /**
     * Appends a separator and a search button titled with the query, or with the generic search
     * label when the query is blank. Clicking it reopens the search dialog.
     */
    protected void addSearchPathButton() {
        if (search == null) {
            return;
        }
        addPathSeparator();
        final String query;
        if (!AppUtils.isBlank(search.getQuery())) {
            query = search.getQuery();
        } else {
            query = getStringResource(R.string.search);
        }
        addPathButton(new MenuItem(query, searchIconRes, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                startSearchDialog();
            }
        }));
    }

    protected void setSearch(Search search) {
        this.search = search;
        onSearchChanged(search);
    }

    /**
     * Empty hook; subclasses override it to react after search has been replaced.
     */
    protected void onSearchChanged(Search search) {

    }

    /**
     * Runs in a cancelable progress dialog. It iterates a copy of items, so removals do not
     * disturb the loop, and every entry must be an app.explorer.ItemGroup. For each group, file
     * lengths and directory sizes are summed: a 2000-byte file plus a 5000-byte folder reports
     * 7000. Groups left empty are dropped. The callback is invoked from inside the task's run, and
     * the adapter refresh is posted through messenger.
     */
    protected void computeFolderSizes(final SizeCallback callback) {
        BaseTask process = new BaseTask() {
            @Override
            public void run() {
                List<app.explorer.ItemGroup> folders = new ArrayList(items);
                for (app.explorer.ItemGroup likeFolder : folders) {
                    if (cancelState.isEnabled()) {
                        break;
                    }
                    if (!likeFolder.hasChildren()) {
                        continue;
                    }
                    long folderSize = 0;
                    // Copied because missing children are removed from the live child list inside
                    // this loop.
                    List<app.explorer.ItemGroup> childGroups = new ArrayList<>(likeFolder.getChildren());
                    for (app.explorer.ItemGroup childGroup : childGroups) {
                        if (cancelState.isEnabled()) {
                            break;
                        }
                        // Entries whose file is gone are dropped from the group and the list
                        StorageFile child = ChooserActions.toFile(childGroup.getItem());
                        if (!child.exists()) {
                            likeFolder.getChildren().remove(childGroup);
                            items.remove(childGroup);
                            continue;
                        }
                        folderSize += child.isDirectory()
                                ? FileUtils.directorySize(child, cancelState)
                                : child.length();
                    }
                    // Rechecked after pruning: a group whose children all vanished is removed
                    // rather than reported.
                    if (likeFolder.hasChildren()) {
                        if (callback != null) {
                            callback.onSizeComputed(likeFolder, folderSize);
                        }
                    } else {
                        items.remove(likeFolder);
                    }
                }
                // Skipped when canceled, so a destroyed fragment's adapter is not refreshed.
                messenger.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelState.isEnabled()) {
                            return;
                        }
                        adapter.notifyDataSetChanged();
                        adapter.notifyChanged();
                    }
                });
            }
        };
        String loading = getStringResource(R.string.refreshing);
        String msg = getStringResource(R.string.please_wait) + " ..";
        ProgressDialog dialog = ProgressDialog.builder().setIndeterminate().setCancelable().setTitle(loading).setMessage(msg).setType(process);
        ViewRefresh.refreshUnlessBusy(getContext(), dialog);
    }

    /**
     * Edits the active search in place or starts a new one. On confirm, setSearch is called even
     * with the same object, so onSearchChanged always runs.
     */
    protected void startSearchDialog() {
        Search search = this.search != null ? this.search : new Search();
        SearchDialog dialog = new SearchDialog(getContext(), search);
        dialog.setAllowEmpty(true);
        final Search searchRef = search;
        dialog.show(new Action.BooleanAction() {
            @Override
            public boolean execute() {
                setSearch(searchRef);
                return true;
            }
        });
    }

    /**
     * Reload is enabled unless an error message is shown. Search also needs at least one adapter
     * item, counted when the menu is built.
     */
    protected ItemGroup createToolbarActions() {
        ItemGroup actions = new ItemGroup();
        int count = adapter.getItemCount();
        Drawable fallbackIcon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_refresh);
        actions.getChildren().add(new MenuEntry(fallbackIcon,
                getStringResource(R.string.reload), new Action() {
            @Override
            public void execute() {
                reloadItems();
            }
        }).setEnabled(!errorShown));
        fallbackIcon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_search);
        actions.getChildren().add(new MenuEntry(fallbackIcon,
                getStringResource(R.string.search), new Action() {
            @Override
            public void execute() {
                startSearchDialog();
            }
        }).setEnabled(!errorShown && count > 0));
        return actions;
    }

    /**
     * Needs the selection label as the anchor. Select-all, clear and select-between each call
     * notifyChanged afterwards, which triggers the change listener and so refreshes the header
     * through updateSelection.
     */
    protected void showSelectionDialog() {
        if (selectionLabel == null) {
            return;
        }
        int allCount = adapter.getSelectableCount(),
                selectedCount = adapter.getSelectedCount();
        TaskListener callback = new TaskListener() {
            @Override
            public void onStart() {
                adapter.selectAll();
                adapter.notifyChanged();
            }

            @Override
            public void onFinish() {
                adapter.clearSelection();
                adapter.notifyChanged();
            }
        };
        ChooserActions.showSelectionMenu(selectionLabel, allCount, selectedCount, callback,
                new IntervalListener() {
                    @Override
                    public void onSelect() {
                        adapter.selectBetweenSelected();
                        adapter.notifyChanged();
                    }
                });
    }

    @Override
    public void onFileSelected(BrowsableItem item) {
        List items = toItemList(item);
        ChooserActions.showItemActions(getContext(), item.getBaseName(), items);
    }

    /**
     * The three attributes are read in array order, so indices 0, 1 and 2 map to tag style,
     * separator and search icon.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context themeWrapper = getContext();
        int[] resources = new int[]{
                R.attr.subHeaderTag, R.attr.subHeaderSep,
                R.attr.subHeaderSearchTagIcon
        };
        TypedArray typedArray = themeWrapper.obtainStyledAttributes(resources);
        tagStyle = typedArray.getResourceId(0, 0);
        separatorRes = typedArray.getResourceId(1, 0);
        searchIconRes = typedArray.getResourceId(2, 0);
        typedArray.recycle();
    }

    /**
     * Wires the layout to the adapter. While the list is dragging or settling, the adapter cache
     * is paused; once scrolling stops it resumes and the list is redrawn. Adapter changes are
     * routed to updateSelection.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_group_explorer, container, false);
        pathScroll = rootView.findViewById(R.id.horizontalScrollViewPath);
        pathContainer = rootView.findViewById(R.id.linearLayoutPath);
        frontContainer = rootView.findViewById(R.id.linearLayoutFront);
        resultsView = rootView.findViewById(R.id.recyclerViewResults);
        prepareView = rootView.findViewById(R.id.linearLayoutPrepare);
        emptyView = rootView.findViewById(R.id.textViewEmpty);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        resultsView.setLayoutManager(layoutManager);
        resultsView.setAdapter(adapter);
        resultsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int state) {
                boolean disabled = state == RecyclerView.SCROLL_STATE_DRAGGING
                        || state == RecyclerView.SCROLL_STATE_SETTLING;
                adapter.getCache().setPaused(disabled);
                if (!disabled) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        adapter.setChangeListener(new BaseChooser.OnChangeListener() {
            @Override
            public void onChange() {
                updateSelection();
            }
        });
        selectionLabel = ViewBuilder.createSelectionLabel(getContext());
        selectionLabel.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showSelectionDialog();
            }
        });
        return rootView;
    }

    @Override
    public void removeAllAdViews() {
        super.removeAllAdViews();
        // Also passes the adapter to removeHiddenItems after the base ad views are removed.
        removeHiddenItems(adapter);
    }

    /**
     * The overflow menu always offers the toolbar actions; in lower-menu-bar mode it adds the
     * actions for the current selection. It is anchored on the clicked view.
     */
    @Override
    protected void onFirstShow(){
    addMoreMenuItem(true, true, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                List sections = new ArrayList();
                sections.add(createToolbarActions());
                if (adManager.isExpUseLowerMenuBar()) {
                    ItemGroup actionSection = new ItemGroup("");
                    BrowsableItem[] selectedItems = (BrowsableItem[]) adapter.getSelectedItems()
                            .toArray(new BrowsableItem[0]);
                    List items = toItemList(selectedItems);
                    ChooserActions.addActionItems(getContext(), actionSection, items);
                    sections.add(actionSection);
                }
                DropDownPopups.showAtDefault(DropDownPopups.createPopup(getContext(), sections), v);
            }
        });
}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Cancels first so a running size computation stops and its posted refresh returns before the
     * adapter's ads are cleared.
     */
    @Override
    public void onDestroy() {
        cancelState.setEnabled(true);
        adapter.clearAds();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The cache is paused while the fragment is in the background and resumed with a redraw in
        // onResume.
        adapter.getCache().setPaused(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.getCache().setPaused(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives each still-populated group with the summed size of its existing children, in bytes
     * as given by length and directorySize.
     */
    public static interface SizeCallback {

        void onSizeComputed(Object item, long size);
    }
}
