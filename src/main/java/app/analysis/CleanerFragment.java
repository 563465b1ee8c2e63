/*
 * Scans storage for removable files and shows them as checkable groups that the user can delete.
 * reloadItems or the reload menu item calls startScan, which resets the lists and views and starts
 * an ItemLoader with this fragment as its listener. While the loader runs, onItemAdded and
 * onItemFinished feed the step list. onLoaded hands the results to a new thread, where showResults
 * builds the groups; the view changes then run on the main thread, and a fade swaps the step list
 * for the result list. Selection changes go through updateSelection, which recomputes the size
 * totals, and the clean button passes the checked items to fileLoader.removeItems.
 */
package app.analysis;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.comps.ScanResultView;

import app.analyzer.ItemLoader;
import app.browser.BrowsableItem;
import app.browser.MenuItem;
import app.chooser.BaseChooser;
import app.chooser.ExpanderChooserAdapter;
import app.chooser.TaskStepAdapter;
import app.chooser2.GroupFragment;
import app.explorer.AppEntry;
import app.explorer.AppEntryBuilder;
import app.explorer.FileItem;
import app.explorer.ItemGroup;
import app.explorer.NamedToggle;
import app.explorer.SortableEntry;
import app.files.AppUiHelper;
import app.files.ViewBuilder;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.FileUtils;
import app.model.AnalysisType;
import app.model.LibraryType2;

import java.util.ArrayList;
import java.util.List;

public class CleanerFragment extends GroupFragment implements ItemLoader.Listener {
    private ListView stepList;
    private TextView statusView;
    private RecyclerView resultList;
    private TextView emptyView;
    private Button cleanButton;
    private LinearLayout adLayout;
    /**
     * Shared with stepAdapter, which is built over this same list in onCreate, so it is only
     * cleared or appended in place and never replaced.
     */
    private List foundFiles = new ArrayList<>();
    private TaskStepAdapter stepAdapter;
    private ItemLoader scanTask;
    private ScanResultView resultView;
    private String rootPath = "/";
    private LibraryType2 filter = LibraryType2.ALL;
    /**
     * These flags, rootPath and filter are passed unchanged to every ItemLoader that startScan
     * creates.
     */
    private int scanFlags = AnalysisType.getDefaultFlags();
    /**
     * Blocks a second startScan while one is running. It is reset when the fade-out in
     * showResults ends, so reload stays blocked until the result views are in place, or when
     * onDestroyView cancels the scan.
     */
    private boolean scanning;

    /**
     * Builds the pluralised file count followed by the formatted size in brackets, for example the
     * text for 3 files and then " (" and the size and ")".
     */
    protected String formatCountAndSize(int count, long size) {
        return AppUtils.formatQuantity(getContext(), count, R.string.file, R.string.files)
                + " (" + FileUtils.formatSizeDefault(size) + ")";
    }

