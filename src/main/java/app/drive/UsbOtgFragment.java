/*
 * Browses a USB mass-storage device attached over OTG through the libaums library and runs file
 * operations on it: delete, rename, create, move, duplicate, and upload from other storage.
 * reloadContent2 reads the device id and name from the entry arguments, finds and initializes the
 * device, and mounts its first partition. setupRoot then shows the root folder, or a saved path
 * inside it. Every operation resolves its paths from the root of the current fileSystem through
 * findFile2, so all of them need the device to be initialized first. Long operations run as
 * EntryTask or UploadTask workers whose progress UI is registered with TaskRegistry, and whose
 * show and click actions reopen this explorer at the affected folder with the affected names
 * highlighted, through launchExplorer.
 */
package app.drive;

import android.os.Bundle;
import android.view.View;

import app.analyzer.TaskRegistry;
import app.archive2.FileUploadTask;
import app.browser.BrowsableItem;
import app.browser.CachedBitmap;
import app.browser.LongRange;
import app.browser.ObjectHolder;
import app.browser.OperationResult;
import app.browser.OperationStatus;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.common.Action;
import app.common.BaseTask;
import app.common.FileTransform;
import app.common.Repository;
import app.common.TaskListener;
import app.common.ThumbnailHost;
import app.common.ThumbnailSize;
import app.explorer.FileEntry;
import app.explorer.FileRef;
import app.explorer.UsbFileEntry;
import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.files2.StreamUtils;
import app.model.ExplorerException;
import app.model.LibraryType;
import app.model.StorageType;
import app.storage.EntryTask;
import app.storage.UploadTask;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.github.mjdev.libaums.fs.UsbFileOutputStream;
import com.torvazo.fsexplorer.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements UsbFileEntry.UsbFileResolver so that UsbFileEntry objects created here can turn their
 * path back into a UsbFile through findFile.
 */
public class UsbOtgFragment extends FileListFragment implements UsbFileEntry.UsbFileResolver {
    /**
     * deviceName and deviceId come from the entry arguments; launchExplorer and moveItems write
     * them back so that a reopened or picker view targets the same device.
     */
    private String deviceName;
    private int deviceId;
    /**
     * device and fileSystem are set by reloadContent2 and initDevice, and both are cleared
     * together when initialization throws IOException.
     */
    private UsbMassStorageDevice device;
    private FileSystem fileSystem;

    /**
     * currentPath and highlightNames are read from the entry arguments in reloadContent2 and
     * consumed once by setupRoot to choose the starting folder and the names to highlight.
     */
    private String currentPath;
    private String[] highlightNames;

    /**
     * Resolves fileName as a path from the root directory, the same lookup every operation in this
     * class uses.
     */
    @Override
    public UsbFile findFile(String fileName) throws ExplorerException {
        return findFile2(fileName);
    }

    /**
     * Builds the root entry and reveals either the saved currentPath or, when that is blank,
     * missing, or fails to resolve, the root itself.
     */
    private void setupRoot() {
        if (device == null) throw new IllegalStateException("No USB device!");

        UsbFileEntry rootItem = new UsbFileEntry(this, this, fileSystem.getRootDirectory());

        UsbFileEntry currentItem = null;
        if (!AppUtils.isBlank(this.currentPath)) {
            UsbFile file = null;
            try {
                // A lookup error is swallowed and a null result is treated the same way, so a
                // stale saved path silently falls back to the root.
                file = findFile2(this.currentPath);
            } catch (ExplorerException e) {
                // ignore, start from root
            }
            if (file != null) {
                currentItem = new UsbFileEntry(this, this, file);
            }
        }

        if (currentItem == null) currentItem = rootItem;

        //noinspection ConstantConditions
        chooserView.setRootItem(rootItem);

        // The revealFile override also refreshes the space bar after the base class reveals the
        // folder.
        revealFile(currentItem, highlightNames);

        setActiveState(true);
    }

    /**
     * Always searches from the root directory of the current fileSystem, so once initDevice
     * remounts the device, later lookups go to the new file system.
     */
    final UsbFile findFile2(String fileName) throws ExplorerException {
        return searchFile(fileSystem.getRootDirectory(), fileName);
    }

