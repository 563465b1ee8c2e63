/*
 * Connects an Android activity to its current explorer fragment so that file operations can
 * reselect items, reload or jump to a location, and it runs folder, file and path pickers.
 * Navigation requests are sent as Bundles with the keys "explorer-current" and
 * "explorer-highlight". They go either to the activity's own StateSaver or to a static StateSaver
 * shared by every instance. A picker is started by storing one pending callback and launching the
 * chooser. onActivityResult later turns the returned Intent into absolute path strings and hands
 * them to that callback once, then clears it. Fragment lookups are re-resolved on every call
 * through the activity's FragmentProvider, so a missing or non-explorer fragment simply makes the
 * operation do nothing.
 */
package app.analyzer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.torvazo.common.comps.ChooserView;
import com.torvazo.fsexplorer.R;

import app.analysis.BaseExplorerFragment;
import app.browse.FileExplorerFragment;
import app.browser.BrowsableItem;
import app.chooser2.ChooserFragment;
import app.common.Action;
import app.explorer.ItemPair;
import app.explorer.PickerOptions;
import app.files.AppPrefs;
import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files.InputDialogs;
import app.files2.AppUtils;
import app.files2.FileActions;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.files2.UriPaths;
import app.model.FragmentProvider;
import app.model.LibraryType;
import app.model.StateSaver;
import app.model.StorageType;

import java.util.Collections;
import java.util.List;

public class ActivityHost {
    private final Activity activity;
    /**
     * Set only when the activity implements FragmentProvider; while null, every fragment lookup
     * returns null.
     */
    private FragmentProvider fragmentHost;
    /**
     * The activity itself when it implements StateSaver, otherwise null, in which case
     * notifyListener drops the request.
     */
    private StateSaver listener;
    /**
     * The callback of the picker in flight; startPicker overwrites it, so only the most recent
     * picker gets a result, and onActivityResult clears it before invoking it.
     */
    private Action.Consumer pendingCallback;
    /**
     * Shared by all instances and used only by dispatchToShared, so setSharedListener must have
     * been called before any openLocation call.
     */
    private static StateSaver sharedListener;

    public ActivityHost(Activity activity) {
        this.activity = activity;
        if (activity instanceof FragmentProvider) {
            this.fragmentHost = (FragmentProvider) activity;
        }
        if (activity instanceof StateSaver) {
            this.listener = (StateSaver) activity;
        }
    }

    public static void setSharedListener(StateSaver listener) {
        // A null listener is replaced by a StateSaver that ignores every call, so dispatchToShared
        // has an object to call even when a caller passes null.
        if (listener == null) {
            listener = new StateSaver() {
                @Override
                public void saveState(LibraryType type, Bundle args) {
                }
            };
        }
        sharedListener = listener;
    }

    /**
     * True only when the current fragment is a FileExplorerFragment whose displayed item resolves
     * to exactly sourcePath; sourcePath must be non-null because equals is called on it.
     */
    private boolean isShowingPath(String sourcePath) {
        ChooserFragment fragment = getExplorerFragment();
        if (fragment instanceof FileExplorerFragment) {
            BrowsableItem current = fragment.getChooserView().getCurrentItem();
            StorageFile storageFile = ChooserActions.toFile(current);
            String targetPath = storageFile.getPath();
            return sourcePath.equals(targetPath);
        }
        return false;
    }

    /**
     * Reloads the current fragment only if it is the same instance recorded in the ItemPair and,
     * when an item was recorded, the chooser still shows an equal item; any other state leaves the
     * fragment untouched.
     */
    public void restoreSelection(ItemPair action) {
        if (action == null) return;
        BaseExplorerFragment fragment = getCurrentFragment();
        if (fragment != null && !fragment.isDestroyed()) {
            if (fragment == action.source) {
                if (action.item != null) {
                    ChooserView chooserView = getChooserView();
                    if (chooserView == null || !chooserView.getCurrentItem().equals(action.item)) {
                        return;
                    }
                }
                fragment.reloadFiles();
            }
        }
    }