    /**
     * Runs on the worker thread started by onLoaded. Groups are built off the main thread, and
     * items and the views are changed only inside the Runnable.
     */
    private void showResults(final List results) {
        // These two lists run in parallel: groupChecked.get(i) is the preselection of
        // groups.get(i). Both are appended together, so their indexes stay aligned.
        final List<FileItem> groups = new ArrayList<>();
        final List<Boolean> groupChecked = new ArrayList<>();
        for (Object r : results) {
            SortableEntry entry = (SortableEntry) r;
            // Checked once per result. Returning here posts nothing, so a cancelled scan leaves
            // items and the views as they were.
            if (scanTask.isCancelled()) {
                return;
            }
            AnalysisType type = entry.getSortOrder();
            // these groups are preselected for cleaning
            boolean checked = AppUtils.containsEnum(type, new AnalysisType[]{AnalysisType.RECYCLED_FILES, AnalysisType.OBSOLETE_APK, AnalysisType.THUMBS});
            // The tag holds the AnalysisType so that formatNodeTitle can rebuild the label later.
            // The title uses the entry's own child count and size.
            FileItem totalFiles = new FileItem(entry.getIcon(), formatGroupTitle(entry));
            totalFiles.setTag(type);
            for (Object o : entry.getChildren()) {
                AppEntryBuilder appEntryBuilder = (AppEntryBuilder) o;
                BrowsableItem appEntry = new AppEntry(this, appEntryBuilder);
                // Each child of a preselected group starts checked, so updateSelection adds its
                // size to the clean total straight away.
                appEntry.setChecked(checked);
                FileItem nodeFile = new FileItem(appEntry);
                totalFiles.getChildren().add(nodeFile);
            }
            // Results with no children get no group and no entry in groupChecked.
            if (totalFiles.hasChildren()) {
                groups.add(totalFiles);
                groupChecked.add(checked);
            }
        }
        // Everything in here changes items, the adapter or views, so it has to run on the main
        // thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < groups.size(); i++) {
                    FileItem totalFiles = groups.get(i);
                    items.add(totalFiles);
                    // The group has just been appended, so items.size() is the position right
                    // after it. The last argument is true only for the first group, because
                    // startScan emptied items.
                    totalFiles.applyToList(items, items.size(), items.size() == 1);
                    if (groupChecked.get(i)) {
                        // Sets the group's selection count to match the children that were checked
                        // above, so the adapter's counts agree with the checked entries.
                        totalFiles.setSelectionCount(totalFiles.getChildren().size());
                    }
                }
                resultView.stopScan();
                // Undoes the 18 sp status text size set by startScan.
                statusView.setTextSize(12.0f);
                ((ExpanderChooserAdapter) adapter).notifyDataSetChanged();
                ((ExpanderChooserAdapter) adapter).notifyChanged();
                // The views are swapped only when this 500 ms fade ends. Until then the step list
                // stays on screen at falling alpha.
                stepList.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        stepList.setVisibility(View.GONE);
                        adLayout.setVisibility(View.GONE);
                        // This tests the added groups, not the raw results. Results whose groups
                        // were all skipped for having no children show the empty view.
                        if (groups.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            resultList.setVisibility(View.VISIBLE);
                            cleanButton.setVisibility(View.VISIBLE);
                        }
                        // 9 is the reload menu item
                        setItemSelected(9, true);
                        // The reload item is re-enabled and this flag is cleared here, or earlier
                        // when the scan is cancelled. A reload therefore cannot start during the fade.
                        scanning = false;
                    }
                });
            }
        };
        // showResults is normally called from the thread started in onLoaded, so the block is
        // posted through messenger. A call already on the main thread runs it directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            messenger.post(runnable);
        }
    }

    private void startScan() {
        // Ignores the reload menu item and reloadItems while a scan, or the fade that ends it, is
        // still in progress.
        if (scanning) {
            return;
        }
        scanning = true;
        resultView.startScan();
        // Disables the reload item until the fade at the end of showResults turns it back on.
        setItemSelected(9, false);
        // The lists are cleared in place because stepAdapter and the chooser adapter hold these
        // same list objects.
        foundFiles.clear();
        stepAdapter.notifyDataSetChanged();
        items.clear();
        ((ExpanderChooserAdapter) adapter).notifyDataSetChanged();
        ((ExpanderChooserAdapter) adapter).notifyChanged();
        // This local variable shadows the scanning field, which was already set above.
        String scanning = getStringResource(R.string.scanning);
        statusView.setText(scanning);
        statusView.setTextSize(18.0f);
        // The previous scan's fade left alpha at 0, so it has to be restored here or the step list
        // would stay invisible.
        stepList.setAlpha(1.0f);
        stepList.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        cleanButton.setVisibility(View.GONE);
        adLayout.setVisibility(View.VISIBLE);
        refreshAdViews();
        // A new loader is made for every scan, and this fragment receives its callbacks.
        scanTask = new ItemLoader(getContext(), rootPath, filter, scanFlags, false, this);
        // The loader starts paused exactly when isBusy() returns false.
        scanTask.setPaused(!isBusy());
        scanTask.start();
    }

    /**
     * The count comes from the group's current children, while amount comes from the size
     * callback. A title rebuilt after items are removed therefore shows the remaining count.
     */
    private String formatNodeTitle(FileItem item, long amount) {
        // The tag set in showResults is an AnalysisType. Any other tag would fail this cast.
        AnalysisType type = (AnalysisType) item.getTag();
        return type.getLabel(getContext())
                + " - " + formatCountAndSize(item.getChildren().size(), amount);
    }

    private String formatGroupTitle(SortableEntry entry) {
        return entry.getSortOrder().getLabel(getContext())
                + " - " + formatCountAndSize(entry.getChildren().size(), entry.getSize());
    }

    /**
     * Registers the callback through which each computed group size restyles that group's title,
     * icon and actionable state.
     */
    private void setupItemBinder() {
        computeFolderSizes(new GroupFragment.SizeCallback() {
            @Override
            public void onSizeComputed(Object item, long size) {
                bind((FileItem) item, size);
            }

            public void bind(FileItem item, long size) {
                String title = formatNodeTitle(item, size);
                int color = 0;
                boolean visible = true;
                // A group whose children are all gone gets a tinted check icon, a coloured title
                // and is made not actionable. Any other group gets no icon and colour 0.
                if (!item.hasChildren()) {
                    // an emptied group shows a check mark
                    int colorId = darkTheme ? R.color.green : R.color.cornflower_blue;
                    Drawable tinted = AppUiHelper.getTintedDrawable(getContext(), R.drawable.ic_check, colorId);
                    item.setIcon(tinted);
                    color = AppUtils.getColorCompat(getContext(), colorId);
                    visible = false;
                } else {
                    item.setIcon(null);
                }
                item.setName(title);
                item.setTitleColor(color);
                item.setActionable(visible);
            }
        });
    }

    @Override
    protected List toItemList(BrowsableItem... items) {
        // Always asks fileLoader for the actions of AnalysisType.ALL, whatever the items are.
        return fileLoader.getActionsFor(AnalysisType.ALL, items);
    }

    @Override
    protected void refreshRoot() {
        // Re-registering the binder makes the group titles and icons be computed again.
        setupItemBinder();
    }

    private void cleanSelected() {
        // Copies the adapter's current selection into an array and removes all those items in one
        // call.
        BrowsableItem[] selection = (BrowsableItem[]) ((ExpanderChooserAdapter) adapter).getSelectedItems().toArray(new BrowsableItem[0]);
        fileLoader.removeItems(selection);
    }

    @Override
    protected void updateSelection() {
        // Returns early until the fragment is ready, so the views below are not touched before
        // that.
        if (!isReady()) {
            return;
        }
        int selected = ((ExpanderChooserAdapter) adapter).getSelectedCount();
        int total = ((ExpanderChooserAdapter) adapter).getSelectableCount();
        if (selected > 0) {
            String title = getStringResource(R.string.selection) + " (" + selected + "/" + total + ")";
            selectionLabel.setText(title);
            setHeaderLeft(selectionLabel);
        } else {
            setHeaderLeft(null);
        }
        cleanButton.setEnabled(selected > 0);
        // size1 sums only the checked entries and size2 sums all entries. For example, entries of
        // 10 MB checked and 5 MB unchecked give a total of 15 MB and a clean size of 10 MB.
        long size1 = 0, size2 = 0;
        // The loop runs over a snapshot of items rather than the live list.
        List<ItemGroup> itemsCopy = new ArrayList<>(items);
        for (ItemGroup g : itemsCopy) {
            // Groups without a child list add nothing to either sum.
            if (g.getChildren() != null)
                for (FileItem f : (List<FileItem>) g.getChildren()) {
                    // Every child built in showResults wraps an AppEntry, which this cast relies
                    // on.
                    AppEntry app = (AppEntry) f.getItem();
                    if (app.isChecked()) {
                        size1 += app.getSize();
                    }
                    size2 += app.getSize();
                }
        }
        String newStatus = getStringResource(R.string.total) + ": " + FileUtils.formatSizeDefault(size2);
        statusView.setText(newStatus);
        String sels = getStringResource(R.string.clean) + "\n" + FileUtils.formatSizeDefault(size1);
        resultView.setText(sels);
    }

    @Override
    protected void reloadItems() {
        // Scans only when external storage is mounted. Otherwise it shows a message and calls
        // canGoBack instead of scanning.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showMessage(getStringResource(R.string.unmounted_media_storage));
            canGoBack();
        } else {
            startScan();
        }
    }

    @Override
    public void onLoaded(List list, final List results) {
        // Results that arrive after the fragment is destroyed are dropped.
        if (isDestroyed()) return;
        (new Thread(new Runnable() {
            @Override
            public void run() {
                showResults(results);
            }
        })).start();
    }

    @Override
    public void onItemAdded(NamedToggle item) {
        // Appends to the list backing stepAdapter and refreshes the step list.
        foundFiles.add(item);
        stepAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemFinished(NamedToggle item) {
        stepAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFirstShow() {
        // Item 9 is the reload item that startScan disables and showResults re-enables. The click
        // goes straight to startScan, skipping the storage check in reloadItems.
        addMenuItem(9, new MenuItem(getStringResource(R.string.reload), R.drawable.ic_refresh)
                .setEnabled(!scanning)
                .setListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        startScan();
                    }
                }));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both adapters wrap lists that this fragment mutates in place. onCreateView later
        // attaches them to the list views.
        stepAdapter = new TaskStepAdapter(getContext(), foundFiles);
        adapter = new ExpanderChooserAdapter(this, items);
        adapter.setSelectionMode(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cleaner, container, false);
        adLayout = root.findViewById(R.id.linearLayoutScanAd);
        statusView = (TextView) root.findViewById(R.id.textViewStatus);
        resultView = root.findViewById(R.id.scanResultView);
        stepList = (ListView) root.findViewById(R.id.listViewSteps);
        resultList = (RecyclerView) root.findViewById(R.id.recyclerViewResults);
        emptyView = (TextView) root.findViewById(R.id.textViewEmpty);
        cleanButton = (Button) root.findViewById(R.id.buttonClean);
        stepList.setAdapter(stepAdapter);
        resultList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultList.setAdapter(adapter);
        // The adapter's cache is paused while the list is dragged or settling, then resumed with a
        // full refresh once scrolling stops.
        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    ExpanderChooserAdapter chooserAdapter = (ExpanderChooserAdapter) adapter;
                    chooserAdapter.getCache().setPaused(true);
                } else {
                    ExpanderChooserAdapter chooserAdapter = (ExpanderChooserAdapter) adapter;
                    chooserAdapter.getCache().setPaused(false);
                    chooserAdapter.notifyDataSetChanged();
                }
            }
        });
        ((ExpanderChooserAdapter) adapter).setSelectionMode(true);
        ((ExpanderChooserAdapter) adapter).setChangeListener(new BaseChooser.OnChangeListener() {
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
        cleanButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                cleanSelected();
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancels a running loader so showResults stops building groups. Clearing the flag lets a
        // recreated view start a new scan.
        if (scanTask != null) {
            scanTask.cancel();
        }
        scanning = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable();
    }

}
