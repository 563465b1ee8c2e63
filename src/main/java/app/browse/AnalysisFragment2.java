/*
 * Shows the results of a storage analysis as expandable groups, such as sets of redundant files or
 * apps grouped by dangerous permission. reloadItems reads the fragment arguments and installs a
 * per-group menu action for the analysis type. It then calls startScan, which runs an ItemLoader.
 * Each onLoaded batch is appended to pendingFiles2, and loadGroups runs on a new thread to turn
 * the pending groups into FileItem headers with one child per app entry, filtered by the current
 * search. A search change rebuilds from pendingFiles2 without rescanning. The delete actions
 * gather the children tagged true and hand them to fileLoader.confirmDelete inside a cancellable
 * progress task.
 */
package app.browse;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.analyzer.ItemLoader;
import app.analyzer.StorageAnalyzer;
import app.browser.ActionItem;
import app.browser.BrowsableItem;
import app.browser.ItemGroup;
import app.browser.LockedToggle;
import app.browser.MenuEntry;
import app.browser.ProgressDialog;
import app.browser.ToggleState;
import app.chooser.ExpanderChooserAdapter;
import app.chooser2.GroupFragment;
import app.common.Action;
import app.common.SearchFileType;
import app.common.TaskFactory;
import app.explorer.AppEntry;
import app.explorer.AppEntryBuilder;
import app.explorer.FileItem;
import app.explorer.NamedToggle;
import app.explorer.SortableEntry;
import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files.ViewRefresh;
import app.files2.AppUtils;
import app.files2.DialogUtils;
import app.files2.DropDownPopups;
import app.files2.ExtendedAlertDialog;
import app.files2.FileUtils;
import app.files2.SearchDialog;
import app.files2.StorageFile;
import app.model.AdType;
import app.model.AnalysisType;
import app.model.LibraryType2;

