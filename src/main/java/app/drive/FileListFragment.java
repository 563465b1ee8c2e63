/*
 * Provides the shared behaviour of a file-browser screen built on ChooserFragment: the action
 * menu, the context menu for a selection, and the dialogs, pickers and tasks those entries start.
 * Context-menu entries act on the FileEntry array built from the selection. Most of them lead to a
 * dialog or picker whose callback then calls a protected hook such as deleteItems, moveItemsTo or
 * onFilesLoaded, several of which are empty here. Downloads and shares build a DownloadTask,
 * attach notification actions that read the copied files when triggered, and hand it to startTask.
 * Picker mode, true only for UsbOtgFragment, switches labels and turns on copy progress.
 */
package app.drive;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.analyzer.TaskRegistry;
import app.browser.ActionItem;
import app.browser.BrowsableItem;
import app.browser.CachedBitmap;
import app.browser.FileFingerprint;
import app.browser.ToggleState;
import app.browser.ItemGroup;
import app.browser.MenuEntry;
import app.browser.MenuItem;
import app.browser.OperationStatus;
import app.browser.ProgressDialog;
import app.browser.ScanCounters;
import app.browser.ThumbnailRequest;
import app.chooser2.ChooserFragment;
import app.common.Action;
import app.common.BaseTask;
import app.common.FileSizeUnit;
import app.common.ThumbnailHost;
import app.common.ThumbnailSize;
import app.explorer.FileEntry;
import app.explorer.ItemWrapper;
import app.explorer.PickerOptions;
import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files.FileDialogs;
import app.files.StoragePaths;
import app.files.ViewRefresh;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.files2.FileActions;
import app.files2.FileUtils;
import app.files2.ImageUtils;
import app.files2.MediaStoreUtils;
import app.files2.ProgressTracker;
import app.files2.StorageFile;
import app.files2.ThumbnailCache;
import app.files2.ThumbnailFactory;
import app.model.ExplorerException;
import app.model.PathsCallback;
import app.model.StorageType;
import app.model.StreamSource;
import app.model.TransferMode;
import app.storage.DownloadTask;
import app.storage.UploadTask;

import com.torvazo.fsexplorer.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the thumbnail cache save hook and the decoder factory so that onCreateView can
 * register this fragment with the adapter's thumbnail cache and thumbnail factory.
 */
public abstract class FileListFragment extends ChooserFragment implements ThumbnailCache.ThumbnailSaveHook, ThumbnailFactory.DecoderFactory 
{

    /**
     * Counts the direct children of entry on a polled task, then writes the tally into the
     * subtitle of the details item. Symlinks go into the folder counter, plain directories into
     * the skipped counter and everything else into the file counter; summary prints these as
     * links, folders and files. A listing exception sets cancelled, so the subtitle reads unknown
     * instead of showing zero counts.
     */
    private void countEntries(final FileEntry entry, final ActionItem item, final ToggleState cancelFlag)
    {
        final ScanCounters counts = new ScanCounters();
        final ToggleState cancelled = new ToggleState();

        // The first action lists and counts the children; the second applies the result to item.
        AppUtils.runTaskWithPolling(getContext(), cancelFlag, new Action()
        {
            @Override
            public void execute()
            {
                FileEntry[] entries;

                try{
                    entries = entry.listChildren2(cancelFlag);
                }
                catch(Exception e){
                    entries = null;
                    cancelled.setEnabled(true);
                }

                if(entries != null){
                    for (FileEntry e : entries) {

                        // cancelFlag is checked before each child, so once it is set the loop
                        // stops and the counts stay partial.
                        if (cancelFlag != null && cancelFlag.isEnabled()) {
                            return;
                        }

                        if (e.isSymlink()) {
                            counts.addFolder(1);
                        }
                        else if (e.isDirectory()) {
                            counts.addSkipped(1);
                        }
                        else {
                            counts.addFile(1);
                        }
                    }
                }
            }
        }, new Action()
        {
            @Override
            public void execute()
            {
                item.setSubtitle(summary());
                item.refresh();
            }

            // For a folder holding 3 files, 2 subfolders and 1 symlink, this gives three lines:
            // files: 3, folders: 2, links: 1, with each label taken from string resources.
            private String summary()
            {
                return cancelled.isEnabled()? getStringResource(R.string.unknown) :
                        (getStringResource(R.string.files) + ": " + counts.getFileCount() + "\n" +
                                getStringResource(R.string.folders) + ": " + counts.getSkippedCount() + "\n" +
                                getStringResource(R.string.links) + ": " + counts.getFolderCount());
            }
        });
    }

