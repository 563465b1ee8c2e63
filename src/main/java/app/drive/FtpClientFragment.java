/*
 * Implements the FTP drive screen with Apache Commons Net: connecting to a saved connection, and
 * deleting, renaming, creating, duplicating, moving, uploading, downloading and thumbnailing
 * remote entries. Single-step operations go through runFtpOperation with an FtpAction such as
 * CreateItemAction or RenameAction. Multi-item jobs are built on EntryTask, UploadTask or
 * DownloadTask. A prepare or completion callback opens the client into an ObjectHolder, per-item
 * callbacks read it from there, and the show action closes it and reselects the affected paths.
 * statFile and findUniquePath are the shared existence check and free-name helpers.
 */
package app.drive;

import android.os.Bundle;
import android.os.OperationCanceledException;
import android.view.View;

import app.common.Action;
import app.common.BaseTask;
import app.common.FileTransform;
import app.common.Repository;
import app.common.TaskListener;
import app.common.ThumbnailHost;
import app.common.ThumbnailSize;

import com.torvazo.fsexplorer.R;
import com.torvazo.fsexplorer.beans.FtpConnection;
import com.torvazo.fsexplorer.beans.NetworkConnection;

import app.explorer.FileEntry;
import app.explorer.FileRef;
import app.explorer.FtpFileEntry;

import app.model.ConnectionType;
import app.model.DirectoryLister;
import app.model.ExplorerException;
import app.model.LibraryType;
import app.model.StorageType;
import app.model.StreamOpener;
import app.model.StreamSource;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.analyzer.FtpClient;
import app.analyzer.TaskRegistry;

import app.files.AppUiHelper;
import app.files.ChooserActions;
import app.files.StoragePaths;

import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.FileActions;
import app.files2.FileUtils;
import app.files2.StorageFile;
import app.files2.StreamUtils;

import app.browser.BrowsableItem;
import app.browser.CachedBitmap;
import app.browser.ToggleState;
import app.browser.ObjectHolder;
import app.browser.OperationResult;
import app.browser.OperationStatus;
import app.browser.ThumbnailRequest;

import app.storage.DownloadTask;
import app.storage.EntryTask;
import app.storage.UploadTask;

import app.archive2.FileUploadTask;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * FTP drive screen. Each long operation opens its own FTPClient through ftpManager.openClient(),
 * shares it through an ObjectHolder and disconnects it in the job's finish action, whatever the
 * result.
 */
public class FtpClientFragment extends DriveBaseFragment {
    /**
     * Created in onCreate and disconnected in onDestroy; it opens a separate FTPClient for each
     * operation, using the connection set in connect().
     */
    private FtpClient ftpManager;
    /**
     * Settings taken from the current network connection in connect(); a non-blank label names the
     * folder that is shown first.
     */
    private FtpConnection ftpConnection;

    // Appends an increasing number to the name until no remote entry with that path exists
    private String findUniquePath(final FTPClient client, final String path) throws ExplorerException {
        final StorageFile sf = new StorageFile(path);
        String uniquePath = sf.getPath();
        int index = 0;
        // Each attempt costs one mlistFile round trip. The unnumbered path is returned as is when
        // it is free; otherwise numberedName(name, 1), then 2, and so on are tried in the same
        // parent.
        while (statFile(client, uniquePath) != null) {
            index++;
            uniquePath = new StorageFile(sf.getParent(), FileUtils.numberedName(sf.getName(), index)).getPath();
        }
        return uniquePath;
    }

    /**
     * Requires networkConnection to be set, else it throws IllegalStateException; its data is cast
     * to FtpConnection, so a connection carrying other data fails the cast.
     */
    private void connect() {
        final NetworkConnection conn = networkConnection;
        if (conn == null) {
            throw new IllegalStateException("No connection established!");
        }

        ftpConnection = (FtpConnection) conn.getData();
        ftpManager.setConnection(ftpConnection);

        setTitle(getStringResource(R.string.ftp), networkConnection.getName());

        // The root item is fixed at "/", while the folder revealed first is the label path, or the
        // root when the label is blank.
        final FtpFileEntry rootItem = new FtpFileEntry(this, ftpManager, "/");
        final String path = ftpConnection.getLabel();
        final FtpFileEntry currentItem = AppUtils.isBlank(path) ? rootItem :
                new FtpFileEntry(this, ftpManager, path);

        chooserView.setRootItem(rootItem);
        revealFile(currentItem);

        setActiveState(true);
    }

