/*
 * Drives a two-step repair screen for the media storage index: the user picks a scan, the scan
 * reports its progress, and the user can then fix what it found. A scan button calls startScan,
 * which hands path, scope and a flag mask to an ItemLoader with this fragment as listener.
 * onItemAdded and onItemFinished feed the step list, and onLoaded fills results before
 * showScanResults swaps the scan panel for the results panel. items and results are the same list
 * objects the adapters were built on in onCreate, so they are only ever cleared and refilled in
 * place, each change followed by a notify. Repairs go to fileLoader, either for every result
 * through repairAll or for one result through the long-press prompt.
 */
package app.analysis;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.comps.ScanResultView;

import app.analyzer.ItemLoader;
import app.analyzer.StorageAnalyzer;
import app.browser.BrowsableItem;
import app.browser.ItemGroup;
import app.browser.MenuEntry;
import app.chooser.ListChooser;
import app.chooser.TaskStepAdapter;
import app.common.Action;
import app.explorer.AppEntry;
import app.explorer.AppEntryBuilder;
import app.explorer.FileInfoPair;
import app.explorer.NamedToggle;
import app.explorer.SortableEntry;
import app.files.AppUiHelper;
import app.files.InputDialogs;
import app.files2.DebouncedClickListener;
import app.files2.DropDownPopups;
import app.files2.MediaStoreUtils;
import app.model.AnalysisType;
import app.model.ItemClickListener;
import app.model.ItemLongClickListener;
import app.model.LibraryType;
import app.model.LibraryType2;
import app.model.MediaAction;
import app.model.NavAction;
import app.model.Toggleable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RepairerManagerFragment extends BaseExplorerFragment implements Toggleable, ItemLoader.Listener {
    /**
     * Passed unchanged both to ItemLoader and to the analysis screen's arguments; the constructor
     * sets "/" and LibraryType2.ALL, and nothing in this class reassigns them.
     */
    private String path;
    private LibraryType2 scope;

    /**
     * Blocks a second startScan while one is running; it becomes false again only when the results
     * fade-out completes or isAvailable resets the screen.
     */
    private boolean scanning;
    /**
     * Flag mask of the last requested scan; zero means the three-button main panel is showing,
     * which isAvailable and the menu's reload entry both test.
     */
    private int scanType;
    private ItemLoader scanTask;

    private Button nonexistentButton;
    private Button notRegisteredButton;
    private Button scanAllButton;
    private Button repairButton;
    private TextView statusText;
    private TextView emptyText;
    private ListView stepsList;
    private RecyclerView resultsList;
    private ScanResultView scanResultView;
    /**
     * Shared by reference with stepsAdapter and resultsAdapter, so replacing these lists instead
     * of mutating them would detach the adapters.
     */
    private List<NamedToggle> items;
    private List<SortableEntry> results;
    private TaskStepAdapter stepsAdapter;
    private ListChooser resultsAdapter;

    private ScrollView mainScroll;
    private ScrollView scanScroll;
    private ScrollView resultsScroll;

    public RepairerManagerFragment() {
        items = new ArrayList<>();
        results = new ArrayList<>();
        path = "/";
        scope = LibraryType2.ALL;
    }

    /**
     * Resets both lists and shows only the scan panel before starting, so results from an earlier
     * run never mix with the new ones.
     */
    private void startScan(int syncMode) {
        if (scanning) return;

        scanning = true;
        scanType = syncMode;
        setItemSelected(0, false);
        items.clear();
        stepsAdapter.notifyDataSetChanged();
        results.clear();
        resultsAdapter.notifyDataSetChanged();
        scanScroll.setAlpha(1);
        scanScroll.setVisibility(View.VISIBLE);
        mainScroll.setVisibility(View.GONE);
        resultsScroll.setVisibility(View.GONE);
        resultsList.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        repairButton.setVisibility(View.GONE);
        scanResultView.startScan();

        // logUnhandledReload rebuilds results from these caches, so clearing them here keeps an
        // earlier run's findings from reappearing after a reload.
        StorageAnalyzer.clearResult(AnalysisType.MEDIA_NOT_EXISTING);
        StorageAnalyzer.clearResult(AnalysisType.MEDIA_NOT_REGISTERED);

        scanTask = new ItemLoader(getContext(), path, scope, syncMode, false, this);
        scanTask.start();
    }

    /**
     * Uses every child from getChildren, not just the visible ones, and pairs each path with its
     * own result's action; for example, results with 3 and 2 children give one batch of 5 pairs.
     */
    private void repairAll() {
        List<FileInfoPair> list = new ArrayList<>();

        for (SortableEntry entry : results) {
            List<AppEntryBuilder> children = entry.getChildren();
            MediaAction action = entry.getSortOrder().getMediaAction();
            for (AppEntryBuilder child : children) {
                list.add(new FileInfoPair(child.getPath(), action));
            }
        }

        fileLoader.runMediaStorageAction(list.toArray(new FileInfoPair[0]), null);
    }

    private void repairAnalysis(final SortableEntry result) {
        MediaAction action = result.getSortOrder().getMediaAction();
        // toArray fills an AppEntry[], so each visible child must be an AppEntry or toArray throws
        // ArrayStoreException; the cast then succeeds only because that array type is accepted as
        // BrowsableItem[].
        BrowsableItem[] entries = (BrowsableItem[]) result.getVisibleChildren().toArray(new AppEntry[0]);
        fileLoader.changeMediaStorage(action, entries);
    }

    private void showScanResults() {
        resultsAdapter.notifyDataSetChanged();
        // The panels are only switched after the 500 ms fade ends, and the listener bails out if
        // the task is gone or cancelled, because onDestroyView or isAvailable may have ended the
        // scan in between.
        scanScroll.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (scanTask == null || scanTask.isCancelled()) return;
                scanResultView.stopScan();
                scanScroll.setVisibility(View.GONE);
                resultsScroll.setVisibility(View.VISIBLE);
                if (results.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    resultsList.setVisibility(View.VISIBLE);
                    repairButton.setVisibility(View.VISIBLE);
                }
                setItemSelected(0, true);
                refreshAdViews();
                // This is where a completed scan is marked finished; until then startScan keeps
                // ignoring new requests.
                scanning = false;
            }
        });
    }

    @Override
    public void onLoaded(List list, List results) {
        // The loader may report back after the fragment is destroyed, when the adapters and views
        // must no longer be touched.
        if (isDestroyed()) return;

        // Visible children are built before the entries reach the adapter, which needs them for
        // display and for repairAnalysis.
        for (SortableEntry result : (List<SortableEntry>) results) {
            result.buildVisibleChildren(this, 2);
        }

        this.results.addAll(results);
        showScanResults();
    }

    @Override
    public void onItemAdded(final NamedToggle item) {
        items.add(item);
        stepsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemFinished(final NamedToggle item) {
        // The finished item is already in items and was changed by the loader, so only a redraw is
        // needed.
        stepsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onNavigate(NavAction action) {
        // A BACK navigation reloads from the cache unless a scan is running, since a reload clears
        // results. Any other navigation only checks that external storage is mounted and shows a
        // message if it is not.
        resultsAdapter.refresh();

        if (action == NavAction.BACK) {
            if (!scanning) reloadFiles();
        }
        else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showMessage(getStringResource(R.string.unmounted_media_storage));
            canGoBack();
        }
    }

    @Override
    protected void logUnhandledReload(String... messages) {
        results.clear();

        SortableEntry result = StorageAnalyzer.getCachedResult(AnalysisType.MEDIA_NOT_EXISTING);
        if (result != null && !result.getChildren().isEmpty()) {
            result.buildVisibleChildren(this, 2);
            results.add(result);
        }

        result = StorageAnalyzer.getCachedResult(AnalysisType.MEDIA_NOT_REGISTERED);
        if (result != null && !result.getChildren().isEmpty()) {
            result.buildVisibleChildren(this, 2);
            results.add(result);
        }

        resultsAdapter.notifyDataSetChanged();
        if (results.isEmpty()) {
            resultsList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            repairButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView attaches them and before any scan callback can notify
        // them.
        stepsAdapter = new TaskStepAdapter(getContext(), items);
        resultsAdapter = new ListChooser(getContext(), results);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repairer_manager, container, false);
        mainScroll = view.findViewById(R.id.scrollViewMain);
        scanScroll = view.findViewById(R.id.scrollViewScan);
        resultsScroll = view.findViewById(R.id.scrollViewResults);
        stepsList = view.findViewById(R.id.listViewSteps);
        resultsList = view.findViewById(R.id.recyclerViewResults);
        scanResultView = view.findViewById(R.id.scanResultView);
        statusText = view.findViewById(R.id.textViewStatus);
        emptyText = view.findViewById(R.id.textViewEmpty);
        nonexistentButton = view.findViewById(R.id.buttonScanNonexistent);
        notRegisteredButton = view.findViewById(R.id.buttonScanNotRegistered);
        scanAllButton = view.findViewById(R.id.buttonScanAll);
        repairButton = view.findViewById(R.id.buttonRepair);

        String text = getStringResource(R.string.scanning);
        statusText.setText(text);
        stepsList.setAdapter(stepsAdapter);
        resultsList.setLayoutManager(new LinearLayoutManager(getContext()));
        resultsList.setNestedScrollingEnabled(false);
        resultsList.setAdapter(resultsAdapter);
        resultsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Pauses the adapter's cache while the list is dragged or settling; once it is
                // idle the cache resumes and a full rebind refreshes rows skipped during the
                // scroll.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    resultsAdapter.getCache().setPaused(true);
                }
                else {
                    resultsAdapter.getCache().setPaused(false);
                    resultsAdapter.notifyDataSetChanged();
                }
            }
        });
        resultsAdapter.setClickListener(new ItemClickListener() {
            // Opens the analysis screen for the tapped result with this fragment's path and scope,
            // keyed by its AnalysisType; the view argument is not used.
            private void openAnalysis(View view, SortableEntry item) {
                Bundle args = new Bundle();
                args.putString("file-path", path);
                args.putSerializable("library-type", scope);
                args.putSerializable("analysis-type", item.getSortOrder());
                navigateTo(LibraryType.ANALYSIS, args);
            }

            @Override
            public void onItemClick(View view, Object o) {
                openAnalysis(view, (SortableEntry) o);
            }
        });
        resultsAdapter.setLongClickListener(new ItemLongClickListener() {
            // Picks the prompt text from the result's type and throws IllegalStateException for
            // any type other than the two media analyses.
            private boolean showRepairPrompt(View view, final SortableEntry analysis) {
                String repairMode, dialogTitle;
                AnalysisType type = analysis.getSortOrder();
                if (type == AnalysisType.MEDIA_NOT_EXISTING) {
                    repairMode = getStringResource(R.string.remove_from_media_storage);
                }
                else if (type == AnalysisType.MEDIA_NOT_REGISTERED) {
                    repairMode = getStringResource(R.string.add_to_media_storage);
                }
                else {
                    throw new IllegalStateException("Invalid analysis type: " + type);
                }

                List<String> list = Collections.singletonList(repairMode);
                dialogTitle = getStringResource(R.string.repair_media_storage);
                InputDialogs.showMultiChoiceList(getContext(), dialogTitle, list, -1,
                    new Action.Matcher2() {
                        @Override
                        public boolean test(Object mode) {
                            // The chosen index is passed on but ignored, since the list has only
                            // one option; any confirmation repairs all visible children of this
                            // result.
                            return onRepairConfirmed((Integer) mode);
                        }

                        public boolean onRepairConfirmed(Integer which) {
                            repairAnalysis(analysis);
                            return true;
                        }
                    }
                );
                return true;
            }

            @Override
            public boolean onItemLongClick(View view, Object o) {
                return showRepairPrompt(view, (SortableEntry) o);
            }
        });
        nonexistentButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                startScan(AnalysisType.MEDIA_NOT_EXISTING.flag);
            }
        });
        notRegisteredButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                startScan(AnalysisType.MEDIA_NOT_REGISTERED.flag);
            }
        });
        scanAllButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // getMediaFlags combines the media analysis flags, so one loader run covers both
                // checks.
                startScan(AnalysisType.getMediaFlags());
            }
        });
        repairButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                repairAll();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The analyzer's caches outlive this fragment, so they are cleared here; otherwise a later
        // reload would show stale results.
        resultsAdapter.clearAds();
        StorageAnalyzer.clearResult(AnalysisType.MEDIA_NOT_EXISTING);
        StorageAnalyzer.clearResult(AnalysisType.MEDIA_NOT_REGISTERED);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops the pending fade handler from switching panels, because it checks
        // isCancelled.
        if (scanTask != null) scanTask.cancel();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The cache is paused with the lifecycle; onResume resumes it and rebinds, as after a
        // scroll.
        resultsAdapter.getCache().setPaused(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        resultsAdapter.getCache().setPaused(false);
        resultsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isAvailable() {
        boolean result = false;

        if (scanType != 0) {
            result = true;
            scanType = 0;

            if (scanTask != null) scanTask.cancel();

            mainScroll.setVisibility(View.VISIBLE);
            scanScroll.setVisibility(View.GONE);
            resultsScroll.setVisibility(View.GONE);
            repairButton.setVisibility(View.GONE);
            scanning = false;
        }

        return result;
    }

    @Override
    public void removeAllAdViews() {
        super.removeAllAdViews();
        removeHiddenItems(resultsAdapter);
    }

    @Override
    protected void onFirstShow() {
        // The menu is rebuilt on each click, so its entries track the current state. Reload
        // appears only after a scan was chosen, repair only when there are results, and the media
        // manager entry always appears.
        addMoreMenuItem(true, true, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                ItemGroup info = new ItemGroup();
                Drawable drawable;

                if (scanType != 0) {
                    drawable = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_refresh);
                    info.getChildren().add(new MenuEntry(drawable, getStringResource(R.string.reload),
                        new Action() {
                            @Override
                            public void execute() {
                                // Reruns with the last scan's mask. Because scanType is read when
                                // the entry runs, it repeats whichever scan was chosen most
                                // recently.
                                startScan(scanType);
                            }
                        }
                    ));
                }

                drawable = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_media_manager);
                info.getChildren().add(new MenuEntry(drawable, getStringResource(R.string.media_storage_manager),
                    new Action() {
                        @Override
                        public void execute() {
                            // Acts on the media provider directly through MediaStoreUtils,
                            // independent of the current scan results.
                            MediaStoreUtils.clearMediaProviderData(getContext());
                        }
                    }
                ));

                if (results.size() > 0) {
                    drawable = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_refresh_media);
                    info.getChildren().add(new MenuEntry(drawable, getStringResource(R.string.repair_media_storage),
                        new Action() {
                            @Override
                            public void execute() {
                                repairAll();
                            }
                        }
                    ));
                }

                DropDownPopups.showAtDefault(DropDownPopups.createPopupFromList(getContext(), info), view);
            }
        });
    }
}