    public void reload() {
        ChooserFragment fragment = getExplorerFragment();
        if (fragment != null) {
            fragment.enableSelectionIfIdle();
        }
    }

    public boolean navigateWithHighlight(ItemPair action, String sourcePath, String... targetPaths) {
        // Used only when the auto-go-to-destination preference is on and there is at least one
        // target path. For example, source "/a" and targets {"/a/b"} first refresh the old
        // fragment, then ask the activity's listener to open ROOT at "/a" with "/a/b" highlighted
        // and "auto-switch" set.
        if (AppPrefs.getInstance().isExpAutoGotoDestTask() && targetPaths != null && targetPaths.length > 0) {
            restoreSelection(action);
            Bundle args = new Bundle();
            args.putString("explorer-current", sourcePath);
            args.putStringArray("explorer-highlight", targetPaths);
            args.putBoolean("auto-switch", true);
            notifyListener(LibraryType.ROOT, args);
            return true;
        }
        return false;
    }

    /**
     * Opens a single-file chooser on the local file system; the negative button carries the
     * caller's title, and an existing initial directory is shown as the subtitle.
     */
    public void pickFile(String buttonTitle, String initialPath, String mimeType, final Action.Consumer onSelected) {
        PickerOptions options = PickerOptions.forFiles()
                .setSource(StorageType.FILE_SYSTEM)
                .setPositiveLabel(activity.getString(R.string.select_file))
                .setNegativeLabel(buttonTitle);
        if (!AppUtils.isBlank(initialPath)) {
            StorageFile file = FileUtils.existingDir(initialPath);
            if (file != null) {
                options.setSubtitle(file.getAbsolutePath());
            } else {
                new StringBuilder().append("invalid path: ").append(initialPath);
            }
        }
        if (!AppUtils.isBlank(mimeType)) {
            options.setMimeType(mimeType);
        }
        startPicker(options, new Action.Consumer() {
            @Override
            public void accept(Object obj) {
                String[] paths = (String[]) obj;
                // onActivityResult never passes an empty array, so a non-null array always has a
                // first element; only that first path reaches the caller.
                onSelected.accept(paths != null ? paths[0] : null);
            }
        });
    }

    /**
     * Same flow as pickFile but for folders and without a MIME filter.
     */
    public void pickFolder(String buttonTitle, String initialPath, final Action.Consumer onSelected) {
        PickerOptions options = PickerOptions.forFolders()
                .setSource(StorageType.FILE_SYSTEM)
                .setPositiveLabel(activity.getString(R.string.select_folder))
                .setNegativeLabel(buttonTitle);
        if (!AppUtils.isBlank(initialPath)) {
            StorageFile file = FileUtils.existingDir(initialPath);
            if (file != null) {
                options.setSubtitle(file.getAbsolutePath());
            } else {
                new StringBuilder().append("invalid path: ").append(initialPath);
            }
        }
        startPicker(options, new Action.Consumer() {
            @Override
            public void accept(Object obj) {
                String[] paths = (String[]) obj;
                onSelected.accept(paths != null ? paths[0] : null);
            }
        });
    }