    // Children are added before their folder, so folders are removed after their content
    private void collectFiles(final FTPClient client, final FtpFileEntry root, final List<FileEntry> items,
                              final ToggleState cancelToken) throws ExplorerException {
        final List<FtpFileEntry> fileItems;
        try {
            // Any failure while listing, checked or not, is wrapped in ExplorerException, so
            // callers need only one catch.
            fileItems = root.collectChildren(client, cancelToken);
        } catch (final Exception x) {
            throw new ExplorerException(x);
        }
        for (final FtpFileEntry file : fileItems) {
            // Symlinked folders are added as single entries and never descended into; the deletion
            // code later removes such a link with deleteFile.
            if (file.isDirectory() && !file.isSymlink()) {
                collectFiles(client, file, items, cancelToken);
            } else {
                items.add(file);
            }
        }
        // Example: folder A holding file f and folder B, where B holds g, and the listing returns
        // f then B. The result is [A/f, A/B/g, A/B, A].
        items.add(root);
    }

    /**
     * Looks up one path with the MLST command through mlistFile; a null result means the server
     * gave no positive reply, which every caller here treats as no entry at that path. Any
     * exception, including I/O failure, is rethrown as ExplorerException.
     */
    final FTPFile statFile(final FTPClient client, final String path) throws ExplorerException {
        try {
            return client.mlistFile(path);
        } catch (final Exception x) {
            throw new ExplorerException(x);
        }
    }

