/*
 * Lets the user browse an archive's contents from a map of entry paths to ArchiveEntry objects.
 * reloadContent2 opens the archive through ArchiveOpenTask; on success the map becomes entries and
 * the archive file is shown as the root. getEntry, getChildren and countChildren answer path
 * queries by dropping the path's first character and matching map keys with isDirectChild. Opening
 * an entry extracts just that entry and launches it, and nested archives are refused. The details
 * dialog sizes a folder on one thread while a second thread refreshes the dialog.
 */
package app.browse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.browser.ActionItem;
import app.browser.BrowsableItem;
import app.browser.MenuItem;
import app.browser.ScanCounters;
import app.browser.ToggleState;
import app.common.Action;
import app.explorer.ArchiveEntry;
import app.explorer.FileSystemEntry;
import app.files.AppUiHelper;
import app.files.ArchiveTypes;
import app.files.ChooserActions;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.files2.ToastHandler;
import app.model.ResultCallback2;
import app.storage.ArchiveOpenTask;

import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArchiveFragment extends BaseListFragment {

    /**
     * Built from the "explorer-archive" argument on each reload.
     */
    private StorageFile archiveFile;
    /**
     * Keyed by entry path without a leading slash, going by the lookups that strip the first
     * character. It stays unset until an archive opens successfully.
     */
    private Map<String, ArchiveEntry> entries;
    /**
     * Recreated on every reload, after dismissing the previous task's progress.
     */
    private ArchiveOpenTask openTask;

    /**
     * A scanning thread fills counters and then sets finished. A polling thread posts the current
     * counters to the dialog rows through the handler. Both stop when cancelled is set by closing
     * the dialog.
     */
    private void startSizeCalculation(final Context context,
                                      final ArchiveEntry entry,
                                      final ActionItem sizeItem,
                                      final ActionItem contentItem,
                                      final ToggleState cancelled) {
        final ScanCounters counters = new ScanCounters();
        final ToggleState finished = new ToggleState();
        final ToastHandler handler = new ToastHandler(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                accumulateSizes(counters, entry.getPath(), cancelled);
                finished.setEnabled(true);
            }
        }).start();

        new Thread(new Runnable() {

            private String buildSizeText() {
                return FileUtils.formatSizeIn(counters.getTotalBytes(), null, AppUtils.defaultSpanCount);
            }

            private String buildSummary() {
                return context.getString(R.string.files) + ": " + counters.getFileCount() +
                        "\n" + context.getString(R.string.folders) + ": " + counters.getFolderCount() +
                        "\n" + context.getString(R.string.links) + ": " + counters.getSkippedCount();
            }

            private void publishProgress() {
                final String sizeText = buildSizeText();
                final String summary = buildSummary();
                handler.postRunnable(new Action() {
                    @Override
                    public void execute() {
                        sizeItem.setSubtitle(sizeText);
                        contentItem.setSubtitle(summary);
                        contentItem.refresh();
                    }
                });
            }

            @Override
            public void run() {
                // refresh the dialog periodically until the scan ends or the dialog is closed
                while (!cancelled.isEnabled()) {
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                    }
                    // At roughly 150 ms per pass, a scan lasting 400 ms shows about two or three
                    // interim updates before the final one.
                    publishProgress();
                    if (finished.isEnabled()) {
                        publishProgress();
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Each call scans the whole map for direct children of parentPath and recurses into folders,
     * so the cost grows with folders times entries. Symlinks are counted as skipped, shown as
     * links, and are never followed. A null cancelled never stops the scan.
     */
    private void accumulateSizes(ScanCounters counters, String parentPath, ToggleState cancelled) {
        for (Map.Entry<String, ArchiveEntry> mapEntry : entries.entrySet()) {
            if (cancelled != null && cancelled.isEnabled()) {
                break;
            }

            String path = mapEntry.getKey();
            ArchiveEntry entry = mapEntry.getValue();
            if (isDirectChild(parentPath, path)) {
                if (entry.isSymlink()) {
                    counters.addSkipped(1);
                } else if (entry.isDirectory()) {
                    counters.addFolder(1);
                    accumulateSizes(counters, entry.getPath(), cancelled);
                } else {
                    counters.addFile(1);
                    counters.addBytes(entry.getSize());
                }
            }
        }
    }

    /**
     * The root entry wraps the archive file itself. Its children come from the map lookups below.
     */
    private void showRootListing() {
        FileSystemEntry rootItem = new FileSystemEntry(this, archiveFile);
        chooserView.setRootItem(rootItem);
        revealFile(rootItem);
    }

    /**
     * The item must be a FileSystemEntry. Name and location rows get copy-to-clipboard buttons.
     */
    private void showDetailsDialog(BrowsableItem item) {
        FileSystemEntry fileEntry = (FileSystemEntry) item;
        final ArchiveEntry node = fileEntry.getNode();
        final StorageFile file = fileEntry.getFile();
        final ToggleState cancelled = new ToggleState();
        ExtendedAlertDialog alertDialog =
                ExtendedAlertDialog.createWithIconResId(getContext(), getStringResource(R.string.details), null,
                        R.drawable.dial_details);

        List itemList = new ArrayList();
        Drawable iconDrawable = AppUiHelper.getDefaultBodyIcon(getContext(), R.drawable.ic_content_copy);
        ActionItem item1 = new ActionItem(getStringResource(R.string.name), file.getName());
        item1.withEndIconAndResult(iconDrawable, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                AppUtils.copyToClipboard(getContext(), file.getName());
                AppUtils.showShortToast(getContext(), getStringResource(R.string.copied_to_clipboard));
            }
        });
        itemList.add(item1);
        ActionItem item2 = new ActionItem(getStringResource(R.string.location), file.getParentFile().getPath());
        item2.withEndIconAndResult(iconDrawable, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                AppUtils.copyToClipboard(getContext(), file.getParentFile().getPath());
                AppUtils.showShortToast(getContext(), getStringResource(R.string.copied_to_clipboard));
            }
        });
        itemList.add(item2);

        String date = FileUtils.formatDateMillis(node.getModified());
        itemList.add(new ActionItem(getStringResource(R.string.last_modified), date));
        // A folder's size is unknown up front, so placeholder rows are shown and filled in by
        // startSizeCalculation.
        if (node.isDirectory()) {
            ActionItem sizeItem = new ActionItem(getStringResource(R.string.size), "..");
            ActionItem contentItem = new ActionItem(getStringResource(R.string.content), "..");
            itemList.add(sizeItem);
            itemList.add(contentItem);
            startSizeCalculation(getContext(), node, sizeItem, contentItem, cancelled);
        } else {
            itemList.add(new ActionItem(getStringResource(R.string.size), FileUtils.formatSizeIn(node.getSize(), null, AppUtils.defaultSpanCount)));
        }
        itemList.add(new ActionItem(getStringResource(R.string.encrypted), node.isEncrypted() ? getStringResource(R.string.yes) :
                getStringResource(R.string.no)));
        itemList.add(new ActionItem(getStringResource(R.string.link), node.isSymlink() ? getStringResource(R.string.yes) :
                getStringResource(R.string.no)));

        // Closing the dialog sets cancelled, which ends both size threads.
        DialogUtils.showItemListDialog(alertDialog, itemList, true, new Action() {
            @Override
            public void execute() {
                cancelled.setEnabled(true);
            }
        });
    }

    // true if path lies directly below parent (a trailing slash is allowed for folders)
    private boolean isDirectChild(final String parent, final String path) {
        // Example with parent "a": "a/b" gives "b", a direct child; "a/b/" gives "b/", a folder,
        // since its only slash is last; "a/b/c" is rejected; "ab" gives "b", but parent lacks a
        // trailing slash, so it is rejected. With parent "", "x" is a child.
        if (path.startsWith(parent)) {
            String childName = path.substring(parent.length());
            if (childName.startsWith("/")) {
                childName = childName.substring(1);
            } else if (!parent.isEmpty() && !parent.endsWith("/")) {
                return false;
            }
            int nameSize = childName.length();
            // A path equal to parent is not its own child.
            if (nameSize == 0) {
                return false;
            }
            int i = childName.indexOf("/");
            if (i == -1 || nameSize == i + 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entries whose name has an archive extension get a message instead of being extracted.
     * Anything else is extracted and launched, with replace passed through.
     */
    public void openEntry(final FileSystemEntry entry, final boolean replace) {
        if (ArchiveTypes.isArchiveExtension(entry.getFullName())) {
            showMessage(getStringResource(R.string.unable_open_nested_compressed));
            return;
        }

        openFile(entry.getNode(), replace);
    }

    @Override
    protected void reloadContent2() {
        archiveFile = new StorageFile(getEntryArgs().getString("explorer-archive"));
        if (openTask != null) {
            openTask.dismissProgress();
        }
        openTask = new ArchiveOpenTask(getContext(), archiveFile);
        loadArchive();
    }

    /**
     * Details needs exactly one item. Extract and copy need at least one.
     */
    @Override
    protected List toItemList(BrowsableItem... items) {
        List result = new ArrayList();
        result.add(new MenuItem(getStringResource(R.string.details), R.drawable.ic_info).setListener(
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        showDetailsDialog(items[0]);
                    }
                }).setEnabled(items.length == 1));
        result.add(new MenuItem(getStringResource(R.string.extract), R.drawable.ic_unarchive).setListener(
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        fileLoader.chooseExtractDestination(items);
                    }
                }).setEnabled(items.length > 0));
        result.add(new MenuItem(getStringResource(R.string.copy), R.drawable.ic_content_copy).setListener(
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        fileLoader.copyItems(items);
                    }
                }).setEnabled(items.length > 0));
        return result;
    }

    @Override
    public void onDestroyView() {
        // Assumes reloadContent2 has already created openTask.
        openTask.dismissProgress();
        super.onDestroyView();
    }

    /**
     * For example, "/dir" is matched as "dir" against every key, counting only direct children
     * such as "dir/a" or "dir/sub/".
     */
    public long countChildren(final String path) {
        String entryPath = path.substring(1);
        int count = 0;
        for (String childPath : entries.keySet()) {
            if (isDirectChild(entryPath, childPath)) {
                count++;
            }
        }
        return count;
    }

    /**
     * "/a/b.txt" is looked up as "a/b.txt". A missing key yields null.
     */
    public ArchiveEntry getEntry(final String path) {
        String entryPath = path.substring(1);
        return entries.get(entryPath);
    }

    /**
     * Collects the direct children in the map's iteration order.
     */
    public ArchiveEntry[] getChildren(final String path) {
        String entryPath = path.substring(1);
        List itemList = new ArrayList();
        for (Map.Entry<String, ArchiveEntry> mapEntry : entries.entrySet()) {
            String name = mapEntry.getKey();
            ArchiveEntry entry = mapEntry.getValue();
            if (isDirectChild(entryPath, name)) {
                itemList.add(entry);
            }
        }
        return (ArchiveEntry[]) itemList.toArray(new ArchiveEntry[0]);
    }

    private void loadArchive() {
        openTask.openArchive(new ResultCallback2() {
            @Override
            public void onResult(boolean result, Object object) {
                handleResult(result, (Map) object);
            }

            public void handleResult(final boolean result, final Map children) {
                // On failure, entries keeps its previous value and canGoBack is called instead of
                // showing a listing.
                if (result) {
                    entries = children;
                    showRootListing();
                } else {
                    canGoBack();
                }
            }
        });
    }

    private void openFile(ArchiveEntry node, final boolean replace) {
        openTask.extractEntry(node, new ResultCallback2() {
            @Override
            public void onResult(boolean result, Object object) {
                launchFile(result, (StorageFile) object);
            }

            public void launchFile(boolean result, StorageFile file) {
                // The file is launched only when extraction succeeds. A failure shows nothing
                // here.
                if (result) {
                    ChooserActions.launchFileIntent(getContext(), file, replace);
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable();
    }
}