    /**
     * Loads every wrapped item, but only those whose owner is TransferMode.CUT go into the
     * consumed list handed to onFilesLoaded, so a subclass can tell cut sources from the rest.
     * After that hook returns, the callback receives true and the absolute paths of the loaded
     * files.
     */
    protected void handleCutFiles(ItemWrapper[] cutItems, final PathsCallback callback)
    {
        final StorageFile[] files = ChooserActions.toFiles(ChooserActions.toChooserItems(cutItems));
        final String msg = getStringResource(R.string.following_files_cannot_be_loaded);
        final List<StorageFile> cutFiles = new ArrayList<StorageFile>();

        for(ItemWrapper w : cutItems){
            if(w.getOwner() == TransferMode.CUT){
                cutFiles.add(ChooserActions.toFile(w.getItem()));
            }
        }

        FileDialogs.readFiles(getContext(), files, msg, new Action.Consumer<StorageFile[]>()
        {
            public void acceptFiles(StorageFile[] files)
            {
                onFilesLoaded(files, cutFiles);
                final String[] paths = FileUtils.toAbsolutePaths(files);
                callback.onPaths(true, paths);
            }

            @Override
            public void accept(StorageFile[] a)
            {
                acceptFiles(a);
            }
        });
    }

    /**
     * Opens the folder picker at the downloads directory, titled copy to in picker mode and
     * download to otherwise.
     */
    protected void pickDownloadFolder(final Action.Consumer<StorageFile> callback)
    {
        final StorageFile downloadFolder = StoragePaths.getDownloadsDir();
        final String title = getStringResource(isPickerMode()? R.string.copy_to : R.string.download_to);
        // The picker hands over the picked folder's path; the callback takes it as a file.
        pickerHelper.pickFolder(title, downloadFolder.getAbsolutePath(), new Action.Consumer<String>()
        {
            @Override
            public void accept(String path)
            {
                callback.accept(path != null ? new StorageFile(path) : null);
            }
        });
    }

    /**
     * Reloads the given paths when item is the folder on screen. Otherwise revealFile is called,
     * but only when the ad manager's auto-goto flag is on and at least one path was given.
     */
    protected void notifySelection(BrowsableItem item, String ... paths)
    {
        if(item.equals(chooserView.getCurrentItem())){
            reloadFiles(paths);
        }
        else if(adManager.isExpAutoGotoDestTask() && paths != null && paths.length > 0){
            revealFile(item, paths);
        }
    }

    /**
     * The title joins the remove label with a count formatted from the item or items resource, so
     * 3 entries get the plural form. Only accepting the dialog calls deleteItems, which is empty
     * in this class.
     */
    protected void confirmDelete(final FileEntry[] entries)
    {
        final String title = getStringResource(R.string.remove) + " " + AppUtils.formatQuantity(getContext(), entries.length, R.string.item, R.string.items);
        final String content = getStringResource(R.string.sure_delete_selected_files_permanently);
        final ExtendedAlertDialog xad = ExtendedAlertDialog.createWithMessage(getContext(), title, content);
        xad.setMessageIcon(AppUiHelper.getDefaultBodyIcon(getContext(), R.drawable.ic_warning));
        DialogUtils.showAcceptDialog(xad, new Action.BooleanAction()
        {
            @Override
            public boolean execute()
            {
                deleteItems(entries);
                return true;
            }
        });
    }

    /**
     * Copies the first visible position of the adapter host's active view into the chooser view's
     * scroll position; loadViewSettings calls it right after the parent has loaded its settings.
     */
    protected void restoreScrollState()
    {
        final int pos = chooserView.getAdapter().getHost().getActiveView().getFirstVisiblePosition();
        chooserView.setScrollPosition(pos);
    }

    /**
     * Starts the picker on the file-system source; a null result ends here, and any other array
     * goes to uploadFiles.
     */
    protected void pickUploadFiles()
    {
        final PickerOptions options = PickerOptions.forMultipleTypes()
                .setSource(StorageType.FILE_SYSTEM).setPositiveLabel(getStringResource(R.string.select_files))
                .setNegativeLabel(getStringResource(R.string.upload_file));

        pickerHelper.startPicker(options, new Action.Consumer<String[]>()
        {
            @Override
            public void accept(final String[] a)
            {
                acceptPaths(a);
            }

            public void acceptPaths(final String[] paths)
            {
                if(paths == null){
                    return;
                }

                uploadFiles(paths);
            }
        });
    }