    /**
     * Decodes the chooser result into absolute paths and always delivers exactly one callback
     * invocation if a callback is pending, including on early returns, because the delivery sits
     * in finally.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == -1 && data != null) {
            String[] pickedPaths = null;
            try {
                // A missing "chooser-type" extra defaults to the local file system; an unknown
                // code makes fromCode return null and the callback receives null.
                StorageType type = StorageType.fromCode(data.getIntExtra("chooser-type", StorageType.FILE_SYSTEM.code));
                if (type == null) return;
                boolean isLocal;
                switch (type) {
                    case FILE_SYSTEM:
                        isLocal = true;
                        break;
                    case FTP_CLIENT:
                    case LAN_CLIENT:
                    case ONE_DRIVE:
                    case GOOGLE_DRIVE:
                    case USB_OTG:
                        isLocal = false;
                        break;
                    default:
                        throw new IllegalArgumentException("Unk. chooser type: " + type);
                }
                // Remote sources return their paths as strings in the STREAM extra and are passed
                // on as-is; the return still runs the finally block with pickedPaths set.
                if (!isLocal) {
                    List<String> results = data.getStringArrayListExtra("android.intent.extra.STREAM");
                    if (results == null || results.isEmpty()) return;
                    pickedPaths = results.toArray(new String[0]);
                    return;
                }
                List<Uri> uris = null;
                // A single result arrives in getData, several arrive as a Uri list in STREAM; the
                // single form wins when both are present.
                if (data.getData() != null) {
                    uris = Collections.singletonList(data.getData());
                } else {
                    uris = data.getParcelableArrayListExtra("android.intent.extra.STREAM");
                }
                if (uris != null && !uris.isEmpty()) {
                    pickedPaths = new String[uris.size()];
                    for (int i = 0; i < uris.size(); i++) {
                        Uri uri = uris.get(i);
                        StorageFile file = UriPaths.toFile(activity, uri);
                        // Each Uri must map to a local file; one failure shows a toast and
                        // discards the whole selection, so the callback receives null instead of a
                        // partial array.
                        if (file != null) {
                            pickedPaths[i] = file.getAbsolutePath();
                        } else {
                            AppUtils.showLongToast(activity, activity.getString(R.string.unable_get_file) + ":\n" + uri);
                            pickedPaths = null;
                            return;
                        }
                    }
                }
            } finally {
                Action.Consumer callback = pendingCallback;
                if (callback != null) {
                    pendingCallback = null;
                    // An empty array is turned into null, so callbacks only ever see null or a
                    // non-empty array.
                    callback.accept(pickedPaths != null && pickedPaths.length == 0 ? null : pickedPaths);
                }
            }
        } else {
            // Any other request code or a null Intent counts as cancellation and the pending
            // callback receives null.
            Action.Consumer callback = pendingCallback;
            if (callback != null) {
                pendingCallback = null;
                callback.accept(null);
            }
        }
    }

    public void showItems(BrowsableItem parent, String... names) {
        BaseExplorerFragment fragment = getCurrentFragment();
        if (fragment != null && !fragment.isDestroyed()) {
            fragment.revealFile(parent, names);
        }
    }

    public ChooserFragment getExplorerFragment() {
        BaseExplorerFragment fragment = getCurrentFragment();
        return fragment instanceof ChooserFragment ? (ChooserFragment) fragment : null;
    }

    public BaseExplorerFragment getCurrentFragment() {
        Fragment fragment = fragmentHost != null ? fragmentHost.getFragment() : null;
        return fragment instanceof BaseExplorerFragment ? (BaseExplorerFragment) fragment : null;
    }

    public ChooserView getChooserView() {
        ChooserFragment fragment = getExplorerFragment();
        return fragment != null ? fragment.getChooserView() : null;
    }

    public BrowsableItem getCurrentItem2() {
        ChooserView chooserView = getChooserView();
        return chooserView != null ? chooserView.getCurrentItem() : null;
    }

    /**
     * Unlike navigateWithHighlight, this always sends the request to the shared listener and
     * ignores the auto-go-to preference.
     */
    public void openLocationPaths(LibraryType type, String currentPath, String... highlightedPaths) {
        Bundle args = new Bundle();
        args.putString("explorer-current", currentPath);
        args.putStringArray("explorer-highlight", highlightedPaths);
        dispatchToShared(type, args);
    }

    public void openLocation(LibraryType type, StorageFile sourceFile, StorageFile... targetFiles) {
        // A null source becomes a null current path and null targets become an empty highlight
        // array, so the Bundle always carries both keys.
        openLocationPaths(type, sourceFile != null ? sourceFile.getAbsolutePath() : null,
                targetFiles != null ? FileUtils.toAbsolutePaths(targetFiles) : new String[0]);
    }

    /**
     * True only when a current explorer fragment exists and reports isDestroyed; openOrSelect uses
     * this to skip all work.
     */
    public boolean isLoading() {
        BaseExplorerFragment fragment = getCurrentFragment();
        return fragment != null && fragment.isDestroyed();
    }

    public void notifyListener(LibraryType type, Bundle args) {
        if (listener != null) {
            listener.saveState(type, args);
        }
    }