import com.torvazo.common.beans.Search;
import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AnalysisFragment2 extends GroupFragment implements ItemLoader.Listener {

    /**
     * Read from the "file-path" argument on each reloadItems call and passed to the ItemLoader.
     */
    private String filePath;
    private LibraryType2 libraryType;
    /**
     * Replaced on every startScan. loadGroups polls isCancelled on it, and onDestroyView cancels
     * it so an unfinished build stops early.
     */
    private ItemLoader scanTask;
    /**
     * Read from the "analysis-type" argument. It decides group naming, the menus and the search
     * scope, and it supplies the loader flag.
     */
    private AnalysisType analysisType;
    /**
     * Every group delivered since the last startScan, kept so a search change can rebuild the list
     * without a new scan. It is synchronized because loadGroups copies it on background threads
     * while onLoaded may append to it.
     */
    private List pendingFiles2 = Collections.synchronizedList(new ArrayList());

    /**
     * An entry's own name wins. A null name is replaced by a file count and size for
     * REDUNDANT_FILES, or by the label of the permission string in the payload for
     * DANGEROUS_PERMISSIONS. For any other type it stays null.
     */
    private String describeGroup(final SortableEntry entry) {
        String name = entry.getName();
        if (name == null) {
            if (analysisType == AnalysisType.REDUNDANT_FILES) {
                name = describeFileCount(entry.getChildren().size(),  entry.getSize());
            } else if (analysisType == AnalysisType.DANGEROUS_PERMISSIONS) {
                String permission = (String) entry.getPayload();
                name = StorageAnalyzer.getPermissionLabel(getContext(), permission);
            }
        }
        return name;
    }

    /**
     * Returns the files of the children whose tag is true, for example 2 files for children tagged
     * true, false, true. It returns null, not an empty array, when cancelled partway, so callers
     * can tell an abort from an empty selection.
     */
    private StorageFile[] collectSelectedFiles(FileItem fileItem, ToggleState cancelled) {
        List<StorageFile> fileList = new ArrayList<>();
        for (FileItem item : (List<FileItem>) fileItem.getChildren()) {
            if (cancelled.isEnabled()) {
                return null;
            }

            // loadGroups sets each child's tag to a Boolean, and the unboxing here depends on
            // that.
            Boolean selected = (Boolean) item.getTag();
            if (selected) {
                fileList.add(ChooserActions.toFile(item.getItem()));
            }
        }
        return fileList.toArray(new StorageFile[0]);
    }

    /**
     * Runs from refreshRoot and does nothing once an error is shown. For REDUNDANT_FILES, each
     * size delivered by computeFolderSizes rewrites the group title as count plus size and
     * restyles the group.
     */
    private void configureGroupItems() {
        if (errorShown) {
            return;
        }
        resetHeaders();
        computeFolderSizes(new SizeCallback() {
            @Override
            public void onSizeComputed(Object entry1, long size) {
                applySize((FileItem) entry1, size);
            }

            public void applySize(final FileItem entry, long size) {
                if (analysisType == AnalysisType.REDUNDANT_FILES) {
                    String name = describeFileCount(entry.getChildren().size(), size);

                    Drawable drawable = null;
                    int textColor = 0;
                    boolean hideCheck = true;
                    // Only a group with exactly one child gets the tinted check icon and title
                    // colour (green in dark theme, cornflower blue otherwise) and is marked not
                    // actionable. Every other group gets no icon, colour 0 and actionable true.
                    if (entry.getChildren().size() == 1) {
                        int colorRes = darkTheme ? R.color.green : R.color.cornflower_blue;
                        drawable = AppUiHelper.getTintedDrawable(getContext(), R.drawable.ic_check, colorRes);
                        textColor = AppUtils.getColorCompat(getContext(), colorRes);
                        hideCheck = false;
                    }
                    entry.setIcon(drawable);
                    entry.setName(name);
                    entry.setTitleColor(textColor);
                    entry.setActionable(hideCheck);
                }
            }
        });
    }

    /**
     * Deletes the selected files of one group. Childless groups are ignored before any dialog
     * appears.
     */
    private void deleteDuplicatesInGroup(FileItem fileItem) {
        if (!fileItem.hasChildren()) {
            return;
        }

        ViewRefresh.refreshUnlessBusy(getContext(), ProgressDialog.builder().setType(new TaskFactory() {
            @Override
            public Action createTask(final LockedToggle cancelled) {
                final StorageFile[] files = collectSelectedFiles(fileItem, cancelled);
                // Returning null from the task factory yields no action, so cancelling or
                // selecting nothing ends without a delete prompt.
                if (cancelled.isEnabled() || files == null || files.length == 0) {
                    return null;
                }

                return new Action() {
                    @Override
                    public void execute() {
                        fileLoader.confirmDelete(files, null);
                    }
                };
            }
        }));
    }

    /**
     * Produces text like "3 files (size)" by joining the quantity text from the file/files
     * resources with the formatted byte size in parentheses.
     */
    protected String describeFileCount(int count, long size) {
        return AppUtils.formatQuantity(getContext(), count, R.string.file, R.string.files) +
                " (" + FileUtils.formatSizeDefault(size) + ")";
    }

    private void resetResults() {
        showEmptyMessage(analysisType.getLabel(getContext()));
    }

    private void resetHeaders() {
        showMessage2(analysisType.getLabel(getContext()));
    }

    /**
     * Clearing pendingFiles2 before starting the new loader keeps groups from an earlier scan out
     * of the new results.
     */
    private void startScan() {
        if (errorShown) {
            return;
        }
        resetResults();
        pendingFiles2.clear();
        scanTask = new ItemLoader(getContext(), filePath, libraryType, analysisType.flag, false, this);
        scanTask.start();
    }

    /**
     * Builds one combined list from every group that has children, so a single confirmation covers
     * all selected duplicates. Cancellation at any group, or inside collectSelectedFiles, abandons
     * the whole batch.
     */
    private void deleteAllDuplicates() {
        ViewRefresh.refreshUnlessBusy(getContext(), ProgressDialog.builder().setType(new TaskFactory() {
            @Override
            public Action createTask(final LockedToggle cancelled) {
                final List<StorageFile> all = new ArrayList<>();
                for (FileItem fileItem : (List<FileItem>) items) {
                    if (cancelled.isEnabled()) return null;

                    if (!fileItem.hasChildren()) continue;
                    StorageFile[] files = collectSelectedFiles(fileItem, cancelled);
                    if (files == null) return null;

                    all.addAll(Arrays.asList(files));
                }

                if (cancelled.isEnabled() || all.isEmpty()) {
                    return null;
                }

                return new Action() {
                    @Override
                    public void execute() {
                        StorageFile[] allFiles = all.toArray(new StorageFile[0]);
                        fileLoader.confirmDelete(allFiles, null);
                    }
                };
            }
        }));
    }

    /**
     * Adds a "remove all duplicates" toolbar entry only for REDUNDANT_FILES. It is enabled only
     * when no error is shown and the adapter reports at least one item.
     */
    @Override
    protected ItemGroup createToolbarActions() {
        ItemGroup group = super.createToolbarActions();
        int count = ((ExpanderChooserAdapter) adapter).getItemCount();
        if (analysisType == AnalysisType.REDUNDANT_FILES) {
            Drawable iconDrawable = AppUiHelper.getFallbackBodyIcon(getContext(),
                    com.torvazo.fsexplorer.R.drawable.ic_delete_sweep);
            group.getChildren().add(new MenuEntry(
                    iconDrawable,
                    getStringResource(com.torvazo.fsexplorer.R.string.remove_all_duplicates),
                    new Action() {
                        @Override
                        public void execute() {
                            deleteAllDuplicates();
                        }
                    }).setEnabled(!errorShown && count > 0));
        }
        return group;
    }

    /**
     * Synchronized so builds started by onLoaded and onSearchChanged on separate threads run one
     * after another. It iterates over a copy of pendingFiles2 so appends made during the loop
     * cannot disturb it.
     */
    private synchronized void loadGroups() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                addSearchPathButton();
            }
        };
        // View work must run on the main looper, so the task runs in place on the main thread and
        // is posted through messenger from the worker threads.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            messenger.post(task);
        }

        for (SortableEntry entry : (List<SortableEntry>) new ArrayList(pendingFiles2)) {
            // Returning here skips the ad placement and the final visibility update.
            if (scanTask.isCancelled()) {
                return;
            }

            Drawable icon = entry.getIcon();
            String name = describeGroup(entry);
            Object payload = entry.getPayload();
            final FileItem fileItem = new FileItem(icon, name);
            // The payload becomes the header's tag. For permission groups it is the permission
            // string that the info menu action reads back.
            fileItem.setTag(payload);
            if (analysisType == AnalysisType.DANGEROUS_PERMISSIONS) {
                fileItem.setDescription(AppUtils.formatQuantity(getContext(), entry.getChildren().size(),
                        R.string.application, R.string.applications));
            }

            for (AppEntryBuilder appEntryBuilder : (List<AppEntryBuilder>) entry.getChildren()) {
                BrowsableItem appEntry = new AppEntry(this, appEntryBuilder);
                // A null search admits every child. Otherwise only matching apps are added, and
                // the selected flag also sets the entry's visibility.
                if (search == null || search.matches(appEntry)) {
                    FileItem fileItem1 = new FileItem(appEntry);
                    // entries with a zero value start out selected
                    boolean selected = appEntryBuilder.getIconRes() == 0;
                    fileItem1.setTag(selected);
                    appEntry.setVisible(selected);

                    fileItem.getChildren().add(fileItem1);
                }
            }

            // A group whose children were all filtered out by the search is not shown.
            if (fileItem.hasChildren()) {
                items.add(fileItem);
                fileItem.applyToList(items, items.size(), items.size() == 1);
            }
        }

        // Slots sit at fixed distances after the first group. For example, a first group with 5
        // children gives positions 47, 87 and 127, and each slot is used only once items holds at
        // least that many rows.
        if (!items.isEmpty()) {
            onItemClick2(adapter, AdType.SMALL_1, 0);
            // later ads are placed relative to the end of the first group
            FileItem firstItem = (FileItem) items.get(0);
            int childCount = firstItem.hasChildren() ? firstItem.getChildren().size() : 0;
            if (items.size() >= childCount + 2 + 40) {
                onItemClick2(adapter, AdType.SMALL_2, childCount + 2 + 40);
            }
            if (items.size() >= childCount + 2 + 80) {
                onItemClick2(adapter, AdType.UNIFIED_1, childCount + 2 + 80);
            }
            if (items.size() >= childCount + 2 + 120) {
                onItemClick2(adapter, AdType.UNIFIED_2, childCount + 2 + 120);
            }
        }

        Runnable task2 = new Runnable() {
            @Override
            public void run() {
                updateVisibility();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task2.run();
        } else {
            messenger.post(task2);
        }
    }

    /**
     * Clears the shown results and rebuilds them on a background thread from the groups already
     * loaded, without starting a new scan.
     */
    @Override
    protected void onSearchChanged(Search search) {
        resetResults();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadGroups();
            }
        }).start();
    }

    /**
     * Reads the three arguments, installs the per-group menu for the analysis type, then always
     * starts a fresh scan. It does nothing while an error is shown.
     */
    @Override
    protected void reloadItems() {
        if (errorShown) {
            return;
        }
        filePath = getEntryArgs().getString("file-path");
        libraryType = (LibraryType2) getEntryArgs().getSerializable("library-type");
        analysisType = (AnalysisType) getEntryArgs().getSerializable("analysis-type");

        if (analysisType == AnalysisType.REDUNDANT_FILES) {
            Drawable moreIcon = AppUiHelper.getFooterIconDrawable(getContext(), R.drawable.ic_more);
            ((ExpanderChooserAdapter) adapter).setMenuAction(moreIcon, new ExpanderChooserAdapter.ItemActionListener<FileItem>() {
                @Override
                public void onAction(View view, final FileItem item) {
                    final ItemGroup menu = new ItemGroup();
                    // Removing duplicates needs at least two files in the group, so the entry is
                    // disabled when count is 1 or less.
                    int count = item.getChildren().size();
                    Drawable iconDrawable = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_delete_sweep);
                    menu.getChildren().add(new MenuEntry(
                            iconDrawable,
                            getStringResource(com.torvazo.fsexplorer.R.string.remove_duplicates),
                            new Action() {
                                @Override
                                public void execute() {
                                    deleteDuplicatesInGroup(item);
                                }
                            }).setEnabled(!errorShown && count > 1));

                    DropDownPopups.showAtDefault(DropDownPopups.createPopupFromList(getContext(), menu), view);
                }
            });
        } else if (analysisType == AnalysisType.DANGEROUS_PERMISSIONS) {
            ((ExpanderChooserAdapter) adapter).setMenuAction(null, new ExpanderChooserAdapter.ItemActionListener<FileItem>() {
                @Override
                public void onAction(View view, FileItem item) {
                    String title = getStringResource(R.string.permission_information);
                    // The tag is the permission string that loadGroups copied from the group
                    // payload. All five dialog rows are derived from it.
                    String permission = (String) item.getTag();
                    String description = StorageAnalyzer.getPermissionLabel(getContext(), permission);
                    String protectionLevel = StorageAnalyzer.getPermissionProtectionName(getContext(), permission);
                    String permissionDescription = StorageAnalyzer.getPermissionDescription(getContext(), permission);
                    String permissionCategory = StorageAnalyzer.getPermissionCategoryName(getContext(), permission);

                    ExtendedAlertDialog alertDialog = ExtendedAlertDialog.create(getContext(), title);
                    List itemList = new ArrayList();
                    itemList.add(new ActionItem(getStringResource(R.string.permission_name), permission));
                    itemList.add(new ActionItem(getStringResource(R.string.permission_label), description));
                    itemList.add(new ActionItem(getStringResource(R.string.protection_level), protectionLevel));
                    itemList.add(new ActionItem(getStringResource(R.string.description), permissionDescription));
                    itemList.add(new ActionItem(getStringResource(R.string.icon_description), permissionCategory));
                    DialogUtils.showSimpleItemList(alertDialog, itemList);
                }
            });
        } else {
            ((ExpanderChooserAdapter) adapter).setMenuAction(null, null);
        }
        startScan();
    }

    /**
     * Edits the current search in place, or a new one if none is set, and applies it with
     * setSearch when the dialog is confirmed. For permission and app-cache analyses the scope
     * picker is hidden and the scope is forced to ANY.
     */
    @Override
    protected void startSearchDialog() {
        Search search1 = search != null ? search : new Search();
        SearchDialog searchDialog = new SearchDialog(getContext(), search1);
        searchDialog.setAllowEmpty(true);
        if (AppUtils.containsEnum(analysisType, new AnalysisType[] {
                AnalysisType.DANGEROUS_PERMISSIONS,
                AnalysisType.APP_CACHE
        })) {
            searchDialog.setScopeLayoutVisible(false);
            search1.setScope(SearchFileType.ANY);
        }
        final Search search2 = search1;
        searchDialog.show(new Action.BooleanAction() {
            @Override
            public boolean execute() {
                setSearch(search2);
                return true;
            }
        });
    }

    /**
     * Per-item loader events are ignored. The list is built only from the onLoaded batches.
     */
    @Override
    public void onItemAdded(NamedToggle item) {

    }

    @Override
    public void onItemFinished(NamedToggle item) {

    }

    /**
     * Results arriving after the fragment is destroyed are dropped. Each batch is appended to the
     * pending groups and the display is rebuilt on a new thread. The old list is not used.
     */
    @Override
    public void onLoaded(List old, List groups) {
        if (isDestroyed()) {
            return;
        }

        pendingFiles2.addAll(groups);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadGroups();
            }
        }).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Permission groups get no opposite action, unlike the other analysis types.
        if (analysisType == AnalysisType.DANGEROUS_PERMISSIONS) {
            ((ExpanderChooserAdapter) adapter).setOppositeAction(null, null);
        }
    }

    @Override
    protected void refreshRoot() {
        configureGroupItems();
    }

    /**
     * Item actions depend on the analysis type, so the choice is delegated to fileLoader along
     * with it.
     */
    @Override
    protected List toItemList(BrowsableItem... items) {
        return fileLoader.getActionsFor(analysisType, items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created over the same items list that loadGroups appends to.
        adapter = new ExpanderChooserAdapter(this, items);
    }

    @Override
    public void onDestroyView() {
        // scanTask is null until the first reloadItems, hence the check.
        if (scanTask != null) {
            scanTask.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
