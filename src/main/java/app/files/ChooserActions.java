/*
 * Static helpers that build the file chooser's dialogs and popup menus, decide which entries are
 * shown, and convert browsable items into file objects. The view and sort popups apply a design or
 * order to the ChooserView and save it in AppPrefs, under the chooser keys when recent is true and
 * the explorer keys otherwise. runOperationAsync runs collectItems on a worker thread, shares a
 * ToggleState with the progress dialog as a cancel flag, and hands results back through the
 * Handler. launchFileIntent stores this package's name in the intent extras, and isSentByThisApp
 * later compares that same extra to recognise the app's own launches.
 */
package app.files;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.torvazo.common.comps.ChooserView;
import com.torvazo.fsexplorer.R;

import app.common.Action;
import app.common.ChooserDesign;
import app.common.FileType;
import app.common.SortOrder;

import app.browser.BrowsableItem;
import app.browser.GridGroup;
import app.browser.ItemGroup;
import app.browser.ListEntry;
import app.browser.MenuEntry;
import app.browser.MenuItem;
import app.browser.NamedValues;
import app.browser.ToggleState;

import app.database.FileReferenceDao;

import app.explorer.AppEntry2;
import app.explorer.DateFolder;
import app.explorer.DriveFileEntry;
import app.explorer.FileEntry;
import app.explorer.FileSystemEntry;
import app.explorer.ItemWrapper;
import app.explorer.LocalFileEntry;
import app.explorer.RemoteFileEntry;

import app.files2.AppUtils;
import app.files2.DialogUtils;
import app.files2.DropDownPopups;
import app.files2.ExtendedAlertDialog;
import app.files2.FileActions;
import app.files2.FileUtils;
import app.files2.StorageFile;