    @Override
    protected void deleteItems(final FileEntry[] items) {
        // The folder is captured before the job starts, so the later reselection refers to the
        // folder shown when deletion began.
        final BrowsableItem currentItem = chooserView.getCurrentItem();
        final String title = getStringResource(R.string.remove);
        final String desc = getStringResource(R.string.location) + ": " + currentItem.getPath();
        // No items are given here; the full list is known only after onPrepare has expanded the
        // selected folders.
        final EntryTask task = new EntryTask(getContext(), null, null);
        task.updateNotification(title, R.drawable.ic_delete,
                R.drawable.ic_notif_delete, desc);
        final ObjectHolder<FTPClient> clientHolder = new ObjectHolder<>();
        task.setCallback(new EntryTask.TaskCallback() {
            @Override
            public boolean onPrepare() {
                // A missing client, an unreadable folder or an empty result makes onPrepare return
                // false before setItems is called.
                final FTPClient client = ftpManager.openClient();
                if (client == null) {
                    return false;
                }
                clientHolder.setValue(client);
                final List<FileEntry> deleteItems = new ArrayList<>();
                for (final BrowsableItem item : items) {
                    if (item.isDirectory() && !item.isSymlink()) {
                        try {
                            // The worker's progress flag is passed as the cancel token, so a long
                            // recursive listing can observe cancellation.
                            collectFiles(client, (FtpFileEntry) item, deleteItems, task.getWorker().getProgress().getFlag());
                        } catch (final ExplorerException x) {
                            messenger.showLongToast(getStringResource(R.string.access_failed) + ":\n" + item.getPath());
                            return false;
                        }
                    } else {
                        deleteItems.add((FtpFileEntry) item);
                    }
                }
                if (deleteItems.isEmpty()) {
                    return false;
                }
                task.setItems(deleteItems.toArray(new FileEntry[0]));
                return true;
            }

            @Override
            public OperationResult processItem(final FileEntry item) {
                final String path = item.getPath();
                final FTPClient client = clientHolder.getValue();
                boolean deleted = false;
                try {
                    // Each entry takes one command: removeDirectory for real folders, deleteFile
                    // for files and symlinks. FTP servers normally refuse to remove a non-empty
                    // folder, so a child that failed to delete usually makes its folder fail as
                    // well.
                    if (item.isDirectory() && !item.isSymlink()) {
                        deleted = client.removeDirectory(path);
                    } else {
                        deleted = client.deleteFile(path);
                    }
                } catch (final IOException x) {
                    // reported as a failed deletion below
                }
                return deleted ? OperationResult.createSuccess() :
                        OperationResult.createFailed(getStringResource(R.string.unable_delete_file) + ":\n" + path);
            }

            @Override
            public void onFinished() {
            }
        });
        // The show action closes the client the job opened in onPrepare, then reselects the folder
        // only when the dialog reports a selection.
        task.getWorker().getProgressDialog().setShowAction(new Action() {
            @Override
            public void execute() {
                final FTPClient client = clientHolder.getValue();
                FtpClient.closeAsync(client);
                if (AppUiHelper.hasSelection(task.getWorker().getProgressDialog())) {
                    notifySelection(currentItem);
                }
            }
        });
        // A click only reselects the folder; the client is left to the show action.
        task.getWorker().getProgressDialog().setClickActionListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(final View v) {
                notifySelection(currentItem);
            }
        });
        TaskRegistry.getInstance().addTask(task.getWorker().getProgressDialog());
        task.startWorker();
    }

    @Override
    protected void renameItem(final FileEntry item) {
        // The rename dialog is prefilled from the item's full and base names. RenameMatcher keeps
        // the item's parent path for building both paths, and the current folder for reselecting
        // after the rename.
        final BrowsableItem currentItem = chooserView.getCurrentItem();
        final String parentPath = item.getParentEntry().getPath();
        final String oldName = item.getFullName();
        final String baseName = item.getBaseName();
        ChooserActions.showRenameDialog(getContext(), oldName, baseName,
                new RenameMatcher(this, oldName, parentPath, currentItem));
    }

    @Override
    protected void onFilesLoaded(final StorageFile[] files, final List uploaded) {
        final FtpFileEntry folder = (FtpFileEntry) chooserView.getCurrentItem();
        // The target folder is captured now, so every upload callback and the final reselection
        // use it even if the user navigates away.
        final UploadTask task = new UploadTask(getContext(), folder.getPath());
        task.getUpload().setFiles(files);
        task.getUpload().setReportTotal(true);
        task.getUpload().setIgnoreErrors(true);
        final ObjectHolder<FTPClient> clientHolder = new ObjectHolder<>();
        // The handler methods below read clientHolder, so they rely on this onComplete having run
        // first. A missing client aborts with OperationCanceledException, and the upload's root is
        // set to the folder path.
        task.getWorker().setListener(new TaskListener() {
            @Override
            public void onComplete() {
                final FTPClient client = ftpManager.openClient();
                if (client == null) {
                    throw new OperationCanceledException();
                }
                clientHolder.setValue(client);
                final String path = folder.getPath();
                task.getUpload().setParentData(new FileRef(path));
            }
        });
        task.getUpload().setHandler(new FileUploadTask.UploadHandler() {

            // keeps the user's answer to existing-file prompts between items
            private final ObjectHolder choice = new ObjectHolder();

            // Joins root and name, lets resolveTarget settle any existing entry there, and
            // rebuilds a path in root from only the last segment of the returned name. Taking that
            // segment keeps the result in root whether the FTPFile holds a bare name or a full
            // path, as the one built by fetch does. A null return means no target was chosen, and
            // callers then create nothing.
            private String resolveTargetPath(final FTPClient client, final FileRef root, final String name,
                                             final boolean folder) throws ExplorerException, IOException {
                final String destinationPath = new StorageFile(root.getPath(), name).getPath();
                final FTPFile newFile = resolveTarget(client, destinationPath, folder);
                if (newFile == null) {
                    return null;
                }
                final String fileName = new StorageFile(newFile.getName()).getName();
                return new StorageFile(root.getPath(), fileName).getPath();
            }

            // Hands the conflict prompt to DialogUtils through a Repository. load reports the
            // existing entry and fetch offers a free numbered path. Whatever FTPFile is passed to
            // save becomes the result, which stays null if save is never called.
            private FTPFile resolveTarget(final FTPClient client, final String path,
                                              final boolean isDirectory) throws ExplorerException, IOException {
                final ObjectHolder<FTPFile> result = new ObjectHolder<>();
                DialogUtils.resolveFileConflictApplyAll(getContext(), messenger, this.choice, path, isDirectory,
                        new Repository<FTPFile>() {
                            @Override
                            public FTPFile load() throws ExplorerException {
                                return statFile(client, path);
                            }

                            @Override
                            public void save(final FTPFile data) {
                                result.setValue(data);
                            }

                            @Override
                            public FTPFile fetch() throws ExplorerException {
                                final FTPFile fi = new FTPFile();
                                // Only the name is filled in, holding a full unique path;
                                // resolveTargetPath reduces it to its last segment.
                                fi.setName(findUniquePath(client, path));
                                return fi;
                            }
                        });
                return result.getValue();
            }

            @Override
            public FileRef createDirectory(final FileRef fileRef, final String name) throws ExplorerException, IOException {
                final FTPClient client = clientHolder.getValue();
                final String directoryPath = resolveTargetPath(client, fileRef, name, true);
                if (directoryPath == null) {
                    return null;
                }
                // A refused MKD becomes an IOException rather than null, because null from this
                // method already means that no target was resolved.
                if (client.makeDirectory(directoryPath)) {
                    return new FileRef(directoryPath);
                } else {
                    throw new IOException("Ftp client failed");
                }
            }

            @Override
            public FileRef uploadSingleFile(final FileRef fileRef, final StorageFile file,
                                            final TaskListener listener) throws ExplorerException, IOException {
                final FTPClient client = clientHolder.getValue();
                final String name = file.getName();
                final String uploadPath = resolveTargetPath(client, fileRef, name, false);
                if (uploadPath == null) {
                    return null;
                }

                // storeFileStream opens the data transfer, and the server's final reply must then
                // be read with completePendingCommand. That is why the call sits at the end of the
                // finally block, after both streams are closed, and runs even when the copy loop
                // stops early.
                InputStream inputStream = null;
                OutputStream outputStream = null;
                boolean completed = false;
                try {
                    inputStream = file.openStream();
                    outputStream = client.storeFileStream(uploadPath);
                    final int bufLen = AppUtils.quantizeSize(file.length());
                    final byte[] buffer = new byte[bufLen];
                    int available;
                    while (true) {
                        available = inputStream.read(buffer);
                        if (available == -1) {
                            break;
                        }
                        // task.isReady() is checked before each chunk is written; when it is true
                        // the method returns null, and the finally block still closes the streams
                        // and reads the server reply.
                        if (task.isReady()) {
                            return null;
                        }
                        outputStream.write(buffer, 0, available);
                        listener.onBytesDone(available);
                    }
                } finally {
                    StreamUtils.closeQuietly(outputStream);
                    StreamUtils.closeQuietly(inputStream);
                    try {
                        // An IOException while reading the reply is swallowed here and leaves
                        // completed false, which the check below turns into a failure.
                        completed = client.completePendingCommand();
                    } catch (final IOException quiet) {
                    }
                }
                if (!completed) {
                    throw new IOException("Ftp client failed");
                }
                // The cleanup runs only after the server has confirmed the transfer; a failed or
                // stopped file never reaches it.
                onUploaded(file);
                return new FileRef(uploadPath);
            }

            private void onUploaded(final StorageFile file) {
                cleanupCancelledFile(task, uploaded, file);
            }

            // A folder is passed to the same cleanup as a file once its content has been handled.
            @Override
            public void finishDirectory(final FileRef fileRef, final StorageFile item) {
                onUploaded(item);
            }
        });

        // Closes the upload client, then selects the uploaded names in the target folder, but only
        // when the notification reports a selection; a click selects them without touching the
        // client.
        task.getWorker().getProgressNotification().setShowAction(new Action() {
            @Override
            public void execute() {
                final FTPClient client = clientHolder.getValue();
                FtpClient.closeAsync(client);
                if (!AppUiHelper.hasSelection(task.getWorker().getProgressNotification())) {
                    return;
                }
                final String[] result = task.getUpload().getNames();
                notifySelection(folder, result);
            }
        });
        task.getWorker().getProgressNotification().setClickActionListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(final View v) {
                final String[] result = task.getUpload().getNames();
                notifySelection(folder, result);
            }
        });
        TaskRegistry.getInstance().addTask(task.getWorker().getProgressNotification());
        task.run();
    }

    @Override
    public boolean navigateTo(final String name, boolean folder) {
        final BrowsableItem currentItem = chooserView.getCurrentItem();
        // Builds the child path in the current folder and hands creation to CreateItemAction,
        // titled for either a file or a folder. It returns true regardless of the outcome, which
        // is reported as a toast or a reselection.
        final String newPath = new StorageFile(currentItem.getPath(), name).getPath();
        final String title = getStringResource(folder ? R.string.add_folder : R.string.add_file);
        runFtpOperation(title, new CreateItemAction(this, newPath, name, folder, currentItem));
        return true;
    }

    @Override
    public synchronized CachedBitmap createResult(final ThumbnailHost thumbnailHost,
                                                 final ThumbnailRequest thumbnailRequest,
                                                 final ThumbnailSize size, final boolean cancelOnLoopback,
                                                 final ToggleState cancelToken) {
        final FtpFileEntry entry = (FtpFileEntry) thumbnailRequest.getExtra();
        return loadThumbnail(thumbnailHost, thumbnailRequest, size,
                cancelOnLoopback, cancelToken, entry, new StreamSource() {

                    @Override
                    public InputStream openStream() {
                        final FTPClient client = ftpManager.openClient();
                        if (client == null) {
                            return null;
                        }
                        final InputStream in = entry.openStream(client);
                        if (in == null) {
                            FtpClient.closeAsync(client);
                            return null;
                        }
                        return new FilterInputStream(in) {
                            @Override
                            public void close() throws IOException {
                                try {
                                    // super.close() is tried first, and the client is closed in
                                    // finally, so a stream that fails to close still releases its
                                    // client.
                                    super.close();
                                } finally {
                                    FtpClient.closeAsync(client);
                                }
                            }
                        };
                    }
                }, 1002);
    }

    @Override
    protected void updateTitle() {
        super.updateTitle();
        final String title = getStringResource(R.string.ftp);
        final NetworkConnection conn = networkConnection;
        // Unlike connect(), this tolerates a missing connection and passes a null name to
        // setTitle.
        final String connectionName = conn == null ? null : conn.getName();
        setTitle(title, connectionName);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ftpManager = new FtpClient(getContext());
    }

    @Override
    public void onDestroy() {
        ftpManager.disconnect();
        super.onDestroy();
    }

    @Override
    protected void copyOrDownload(final FileEntry[] items) {
        // Downloads into the folder from StoragePaths.getDownloadsDir and opens the copied files
        // afterwards, unless the job was cancelled.
        final StorageFile downloadDir = StoragePaths.getDownloadsDir();
        final DownloadTask task = new DownloadTask(getContext(), downloadDir, items);

        task.getTransferTask().setShowNotifications(false);
        // The conflict-policy status is read now and checked in the show action, so a cancelled
        // download opens nothing.
        final OperationStatus status = task.getTransferTask().getProgressNotification().getConflictPolicy();

        final ObjectHolder<FTPClient> clientHolder = new ObjectHolder<>();
        task.getTransferTask().setListener(new TaskListener() {
            @Override
            public void onComplete() {
                // As with the upload, the client is opened in onComplete and a missing client
                // aborts with OperationCanceledException; the lister and the stream opener below
                // read it from the holder.
                final FTPClient client = ftpManager.openClient();
                if (client == null) {
                    throw new OperationCanceledException();
                }
                clientHolder.setValue(client);
            }

            @Override
            public void onProgress(final int progress, final long speed) {
                if (speed > 0) {
                    AppUiHelper.showSpeed(task.getTransferTask().getSettings(), speed);
                }
            }
        });

        task.setSourceResolver(new DirectoryLister() {
            @Override
            public FileEntry[] list(final FileEntry directory, final ToggleState cancelToken) throws IOException {
                final FTPClient client = clientHolder.getValue();
                final FtpFileEntry entry = (FtpFileEntry) directory;
                final List<FtpFileEntry> result = entry.collectChildren(client, cancelToken);
                return result.toArray(new FtpFileEntry[0]);
            }
        });
        task.setStreamWrapper(new StreamOpener() {
            @Override
            public InputStream openStream(final FileEntry file) {
                final FTPClient client = clientHolder.getValue();
                final FtpFileEntry entry = (FtpFileEntry) file;
                return entry.openStream(client);
            }
        });
        task.getTransferTask().getProgressNotification().setShowAction(new Action() {
            @Override
            public void execute() {
                final FTPClient client = clientHolder.getValue();
                FtpClient.closeAsync(client);
                if (status.isCancelled()) {
                    return;
                }
                final StorageFile[] result = task.getArchiveTask().getCopiedFiles();
                pickerHelper.openFiles(downloadDir, result);
            }
        });

        startTask(task);
    }

    @Override
    protected void duplicateItems(final FileEntry[] items) {
        final BrowsableItem currentItem = chooserView.getCurrentItem();
        final List<String> copyResult = new ArrayList<>();
        // Items are passed as given; unlike deletion, folders are not expanded into their content.
        final EntryTask task = new EntryTask(getContext(), items, null);
        task.updateNotification(getStringResource(R.string.duplicate), R.drawable.ic_content_copy,
                R.drawable.ic_notif_content_copy,
                getStringResource(R.string.location) + ": " + currentItem.getPath());
        final ObjectHolder<FTPClient> clientHolder = new ObjectHolder<>();
        task.setCallback(new EntryTask.TaskCallback() {
            @Override
            public boolean onPrepare() {
                final FTPClient client = ftpManager.openClient();
                if (client == null) {
                    return false;
                }
                clientHolder.setValue(client);
                return true;
            }

            @Override
            public OperationResult processItem(final FileEntry item) {
                final FtpFileEntry entry = (FtpFileEntry) item;
                final FTPClient client = clientHolder.getValue();
                final String path = entry.getPath();
                final String uniquePath;
                try {
                    // The search starts from the item's own path, which the item itself normally
                    // occupies, so the result is the first free numbered name, for example index 1
                    // when that one is free.
                    uniquePath = findUniquePath(client, path);
                } catch (final ExplorerException x) {
                    return OperationResult.createFailed(null);
                }
                boolean copied = false;
                InputStream inputStream = null;
                try {
                    inputStream = entry.openStream(client);
                    if (inputStream != null) {
                        final FTPClient target = ftpManager.openClient();
                        if (target != null) {
                            try {
                                // storeFile reads the source stream through to its end and returns
                                // whether the server accepted the stored data.
                                copied = target.storeFile(uniquePath, inputStream);
                            } finally {
                                // The target client is closed right after the store, whether it
                                // succeeded or threw.
                                FtpClient.closeAsync(target);
                            }
                        }
                    }
                } catch (final IOException x) {
                    // reported as a failed copy below
                } finally {
                    StreamUtils.closeQuietly(inputStream);
                }
                copyResult.add(uniquePath);
                return copied ? OperationResult.createSuccess() :
                        OperationResult.createFailed(getStringResource(R.string.unable_copy_file) + ":\n" + path);
            }

            @Override
            public void onFinished() {
            }
        });
        // Cancelling closes the shared source client as well, besides the close done in the show
        // action.
        task.getWorker().setCancelAction(new Action() {
            @Override
            public void execute() {
                final FTPClient client = clientHolder.getValue();
                FtpClient.closeAsync(client);
            }
        });
        task.getWorker().getProgressDialog().setShowAction(new Action() {
            @Override
            public void execute() {
                final FTPClient client = clientHolder.getValue();
                FtpClient.closeAsync(client);
                if (AppUiHelper.hasSelection(task.getWorker().getProgressDialog())) {
                    final String[] result = copyResult.toArray(new String[0]);
                    notifySelection(currentItem, result);
                }
            }
        });
        task.getWorker().getProgressDialog().setClickActionListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(final View v) {
                final String[] result = copyResult.toArray(new String[0]);
                notifySelection(currentItem, result);
            }
        });
        TaskRegistry.getInstance().addTask(task.getWorker().getProgressDialog());
        task.startWorker();
    }

    @Override
    protected void moveItemsTo(final FileEntry[] items, final String destinationPath) {
        // Built only so that moved paths can be reselected inside the destination folder
        // afterwards.
        final FtpFileEntry destinationItem = new FtpFileEntry(this, ftpManager, destinationPath);
        final StorageFile destinationDir = new StorageFile(destinationPath);
        final List<String> movedPaths = new ArrayList<>();
        final EntryTask task = new EntryTask(getContext(), items, null);
        task.updateNotification(getStringResource(R.string.move_to), R.drawable.ic_move_to,
                R.drawable.ic_notif_move_to,
                getStringResource(R.string.destination) + ": " + destinationPath);
        final ObjectHolder<FTPClient> clientHolder = new ObjectHolder<>();
        final OperationStatus status = task.getWorker().getProgress();
        task.setCallback(new EntryTask.TaskCallback() {
            @Override
            public boolean onPrepare() {
                final FTPClient client = ftpManager.openClient();
                if (client == null) {
                    return false;
                }
                clientHolder.setValue(client);
                for (final FileEntry file : items) {
                    final String filePath = file.getPath();
                    // the destination must not be the moved folder or lie inside it
                    final String folderPrefix = filePath.endsWith("/") ? filePath : filePath + "/";
                    if (destinationPath.equals(filePath) || destinationPath.startsWith(folderPrefix)) {
                        messenger.showLongToast(getStringResource(R.string.contains_destination_folder) + ":\n" + destinationPath);
                        return false;
                    }
                }
                return true;
            }

            @Override
            public OperationResult processItem(final FileEntry item) {
                final FTPClient client = clientHolder.getValue();
                final StorageFile file = new StorageFile(item.getPath());
                StorageFile destinationFile = new StorageFile(destinationDir, file.getName());
                final FTPFile fi;
                try {
                    // A failed lookup fails only this item with no message, and the loop goes on
                    // to the next one.
                    fi = statFile(client, destinationFile.getPath());
                } catch (final ExplorerException x) {
                    return OperationResult.createFailed(null);
                }
                boolean merge = false;
                if (fi != null) {
                    final ObjectHolder<Exception> ox = new ObjectHolder<>();
                    // resolveConflict receives the proposed target and a transform that yields a
                    // free numbered path. apply cannot throw ExplorerException, so an error is
                    // carried out through ox and checked right after.
                    final StorageFile resolvedFile = task.getWorker().resolveConflict(destinationFile, new FileTransform() {
                        @Override
                        public StorageFile apply(final StorageFile destFile) {
                            final String newName;
                            try {
                                newName = findUniquePath(client, destFile.getPath());
                            } catch (final ExplorerException x) {
                                ox.setValue(x);
                                return null;
                            }
                            return new StorageFile(newName);
                        }
                    });
                    if (ox.getValue() != null) {
                        return OperationResult.createFailed(null);
                    }
                    // A null result means the user cancelled this item.
                    if (resolvedFile == null) {
                        return OperationResult.createCanceled();
                    }
                    // the same target was kept, so the existing entry is replaced or merged
                    merge = resolvedFile == destinationFile;
                    destinationFile = resolvedFile;
                }

                boolean moved;
                try {
                    // A merge walks the tree through moveEntry; otherwise a single rename moves
                    // the whole entry on the server. Any exception, including one from the merge,
                    // counts as a failed move.
                    moved = merge ? moveEntry(file, destinationFile)
                            : client.rename(file.getPath(), destinationFile.getPath());
                } catch (final Exception x) {
                    moved = false;
                }
                if (moved) {
                    movedPaths.add(destinationFile.getPath());
                    return OperationResult.createSuccess();
                } else {
                    return OperationResult.createFailed(getStringResource(R.string.unable_move_file) + ":\n" + file.getPath());
                }
            }

            // Moves each child of source into the child of destination with the same name,
            // stopping at the first failure or at cancellation. It returns true only when every
            // child moved and the job was not cancelled; children already moved stay where they
            // are.
            private boolean moveDirectory(final StorageFile source, final StorageFile destination) throws ExplorerException, IOException {
                final FTPClient client = clientHolder.getValue();
                for (final FTPFile file : FtpClient.listFiles(client, source.getPath(), status.getFlag())) {
                    if (status.isCancelled()) {
                        return false;
                    }
                    if (!moveEntry(new StorageFile(source.getPath(), file.getName()),
                            new StorageFile(destination.getPath(), file.getName()))) {
                        return false;
                    }
                }
                return status.isCancelled() ? false : true;
            }

            // An existing destination folder has the source's children merged into it recursively,
            // after which the source folder is removed. An existing destination file is deleted
            // first so the rename can take its place. Example: moving /x/d holding f and g onto
            // /y/d holding f deletes /y/d/f, renames both files into /y/d, then removes /x/d.
            private boolean moveEntry(final StorageFile source,
                                      final StorageFile destination) throws ExplorerException, IOException {
                final FTPClient client = clientHolder.getValue();
                final FTPFile fi = statFile(client, destination.getPath());
                if (fi != null) {
                    if (fi.isDirectory()) {
                        final boolean folderMoved = moveDirectory(source, destination);
                        if (folderMoved) {
                            client.removeDirectory(source.getPath());
                            return true;
                        }
                        return false;
                    } else {
                        client.deleteFile(destination.getPath());
                    }
                }
                return client.rename(source.getPath(), destination.getPath());
            }

            @Override
            public void onFinished() {
            }
        });
        task.getWorker().getProgressDialog().setShowAction(new Action() {
            @Override
            public void execute() {
                final FTPClient client = clientHolder.getValue();
                FtpClient.closeAsync(client);
                if (AppUiHelper.hasSelection(task.getWorker().getProgressDialog())) {
                    final String[] result = movedPaths.toArray(new String[0]);
                    notifySelection(destinationItem, result);
                }
            }
        });
        task.getWorker().getProgressDialog().setClickActionListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(final View v) {
                final String[] result = movedPaths.toArray(new String[0]);
                notifySelection(destinationItem, result);
            }
        });
        TaskRegistry.getInstance().addTask(task.getWorker().getProgressDialog());
        task.startWorker();
    }

    /**
     * Runs one FtpAction inside showError with a freshly opened client and closes it in finally,
     * even when the action throws. A null client skips the action without any message. Exceptions
     * from the action propagate out of run to showError.
     */
    final void runFtpOperation(final String title, final FtpAction action) {
        showError(title, new BaseTask() {
            @Override
            public void run() throws ExplorerException, IOException {
                final FTPClient client = ftpManager.openClient();
                if (client == null) {
                    return;
                }
                try {
                    action.execute2(client);
                } finally {
                    FtpClient.closeAsync(client);
                }
            }
        });
    }

    @Override
    protected void onConnect() {
        connect();
    }

    @Override
    protected StorageType getClientType() {
        return StorageType.FTP_CLIENT;
    }

    @Override
    protected ConnectionType getProtocol() {
        return ConnectionType.FTP;
    }

    @Override
    protected LibraryType getSettingsType() {
        return LibraryType.FTP_CLIENT;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable();
    }

    protected void saveItems(final FileEntry... items) {
        // Lets the user pick a target folder, then downloads there with the same client-in-holder
        // wiring as copyOrDownload.
        pickDownloadFolder(new Action.Consumer<StorageFile>() {
            @Override
            public void accept(final StorageFile directory) {
                final DownloadTask task = new DownloadTask(getContext(), directory, items);
                final ObjectHolder<FTPClient> holder = new ObjectHolder<>();
                task.getTransferTask().setListener(new TaskListener() {
                    @Override
                    public void onComplete() {
                        final FTPClient client = ftpManager.openClient();
                        if (client == null) {
                            throw new OperationCanceledException();
                        }
                        holder.setValue(client);
                    }

                    @Override
                    public void onProgress(final int progress, final long speed) {
                        if (speed > 0) {
                            AppUiHelper.showSpeed(task.getTransferTask().getSettings(), speed);
                        }
                    }
                });

                task.setSourceResolver(new DirectoryLister() {
                    @Override
                    public FileEntry[] list(final FileEntry folder, final ToggleState cancelToken) throws IOException {
                        final FTPClient client = holder.getValue();
                        final FtpFileEntry entry = (FtpFileEntry) folder;
                        final List<FtpFileEntry> result = entry.collectChildren(client, cancelToken);
                        return result.toArray(new FtpFileEntry[0]);
                    }
                });
                task.setStreamWrapper(new StreamOpener() {
                    @Override
                    public InputStream openStream(final FileEntry file) {
                        final FTPClient client = holder.getValue();
                        final FtpFileEntry entry = (FtpFileEntry) file;
                        return entry.openStream(client);
                    }
                });
                // Unlike copyOrDownload, no cancellation check is made: the show action always
                // selects the copied files in the chosen folder, and a click opens them.
                task.getTransferTask().getProgressNotification().setShowAction(new Action() {
                    @Override
                    public void execute() {
                        final FTPClient client = holder.getValue();
                        FtpClient.closeAsync(client);
                        final StorageFile[] result = task.getArchiveTask().getCopiedFiles();
                        pickerHelper.selectFiles(null, directory, result);
                    }
                });
                task.getTransferTask().getProgressNotification().setClickActionListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(final View v) {
                        final StorageFile[] result = task.getArchiveTask().getCopiedFiles();
                        pickerHelper.openFiles(directory, result);
                    }
                });
                TaskRegistry.getInstance().addTask(task.getTransferTask().getProgressNotification());

                startTask(task);
            }
        });
    }

    /**
     * A unit of work run by runFtpOperation, which opens the client before calling execute2 and
     * closes it afterwards; the shown implementations only use it.
     */
    public interface FtpAction {
        void execute2(final FTPClient client) throws ExplorerException, IOException;
    }
}