    /**
     * Builds the details dialog from labelled rows: name and location with copy-to-clipboard
     * buttons, the MIME type for files, last modified, then a child count for folders or the
     * formatted size for files, and finally the read, write and execute flags. The action handed
     * to the dialog sets cancelFlag, which countEntries checks between children.
     */
    protected void showDetails(final FileEntry entry)
    {
        final ExtendedAlertDialog xad =
                ExtendedAlertDialog.createWithIconResId(getContext(), getStringResource(R.string.details), null, R.drawable.dial_details);

        final List<ActionItem> items = new ArrayList<ActionItem>();
        final Drawable icon = AppUiHelper.getDefaultBodyIcon(getContext(), R.drawable.ic_content_copy);
        final ToggleState cancelFlag = new ToggleState();

        ActionItem ai = new ActionItem(getStringResource(R.string.name), entry.getFullName());
        ai.withEndIconAndResult(icon, new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(final View v)
            {
                AppUtils.copyToClipboard(getContext(), entry.getFullName());
                AppUtils.showShortToast(getContext(), getStringResource(R.string.copied_to_clipboard));
            }
        });
        items.add(ai);

        ai = new ActionItem(getStringResource(R.string.location), entry.getPath());
        ai.withEndIconAndResult(icon, new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(final View v)
            {
                AppUtils.copyToClipboard(getContext(), entry.getPath());
                AppUtils.showShortToast(getContext(), getStringResource(R.string.copied_to_clipboard));
            }
        });
        items.add(ai);

        if(!entry.isDirectory()){
            String type = FileUtils.mimeTypeOfName(entry.getFullName());
            // A name with no known MIME type shows n/a rather than an empty value.
            if(AppUtils.isBlank(type)){
                type = "n/a";
            }

            ai = new ActionItem(getStringResource(R.string.type), type);
            items.add(ai);
        }

        final String lastModified = FileUtils.formatDateMillis(entry.getModified());
        ai = new ActionItem(getStringResource(R.string.last_modified), lastModified);
        items.add(ai);
        // Folders start with .. as a placeholder; countEntries later sets this item's subtitle to
        // the counts.
        if(entry.isDirectory()){
            String content = "..";
            ai = new ActionItem(getStringResource(R.string.direct_content), content);
            items.add(ai);
            countEntries(entry, ai, cancelFlag);
        }
        else{
            final String size = FileUtils.formatSizeIn(entry.getLength(), null, AppUtils.defaultSpanCount);
            ai = new ActionItem(getStringResource(R.string.size), size);
            items.add(ai);
        }

        // Three lines, one per permission, each yes or no; for example, read: yes, write: no,
        // execute: no when only isReadable is true.
        String btn = getStringResource(R.string.read) + ": " + (entry.isReadable()? getStringResource(R.string.yes) : getStringResource(R.string.no)) + "\n" +
                getStringResource(R.string.write) + ": " + (entry.isWritable()? getStringResource(R.string.yes) : getStringResource(R.string.no)) + "\n" +
                getStringResource(R.string.execute) + ": " + (entry.isExecutable()? getStringResource(R.string.yes) : getStringResource(R.string.no));

        ai = new ActionItem(getStringResource(R.string.permissions), btn);
        items.add(ai);
        DialogUtils.showItemListDialog(xad, items, true, new Action()
        {
            @Override
            public void execute()
            {
                cancelFlag.setEnabled(true);
            }
        });
    }

    /**
     * Builds a progress dialog carrying title, a fixed operation-failed message and task as its
     * type, then passes it to ViewRefresh.refreshUnlessBusy.
     */
    protected void showError(final String title, final BaseTask task)
    {
        final ProgressDialog pd = ProgressDialog.builder().setTitle(title).
                setErrorMessage(getStringResource(R.string.operation_failed_try_again_later)).setType(task);
        ViewRefresh.refreshUnlessBusy(getContext(), pd);
    }

    /**
     * Reload is always enabled, while add new, upload and search are enabled only if loading had
     * completed when the menu was built, because b is read once here. Search uses the folder
     * captured at that moment, not the folder that is current when the entry is tapped.
     */
    @Override
    protected ItemGroup createActionMenu()
    {
        final BrowsableItem folder = chooserView.getCurrentItem();
        final ItemGroup rootNode = new ItemGroup();

        final boolean b = chooserView.isLoadCompleted();
        Drawable icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_refresh);
        rootNode.getChildren().add(new MenuEntry(icon, getStringResource(R.string.reload), new Action()
        {
            @Override
            public void execute()
            {
                reloadFiles();
            }
        }));

        icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_add_file);
        rootNode.getChildren().add(new MenuEntry(icon, getStringResource(R.string.add_new), new Action()
        {
            @Override
            public void execute()
            {
                addNewFile();
            }
        }).setEnabled(b));

        icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_file_upload);
        final String title = getStringResource(isPickerMode()? R.string.load_file : R.string.upload_file);
        rootNode.getChildren().add(new MenuEntry(icon, title, new Action()
        {
            @Override
            public void execute()
            {
                pickUploadFiles();
            }
        }).setEnabled(b));

        icon = AppUiHelper.getFallbackBodyIcon(getContext(), R.drawable.ic_search);
        rootNode.getChildren().add(new MenuEntry(icon, getStringResource(R.string.search), new Action()
        {
            @Override
            public void execute()
            {
                startSearch(folder.getSearch());
            }
        }).setEnabled(b));

        return rootNode;
    }

    /**
     * Builds the context menu for the selection. Open, details, rename and open-as read entries[0]
     * and are enabled only when exactly one entry is selected; open and open-as also require a
     * non-directory. Duplicate requires that no selected entry is a directory, and the remaining
     * entries need at least one entry.
     */
    @Override
    protected List<MenuItem> toItemList(BrowsableItem ... items)
    {
        final List<MenuItem> options = new ArrayList<MenuItem>();
        final FileEntry[] entries = ChooserActions.asFileEntries(items);

        MenuItem mi = new MenuItem(getStringResource(R.string.get_and_open), R.drawable.ic_open).setListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(final View v)
            {
                entries[0].prepare();
            }
        });
        // With an empty selection, length == 1 is false first, so entries[0] is not read here.
        options.add(mi.setEnabled(entries.length == 1 && !entries[0].isDirectory()));

        mi = new MenuItem(getStringResource(R.string.details), R.drawable.ic_info).setListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(final View v)
            {
                showDetails(entries[0]);
            }
        });
        options.add(mi.setEnabled(entries.length == 1));

        mi = new MenuItem(getStringResource(R.string.get_and_share), R.drawable.ic_share).setListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(final View view)
            {
                shareItems(entries);
            }
        });
        options.add(mi.setEnabled(entries.length > 0));

        mi = new MenuItem(getStringResource(R.string.move_to), R.drawable.ic_move_to).setListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(final View v)
            {
                moveItems(entries);
            }
        });
        options.add(mi.setEnabled(entries.length > 0));

        mi = new MenuItem(getStringResource(R.string.rename), R.drawable.ic_rename).setListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(final View v)
            {
                renameItem(entries[0]);
            }
        });
        options.add(mi.setEnabled(entries.length == 1));

        mi = new MenuItem(getStringResource(R.string.duplicate), R.drawable.ic_content_copy).setListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(final View v)
            {
                duplicateItems(entries);
            }
        });
        options.add(mi.setEnabled(entries.length > 0 && noneAreDirectories(entries)));

        // Picker mode replaces the download entry with copy to; both call copyOrDownload.
        if(isPickerMode()){
            mi = new MenuItem(getStringResource(R.string.copy_to), R.drawable.ic_copy_to).setListener(new DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(final View v)
                {
                    copyOrDownload(entries);
                }
            });

            options.add(mi.setEnabled(entries.length > 0));
        }
        else{
            mi = new MenuItem(getStringResource(R.string.download), R.drawable.ic_file_download).setListener(new DebouncedClickListener()
            {
                @Override
                public void onDebouncedClick(final View v)
                {
                    copyOrDownload(entries);
                }
            });

            options.add(mi.setEnabled(entries.length > 0));
        }

        mi = new MenuItem(getStringResource(R.string.get_and_open_as), R.drawable.ic_open_as).setListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(final View v)
            {
                entries[0].release();
            }
        });
        options.add(mi.setEnabled(entries.length == 1 && !entries[0].isDirectory()));

        mi = new MenuItem(getStringResource(R.string.remove), R.drawable.ic_delete).setListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(final View v)
            {
                confirmDelete(entries);
            }
        });
        options.add(mi.setEnabled(entries.length > 0));
        return options;
    }

    /**
     * Restores the scroll position right after the parent loads the view settings.
     */
    @Override
    protected void loadViewSettings()
    {
        super.loadViewSettings();
        restoreScrollState();
    }

    /**
     * Returns true for an empty array, so callers check the length separately, as the duplicate
     * entry does.
     */
    protected boolean noneAreDirectories(FileEntry[] entries)
    {
        for(FileEntry e : entries){
            if(e.isDirectory()){
                return false;
            }
        }

        return true;
    }

    /**
     * Removes an upload source after a task that is not ready, and only when srcFile lies under
     * one of consumedFiles. A file is deleted only when the worker's progress tracker reports
     * completion: a fully read /cut/a.jpg under consumed /cut is removed from disk and from the
     * media store, while a half-read one stays. A task where isReady() is true leaves everything
     * in place.
     */
    protected void cleanupCancelledFile(UploadTask task, List<StorageFile> consumedFiles, StorageFile srcFile)
    {
        if(task.isReady()){
            return;
        }

        if(FileUtils.isUnderAny(consumedFiles, srcFile)){
            boolean emptyFoldersOnly = false;
            // A directory whose list() returns at least one name sets emptyFoldersOnly and is
            // kept; an empty or unlistable directory is deleted.
            if(srcFile.isDirectory()){
                String[] files = srcFile.list();
                if(files != null && files.length > 0){
                    emptyFoldersOnly = true;
                }
            }
            else{
                ProgressTracker tracker = task.getWorker().getProgressTracker();
                // a source that was not read completely is kept
                if(!tracker.isComplete()){
                    return;
                }
            }

            if(!emptyFoldersOnly){
                FileUtils.deleteFile(srcFile);
                MediaStoreUtils.deleteFileEntry(getContext().getContentResolver(), srcFile);
            }
        }
    }

    /**
     * Hook that receives the loaded files and the subset treated as consumed; empty here.
     * uploadFiles passes an empty list, and handleCutFiles passes the cut items.
     */
    protected void onFilesLoaded(StorageFile[] files, List<StorageFile> consumedFiles)
    {

    }

    /**
     * Delegates to handleCutFiles, which loads the items and reports their absolute paths through
     * callback.
     */
    @Override
    public void loadAds(ItemWrapper[] items, PathsCallback callback)
    {
        handleCutFiles(items, callback);
    }

    /**
     * Works in two steps: the add-new menu yields whether a folder is wanted, then the name dialog
     * validates each entry. An invalid name shows the illegal characters and returns false; a
     * valid one returns whatever navigateTo reports for that name and folder choice.
     */
    protected void addNewFile()
    {
        ChooserActions.showAddNewMenu(getContext(), new Action.Consumer<Boolean>()
        {
            @Override
            public void accept(final Boolean a)
            {
                acceptFolderChoice(a);
            }

            public void acceptFolderChoice(final Boolean makeDir)
            {
                ChooserActions.showNewItemDialog(getContext(), makeDir, new Action.Matcher2<String>()
                {
                    public boolean validate(String filename)
                    {
                        if(!FileUtils.isValidFileName(filename)){
                            showMessage(getStringResource(R.string.invalid_file_name_avoids_these_chars) + ":\n\t " + FileUtils.illegalCharsText());
                            return false;
                        }

                        return navigateTo(filename, makeDir);
                    }

                    @Override
                    public boolean test(String a)
                    {
                        return validate(a);
                    }
                });
            }
        });
    }

    /**
     * Never reports a cached thumbnail as stale, whatever the path or fingerprint.
     */
    @Override
    public boolean isStale(final String path, FileFingerprint fingerprint, ToggleState cancelFlag)
    {
        return false;
    }

    /**
     * The adapter's storage must be a ThumbnailCache, or the cast throws ClassCastException; this
     * fragment then becomes that cache's save hook and the thumbnail factory's decoder.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        final ThumbnailCache cache = (ThumbnailCache) chooserView.getAdapter().getSelectionManager().getStorage().getStorage();
        cache.setSaveHook(this);
        chooserView.getAdapter().getSelectionManager().getThumbnailFactory().setDecoder(this);
        return view;
    }

    /**
     * Turns the paths into files, loads them with the following-files-cannot-be-loaded message,
     * and gives them to onFilesLoaded with an empty consumed list, so no upload source counts as
     * cut.
     */
    protected void uploadFiles(String[] paths)
    {
        final StorageFile[] files = FileUtils.toFiles(paths);
        final String msg = getStringResource(R.string.following_files_cannot_be_loaded);

        FileDialogs.readFiles(getContext(), files, msg, new Action.Consumer<StorageFile[]>()
        {
            @Override
            public void accept(final StorageFile[] a)
            {
                acceptFiles(a);
            }

            public void acceptFiles(final StorageFile[] files)
            {
                onFilesLoaded(files, new ArrayList<StorageFile>());
            }
        });
    }

    /**
     * Decodes a thumbnail only for image file names up to ten times FileSizeUnit.MB.bytes; every
     * other case returns null. Being synchronized, only one call per fragment runs at a time. The
     * stream comes from streamSource when one is given, otherwise from the file; the result
     * carries a fingerprint of privateId, the requested format, size, modification time and file
     * id.
     */
    protected synchronized CachedBitmap loadThumbnail(final ThumbnailHost thumbnailHost, final ThumbnailRequest request,
                                                      final ThumbnailSize size, boolean vectorFormat,
                                                      final ToggleState cancelFlag, final FileEntry file,
                                                      final StreamSource streamSource,
                                                      final int privateId)
    {
        // Destruction is checked again after decoding, since the fragment may be destroyed while a
        // decode runs.
        if(isDestroyed()){
            return null;
        }

        final String fileId = request.getFileId();
        final String fileName = file.getFullName();
        final long fileSize = file.getLength();
        final long lastModified = file.getModified();

        CachedBitmap cb;

        // A 4 MB photo.jpg passes; a 12 MB one, or any .txt file, falls through to null.
        if(FileUtils.isImageFileName(fileName) && fileSize <= FileSizeUnit.MB.bytes * 10L){
            InputStream stream = (streamSource != null)? streamSource.openStream() : file.getInputStream();
            if(stream != null){
                cb = ImageUtils.decodeStream(stream, fileSize, lastModified, thumbnailHost.getPlaceholder(size), cancelFlag);
                if(cb != null && !isDestroyed()){
                    FileFingerprint fingerprint = new FileFingerprint(privateId, request.getFormat(),
                            null, fileSize, lastModified, fileId);
                    cb.setFingerprint(fingerprint);
                    return cb;
                }
            }
        }

        return null;
    }

    /**
     * Empty here; the rename entry calls it with the single selected entry.
     */
    protected void renameItem(FileEntry item)
    {

    }

    /**
     * Empty here; it is called only after the delete dialog is accepted.
     */
    protected void deleteItems(final FileEntry[] files)
    {

    }

    /**
     * Ignores a null or empty selection, then asks for a target folder and builds a DownloadTask
     * into it. The notification's show action selects the copied files in that folder, and its
     * click opens them; both read getCopiedFiles when triggered, so they see whatever has been
     * copied by then. The notification is registered with TaskRegistry before startTask runs.
     */
    protected void copyOrDownload(final FileEntry ... entries)
    {
        if(entries == null || entries.length == 0){
            return;
        }

        pickDownloadFolder(new Action.Consumer<StorageFile>()
        {
            public void acceptDir(final StorageFile dir)
            {
                final DownloadTask task = new DownloadTask(getContext(), dir, entries);
                task.getTransferTask().getProgressNotification().setShowAction(new Action()
                {
                    @Override
                    public void execute()
                    {
                        final StorageFile[] files = task.getArchiveTask().getCopiedFiles();
                        pickerHelper.selectFiles(null, dir, files);
                    }
                });

                task.getTransferTask().getProgressNotification().setClickActionListener(new DebouncedClickListener()
                {
                    @Override
                    public void onDebouncedClick(final View view)
                    {
                        final StorageFile[] files = task.getArchiveTask().getCopiedFiles();
                        pickerHelper.openFiles(dir, files);
                    }
                });

                // Only picker mode shows the copy progress.
                if(isPickerMode()){
                    task.showCopyProgress();
                }
                TaskRegistry.getInstance().addTask(task.getTransferTask().getProgressNotification());
                startTask(task);
            }

            @Override
            public void accept(StorageFile dir)
            {
                acceptDir(dir);
            }
        });
    }

    /**
     * Downloads entries into the temp directory with the resolver turned off, then shares the
     * copied files from the show action. That action does nothing while the conflict policy's flag
     * is set. Unlike copyOrDownload, it registers nothing with TaskRegistry and does not reject an
     * empty array.
     */
    protected void shareItems(final FileEntry[] entries)
    {
        final StorageFile tempDir = StoragePaths.ensureTempDir();
        final DownloadTask task = new DownloadTask(getContext(), tempDir, entries);

        task.getArchiveTask().setUseResolver(false);

        final OperationStatus status = task.getTransferTask().getProgressNotification().getConflictPolicy();

        task.getTransferTask().getProgressNotification().setShowAction(new Action()
        {
            @Override
            public void execute()
            {
                if(status.isFlagSet()){
                    return;
                }

                final StorageFile[] files = task.getArchiveTask().getCopiedFiles();
                FileActions.shareFiles(getContext(), files);
            }
        });

        if(isPickerMode()){
            task.showCopyProgress();
        }
        startTask(task);
    }

    /**
     * Empty here; the move-to entry calls it with the whole selection.
     */
    protected void moveItems(final FileEntry[] items)
    {

    }

    /**
     * Empty here; pickMoveDestination calls it once the chosen folder differs from the current
     * one.
     */
    protected void moveItemsTo(final FileEntry[] entries, final String targetPath)
    {

    }

    /**
     * In this class the task is cancelled rather than run; copyOrDownload and shareItems both end
     * here.
     */
    protected void startTask(final DownloadTask task)
    {
        task.cancel();
    }

    /**
     * Walks entry depth-first and appends every descendant before entry itself, so each folder
     * follows its contents. For /a holding b.txt and a folder c containing d.txt, out gets b.txt,
     * d.txt, c, then a, with siblings in listChildren2 order. Symlinked folders are added but not
     * entered. A listing failure becomes an ExplorerException, and a set cancelFlag returns at
     * once without adding the current folder.
     */
    protected void collectFiles(FileEntry entry, List<FileEntry> out, final ToggleState cancelFlag) throws ExplorerException
    {
        FileEntry[] entries;
        try{
            entries = entry.listChildren2(cancelFlag);
        }
        catch(Exception e){
            throw new ExplorerException(e);
        }

        for(FileEntry e : entries){
            if(cancelFlag != null && cancelFlag.isEnabled()){
                return;
            }

            if(e.isDirectory() && !e.isSymlink()){
                collectFiles(e, out, cancelFlag);
            }
            else{
                out.add(e);
            }
        }

        out.add(entry);
    }

    /**
     * Opens the folder picker on deviceType, with the current folder as subtitle and args copied
     * into its extras. Only the first picked path is used; picking the current folder calls
     * onSelectionCleared instead of moving, and a null result does nothing.
     */
    protected void pickMoveDestination(final FileEntry[] items, final StorageType deviceType, final Bundle args)
    {
        final BrowsableItem current = chooserView.getCurrentItem();

        final PickerOptions options = PickerOptions.forFolders().setSource(deviceType)
                .setPositiveLabel(getStringResource(R.string.select_folder))
                .setNegativeLabel(getStringResource(R.string.move_to))
                .setTitle("/")
                .setSubtitle(current.getPath());

        options.getExtras().putAll(args);
        pickerHelper.startPicker(options, new Action.Consumer<String[]>()
        {
            @Override
            public void accept(final String[] a)
            {
                acceptFolder(a);
            }

            public void acceptFolder(final String[] dirPaths)
            {
                if(dirPaths == null){
                    return;
                }

                final String targetPath = dirPaths[0];
                if(targetPath.equals(current.getPath())){
                    onSelectionCleared();
                    return;
                }

                moveItemsTo(items, targetPath);
            }
        });
    }

    /**
     * Empty here; it is called when the chosen move target is the folder already shown.
     */
    protected void onSelectionCleared()
    {

    }

    /**
     * Empty here; the duplicate entry calls it only for a non-empty selection without directories.
     */
    protected void duplicateItems(final FileEntry[] items)
    {

    }

    /**
     * True only for UsbOtgFragment instances; it selects the copy labels and turns on copy
     * progress.
     */
    private boolean isPickerMode()
    {
        return this instanceof UsbOtgFragment;
    }
}