    /**
     * Wraps the library's IOException in ExplorerException. A null return passes through unchanged
     * and means that no entry matches; callers test for it.
     */
    final UsbFile searchFile(UsbFile start, String fileName) throws ExplorerException {
        try {
            return start.search(fileName);
        } catch (IOException e) {
            throw new ExplorerException(e);
        }
    }

    /**
     * Matches the Android UsbDevice id against the mass-storage devices that libaums reports, and
     * returns null when none has that id.
     */
    private UsbMassStorageDevice findDeviceById(int deviceId) {
        for (UsbMassStorageDevice device : UsbMassStorageDevice.getMassStorageDevices(getContext())) {
            if (device.getUsbDevice().getDeviceId() == deviceId) {
                return device;
            }
        }
        return null;
    }

    /**
     * Initializes the device and mounts only the first partition. On IOException both fields are
     * nulled so that later checks, such as refreshSpaceInfo and reloadContent2, see that no device
     * is present, and the method returns false.
     */
    private boolean initDevice() {
        try {
            device.init();
            fileSystem = device.getPartitions().get(0).getFileSystem();
            return true;
        } catch (IOException e) {
            device = null;
            fileSystem = null;
            return false;
        }
    }

    /**
     * Closes the device and initializes it again, which remounts the file system so that later
     * lookups use a fresh handle.
     */
    @Override
    protected void onSelectionCleared() {
        closeDevice();
        initDevice();
    }