import app.model.IntervalListener;
import app.model.TaskListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChooserActions {
    /**
     * Offers a two-choice dialog and passes the callback a Boolean: false for the first option
     * (file) and true for the second (folder).
     */
    public static void showAddNewMenu(final Context context, final Action.Consumer callback) {
        // Create items
        String[] items = {context.getString(R.string.file), context.getString(R.string.folder)};

        // Show dialog
        DialogUtils.showChoiceDialogNoIndex(ExtendedAlertDialog.createWithMessage(context, context.getString(R.string.add_new), null), Arrays.asList(items), new Action.Matcher2<Integer>() {
            @Override
            public boolean test(Integer value) {
                // Map option to folder flag
                boolean value2;
                // The option index follows the order of the items array, so reordering that array
                // also flips the flag; any other index throws.
                if (value == 0)
                    value2 = false;
                else if (value == 1)
                    value2 = true;
                else
                    throw new IllegalStateException("Unk. add new option: " + value);

                // Call callback
                callback.accept(value2);

                return true;
            }
        });
    }

    /**
     * A non-null ext marks the item as a file and switches the prompt to the keep-extension text;
     * for example, ext "pdf" appends " (*.pdf)". A null ext (a folder) keeps the plain prompt. The
     * listener receives whatever InputDialogs.showValueInput reports, with oldName as the
     * prefilled value.
     */
    public static void showRenameDialog(final Context context, String oldName, String ext, final Action.Matcher2 listener) {
        String title = context.getString(R.string.rename);
        String msg = context.getString(R.string.enter_file_name);

        // If is a file
        if (ext != null) {
            // Alter message
            msg = context.getString(R.string.enter_file_name_keep_extension) + " (*." + ext + ")";
        }

        InputDialogs.showValueInput(context, title, msg, oldName, true, listener);
    }

    /**
     * Puts the 'view as' group before the 'sort by' group in one popup; showSortMenu builds the
     * same popup without the view group.
     */
    public static void showViewAndSortMenu(ChooserView view, View anchorView, boolean recent) {
        // Create menu items
        List<ItemGroup> items = new ArrayList<>();

        // Create 'view as' items
        items.add(createViewMenu(view, recent));

        // Create 'sort by' items
        items.add(createSortMenu(view, recent));

        // Create and show popup menu
        DropDownPopups.showAtDefault(DropDownPopups.createPopup(view.getContext(), items), anchorView);
    }

    public static void showSortMenu(ChooserView view, View anchorView, boolean recent) {
        // Create menu items
        List<ItemGroup> items = new ArrayList<>();

        // Create 'sort by' items
        items.add(createSortMenu(view, recent));

        // Create and show popup menu
        DropDownPopups.showAtDefault(DropDownPopups.createPopup(view.getContext(), items), anchorView);
    }

    /**
     * Builds each entry only when it makes sense for the counts. 'Select all' appears while
     * selectedCount < maxSelectable. 'Deselect all' appears when 0 < selectedCount <=
     * maxSelectable. 'Select interval' needs a non-null intervalListener and 1 < selectedCount <
     * maxSelectable. For example, with max 10: count 0 shows only select all, count 3 shows all
     * three, and count 10 shows only deselect all. TaskListener.onStart stands for select all and
     * onFinish for deselect all.
     */
    public static void showSelectionMenu(View anchorView,
                                         int maxSelectable,
                                         int selectedCount,
                                         final TaskListener listener,
                                         final IntervalListener intervalListener) {
        Context context = anchorView.getContext();

        // Create menu entries
        List<MenuEntry> entries = new ArrayList<>();

        // Create 'select all' entry
        if (selectedCount < maxSelectable) {
            // Add action
            entries.add(new MenuEntry(AppUiHelper.getFallbackBodyIcon(context, R.drawable.ic_select_all),
                    context.getString(R.string.select_all), new Action() {
                @Override
                public void execute() {
                    // Call listener
                    listener.onStart();
                }
            }));
        }

        // Create 'unselect all' entry
        if (selectedCount > 0 && selectedCount <= maxSelectable) {
            // Add action
            entries.add(new MenuEntry(AppUiHelper.getFallbackBodyIcon(context, R.drawable.ic_deselect_all),
                    context.getString(R.string.deselect_all), new Action() {
                @Override
                public void execute() {
                    // Call listener
                    listener.onFinish();
                }
            }));
        }

        // Create 'select interval' entry
        if (intervalListener != null && selectedCount > 1 && selectedCount < maxSelectable) {
            // Add action
            entries.add(new MenuEntry(AppUiHelper.getFallbackBodyIcon(context, R.drawable.ic_select_interval),
                    context.getString(R.string.select_interval), new Action() {
                @Override
                public void execute() {
                    // Call listener
                    intervalListener.onSelect();
                }
            }));
        }

        // Create and show popup menu
        DropDownPopups.showAtDefault(DropDownPopups.createListPopup(context, entries), anchorView);
    }

    /**
     * Maps the selection menu callbacks onto the ChooserView: onStart selects all, onFinish clears
     * the selection and onSelect extends it. A null view shows nothing.
     */
    public static void showChooserSelectionMenu(final ChooserView chooserView, View anchorView) {
        // Check chooser view
        if (chooserView == null)
            return;

        showSelectionMenu(anchorView, chooserView.getSelectableCount(), chooserView.getSelectionCount(), new TaskListener() {
            @Override
            public void onStart() {
                chooserView.selectAll();
            }

            @Override
            public void onFinish() {
                chooserView.clearSelection();
            }
        }, new IntervalListener() {
            @Override
            public void onSelect() {
                chooserView.extendSelection();
            }
        });
    }

    /**
     * Shows a cancellable progress dialog, expands the items with collectItems on a new thread,
     * and posts the result back through handler. Cancelling the dialog only sets the ToggleState
     * flag; the worker polls it, and if it is set after collection, no callback is posted.
     */
    public static void runOperationAsync(final Context context, final Handler handler, final BrowsableItem[] items,
                                         final Action.Consumer callback) {
        // Create state
        final ToggleState state = new ToggleState();

        // Create 'preparing dialog'
        final ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, context.getString(R.string.preparing) + " ..");

        // Bind
        DialogUtils.showSimpleProgress(dialog, new Action() {
            @Override
            public void execute() {
                // Turn on cancelled
                state.setEnabled(true);
            }
        });

        // A one-element array holder lets the worker thread hand its result to the posted
        // Runnable, because anonymous classes can capture only final locals.
        final BrowsableItem[][] result = new BrowsableItem[1][];

        // Create thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // On an exception, the dialog is dismissed and a failure toast is shown on the
                // handler's thread, and the callback is never called.
                try {
                    result[0] = collectItems(state, items);
                } catch (Exception e) {
                    // Cancel dialog (outer scope)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Dismiss dialog
                            dialog.dismissSafely();

                            // Show error message
                            AppUtils.showLongToast(context, context.getString(R.string.operation_failed));
                        }
                    });
                    return;
                }

                // Check for cancellation
                if (state.isEnabled())
                    return;

                // Cancel dialog (outer scope) and call callback
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismiss dialog
                        dialog.dismissSafely();

                        // Call callback on handler thread
                        callback.accept(result[0]);
                    }
                });
            }
        }).start();
    }

    /**
     * Decides whether an entry appears in the date-grouped (recent) list. An entry is hidden if it
     * is a directory, is named ".nomedia", is a symlink, is hidden while hidden files are off, is
     * not a media file while the multimedia-only preference is on, or lies in a storage root. The
     * checks run in that order and the first match returns false.
     */
    public static boolean isVisibleItem(DateFolder dateFolder) {
        // Accept only files
        if (dateFolder.isDirectory())
            return false;

        // Check if is .nomedia
        if (dateFolder.getFullName().equals(".nomedia"))
            return false;

        // Filter out symlinks
        if (dateFolder.isSymlink())
            return false;

        // Check mode
        if (!AppPrefs.getInstance().isExpShowHid()) {
            // Check if hidden
            if (dateFolder.isHidden())
                return false;
        }

        // Check multimedia mode
        if (AppPrefs.getInstance().isRecentOnlyMultimedia()) {
            // Check if multimedia file
            if (!FileUtils.isMediaFile(dateFolder.getFile()))
                return false;
        }

        // Check storage path
        if (StoragePaths.isInStorageRoot(dateFolder.getFile()))
            return false;

        return true;
    }

    /**
     * A file stays visible only if it is not hidden (or hidden files are enabled) and
     * FileReferenceDao has not recorded its absolute path as hidden.
     */
    public static boolean isVisibleFile(StorageFile fileRef) {
        // Check mode
        if (!AppPrefs.getInstance().isExpShowHid()) {
            // Check if hidden
            if (fileRef.isHidden())
                return false;
        }

        // Check stored references
        FileReferenceDao refsDao = FileReferenceDao.getInstance();
        if (refsDao.hasHidden(fileRef.getAbsolutePath()))
            return false;

        return true;
    }

    /**
     * The casts below throw ClassCastException as soon as an item is not of the target type;
     * asFileEntries and asDriveFileEntries behave the same way.
     */
    public static FileSystemEntry[] asFileSystemEntries(BrowsableItem... items) {
        FileSystemEntry[] result = new FileSystemEntry[items.length];
        for (int i = 0; i < items.length; i++)
            result[i] = (FileSystemEntry) items[i];
        return result;
    }

    public static FileEntry[] asFileEntries(BrowsableItem... items) {
        FileEntry[] result = new FileEntry[items.length];
        for (int i = 0; i < items.length; i++)
            result[i] = (FileEntry) items[i];
        return result;
    }

    public static DriveFileEntry[] asDriveFileEntries(BrowsableItem... items) {
        DriveFileEntry[] result = new DriveFileEntry[items.length];
        for (int i = 0; i < items.length; i++)
            result[i] = (DriveFileEntry) items[i];

        return result;
    }

    /**
     * Sorts items into three groups: missing, lacking read access (or write access when write is
     * true), and valid. It then leaves the decision to DialogUtils.confirmWithWarningsNoTitle,
     * which receives the valid items, the callback and both warning lists. A null or empty array
     * throws IllegalArgumentException. Every item must be a type toFile accepts.
     */
    public static void checkAndDisplace(Context context, BrowsableItem[] items, boolean write, final Action.Consumer callback) {
        if (items == null || items.length == 0)
            throw new IllegalArgumentException("No items to displace!");

        // Create list
        List<BrowsableItem> valid = new ArrayList<>();

        // Create lists
        NamedValues notFound = new NamedValues(context.getString(R.string.file_not_found));
        // The label of the second warning list follows the write flag, so it matches the access
        // check applied in the loop.
        NamedValues notAccess = new NamedValues(context.getString(write ? R.string.file_not_writable : R.string.file_not_readable));

        // Iterate each item
        for (BrowsableItem item : items) {
            StorageFile file = toFile(item);

            // Check if it exist
            if (!file.exists()) {
                // Existence is checked first, so a missing file is listed only as not found, even
                // though it is also unreadable.
                notFound.addValue(file.toString());

                // Check if it's accessible
            } else if ((!write && !file.canRead()) || (write && !file.canWrite())) {
                notAccess.addValue(file.toString());
            } else
                valid.add(item);
        }

        // Display warnings
        DialogUtils.confirmWithWarningsNoTitle(context, callback, valid.toArray(new BrowsableItem[0]), notFound, notAccess);
    }

    /**
     * Lists only the enabled actions. It shows nothing at all when none are enabled. Each entry's
     * tag holds the action's click listener.
     */
    public static void showItemActions(final Context context, String title, List<MenuItem> actions) {
        // Create dialog
        ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, title);

        // Create actions
        List<ListEntry> entries = new ArrayList<>();
        for (final MenuItem action : actions) {
            // Filter disabled
            if (!action.isEnabled())
                continue;

            ListEntry entry = new ListEntry()
                    .setTitle(action.getTitle())
                    .setIcon(AppUiHelper.getDefaultBodyIcon(context, action.getIconRes()))
                    .setTag(action.getListener());

            // Add item
            entries.add(entry);
        }

        // Check if empty
        if (entries.isEmpty())
            return;

        // Show dialog
        DialogUtils.showSelectionDialog(dialog, entries, new Action.Matcher2<Integer>() {
            // The index is taken as a position in entries, which holds only the enabled actions.
            // The listener stored in the tag is called with a null View, so listeners must not
            // rely on that argument.
            @Override
            public boolean test(Integer index) {
                // Get action
                ListEntry entry = entries.get(index);

                // Extract tag directly
                View.OnClickListener listener = (View.OnClickListener) entry.getTag();

                // Call listener
                listener.onClick(null);

                return true;
            }
        });
    }

    /**
     * Returns each item's getIdentity() value, with positions matching the input array.
     */
    public static String[] getPaths(BrowsableItem[] items) {
        String[] result = new String[items.length];

        for (int i = 0; i < items.length; i++)
            result[i] = (items[i]).getIdentity();

        return result;
    }

    /**
     * Unwraps each ItemWrapper into its BrowsableItem, keeping the order.
     */
    public static BrowsableItem[] toChooserItems(ItemWrapper[] items) {
        BrowsableItem[] result = new BrowsableItem[items.length];

        for (int i = 0; i < items.length; i++)
            result[i] = items[i].getItem();

        return result;
    }

    /**
     * Returns the 'empty' string resource when external storage is mounted; in any other state it
     * returns the unmounted-storage message.
     */
    public static String getMediaStateMessage(Context context) {
        String state = Environment.getExternalStorageState();

        // Check if is mounted
        if (state.equals(Environment.MEDIA_MOUNTED))
            // Return empty
            return context.getString(R.string.empty);

        // Return disconnected message
        return context.getString(R.string.unmounted_media_storage);
    }

    /**
     * Maps each of the three list and grid designs to its icon; any other value throws
     * IllegalArgumentException. getOrderIcon does the same for the eight sort orders.
     */
    public static Drawable getDesignIcon(Context context, ChooserDesign design) {
        int res;

        // Get icon
        switch (design) {
            case LIST:
                res = R.drawable.ic_design_list;
                break;
            case LIST_WITH_DETAILS:
                res = R.drawable.ic_design_list_with_details;
                break;
            case GRID:
                res = R.drawable.ic_design_grid;
                break;
            default:
                throw new IllegalArgumentException("Unk. chooser design: " + design);
        }

        // Get drawable
        return AppUiHelper.getFallbackBodyIcon(context, res);
    }

    /**
     * Returns a new list of the enabled actions in their original order; the input list is not
     * changed.
     */
    public static List<MenuItem> filterEnabled(List<MenuItem> actions) {
        List<MenuItem> result = new ArrayList<>();

        // Iterate each item
        for (MenuItem action : actions) {
            // Check if is enabled
            if (!action.isEnabled())
                continue;

            // Add item
            result.add(action);
        }

        return result;
    }

    /**
     * Expands the items by one level. Each non-directory is kept, and each directory is replaced
     * by the result of listChildren(state), so children that are themselves directories are added
     * as-is. For example, [a.txt, dir{b, c}] becomes [a.txt, b, c]. The cancel flag is checked
     * before every item and every child; once it is set, the items gathered so far are returned.
     */
    public static BrowsableItem[] collectItems(ToggleState state,
                                               BrowsableItem... fileItems) throws Exception {
        // Create files list
        List<BrowsableItem> filesList = new ArrayList<>();

        // Iterate each local item
        for (BrowsableItem fileItem : fileItems) {
            // Check if this was cancelled
            if (state.isEnabled())
                break;

            // Check if is directory
            if (fileItem.isDirectory()) {
                // Get children
                BrowsableItem[] children = fileItem.listChildren(state);

                // Iterate items
                for (BrowsableItem child : children) {
                    // Check if this was cancelled
                    if (state.isEnabled())
                        break;

                    // Add item
                    filesList.add(child);
                }
            } else {
                // Add item
                filesList.add(fileItem);
            }
        }

        return filesList.toArray(new BrowsableItem[0]);
    }

    /**
     * Supports only local, remote and app entries; app entries resolve to their APK file. Any
     * other type throws IllegalStateException.
     */
    public static StorageFile toFile(BrowsableItem item) {
        // Check item type
        if (item instanceof LocalFileEntry) {
            return ((LocalFileEntry) item).getFile();
        } else if (item instanceof RemoteFileEntry) {
            return ((RemoteFileEntry) item).getFile();
        } else if (item instanceof AppEntry2) {
            return ((AppEntry2) item).getApkFile();
        } else
            throw new IllegalStateException("Unk. local chooser item: " + item);
    }

    /**
     * Returns null, not an empty array, when items is null or empty, so callers must check for
     * null.
     */
    public static StorageFile[] toFiles(BrowsableItem[] items) {
        if (items == null || items.length == 0)
            return null;

        // Run fast
        final int count = items.length;
        StorageFile[] result = new StorageFile[count];
        for (int i = 0; i < count; i++)
            result[i] =  toFile(items[i]);

        return result;
    }

    /**
     * Only remote entries report a file type; every other item gives null.
     */
    public static FileType getOptionalTarget(BrowsableItem item) {
        // Check if remote item - optional target
        if (item instanceof RemoteFileEntry) {
            // Get file type of item
            RemoteFileEntry file = (RemoteFileEntry) item;
            return file.getFileType();
        }

        return null;
    }

    public static Drawable getOrderIcon(Context context, SortOrder order) {
        int res;

        // Get icon
        switch (order) {
            case UP_NAME:
                res = R.drawable.ic_order_name_up;
                break;
            case UP_TIME:
                res = R.drawable.ic_order_time_up;
                break;
            case UP_SIZE:
                res = R.drawable.ic_order_size_up;
                break;
            case UP_TYPE:
                res = R.drawable.ic_order_type_up;
                break;
            case DOWN_NAME:
                res = R.drawable.ic_order_name_down;
                break;
            case DOWN_TIME:
                res = R.drawable.ic_order_time_down;
                break;
            case DOWN_SIZE:
                res = R.drawable.ic_order_size_down;
                break;
            case DOWN_TYPE:
                res = R.drawable.ic_order_type_down;
                break;
            default:
                throw new IllegalArgumentException("Unk. chooser order: " + order);
        }

        return AppUiHelper.getFallbackBodyIcon(context, res);
    }

    /**
     * An item counts as encrypted when any of three checks passes, tried in order. First, a
     * LocalFileEntry that reports itself encrypted. Second, a path recorded as encrypted in
     * FileReferenceDao. Third, a name ending in ".crypto". The first check returns before toFile,
     * but the later checks call toFile, so types toFile rejects throw there.
     */
    public static boolean isEncryptedItem(BrowsableItem item) {
        // Check if local item
        if (item instanceof LocalFileEntry) {
            // Check if encrypted
            LocalFileEntry localItem = (LocalFileEntry) item;
            if (localItem.isEncrypted())
                return true;
        }

        // Get underlying file
        StorageFile file = toFile(item);

        // Check stored references
        FileReferenceDao rfDao = FileReferenceDao.getInstance();
        if (rfDao.hasEncrypted(file.getAbsolutePath()))
            return true;

        // Check extension
        if (file.getName().endsWith(".crypto"))
            return true;

        return false;
    }

    /**
     * Builds one entry per design, each carrying only an icon and no title. The current design is
     * marked with a check-mark subtitle. Choosing an entry applies the design to the view at once,
     * then saves it in prefs and commits.
     */
    private static GridGroup createViewMenu(final ChooserView view, final boolean recent) {
        AppPrefs prefs = AppPrefs.getInstance();

        // Create menu
        final GridGroup group = new GridGroup(view.getContext().getString(R.string.see_as), 3);

        // Get current design
        final ChooserDesign current = view.getAdapter().getViewMode();

        // Create range
        ChooserDesign[] range = {ChooserDesign.LIST, ChooserDesign.LIST_WITH_DETAILS, ChooserDesign.GRID};

        // Iterate each design
        for (final ChooserDesign design : range) {
            // Get icon
            Drawable icon = ChooserActions.getDesignIcon(view.getContext(), design);

            // Create menu entry
            MenuEntry menuEntry = new MenuEntry(icon, null, new Action() {
                // The recent flag picks which preference key stores the design, so the recent
                // chooser and the explorer keep their own layouts.
                @Override
                public void execute() {
                    // Set design
                    view.applyDesign(design);

                    // Save in prefs
                    if (recent)
                        prefs.setChooserDesign(design);
                    else
                        prefs.setExpDesign(design);

                    // Commit
                    prefs.commit2();
                }
            });

            // Check if selected
            if (design == current)
                menuEntry.setSubtitle("✓");

            // Add item
            group.getChildren().add(menuEntry);
        }

        return group;
    }

    /**
     * The four name, time, size and type labels go into the group's cells. The orders follow in
     * the same sequence, ascending first and then descending, and the current order gets the check
     * mark. Choosing an entry applies the order and stores it under the chooser or explorer key,
     * depending on recent.
     */
    private static GridGroup createSortMenu(final ChooserView view, final boolean recent) {
        AppPrefs prefs = AppPrefs.getInstance();

        // Create menu
        final GridGroup group = new GridGroup(view.getContext().getString(R.string.sort_by), 4);

        // Get current order
        final SortOrder current = view.getOrder();

        // Create ranges
        String[] names = {view.getContext().getString(R.string.name), view.getContext().getString(R.string.time),
                view.getContext().getString(R.string.size), view.getContext().getString(R.string.type)};

        // The range keeps the name, time, size and type sequence of the names array, once
        // ascending and once descending, so each order sits in line with its label.
        SortOrder[] range = {SortOrder.UP_NAME, SortOrder.UP_TIME, SortOrder.UP_SIZE, SortOrder.UP_TYPE,
                SortOrder.DOWN_NAME, SortOrder.DOWN_TIME, SortOrder.DOWN_SIZE, SortOrder.DOWN_TYPE};

        // Add names
        group.getCells().addAll(Arrays.asList(names));

        // Iterate each order
        for (final SortOrder order : range) {
            // Get icon
            Drawable icon = ChooserActions.getOrderIcon(view.getContext(), order);

            // Create menu entry
            MenuEntry menuEntry = new MenuEntry(icon, null, new Action() {
                @Override
                public void execute() {
                    // Set order
                    view.applyOrder(order);

                    // Save in prefs
                    if (recent)
                        prefs.setChooserOrder(order);
                    else
                        prefs.setExpOrder(order);

                    // Commit
                    prefs.commit2();
                }
            });

            // Check if selected
            if (order == current)
                menuEntry.setSubtitle("✓");

            // Add item
            group.getChildren().add(menuEntry);
        }

        return group;
    }

    /**
     * Returns true only when the "intent-package" extra equals this app's package name. This is
     * the value launchFileIntent puts there. A missing extra gives false.
     */
    public static boolean isSentByThisApp(Context context, Bundle extras) {
        String sender = extras.getString("intent-package");
        return context.getPackageName().equals(sender);
    }

    /**
     * Adds every action, disabled ones included, with its enabled state carried over to the entry.
     * Unlike showItemActions, nothing is filtered out.
     */
    public static void addActionItems(final Context context, ItemGroup group, List<MenuItem> actions) {
        // Add action items
        for (final MenuItem action : actions) {
            // Create menu item
            MenuEntry entry = new MenuEntry()
                    .setTitle(action.getTitle())
                    .setIcon(AppUiHelper.getFallbackBodyIcon(context, action.getIconRes()))
                    .setAction(new Action() {
                        // Calls the action's click listener with a null View, as showItemActions
                        // does.
                        @Override
                        public void execute() {
                            // Call listener
                            action.getListener().onClick(null);
                        }
                    })
                    .setEnabled(action.isEnabled());

            // Add entry
            group.getChildren().add(entry);
        }
    }

    /**
     * Shows the resource tinted with the text colour on a check background, with 4dp padding on
     * every side.
     */
    public static void setIconPadded(ImageView iconView, int res) {
        final int padding = AppUtils.dpToPx(iconView.getContext().getResources(), 4);
        iconView.setPadding(padding, padding, padding, padding);
        iconView.setBackgroundResource(AppUiHelper.getItemCheckBackgroundColor(iconView.getContext()));
        iconView.setImageDrawable(AppUiHelper.getTextColor3Drawable(iconView.getContext(), res));
    }

    /**
     * Undoes the padding and background that setIconPadded sets, so an ImageView reused between
     * the two styles keeps no leftovers.
     */
    public static void setPlainImage(ImageView iconView, Drawable image) {
        iconView.setPadding(0, 0, 0, 0);
        iconView.setBackground(null);
        iconView.setImageDrawable(image);
    }

    /**
     * Stamps this package's name into the extras so that isSentByThisApp can later recognise the
     * launch. The opener flag is passed straight to FileActions.openWith.
     */
    public static void launchFileIntent(Context context, StorageFile item, boolean opener) {
        // Create bundle for 'sent from app'
        Bundle extras = new Bundle();
        extras.putString("intent-package", context.getPackageName());

        // Launch file
        FileActions.openWith(context, item, extras, opener);
    }

    /**
     * Prefills the localised "folder" word for folders. For files it prefills the localised "file"
     * word plus ".txt" and uses the prompt that asks for an extension.
     */
    public static void showNewItemDialog(Context context, boolean folder,
                                         Action.Matcher2 listener) {
        String title = context.getString(folder ? R.string.add_folder : R.string.add_file);
        String msg = context.getString(R.string.enter_file_name);

        // If is a file
        if (!folder)
            // Set different message
            msg = context.getString(R.string.enter_file_name_provide_extension);

        // Create initial name
        String initial = folder ? context.getString(R.string.folder) : context.getString(R.string.file) + ".txt";

        InputDialogs.showValueInput(context, title, msg, initial, true, listener);
    }
}
