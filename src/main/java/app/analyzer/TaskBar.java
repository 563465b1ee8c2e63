/*
 * Drives a side drawer with two tabs, one listing running tasks and one listing clipboard items,
 * both backed by the live lists in TaskRegistry. It registers as TaskRegistry's OperationListener.
 * onSuccess, which is called for additions, switches to the matching tab and shows the bar.
 * onError, which is called for removals, refreshes the bar and hides it once both lists are empty.
 * Opening the drawer reloads and resumes the clipboard grid and then refreshes both grids. While
 * the drawer is closed, refreshes are skipped. Drawer moves and visibility changes are posted
 * through handler, and the host hears of drawer state and task completion through TaskBarHost.
 */
package app.analyzer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.analysis.BaseExplorerFragment;
import app.common.Action;
import app.common.ChooserSession;
import app.common.MessageHandler;
import app.browser.OperationStatus;
import app.chooser.GridChooser;
import app.chooser.TaskListAdapter;
import app.explorer.ItemWrapper;
import app.files.AppPrefs;
import app.files.AppUiHelper;
import app.files.ViewBuilder;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.files2.ToastHandler;
import app.model.FragmentProvider;
import app.model.OperationListener;
import app.model.PasteSource;
import app.model.PathsCallback;

import com.google.android.material.tabs.TabLayout;
import com.torvazo.fsexplorer.MyApp;
import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.comps.MyDrawerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer is locked with lock mode 1 while the bar is hidden and unlocked with mode 0 when
 * shown, but only when pinned is false.
 */
public class TaskBar implements OperationListener {
    private final FrameLayout taskBarFrame;
    private final LinearLayout taskBarContent;
    private final TabLayout tabLayout;
    private final ViewGroup contentView;
    private final Context context;
    private final TaskBarHost taskRegistry;
    private final Handler handler;
    private final MyDrawerLayout drawer;
    private final ImageView pinIcon;
    private final AppPrefs settings;
    /**
     * Created in createClipboardView during construction, before any drawer or scroll callback can
     * use it.
     */
    private GridChooser clipboardAdapter;
    private boolean pinned;
    private TaskListAdapter taskAdapter;
    private boolean locked;