    @Override
    protected void deleteItems(FileEntry[] items) {
        // The folder is captured when the delete starts, so the progress actions reopen that
        // folder even if the user has navigated elsewhere by then.
        final BrowsableItem currentItem = chooserView.getCurrentItem();
        // The item list starts out null; onPrepare fills it after folders have been expanded.
        final EntryTask task = new EntryTask(getContext(), null, null);

        task.updateNotification(getStringResource(R.string.remove),
                R.drawable.ic_delete,
                R.drawable.ic_notif_delete,
                getStringResource(R.string.location) + ": " + currentItem.getPath());
        task.setCallback(new EntryTask.TaskCallback() {

            @Override
            public boolean onPrepare() {
                // Folders are expanded with collectFiles under the worker's filter, and files and
                // symlinks are queued as they are. One expansion error aborts the whole
                // task with an alert.
                List<FileEntry> files = new ArrayList<>();
                for (FileEntry f : items) {
                    if (f.isDirectory() && !f.isSymlink()) {
                        try {
                            collectFiles(f, files, task.getWorker().getProgress().getFlag());
                        } catch (ExplorerException e) {
                            messenger.showLongToast(getStringResource(R.string.access_failed) + ":\n" + f.getPath());
                            return false;
                        }
                    } else {
                        files.add(f);
                    }
                }

                // When expansion leaves nothing to delete, preparation fails and the task does not
                // proceed to any items.
                if (files.isEmpty()) return false;

                task.setItems(files.toArray(new FileEntry[0]));
                return true;
            }

            @Override
            public OperationResult processItem(FileEntry e) {
                UsbFile usbFile;
                try {
                    // Each entry is looked up again from the root by its path. A lookup error
                    // fails the item with no message, while a delete error reports the absolute
                    // path.
                    usbFile = findFile2(e.getPath());
                } catch (ExplorerException ee) {
                    return OperationResult.createFailed(null);
                }
                try {
                    usbFile.delete();
                    return OperationResult.createSuccess();
                } catch (IOException e1) {
                    return OperationResult.createFailed(
                            getStringResource(R.string.unable_delete_file) + ":\n" + usbFile.getAbsolutePath());
                }
            }

            @Override
            public void onFinished() {

            }
        });
        // The show action reveals the captured folder only when the progress dialog reports a
        // selection.
        task.getWorker().getProgressDialog().setShowAction(new Action() {
            @Override
            public void execute() {
                if (!AppUiHelper.hasSelection(task.getWorker().getProgressDialog())) return;
                notifySelection(currentItem);
            }
        });
        task.getWorker().getProgressDialog().setClickActionListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                launchExplorer(currentItem);
            }
        });

        // The dialog is registered with TaskRegistry before the worker starts, so it is tracked
        // from the first progress update.
        TaskRegistry.getInstance().addTask(task.getWorker().getProgressDialog());
        task.startWorker();
    }

    @Override
    protected void renameItem(FileEntry item) {
        final BrowsableItem currentItem = chooserView.getCurrentItem();
        final String oldName = item.getFullName();
        String extension = item.getExtension();

        // RenameValidator checks the typed name and, when it accepts a changed name, schedules a
        // RenameTask. The check for a clash with an existing name happens only in that task.
        ChooserActions.showRenameDialog(getContext(), oldName, extension, new RenameValidator(this, oldName, item, currentItem));
    }

    /**
     * Shows the capacity and used space of the mounted file system. A missing progress bar skips
     * the update, and a missing file system passes null so the bar shows no values.
     */
    private void refreshSpaceInfo() {
        if (progressBar == null) return;

        LongRange spaceInfo = null;
        if (fileSystem != null) {
            long totalSize = fileSystem.getCapacity();
            long usedSize = fileSystem.getOccupiedSpace();
            // LongRange holds the total first and the used amount second, for example (8000000000,
            // 2000000000) for an 8 GB volume with 2 GB occupied.
            spaceInfo = new LongRange(totalSize, usedSize);
        }
        updateProgress(spaceInfo);
    }

    @Override
    public void revealFile(BrowsableItem currentItem, String ... highlightNames) {
        super.revealFile(currentItem, highlightNames);
        refreshSpaceInfo();
    }

    @Override
    protected void onFilesLoaded(final StorageFile[] files, List<StorageFile> dirs) {
        final UsbFileEntry currentItem = (UsbFileEntry) chooserView.getCurrentItem();
        final UploadTask task = new UploadTask(getContext(), currentItem.getName2(),
                getStringResource(R.string.load_file));
        task.getUpload().setParentData(new FileRef(currentItem.getPath()));
        task.getUpload().setFiles(files);
        task.getUpload().setReportTotal(true);
        // Errors are ignored so that the upload continues past single failures, and report-total
        // makes the progress use the total size of all files.
        task.getUpload().setIgnoreErrors(true);

        task.getUpload().setHandler(new FileUploadTask.UploadHandler() {
            // One holder is shared by every conflict in this upload, so an "apply to all" choice
            // made in the conflict dialog carries over to later files and folders.
            private final ObjectHolder allChoice = new ObjectHolder();

            // Lets DialogUtils resolve a name conflict for destDir/fileName through the
            // repository. load reports whether the path already exists, fetch proposes a numbered
            // free name, and save records the chosen target. The return value is whatever save
            // stored, or null if nothing was stored, which callers treat as skipping the entry.
            private StorageFile resolveTarget(FileRef destDir, String fileName, boolean isDirectory) throws ExplorerException, IOException {
                final ObjectHolder outTarget = new ObjectHolder();
                final String finalPath  = new StorageFile(destDir.getPath(), fileName).getPath();
                final String finalFileName = fileName;
                final Repository<StorageFile> repo = new Repository<StorageFile>() {
                    @Override
                    public StorageFile load() throws ExplorerException {
                        UsbFile existing = findFile2(finalPath);
                        if(existing != null) {
                            // An existing entry yields a StorageFile for the same path, and null
                            // means there is no conflict.
                            return new StorageFile(finalPath);
                        }
                        return null;
                    }

                    @Override
                    public void save(StorageFile result) {
                        storeResult(result);
                    }

                    @Override
                    public StorageFile fetch() throws ExplorerException {
                        UsbFile destDirFile = findFile2(destDir.getPath());
                        // Proposes the first free numbered variant of the name inside the
                        // destination folder; see uniqueName.
                        String uniqueFileName = uniqueName(destDirFile, finalFileName);
                        return new StorageFile(destDir.getPath(), uniqueFileName);
                    }

                    public void storeResult(StorageFile r) {
                        outTarget.setValue(r);
                    }
                };
                DialogUtils.resolveFileConflictApplyAll(getContext(), messenger, allChoice, finalPath, isDirectory, repo);
                return (StorageFile) outTarget.getValue();
            }

            @Override
            public FileRef createDirectory(FileRef destDir, String name) throws ExplorerException, IOException {
                StorageFile target = resolveTarget(destDir, name, true);
                if(target == null) return null;
                UsbFile f = findFile2(target.getPath());
                if(f == null) {
                    f = findFile2(target.getParent());
                    f.createDirectory(target.getName());
                }
                return new FileRef(target.getPath());
            }

            @Override
            public FileRef uploadSingleFile(FileRef destDir, StorageFile file, TaskListener listener) throws ExplorerException, IOException {
                StorageFile target = resolveTarget(destDir, file.getName(), false);
                if(target == null) return null;
                // The destination folder is resolved from the target's parent, because conflict
                // resolution may have changed the name but not the folder.
                UsbFile destDirFile = findFile2(target.getParent());

                UsbFile newFile = findFile2(target.getAbsolutePath());
                // An existing target means that overwriting was chosen, so the old entry is
                // deleted and flushed before a file with that name is created again.
                if(newFile != null) {
                    newFile.delete();
                    newFile.flush();
                }
                newFile = destDirFile.createFile(target.getName());

                InputStream in = null;
                UsbFileOutputStream fileOut = null;
                try {
                    in = file.openInputStream();
                    fileOut = new UsbFileOutputStream(newFile);
                    // Copies in buffers the size of the file system's chunk, and reports each
                    // chunk's byte count to the listener for progress.
                    int chunkSize = fileSystem.getChunkSize();
                    byte[] chunk = new byte[chunkSize];
                    int nread;
                    while ((nread = in.read(chunk)) != -1) {
                        // Checked before every write. When task.isReady() returns true, the copy
                        // stops and null is returned.
                        if(task.isReady()) return null;
                        fileOut.write(chunk, 0, nread);
                        listener.onBytesDone(nread);
                    }
                    newFile.flush();
                } finally {
                    // Closing is quiet and happens on every path out of the try, the output stream
                    // first and then the source.
                    StreamUtils.closeQuietly(fileOut);
                    StreamUtils.closeQuietly(in);
                }

                // finishFile runs only after the copy completes; the early returns above skip it.
                finishFile(file);

                return new FileRef(target.getPath());
            }

            @Override
            public void finishDirectory(FileRef destDir, StorageFile srcDir) {
                finishFile(srcDir);
            }

            private void finishFile(StorageFile file) {
                // Hands the task, the folder list passed to onFilesLoaded, and the source file to
                // cleanupCancelledFile.
                cleanupCancelledFile(task, dirs, file);
            }
        });
        task.getWorker().getProgressNotification().setShowAction(new Action() {
            @Override
            public void execute() {
                if (!AppUiHelper.hasSelection(task.getWorker().getProgressNotification())) return;
                // The names of the uploaded entries are read when the action fires, so they
                // reflect whatever the upload has recorded by then.
                String[] names = task.getUpload().getNames();
                notifySelection(currentItem, names);
            }
        });
        task.getWorker().getProgressNotification().setClickActionListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                String[] names = task.getUpload().getNames();
                launchExplorer(currentItem, names);
            }
        });
        TaskRegistry.getInstance().addTask(task.getWorker().getProgressNotification());
        // The progress notification is registered before the task runs, so the show and click
        // actions are available during the upload.
        task.run();
    }

    @Override
    protected void moveItems(FileEntry[] items) {
        // The same device arguments are passed to the destination picker, so it browses this USB
        // device with USB_OTG storage.
        Bundle args = new Bundle();
        args.putInt("usb-device-id", deviceId);
        args.putString("usb-device-name", deviceName);

        pickMoveDestination(items, StorageType.USB_OTG, args);
    }

    @Override
    protected void moveItemsTo(FileEntry[] items, String destination) {
        // The device is reopened before a move, and when that fails the user is told to try again
        // and no task is started.
        closeDevice();
        if(!initDevice()) {
            showMessage(getStringResource(R.string.operation_failed_try_again));
            return;
        }

        // movedPaths collects the destination path of each moved entry for highlighting.
        // destHolder receives the destination entry in onPrepare and stays null if preparation
        // fails.
        final List<String> movedPaths = new ArrayList<>();
        final ObjectHolder destHolder = new ObjectHolder();
        final EntryTask task = new EntryTask(getContext(), items, null);

        task.updateNotification(getStringResource(R.string.move_to),
                R.drawable.ic_move_to,
                R.drawable.ic_notif_move_to,
                getStringResource(R.string.destination) + ": " + destination);
        task.setCallback(new EntryTask.TaskCallback() {
            // This conflict-policy flag, once set, stops the merging of folder contents and keeps
            // source folders from being deleted.
            private final OperationStatus status = task.getWorker().getProgressDialog().getConflictPolicy();

            @Override
            public boolean onPrepare() {
                // This is a path-prefix test: a destination equal to a source path or lying below
                // it is refused, which covers moving a folder into itself or into one of its
                // descendants.
                for (FileEntry item : items) {
                    String sourcePath = item.getPath();
                    // For example, destination "/a/b" with source "/a" is refused because it
                    // starts with "/a/", while source "/ab" is allowed because "/a/b" does not
                    // start with "/ab/".
                    if (destination.equals(sourcePath) || destination.startsWith(sourcePath + "/")) {
                        messenger.showLongToast(getStringResource(R.string.contains_destination_folder) + ":\n" + destination);
                        return false;
                    }
                }

                UsbFile destFile = null;
                try {
                    // A lookup error and a missing destination both abort preparation, each with
                    // its own message.
                    destFile = findFile2(destination);
                } catch (ExplorerException e) {
                    messenger.showLongToast(getStringResource(R.string.unable_get_file) + ":\n" + destination);
                    return false;
                }
                if (destFile == null) {
                    messenger.showLongToast(getStringResource(R.string.file_not_found) + ":\n" + destination);
                    return false;
                }
                destHolder.setValue(new UsbFileEntry(UsbOtgFragment.this, UsbOtgFragment.this, destFile));
                return true;
            }

            @Override
            public OperationResult processItem(FileEntry item) {
                UsbFileEntry destItem = (UsbFileEntry) destHolder.getValue();
                UsbFile destFile = destItem.getUsbFile();

                UsbFile usbFile;
                try {
                    usbFile = findFile2(item.getPath());
                } catch (ExplorerException e) {
                    return OperationResult.createFailed(null);
                }

                String fullName = item.getFullName();
                try {
                    // A name clash in the destination is passed to the worker's conflict
                    // resolution. The transform cannot throw a checked exception, so it stores a
                    // uniqueName failure in errorResult and returns null.
                    UsbFile existFile = searchFile(destFile, fullName);
                    if (existFile != null) {
                        ObjectHolder errorResult = new ObjectHolder();
                        StorageFile source = new StorageFile(destItem.getPath(), fullName);
                        StorageFile result = task.getWorker().resolveConflict(source, new FileTransform() {
                            @Override
                            public StorageFile apply(StorageFile t) {
                                String destFileName;
                                try {
                                    destFileName = uniqueName(destFile, t.getName());
                                } catch (ExplorerException e) {
                                    errorResult.setValue(e);
                                    return null;
                                }
                                return new StorageFile(t.getParentFile(), destFileName);
                            }
                        });

                        if (errorResult.getValue() != null) {
                            return OperationResult.createFailed(null);
                        }
                        // A null result from conflict resolution cancels this item. Otherwise
                        // fullName becomes the chosen name, which can still equal an existing
                        // entry when overwriting or merging was picked.
                        if (result == null) {
                            return OperationResult.createCanceled();
                        }
                        fullName = result.getName();
                    }

                    moveEntry(usbFile, destFile, fullName);
                    String movedPath = new StorageFile(destItem.getPath(), fullName).getPath();
                    movedPaths.add(movedPath);
                    return OperationResult.createSuccess();
                } catch (Exception e) {
                    return OperationResult.createFailed(
                            getStringResource(R.string.unable_move_file) + ":\n" + item.getPath());
                }
            }

            // When the destination already holds a folder named fileName, the source's children
            // are merged into it recursively, and the source folder is deleted only if the policy
            // flag is still clear. An existing file with that name is deleted and flushed before
            // the move.
            private void moveEntry(UsbFile oldFile, UsbFile destDir, String fileName)
                    throws ExplorerException, IOException {
                UsbFile freeFile = searchFile(destDir, fileName);
                if (freeFile != null) {
                    if (freeFile.isDirectory()) {
                        moveChildren(oldFile, freeFile);
                        if(!status.isFlagSet()) {
                            oldFile.delete();
                        }
                        return;
                    }
                    freeFile.delete();
                    freeFile.flush();
                }

                // move under a temporary name, then restore the requested name
                String newName = FileUtils.tempName(fileName);
                oldFile.setName(newName);
                oldFile.moveTo(destDir);
                oldFile.setName(fileName);
                // Only files are flushed after the move; directories are not.
                if(!oldFile.isDirectory()) {
                    oldFile.flush();
                }
            }

            // Moves each child through moveEntry, so nested folders with the same name are merged
            // at every level, and stops before the next child once the policy flag is set.
            private void moveChildren(UsbFile oldDir, UsbFile destDir)
                    throws ExplorerException, IOException {
                for (UsbFile file : oldDir.listFiles()) {
                    if (status.isFlagSet()) {
                        break;
                    }
                    moveEntry(file, destDir, file.getName());
                }
            }

            @Override
            public void onFinished() {
            }
        });
        task.getWorker().getProgressDialog().setShowAction(new Action() {
            @Override
            public void execute() {
                // The destination is null when onPrepare failed, and then neither action does
                // anything.
                UsbFileEntry destItem = (UsbFileEntry) destHolder.getValue();
                if (destItem == null) return;
                if (!AppUiHelper.hasSelection(task.getWorker().getProgressDialog())) return;
                notifySelection(destItem, movedPaths.toArray(new String[0]));
            }
        });
        task.getWorker().getProgressDialog().setClickActionListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                UsbFileEntry destItem = (UsbFileEntry) destHolder.getValue();
                if (destItem == null) return;
                launchExplorer(destItem, movedPaths.toArray(new String[0]));
            }
        });
        TaskRegistry.getInstance().addTask(task.getWorker().getProgressDialog());
        task.startWorker();
    }

    /**
     * Posted through the messenger after a successful create, so that the new entry is selected
     * inside the folder where it was made.
     */
    static class CreateItemCallback implements Runnable {
        final CreateItemTask task;
        final String absolutePath;

        CreateItemCallback(CreateItemTask task, String absolutePath) {
            this.task = task;
            this.absolutePath = absolutePath;
        }

        @Override
        public void run() {
            task.fragment.notifySelection(task.current, absolutePath);
        }
    }

    /**
     * Looks up the current folder by its path and refuses, with a toast, when a child with the
     * same name exists. Otherwise it creates a folder or an empty file and posts a selection
     * callback with the new entry's absolute path.
     */
    static class CreateItemTask extends BaseTask {
        final UsbOtgFragment fragment;
        final UsbFileEntry current;
        final String name;
        final boolean isFolder;

        CreateItemTask(UsbOtgFragment fragment, UsbFileEntry current, String name, boolean isFolder) {
            this.fragment = fragment;
            this.current = current;
            this.name = name;
            this.isFolder = isFolder;
        }

        @Override
        public void run() throws ExplorerException, IOException {
            UsbFile currentFile = fragment.findFile2(current.getPath());

            UsbFile existingFile = fragment.searchFile(currentFile, name);
            if (existingFile != null) {
                fragment.messenger.showLongToast(fragment.getStringResource(R.string.exists_file_with_same_name) + ":\n" + name);
                return;
            }

            UsbFile newFile = isFolder ? currentFile.createDirectory(name) : currentFile.createFile(name);
            fragment.messenger.post(new CreateItemCallback(this, newFile.getAbsolutePath()));
        }
    }

    @Override
    public boolean navigateTo(String path, boolean createDir) {
        UsbFileEntry current = (UsbFileEntry) chooserView.getCurrentItem();
        showError(getStringResource(createDir ? R.string.add_folder : R.string.add_file),
                new CreateItemTask(this, current, path, createDir));
        return true;
    }

    /**
     * Posted after a rename so that the renamed entry is selected in the folder that was current
     * when the rename dialog opened.
     */
    static class RenameCallback implements Runnable {
        final RenameTask task;
        final UsbFile newFile;

        RenameCallback(RenameTask task, UsbFile newFile) {
            this.task = task;
            this.newFile = newFile;
        }

        @Override
        public void run() {
            task.validator.fragment.notifySelection(task.validator.currentItem,
                    newFile.getAbsolutePath());
        }

    }

    /**
     * Resolves the item by its old path, checks the parent folder for an entry that already has
     * the new name, and only then renames the entry in place and posts the selection callback.
     */
    static class RenameTask extends BaseTask {
        final RenameValidator validator;
        final String newName;

        RenameTask(RenameValidator validator, String newName) {
            this.validator = validator;
            this.newName = newName;
        }

        @Override
        public void run() throws ExplorerException, IOException {
            UsbFile oldFile = validator.fragment.findFile2(validator.item.getPath());

            UsbFile existingFile = validator.fragment.searchFile(oldFile.getParent(), newName);
            if (existingFile != null) {
                validator.fragment.messenger.showLongToast(validator.fragment.getStringResource(R.string.exists_file_with_same_name) + ":\n" + newName);
                return;
            }

            oldFile.setName(newName);
            validator.fragment.messenger.post(new RenameCallback(this, oldFile));
        }
    }

    /**
     * Checks the name typed in the rename dialog; the result of test is what the dialog receives.
     */
    static class RenameValidator implements Action.Matcher2 {
        final UsbOtgFragment fragment;
        final String oldName;
        final FileEntry item;
        final BrowsableItem currentItem;

        RenameValidator(UsbOtgFragment fragment, String oldName, FileEntry item, BrowsableItem currentItem) {
            this.fragment = fragment;
            this.oldName = oldName;
            this.item = item;
            this.currentItem = currentItem;
        }

        @Override
        public boolean test(Object name) {
            return validateName((String) name);
        }

        public boolean validateName(String newName) {
            // An unchanged name is accepted without scheduling any task.
            if (newName.equals(oldName)) return true;

            if (!FileUtils.isValidFileName(newName)) {
                fragment.showMessage(fragment.getStringResource(R.string.invalid_file_name_avoids_these_chars) + ":\n\t " + FileUtils.illegalCharsText());
                return false;
            }
            // A valid name schedules the RenameTask and returns true before the rename runs, so a
            // name clash found later shows only a toast.
            fragment.showError(fragment.getStringResource(R.string.rename), new RenameTask(this, newName));
            return true;
        }
    }

    /**
     * RuntimeException from close is swallowed, and device is left set so that initDevice can
     * initialize the same object again.
     */
    private void closeDevice() {
        if (device != null) {
            try {
                device.close();
            } catch (RuntimeException exc) {
                // ignore
            }
        }
    }

    // appends a counter to the name until no entry with that name exists in the directory
    private String uniqueName(UsbFile rootDir, String fileName) throws ExplorerException {
        // Each attempt passes the previous candidate, not the original name, to
        // FileUtils.numberedName with the counter 1, 2, and so on. If "a.txt" is taken, the next
        // try is numberedName("a.txt", 1); if that is also taken, numberedName is applied to that
        // result with 2.
        int uniqueNum = 0;
        String uniqueName = fileName;
        while (true) {
            UsbFile f = searchFile(rootDir, uniqueName);
            if (f == null) break;
            uniqueName = FileUtils.numberedName(uniqueName, ++uniqueNum);
        }

        return uniqueName;
    }

    @Override
    protected void reloadContent2() {
        // Clearing these first keeps a saved path or a highlight from an earlier load from
        // applying when the new arguments lack them.
        currentPath = null;
        highlightNames = null;

        closeDevice();

        // A missing id defaults to -1 and throws after the status line has been set, so the device
        // name is already shown.
        deviceId = getEntryArgs().getInt("usb-device-id", -1);
        deviceName = getEntryArgs().getString("usb-device-name");
        showStatus(getStringResource(R.string.usb_otg), deviceName);

        if (deviceId == -1) throw new IllegalArgumentException("No device ID indicated!");

        device = findDeviceById(deviceId);
        if (device != null) {
            initDevice();
        }
        // Checked again because initDevice nulls device when mounting fails, and that case then
        // reports that the device was not found.
        if (device != null) {
            this.currentPath = getEntryArgs().getString("explorer-current");
            this.highlightNames = getEntryArgs().getStringArray("explorer-highlight");

            // Space info is shown at once, and setupRoot refreshes it again through revealFile.
            refreshSpaceInfo();
            setupRoot();
        } else {
            showMessage(getStringResource(R.string.device_not_found) + ": " + deviceName);
            setActiveState(false);
        }
    }

    /**
     * Intentionally empty, so no saved scroll position is restored.
     */
    @Override
    protected void restoreScrollState() {
    }

    @Override
    public synchronized CachedBitmap createResult(ThumbnailHost holder,
                                                  ThumbnailRequest request,
                                                  ThumbnailSize size,
                                                  boolean hiRes,
                                                  ToggleState cancellable) {
        FileEntry f = (FileEntry) request.getExtra();
        return loadThumbnail(holder, request, size, hiRes, cancellable, f, null, 1004);
    }

    @Override
    protected void onFirstShow() {
        super.onFirstShow();
        // The status line is set again after the base class has shown the view, with the device
        // name that reloadContent2 stored.
        showStatus(getStringResource(R.string.usb_otg), deviceName);
    }

    @Override
    public void reloadFiles(String... selectedFiles) {
        // Each reload also refreshes the capacity bar, so space freed or used by an operation
        // shows up.
        super.reloadFiles(selectedFiles);
        refreshSpaceInfo();
    }

    /**
     * The device is closed before the base class tears the view down.
     */
    @Override
    public void onDestroyView() {
        closeDevice();
        super.onDestroyView();
    }

    /**
     * Copies each item as a new file in the same folder under a numbered name, and collects the
     * new paths for highlighting afterwards.
     */
    @Override
    protected void duplicateItems(FileEntry[] items) {
        final List<String> copiedPaths = new ArrayList<>();
        final BrowsableItem current = chooserView.getCurrentItem();

        final EntryTask task = new EntryTask(getContext(), items, null);

        task.updateNotification(getStringResource(R.string.duplicate),
                R.drawable.ic_content_copy,
                R.drawable.ic_notif_content_copy,
                getStringResource(R.string.location) + ": " + current.getPath());
        task.setCallback(new EntryTask.TaskCallback() {
            final OperationStatus status = task.getWorker().getProgressDialog().getConflictPolicy();

            @Override
            public boolean onPrepare() {
                return true;
            }

            @Override
            public OperationResult processItem(FileEntry item) {
                InputStream in = null;
                UsbFileOutputStream out = null;
                UsbFile usbFile;
                try {
                    usbFile = findFile2(item.getPath());
                } catch (ExplorerException e) {
                    return OperationResult.createFailed(null);
                }

                boolean ok = true;
                String absolutePath = null;
                UsbFile newFile = null;
                String srcPath = item.getPath();
                UsbFile parentDir = usbFile.getParent();
                String fullName;
                try {
                    // The source itself is in parentDir, so its own name is always taken and the
                    // copy always gets a numbered name.
                    fullName = uniqueName(parentDir, usbFile.getName());
                } catch (ExplorerException e) {
                    return OperationResult.createFailed(null);
                }

                try {
                    newFile = parentDir.createFile(fullName);
                    absolutePath = newFile.getAbsolutePath();

                    in = new UsbFileInputStream(usbFile);
                    out = new UsbFileOutputStream(newFile);
                    int chunkSize = fileSystem.getChunkSize();
                    byte[] chunk = new byte[chunkSize];
                    int nread;
                    while ((nread = in.read(chunk)) != -1) {
                        // The policy flag stops the copy between chunks, and a copy stopped this
                        // way counts as a failure even though no exception occurred.
                        if (status.isFlagSet()) break;
                        out.write(chunk, 0, nread);
                    }
                    newFile.flush();

                    ok = !status.isFlagSet();
                } catch (IOException e) {
                    ok = false;
                } finally {
                    StreamUtils.closeQuietly(out);
                    StreamUtils.closeQuietly(in);
                }

                // The new path is recorded whether or not the copy completed, and it stays null
                // when the file could not be created.
                copiedPaths.add(absolutePath);

                return ok ? OperationResult.createSuccess() :
                        OperationResult.createFailed(getStringResource(R.string.unable_copy_file) + ":\n" + srcPath);
            }

            @Override
            public void onFinished() {

            }
        });
        task.getWorker().getProgressDialog().setShowAction(new Action() {
            @Override
            public void execute() {
                if (!AppUiHelper.hasSelection(task.getWorker().getProgressDialog())) return;
                notifySelection(current, copiedPaths.toArray(new String[0]));
            }
        });
        task.getWorker().getProgressDialog().setClickActionListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                launchExplorer(current, copiedPaths.toArray(new String[0]));
            }
        });
        TaskRegistry.getInstance().addTask(task.getWorker().getProgressDialog());
        task.startWorker();
    }

    /**
     * Packs the same argument keys that reloadContent2 reads, namely device id, device name,
     * current path and highlight names, so that the dispatched explorer reopens this device at the
     * item's folder.
     */
    private void launchExplorer(BrowsableItem item, String ... highlightNames) {
        Bundle args = new Bundle();
        args.putInt("usb-device-id", deviceId);
        args.putString("usb-device-name", deviceName);
        args.putString("explorer-current", item.getPath());
        args.putStringArray("explorer-highlight", highlightNames);
        this.pickerHelper.dispatchToShared(LibraryType.USB_OTG, args);
    }
}