    public void startPicker(PickerOptions options, final Action.Consumer callback) {
        // The callback is stored before the chooser starts so onActivityResult can find it; the
        // chooser is launched with request code 100.
        pendingCallback = callback;
        AppUiHelper.startChooser(activity, options, 100);
    }

    public void applySelection(String... paths) {
        BaseExplorerFragment fragment = getCurrentFragment();
        if (fragment != null && !fragment.isDestroyed()) {
            fragment.reloadFiles(paths);
        }
    }

    /**
     * Picks the cheapest way to show the targets. If the explorer already shows sourcePath, the
     * targets are selected in place. Otherwise it tries auto-navigation, and failing that it
     * either refreshes the fragment recorded in the ItemPair or re-enables selection on the
     * current explorer.
     */
    public void openOrSelect(ItemPair action, String sourcePath, String... targetPaths) {
        if (isLoading()) return;
        if (isShowingPath(sourcePath)) {
            applySelection(targetPaths);
            return;
        }
        if (navigateWithHighlight(action, sourcePath, targetPaths)) {
            return;
        }
        if (action != null) {
            restoreSelection(action);
        } else {
            reload();
        }
    }

    public boolean navigateToFile(ItemPair action, StorageFile file, StorageFile... files) {
        // file must be non-null because its absolute path is read directly.
        return navigateWithHighlight(action, file.getAbsolutePath(), FileUtils.toAbsolutePaths(files));
    }

    public Activity getActivity() {
        return activity;
    }

    public ItemPair createResult() {
        // Snapshot of the current fragment and item, which restoreSelection later compares against
        // to decide whether a reload still applies.
        return new ItemPair(getCurrentFragment(), getCurrentItem2());
    }

    public void openFiles(StorageFile file, StorageFile... files) {
        openLocation(LibraryType.ROOT, file, files);
    }

    public void pickLocation(String buttonTitle, String initialPath, final Action.Consumer onSelected) {
        // The caller's callback receives the validated StorageFile, not a string.
        showPathDialog(buttonTitle, null, activity.getString(R.string.location), initialPath, onSelected, null);
    }

    public void showPathDialog(final String buttonTitle, String positiveLabel,
                               String placeholder, String initialPath, final Action.Consumer onConfirmed,
                               final Action onCancelled) {
        // The first handler lets the user browse for a folder starting at the typed path; the
        // second validates typed input and only then confirms.
        InputDialogs.showPathDialog(activity, buttonTitle, positiveLabel,
                placeholder, initialPath, new Action.BiConsumer() {
                    @Override
                    public void accept(Object arg1, Object arg2) {
                        String currentPath = (String) arg1;
                        Action.Consumer onValidated = (Action.Consumer) arg2;
                        // The folder picker's result goes straight to the dialog's own callback,
                        // so a browsed path flows back into the dialog instead of to onConfirmed.
                        pickFolder(buttonTitle, currentPath, onValidated);
                    }
                },
                new Action.Matcher2() {
                    public boolean validate(String input) {
                        // Input is trimmed, must name an existing directory and must pass the
                        // writability check; each failure returns false, and only success calls
                        // onConfirmed with the resolved file.
                        StorageFile file = FileUtils.existingDir(input.trim());
                        if (file == null) {
                            AppUtils.showLongToast(activity, activity.getString(R.string.invalid_path));
                            return false;
                        }
                        if (!FileActions.checkWritable(activity, file)) {
                            return false;
                        }
                        onConfirmed.accept(file);
                        return true;
                    }

                    @Override
                    public boolean test(Object value) {
                        return validate((String) value);
                    }
                }, onCancelled);
    }

    public void dispatchToShared(LibraryType type, Bundle args) {
        sharedListener.saveState(type, args);
    }

    public void selectFiles(ItemPair action, StorageFile sourceFile, StorageFile... targetFiles) {
        // sourceFile must be non-null; paths are converted before the shared openOrSelect logic
        // runs.
        openOrSelect(action, sourceFile.getAbsolutePath(), FileUtils.toAbsolutePaths(targetFiles));
    }
}
