/*
 * Builds a recent-media timeline: a vertical RecyclerView of day sections, each holding a
 * horizontal nested list of visible media files with its own adapter. A background LoaderThread
 * queries today and the previous fifteen days and filters the files. It posts each non-empty day
 * to the main thread as a DateKey, and when done it reports empty or loaded to the Listener.
 * startLoading cancels any running loader and waits on a shared lock until that loader's
 * completion runnable clears the loader field and notifies the lock, so at most one loader fills
 * sections at a time. Selection mode is shared by all nested adapters, and selection queries only
 * see nested lists that are currently attached.
 */
package app.analyzer;

import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvazo.fsexplorer.R;

import app.analysis.BaseExplorerFragment;
import app.browser.BrowsableItem;
import app.browser.ToggleState;
import app.chooser.MediaChooserAdapter2;
import app.chooser.TimelineAdapter;
import app.explorer.AutoHeightViewHolder;
import app.explorer.DateFolder;
import app.explorer.DateKey;
import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files2.ImageLoader;
import app.files2.StorageFile;
import app.model.TaskListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimelineController implements TimelineAdapter.NestedListBinder, TimelineAdapter.OnMoreClickListener {
    private final ImageLoader cache;
    private LoaderThread loaderThread;
    private final BaseExplorerFragment fragment;
    private final RecyclerView recyclerView;
    private final Listener listener;
    /**
     * Mutated only in main-thread runnables posted to handler; the outer TimelineAdapter holds
     * this same list, so clearing or adding here changes what it displays.
     */
    private List sections = new ArrayList<>();
    /**
     * Guards the handoff between an old loader and startLoading; the old loader's completion
     * runnable notifies it after clearing loaderThread.
     */
    private final Object lock = new Object();
    private final TimelineAdapter adapter;
    private final Handler handler = new Handler();
    private boolean selectMode;
    /**
     * Shared by every nested list. Image loading pauses while a list is dragged or settling, and
     * when scrolling stops the list is refreshed so thumbnails skipped during the pause get
     * loaded.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                cache.setPaused(true);
            } else {
                cache.setPaused(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    };

    public TimelineController(BaseExplorerFragment fragment, RecyclerView recyclerView, Listener listener) {
        this.fragment = fragment;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.adapter = new TimelineAdapter(fragment.getContext(), sections, this);
        adapter.setMoreClickListener(this);
        this.cache = new ImageLoader(fragment.getContext(), AppUiHelper.getMemoryCache(fragment.getContext()));
    }

    /**
     * Item taps toggle the checkbox in select mode and otherwise call prepare on the item. A long
     * press also toggles the checkbox, but first enters select mode when it is off; setSelectMode
     * clears older selections, so the pressed item ends up the only one checked.
     */
    private MediaChooserAdapter2 createAdapter(List items) {
        MediaChooserAdapter2 adapter = new MediaChooserAdapter2(fragment.getContext(), items, cache);
        adapter.setItemClickListener(new MediaChooserAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(DateFolder item) {
                if (selectMode) {
                    adapter.onCheckboxClicked(item);
                    listener.onChanged();
                } else {
                    item.prepare();
                }
            }
        });
        adapter.setItemLongClickListener(new MediaChooserAdapter2.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(DateFolder item) {
                if (selectMode) {
                    adapter.onCheckboxClicked(item);
                    listener.onChanged();
                } else {
                    setSelectMode(true);
                    adapter.onCheckboxClicked(item);
                    listener.onChanged();
                }
            }
        });

        adapter.setSelectionChecker(new MediaChooserAdapter2.SelectionChecker() {
            @Override
            public boolean isSelectionEnabled() {
                return selectMode;
            }
        });
        return adapter;
    }

    @Override
    public void bindNestedList(final RecyclerView nestedList, DateKey item) {
        RecyclerView.Adapter adapter = nestedList.getAdapter();
        if (adapter == null) {
            adapter = createAdapter((List) item.getValue());
            // Removing before adding keeps the shared scroll listener from being attached twice to
            // the same nested list.
            nestedList.removeOnScrollListener(scrollListener);
            nestedList.addOnScrollListener(scrollListener);
            nestedList.setNestedScrollingEnabled(true);
            nestedList.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            nestedList.setLayoutManager(layoutManager);
            nestedList.setAdapter(adapter);
        } else if (nestedList.getTag(R.id.timelineList) != item) {
            nestedList.setAdapter(createAdapter((List) item.getValue()));
        } else {
            adapter.notifyDataSetChanged();
        }
        nestedList.setTag(R.id.timelineList, item);
    }

    public void cancelLoading() {
        LoaderThread thread = loaderThread;
        if (thread != null) {
            thread.cancel();
        }
    }

    /**
     * Walks only the outer list's currently attached children, so days scrolled out of view are
     * absent from counts, selection and getAllItems.
     */
    public List getAdapters() {
        List adapters = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            AutoHeightViewHolder outerViewHolder = (AutoHeightViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (outerViewHolder != null) {
                RecyclerView rv = outerViewHolder.content.findViewById(R.id.timelineList);
                RecyclerView.Adapter nestedAdapter = rv.getAdapter();
                if (nestedAdapter instanceof MediaChooserAdapter2) {
                    adapters.add((MediaChooserAdapter2) nestedAdapter);
                }
            }
        }
        return adapters;
    }

    public int countItems() {
        int items = 0;
        // Iterates over a copy so a concurrent add to sections does not interrupt the count; each
        // section's value is the list of items for that day.
        for (Object section : new ArrayList<>(sections)) {
            List list = (List) ((DateKey) section).getValue();
            items += list.size();
        }
        return items;
    }

    /**
     * Despite the name, gathers only the checked items of the attached nested adapters.
     */
    public BrowsableItem[] getAllItems() {
        List adapters = getAdapters();
        List<BrowsableItem> items = new ArrayList();
        for (Object obj : adapters) {
            MediaChooserAdapter2 adapter = (MediaChooserAdapter2) obj;
            items.addAll(adapter.getCheckedItems());
        }
        return items.toArray(new BrowsableItem[0]);
    }

    /**
     * Runs on a plain thread because it may block. While a previous loader exists it is cancelled
     * and this thread waits on the lock. It loops because the loader field is checked again after
     * each wakeup. Resetting and starting the new loader happens on the main thread, after
     * sections are cleared.
     */
    public void startLoading() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    while (loaderThread != null) {
                        loaderThread.cancel();
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                    selectMode = false;
                    loaderThread = new LoaderThread();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (MediaChooserAdapter2 adapter : (List<MediaChooserAdapter2>) getAdapters()) {
                                adapter.clearAll();
                            }
                            listener.onLoadingChanged(true);
                            sections.clear();
                            // loaderThread is read when this runnable runs, not when it is posted.
                            loaderThread.start();
                        }
                    });
                }
            }
        }).start();
    }

    public void refreshAdapters() {
        List adapters = getAdapters();
        for (Object obj : adapters) {
            MediaChooserAdapter2 adapter = (MediaChooserAdapter2) obj;
            adapter.notifyDataSetChanged();
        }
    }

    public void release() {
        cancelLoading();
        if (cache != null) {
            cache.destroy();
        }
        for (MediaChooserAdapter2 adapter : (List<MediaChooserAdapter2>) getAdapters()) {
            adapter.clearAll();
        }
    }

    /**
     * Selections are cleared and the listener notified before the flag changes, so onChanged still
     * sees the previous mode.
     */
    public void setSelectMode(boolean selectMode) {
        for (MediaChooserAdapter2 adapter : (List<MediaChooserAdapter2>) getAdapters()) {
            adapter.clearSelection();
        }
        listener.onChanged();
        this.selectMode = selectMode;
    }

    /**
     * Counts are summed over attached adapters only; the menu's start and finish callbacks select
     * all or clear all in those same adapters.
     */
    public void showSelectionMenu(View anchor) {
        final List adapters = getAdapters();
        int selectable = 0, selected = 0;
        for (Object obj : adapters) {
            MediaChooserAdapter2 adapter = (MediaChooserAdapter2) obj;
            selectable += adapter.countSelectable();
            selected += adapter.countChecked();
        }
        ChooserActions.showSelectionMenu(anchor, selectable, selected, new TaskListener() {
            @Override
            public void onStart() {
                for (Object obj : adapters) {
                    MediaChooserAdapter2 adapter = (MediaChooserAdapter2) obj;
                    adapter.selectAll();
                }
                listener.onChanged();
            }

            @Override
            public void onFinish() {
                for (Object obj : adapters) {
                    MediaChooserAdapter2 adapter = (MediaChooserAdapter2) obj;
                    adapter.clearSelection();
                }
                listener.onChanged();
            }
        }, null);
    }

    @Override
    public void onMoreClick(DateKey item) {
        listener.onSectionLoaded(item);
    }

    private class LoaderThread extends Thread {
        /**
         * Polled by the loop rather than using thread interruption, so cancellation takes effect
         * at the next check, before each day or each file.
         */
        private final ToggleState cancelFlag = new ToggleState();

        @Override
        public void run() {
            try {
                if (isCancelled()) {
                    return;
                }
                Date baseDate = new Date();
                for (int offset = 0; offset <= 15; offset++) {
                    if (isCancelled()) {
                        return;
                    }
                    // For offset 3 the window starts at midnight three days back and ends at that
                    // day's end; offset 0 runs from today's midnight up to the moment loading
                    // began.
                    Date startDate = AppUiHelper.getMidnightOffsetDate(offset * -1);
                    Date endDate;
                    if (offset > 0) {
                        endDate = AppUiHelper.getEndOfDay(startDate);
                    } else {
                        endDate = baseDate;
                    }
                    // Files come back per day. Only items that pass the visibility check become
                    // entries, and days with no match produce no section.
                    List files = AppUiHelper.queryRecentMediaFiles(fragment.getContext(), startDate.getTime(), endDate.getTime(), 10);
                    List matches = new ArrayList();
                    for (int i = 0; i < files.size(); i++) {
                        if (isCancelled()) {
                            return;
                        }
                        StorageFile file = (StorageFile) files.get(i);
                        DateFolder fileEntry = new DateFolder(fragment, file);
                        if (ChooserActions.isVisibleItem(fileEntry)) {
                            matches.add(fileEntry);
                        }
                    }
                    if (!matches.isEmpty()) {
                        final DateKey section;
                        // Only today's section receives an explicit colour.
                        if (offset == 0) {
                            section = new DateKey(startDate, matches, R.color.dodger_blue);
                        } else {
                            section = new DateKey(startDate, matches);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                sections.add(section);
                                adapter.notifyItemInserted(sections.size() - 1);
                            }
                        });
                    }
                }
            } finally {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        // An empty result reports onEmpty instead of onLoadingChanged(false), so
                        // the listener gets one or the other, then onChanged.
                        if (sections.isEmpty()) {
                            listener.onEmpty();
                        } else {
                            listener.onLoadingChanged(false);
                        }
                        listener.onChanged();
                        // Cleared before notifying so the waiting startLoading loop sees null and
                        // exits.
                        loaderThread = null;
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                });
            }
        }

        private void cancel() {
            cancelFlag.setEnabled(true);
        }

        private boolean isCancelled() {
            return cancelFlag.isEnabled();
        }
    }

    public interface Listener {
        void onChanged();

        void onLoadingChanged(boolean loading);

        void onSectionLoaded(DateKey key);

        void onEmpty();
    }

    public ImageLoader getCache() {
        return cache;
    }

    public TimelineAdapter getAdapter2() {
        return adapter;
    }

    public boolean isSelectMode() {
        return selectMode;
    }
}