    /**
     * The order matters here. Both tab views are built before the tab listener can swap them.
     * setListener runs before attachTasks, so tasks added later reach this bar.
     */
    public TaskBar(MyDrawerLayout drawer, FrameLayout taskBarFrame, LinearLayout taskBarContent, TaskBarHost taskRegistry) {
        Context context = drawer.getContext();
        this.context = context;
        this.drawer = drawer;
        this.taskBarFrame = taskBarFrame;
        this.taskBarContent = taskBarContent;
        this.taskRegistry = taskRegistry;
        this.settings = AppPrefs.getInstance();
        this.handler = new ToastHandler(MyApp.getContext());
        // pinned takes its value from whether the context is right-to-left.
        this.pinned = AppUtils.isRtlContext(context);
        this.pinIcon = (ImageView) taskBarContent.findViewById(R.id.drawerPinIcon);
        LayoutInflater inflater = LayoutInflater.from(context);
        View body = inflater.inflate(R.layout.task_bar, null);
        this.tabLayout = (TabLayout) body.findViewById(R.id.tabLayout);
        this.contentView = (ViewGroup) body.findViewById(R.id.contentView);
        View taskView = createTaskView(inflater);
        this.tabLayout.addTab(this.tabLayout.newTab().setText(R.string.tasks));
        View clipboardView = createClipboardView(inflater);
        this.tabLayout.addTab(this.tabLayout.newTab().setText(R.string.clipboard));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Only the task view is attached at first, which matches tab 0 being selected.
        this.contentView.addView(taskView, params);
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ViewGroup viewGroup = TaskBar.this.contentView;
                viewGroup.removeAllViews();
                int position = tab.getPosition();
                if (position == 0) {
                    TaskBar.this.contentView.addView(taskView, params);
                } else if (position == 1) {
                    TaskBar.this.contentView.addView(clipboardView, params);
                }
            }
        });
        taskBarFrame.addView(body);
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                FrameLayout frameLayout2 = taskBarFrame;
                // The drawer layout can report other drawers, so only events for this frame are
                // handled.
                if (drawerView != frameLayout2) {
                    return;
                }
                // The clipboard selection manager is paused while the drawer is closed and resumed
                // after a reload when it opens.
                TaskBar.this.clipboardAdapter.getSelectionManager().setPaused(true);
                TaskBar.this.onDrawerSlide(false);
                TaskBar.this.taskRegistry.setDrawerOpen(false);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                FrameLayout frameLayout2 = taskBarFrame;
                if (drawerView != frameLayout2) {
                    return;
                }
                TaskBar.this.clipboardAdapter.reload();
                TaskBar.this.clipboardAdapter.getSelectionManager().setPaused(false);
                // Refreshes are skipped while the drawer is closed, so both grids catch up here.
                TaskBar.this.refreshAll();
                TaskBar.this.onDrawerSlide(true);
                TaskBar.this.taskRegistry.setDrawerOpen(true);
            }
        });
        setupPinButton();
        if (!this.pinned) {
            drawer.setDrawerLockMode(1, taskBarFrame);
        }
        TaskRegistry.getInstance().setListener(this);
        attachTasks();
    }

    /**
     * Does nothing while the drawer is closed. onDrawerOpened refreshes instead.
     */
    private void refreshClipboard() {
        if (isOpen()) {
            GridChooser gridChooser = this.clipboardAdapter;
            if (gridChooser != null) {
                gridChooser.notifyDataSetChanged();
            }
        }
    }

    private void refreshTasks() {
        if (isOpen()) {
            TaskListAdapter taskListAdapter = this.taskAdapter;
            if (taskListAdapter != null) {
                taskListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Re-initializes every task that is not closed with this bar's context and gives it a fresh
     * message handler. Closed tasks stay in the list but receive neither.
     */
    private void attachTasks() {
        ChooserSession[] tasks = TaskRegistry.getInstance().getTaskArray();
        for (ChooserSession task : tasks) {
            if (!task.isClosed()) {
                task.initialize(this.context);
                watchTask(task);
            }
        }
    }

    /**
     * Empties the whole clipboard, not only the pasted items. It removes only the tasks whose
     * status reports finished, and tasks with a null status stay. The loop walks an array
     * snapshot, so removing from the live list is safe.
     */
    private void clearFinished() {
        TaskRegistry.getInstance().getClipboard().clear();
        ChooserSession[] tasks = TaskRegistry.getInstance().getTaskArray();
        for (ChooserSession task : tasks) {
            OperationStatus status = task.getConflictPolicy();
            if (status != null && status.isFinished()) {
                TaskRegistry.getInstance().getTasks().remove(task);
            }
        }
        refreshAll();
        hideIfEmpty();
    }

    /**
     * Places the pin handle on the side where the drawer frame sits and gives it an arrow for that
     * side. Passing 0 as a rule's second argument removes it, so both rules are cleared before one
     * is set.
     */
    private void setupPinButton() {
        View anchor = this.taskBarFrame;
        DrawerLayout.LayoutParams frameParams = (DrawerLayout.LayoutParams) anchor.getLayoutParams();
        boolean onRight = frameParams.gravity == 5;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.taskBarContent.getLayoutParams();
        params.addRule(9, 0);
        params.addRule(11, 0);
        if (onRight) {
            params.addRule(11);
        } else {
            params.addRule(9);
        }
        this.taskBarContent.setLayoutParams(params);
        AppUtils.setViewAlpha(this.taskBarContent, 0.75f);
        this.pinIcon.setImageResource(onRight ? R.drawable.ic_keyboard_arrow_left : R.drawable.ic_keyboard_arrow_right);
        this.pinIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                TaskBar.this.toggleBar();
            }
        });
    }

    private View createClipboardView(LayoutInflater inflater) {
        View body = inflater.inflate(R.layout.clipboard_view, null);
        GridView gridView = body.findViewById(R.id.gridView);
        TextView infoView = (TextView) body.findViewById(R.id.textViewInfo);
        TextView itemClean = body.findViewById(R.id.textViewClean);
        TextView itemSelect = body.findViewById(R.id.textViewSelect);
        TextView itemPaste = body.findViewById(R.id.textViewPast);
        gridView.setFastScrollEnabled(true);
        ViewBuilder.applyColumnWidth(gridView, R.dimen.ChooserGridColumnWidth);
        // The adapter is bound to TaskRegistry's live clipboard list, so changes there show up
        // after notifyDataSetChanged.
        this.clipboardAdapter = new GridChooser(gridView, TaskRegistry.getInstance().getClipboard(), infoView, itemSelect, AppUiHelper.getMemoryCache(this.context));
        gridView.setAdapter(this.clipboardAdapter);
        infoView.setText("");
        itemClean.setCompoundDrawablesWithIntrinsicBounds(null, AppUiHelper.getGridBodyIcon(this.context, R.drawable.ic_clear_all), null, null);
        itemSelect.setCompoundDrawablesWithIntrinsicBounds(null, AppUiHelper.getGridBodyIcon(this.context, R.drawable.ic_select_all), null, null);
        itemPaste.setCompoundDrawablesWithIntrinsicBounds(null, AppUiHelper.getGridBodyIcon(this.context, R.drawable.ic_paste), null, null);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                GridChooser adapter = TaskBar.this.clipboardAdapter;
                // The selection manager is paused during scroll states 1 and 2. Any other state
                // resumes it and redraws the grid.
                if (scrollState != 2 && scrollState != 1) {
                    adapter.getSelectionManager().setPaused(false);
                    adapter.notifyDataSetChanged();
                    return;
                }
                adapter.getSelectionManager().setPaused(true);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        itemClean.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                TaskBar.this.clearFinished();
            }
        });
        itemSelect.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Selects all when the adapter says a select-all is pending, and otherwise
                // deselects all.
                if (TaskBar.this.clipboardAdapter.isSelectAllPending()) {
                    TaskBar.this.clipboardAdapter.selectAll();
                } else {
                    TaskBar.this.clipboardAdapter.deselectAll();
                }
            }
        });
        itemPaste.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Only checked items are pasted. Items added through onSuccess start checked.
                ItemWrapper[] items = TaskRegistry.getInstance().getClipboardItems();
                if (items.length == 0) {
                    return;
                }
                List selected = new ArrayList();
                for (ItemWrapper item : items) {
                    if (item.isChecked()) {
                        selected.add(item);
                    }
                }
                if (selected.isEmpty()) {
                    AppUtils.showLongToast(TaskBar.this.context, TaskBar.this.context.getString(R.string.no_selected_item));
                    return;
                }
                Fragment fragment = TaskBar.this.taskRegistry.getFragment();
                // Pasting works only when the current fragment is a BaseExplorerFragment whose
                // isBackEnabled returns true. Any other fragment gets a toast.
                if (fragment instanceof BaseExplorerFragment && ((BaseExplorerFragment) fragment).isBackEnabled()) {
                    ((BaseExplorerFragment) fragment).loadAds((ItemWrapper[]) selected.toArray(new ItemWrapper[0]), new PathsCallback() {
                        @Override
                        public void onPaths(boolean selectedFiles, String[] selectedPaths) {
                            // Pasted paths leave the clipboard only when the callback reports
                            // selectedFiles and the self-cleaning setting is on. The drawer closes
                            // in every case.
                            if (selectedFiles && TaskBar.this.settings.isTbSelfCleaningClipboard()) {
                                TaskRegistry.getInstance().removeFromClipboardPaths(selectedPaths);
                            }
                            TaskBar.this.closeDrawer();
                        }
                    });
                } else {
                    AppUtils.showLongToast(TaskBar.this.context, TaskBar.this.context.getString(R.string.unsupported_operation_go_to_local_or_external_storage));
                }
            }
        });
        return body;
    }

    private View createTaskView(LayoutInflater inflater) {
        View inflate = inflater.inflate(R.layout.task_view, null);
        GridView apply = (GridView) inflate.findViewById(R.id.gridView);
        TextView textView = inflate.findViewById(R.id.textViewClean);
        TextView textView2 = inflate.findViewById(R.id.textViewCancel);
        GridView taskGrid = apply;
        // In right-to-left contexts the grid's layout direction is forced to 0.
        if (AppUtils.isRtlContext(this.context)) {
            ViewCompat.setLayoutDirection(taskGrid, 0);
        }
        // Columns are 200 dp wide with 10 dp gaps. dpToPx converts both for the current screen
        // density.
        taskGrid.setColumnWidth(AppUtils.dpToPx(this.context.getResources(), 200));
        int gap = AppUtils.dpToPx(this.context.getResources(), 10);
        taskGrid.setHorizontalSpacing(gap);
        taskGrid.setVerticalSpacing(gap);
        this.taskAdapter = new TaskListAdapter(this.context, TaskRegistry.getInstance().getTasks(), this);
        taskGrid.setAdapter(this.taskAdapter);
        taskGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                ChooserSession spec = (ChooserSession) parent.getItemAtPosition(position);
                // An open task is shown after the drawer is asked to close, while a closed task
                // gets only a toast.
                if (!spec.isClosed()) {
                    TaskBar.this.closeDrawer();
                    spec.show();
                } else {
                    AppUtils.showLongToast(TaskBar.this.context, TaskBar.this.context.getString(R.string.operation_finished));
                }
            }
        });
        textView.setCompoundDrawablesWithIntrinsicBounds(null, AppUiHelper.getGridBodyIcon(this.context, R.drawable.ic_clear_all), null, null);
        textView2.setCompoundDrawablesWithIntrinsicBounds(null, AppUiHelper.getGridBodyIcon(this.context, R.drawable.ic_close), null, null);
        textView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                TaskBar.this.clearFinished();
            }
        });
        textView2.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                ChooserSession[] arr = TaskRegistry.getInstance().getTaskArray();
                List<ChooserSession> ongoing = new ArrayList<ChooserSession>();
                for (ChooserSession cs : arr) {
                    OperationStatus is = cs.getConflictPolicy();
                    // A task with a null status counts as ongoing.
                    if (is == null || !is.isFinished()) {
                        ongoing.add(cs);
                    }
                }
                // No dialog is shown when nothing is ongoing.
                if (ongoing.isEmpty()) {
                    return;
                }
                ExtendedAlertDialog dialog = ExtendedAlertDialog.createWithMessage(TaskBar.this.context, TaskBar.this.context.getString(R.string.confirmation), TaskBar.this.context.getString(R.string.sure_cancel_all_ongoing_tasks));
                DialogUtils.showAcceptDialog(dialog, new Action.BooleanAction() {
                    @Override
                    public boolean execute() {
                        for (ChooserSession cs : ongoing) {
                            OperationStatus is = cs.getConflictPolicy();
                            // Each task's status is checked again because a task may finish while
                            // the dialog is open. Returning true reports that the action ran.
                            if (is == null || !is.isFinished()) {
                                cs.cancel();
                            }
                        }
                        return true;
                    }
                });
            }
        });
        return inflate;
    }

    private void refreshAll() {
        refreshTasks();
        refreshClipboard();
    }

    /**
     * Hides the bar, detaches from TaskRegistry so no further callbacks arrive, and releases the
     * clipboard adapter's resources.
     */
    public void dispose() {
        hideTaskBar();
        TaskRegistry.getInstance().setListener(null);
        GridChooser gridChooser = this.clipboardAdapter;
        if (gridChooser != null) {
            gridChooser.releaseResources();
        }
    }

    public void showIfNotEmpty() {
        if (!TaskRegistry.getInstance().isEmpty()) {
            showBar();
        }
    }

    public void toggleBar() {
        if (isOpen()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    @Override
    public void onSuccess(PasteSource operation, Object[] results) {
        if (results == null || results.length == 0) {
            return;
        }
        switch (operation) {
            case TASK:
                refreshTasks();
                for (Object obj : results) {
                    // Each new task gets a handler so that its progress refreshes the grid. The
                    // task service is started after the handlers are in place.
                    watchTask((ChooserSession) obj);
                }
                AppUiHelper.startTaskService(this.context);
                break;
            case CLIPBOARD:
                for (Object obj : results) {
                    ((ItemWrapper) obj).setChecked(true);
                }
                refreshClipboard();
                break;
            default:
                throw new IllegalArgumentException("Unk. taskbar content type: " + operation);
        }
        // Clipboard additions select tab 1 and task additions select tab 0. Unlike showBar, the
        // tab change runs directly and is not posted.
        selectTab(operation != PasteSource.TASK ? 1 : 0);
        showBar();
    }

    @Override
    public void onError(PasteSource operation, Object[] failed) {
        switch (operation) {
            case TASK:
                refreshTasks();
                break;
            case CLIPBOARD:
                refreshClipboard();
                break;
            default:
                throw new IllegalArgumentException("Unk. taskbar content type: " + operation);
        }
        hideIfEmpty();
    }

    public void closeDrawer() {
        if (locked) {
            return;
        }
        // The drawer move is posted through handler instead of being run at once.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                TaskBar.this.drawer.closeDrawer(TaskBar.this.taskBarFrame);
            }
        });
    }

    /**
     * Both calls post their work, so the bar becomes gone and the drawer closes on a later pass
     * through handler.
     */
    public void hideTaskBar() {
        hideBar();
        closeDrawer();
    }

    public void hideIfEmpty() {
        if (TaskRegistry.getInstance().isEmpty()) {
            hideTaskBar();
        }
    }

    public void openDrawer() {
        if (locked || !this.drawer.isEnabled()) {
            return;
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                TaskBar.this.drawer.openDrawer(TaskBar.this.taskBarFrame);
            }
        });
    }

    /**
     * On every message from the task, the task grid refreshes. When this task is closed and no
     * task in the registry remains open, the foreground task is stopped and the host is told.
     */
    private void watchTask(final ChooserSession task) {
        task.setHandler(new MessageHandler() {
            @Override
            public void handle(Message message) {
                TaskBar.this.refreshTasks();
                if (task.isClosed() && !TaskRegistry.getInstance().hasOpenTasks()) {
                    AppUiHelper.stopForegroundTask(TaskBar.this.context);
                    TaskBar.this.taskRegistry.onTasksFinished();
                }
            }
        });
    }

    private void onDrawerSlide(boolean opening) {
    }

    /**
     * Only tabs 0 and 1 exist. Any other position makes getTabAt return null.
     */
    public void selectTab(int position) {
        this.tabLayout.getTabAt(position).select();
    }

    public void showBar() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                TaskBar.this.taskBarContent.setVisibility(View.VISIBLE);
                if (!TaskBar.this.pinned) {
                    TaskBar.this.drawer.setDrawerLockMode(0, TaskBar.this.taskBarFrame);
                }
            }
        });
    }

    public void hideBar() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                TaskBar.this.taskBarContent.setVisibility(View.GONE);
                if (!TaskBar.this.pinned) {
                    TaskBar.this.drawer.setDrawerLockMode(1, TaskBar.this.taskBarFrame);
                }
            }
        });
    }

    public boolean isOpen() {
        return this.drawer.isDrawerOpen(this.taskBarFrame);
    }

    /**
     * setDrawerOpen follows this frame's open and close events. onTasksFinished fires when the
     * last open task closes. getFragment picks the paste target.
     */
    public interface TaskBarHost extends FragmentProvider {
        void setDrawerOpen(boolean open);

        void onTasksFinished();
    }

}
