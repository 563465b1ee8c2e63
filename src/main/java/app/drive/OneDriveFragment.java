/*
 * Browses one connected OneDrive account and runs the file operations on it: delete, rename,
 * duplicate, move, upload, create and thumbnails. Sign-in stores a service object in
 * serviceHolder; getService throws until then, which is how connectAccount decides to call
 * authenticate before verifyConnection reads the drive and showDrive lists it. accountId selects
 * the drive in getClient and is the QuickAccessTable key under which the refresh token is saved.
 * Together with currentPath and highlightedPaths it is read from the explorer-root,
 * explorer-current and explorer-highlight arguments that openFolder writes. Lookups by path or id
 * go through fetchItem, which blocks and maps ItemNotFound to null; results return to the UI
 * through messenger.post, and the sign-in and drive callbacks check isDestroyed before touching
 * the view.
 */
package app.drive;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;


import app.analyzer.TaskRegistry;
import app.archive2.FileUploadTask;
import app.browser.ActionItem;
import app.browser.BrowsableItem;
import app.browser.CachedBitmap;
import app.browser.LongRange;
import app.browser.ObjectHolder;
import app.browser.OperationResult;
import app.browser.OperationStatus;
import app.browser.SizeCounter;
import app.browser.ThumbnailRequest;
import app.browser.ToggleState;
import app.common.Action;
import app.common.FileTransform;
import app.common.Repository;
import app.common.TaskListener;
import app.common.ThumbnailHost;
import app.common.ThumbnailSize;

import app.database.QuickAccessTable;

import app.explorer.AuthToken;
import app.explorer.FileEntry;
import app.explorer.FileRef;
import app.explorer.OneDriveFileEntry;
import app.explorer.QuickAccessEntry;

import app.files.AppUiHelper;
import app.files.ChooserActions;

import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.files2.FileUtils;
import app.files2.LocalNetwork;
import app.files2.StorageFile;
import app.files2.StreamUtils;

import app.model.ExplorerException;
import app.model.LibraryType;
import app.model.LocationType;
import app.model.StorageType;
import app.model.StreamSource;

import app.storage.EntryTask;
import app.storage.UploadTask;

import b3.o_2;
import b3.w0_2;
import b3.x0_2;

import com.torvazo.fsexplorer.R;
import com.onedrive.sdk.extensions.a0_2;
import com.onedrive.sdk.extensions.d0_2;
import com.onedrive.sdk.extensions.j_2;
import com.onedrive.sdk.extensions.m0_2;
import com.onedrive.sdk.extensions.n_2;
import com.onedrive.sdk.extensions.q0_2;
import com.onedrive.sdk.extensions.UploadSession;
import com.onedrive.sdk.extensions.v_2;

import java.io.IOException;
import java.io.InputStream;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class OneDriveFragment extends CloudFileListFragment implements OneDriveFileEntry.OneDriveService {

    /**
     * SharedPreferences named com.microsoft.live, opened in onCreate; connectAccount writes or
     * removes the refresh_token key there, and showDrive copies that value into a new
     * QuickAccessTable row.
     */
    private SharedPreferences prefs;
    /**
     * Current sign-in helper; authenticate calls b() on the previous one before replacing it, and
     * onDestroy calls b() on the last one.
     */
    private u2.b_2 authHelper;
    /**
     * Id of the drive in use. Null means the signed-in service's default drive, and showDrive then
     * fills it from the drive's id.
     */
    private String accountId;
    /**
     * Holds the service that authenticate receives; it stays empty until sign-in succeeds, so
     * getService throws until then.
     */
    private final AtomicReference serviceHolder = new AtomicReference();
    /**
     * Folder path to open. reloadContent2 defaults it to "/", and switching accounts resets it to
     * null, which makes fetchItem return null so showDrive reveals the root.
     */
    private String currentPath;
    /**
     * Names passed to revealFile for highlighting once the drive is shown.
     */
    private String[] highlightedPaths;
    private String rootTitle;

    /**
     * Reads the drive asynchronously through getClient().a().i. Success goes to showDrive, and
     * failure deactivates the screen with a retry message. A service must already exist, or
     * getClient throws.
     */
    private void verifyConnection() {
        this.getClient().a().i(new a3.f_2() {
            @Override
            public void b(com.onedrive.sdk.core.b_2 error) {
                // The reply can arrive after the fragment is destroyed, so view updates are
                // skipped then.
                if (isDestroyed()) {
                    return;
                }
                setActiveState(false);
                showMessage(getStringResource(R.string.connection_failed_try_again_later));
            }

            public void onDrive(j_2 drive) {
                if (!isDestroyed()) {
                    showDrive(drive);
                }
            }

            @Override
            public void c(Object result) {
                onDrive((j_2) result);
            }
        });
    }

    /**
     * Looks an item up either by id (fetchById) or by path from the drive root, with "/" meaning
     * the root itself. With loadChildren the request carries getExpandParam, so children and
     * thumbnails come back in the same reply. Field c of the result is URL-decoded before it is
     * returned.
     */
    final m0_2 fetchItem(String path, boolean fetchById, boolean loadChildren) throws ExplorerException {
        AppUtils.ensureBackgroundThread();
        // A null path, as when currentPath was cleared, yields null without any request.
        if (path == null) {
            return null;
        }
        x0_2 root;
        if (fetchById) {
            root = getClient().g(path);
        }
        else {
            a0_2 rootNode = getClient().getRoot();
            // Any path other than "/" is resolved relative to the root node with d(path), for
            // example "/Docs/a.txt".
            root = !"/".equals(path) ? rootNode.d(path) : rootNode;
        }
        try {
            w0_2 service = root.a();
            // h(getExpandParam()) adds the expansion only when children are wanted; otherwise the
            // plain request is sent.
            m0_2 result = (loadChildren ? (com.onedrive.sdk.extensions.z_2) service.h(getExpandParam()) : service).get();
            result.c = AppUtils.urlDecode(result.c);
            return result;
        }
        catch (com.onedrive.sdk.core.b_2 e) {
            // Only ItemNotFound counts as absent and gives null; resolveUniquePath and
            // CreateFolderTask rely on that null to treat a name as free. Any other SDK error
            // becomes an ExplorerException.
            if (!e.a(com.onedrive.sdk.core.e_2.ItemNotFound)) {
                throw new ExplorerException(e);
            }
            return null;
        }
    }

    /**
     * Opens the connected drive: a new account is saved first (its drive id is its key), then the
     * stored folder (or the root) is shown with the stored names highlighted. The lookups run on a
     * worker thread; a failed lookup deactivates the screen.
     */
    private void showDrive(final j_2 drive) {
        // Runs once per account: accountId is filled only while it is still null, and a
        // QuickAccessTable row is inserted only if none exists yet for that drive id.
        if (accountId == null && drive != null) {
            accountId = drive.id;
            if (QuickAccessTable.getInstance().getEntry(LocationType.ONE_DRIVE, accountId) == null) {
                String token;
                try {
                    // The row stores the current refresh_token from prefs wrapped as a JSON object
                    // under "token"; connectAccount later reads it back with AuthToken.parse.
                    token = new JSONObject().put("token", prefs.getString("refresh_token", "")).toString();
                }
                catch (JSONException e) {
                    // If building the JSON fails, the row is still inserted, with null data.
                    token = null;
                }
                QuickAccessTable.getInstance().insert(new QuickAccessEntry(LocationType.ONE_DRIVE, accountId,
                        getStringResource(R.string.one_drive) + " " + accountId, token));
            }
        }
        if (drive != null) {
            // Reports drive.total and drive.used as a LongRange for the usage display.
            updateProgress(new LongRange(drive.total, drive.used));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both lookups block, so they run on a new thread and include children through the
                // expand parameter.
                final m0_2 rootItem = fetchItemOrNull("/", false, true);
                // When currentPath is "/", the root reply is reused instead of sending a second
                // request; a null currentPath yields null here.
                final m0_2 currentItem = "/".equals(currentPath) ? rootItem : fetchItemOrNull(currentPath, false, true);
                messenger.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) {
                            return;
                        }
                        // Without the root the account cannot be shown, so the screen is
                        // deactivated; a missing current folder only falls back to the root below.
                        if (rootItem == null) {
                            showMessage(getStringResource(R.string.connection_failed_try_again_later));
                            setActiveState(false);
                            return;
                        }
                        OneDriveFileEntry root = new OneDriveFileEntry(OneDriveFragment.this, OneDriveFragment.this, rootItem);
                        chooserView.setRootItem(root);
                        revealFile(currentItem != null ? new OneDriveFileEntry(OneDriveFragment.this, OneDriveFragment.this, currentItem) : root,
                                highlightedPaths);
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the loading bar at zero and re-reads the drive asynchronously. Success refreshes the
     * total and used figures, and either outcome hides the bar again.
     */
    final void reloadFolder() {
        // With no progress bar in the view, no request is sent.
        if (progressBar == null) {
            return;
        }
        progressBar.setProgress(0);
        progressBar.setText(getStringResource(R.string.loading) + " ..");
        progressBar.setVisibility(View.VISIBLE);
        getClient().a().i(new a3.f_2() {
            @Override
            public void b(com.onedrive.sdk.core.b_2 error) {
                if (isDestroyed()) {
                    return;
                }
                hideProgress(null);
            }

            public void onDrive(j_2 drive) {
                if (!isDestroyed()) {
                    hideProgress(null);
                    updateProgress(new LongRange(drive.total, drive.used));
                }
            }

            @Override
            public void c(Object result) {
                onDrive((j_2) result);
            }
        });
    }

    /**
     * Lists every saved OneDrive connection with a delete icon. Each tap deletes that
     * QuickAccessTable row and its list row, and the dialog cancels once the list is empty. The
     * Action given to showItemListDialog runs showAccountPicker.
     */
    private void showRemoveAccountDialog() {
        ExtendedAlertDialog dialog = ExtendedAlertDialog.create(getContext(), getStringResource(R.string.remove_connection));

        final List items = new ArrayList();
        final List entries = QuickAccessTable.getInstance().getAll(LocationType.ONE_DRIVE);
        Drawable deleteIcon = AppUiHelper.getDefaultBodyIcon(getContext(), R.drawable.ic_delete);
        for (int i = 0; i < entries.size(); i++) {
            QuickAccessEntry entry = (QuickAccessEntry) entries.get(i);
            ActionItem item = new ActionItem().setTitle(entry.getName());
            item.withEndIconAndResult(deleteIcon, new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The row is deleted at once, keyed by location type and path; the path is the
                    // drive id that showDrive stored as the key.
                    QuickAccessTable.getInstance().delete(entry.getLocationType(), entry.getPath());
                    ArrayAdapter adapter = item.getAdapter();
                    adapter.remove(item);
                    adapter.notifyDataSetChanged();
                    // Cancelling on an empty list avoids leaving a dialog with nothing to remove.
                    if (adapter.getCount() == 0) {
                        dialog.cancel();
                    }
                }
            });
            items.add(item);
        }
        DialogUtils.showItemListDialog(dialog, items, true, new Action() {
            @Override
            public void execute() {
                showAccountPicker();
            }
        });
    }

    /**
     * The argument is unused; every caller passes null.
     */
    private void hideProgress(com.onedrive.sdk.extensions.x0_2 ignore) {
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Serves "+ new connection": with no account and no current path, connectAccount removes the
     * stored refresh token and, when no service exists yet, signs in with manual set.
     */
    private void clearAccount() {
        accountId = null;
        currentPath = null;
        connectAccount(true);
    }

    /**
     * Choice indices put the saved accounts first, then "+ new connection" at index count, then "-
     * remove connection" at count + 1, which exists only when there are accounts. With two saved
     * accounts, 0 and 1 switch account, 2 starts a new one and 3 opens the remove dialog.
     */
    private void showAccountPicker() {
        ExtendedAlertDialog dialog = ExtendedAlertDialog.create(getContext(), getStringResource(R.string.select_account));

        // Stays -1 when no saved row has the current accountId as its path.
        int selectedEntry = -1;
        List entries = new ArrayList();
        final List accounts = QuickAccessTable.getInstance().getAll(LocationType.ONE_DRIVE);
        for (int i = 0; i < accounts.size(); i++) {
            QuickAccessEntry account = (QuickAccessEntry) accounts.get(i);
            entries.add(account.getName());
            if (account.getPath().equals(accountId)) {
                selectedEntry = i;
            }
        }
        entries.add("+ " + getStringResource(R.string.new_connection));
        if (!accounts.isEmpty()) {
            entries.add("- " + getStringResource(R.string.remove_connection));
        }
        DialogUtils.showIndexedChoiceDialogAt(dialog, entries, selectedEntry, true, new Action.Matcher2() {
            public boolean onChoice(Integer which) {
                int count = accounts.size();
                if (which < count) {
                    // Switching account resets currentPath, so the chosen drive opens at its root.
                    accountId = ((QuickAccessEntry) accounts.get(which)).getPath();
                    currentPath = null;
                    connectAccount(false);
                    return true;
                }
                if (which == count) {
                    clearAccount();
                }
                else if (which == count + 1) {
                    showRemoveAccountDialog();
                }
                return true;
            }

            @Override
            public boolean test(Object t) {
                return onChoice((Integer) t);
            }
        }, new Action() {
            @Override
            public void execute() {
                // Cancelling with no account connected deactivates the screen; with an account
                // connected, the current drive stays shown.
                if (accountId == null) {
                    setActiveState(false);
                }
            }
        });
    }

    /**
     * Needs a network connection. It puts the chosen account's saved refresh token into prefs, or
     * removes the token when no account is chosen. It then verifies right away when a service
     * already exists, or signs in first; manual is passed through to authenticate.
     */
    private void connectAccount(boolean manual) {
        if (!LocalNetwork.isConnected(getContext())) {
            setActiveState(false);
            messenger.showLongToast(getStringResource(R.string.no_network_connection_available));
            return;
        }
        if (accountId != null) {
            // accountId must have a QuickAccessTable row here, because getEntry's result is used
            // directly.
            QuickAccessEntry entry = QuickAccessTable.getInstance().getEntry(LocationType.ONE_DRIVE, accountId);
            AuthToken token = AuthToken.parse(entry.getData());
            prefs.edit().putString("refresh_token", token.getToken()).apply();
        }
        else {
            prefs.edit().remove("refresh_token").apply();
        }

        try {
            // getService throws UnsupportedOperationException while serviceHolder is empty, and
            // that exception is what routes control to authenticate.
            getService();
            verifyConnection();
        }
        catch (UnsupportedOperationException e) {
            authenticate(manual, new a3.f_2() {
                @Override
                public void b(com.onedrive.sdk.core.b_2 error) {
                    // The cause message is read only for an AuthenticationFailure error; any other
                    // error leaves message null.
                    String message = error != null && error.a(com.onedrive.sdk.core.e_2.AuthenticationFailure) ? (error.getCause() != null ? error.getCause().getMessage() : null) : null;
                    // A cancelled login deactivates the screen quietly, without an error message.
                    if ("The user cancelled the login operation.".equals(message)) {
                        setActiveState(false);
                        return;
                    }
                    // Errors of type u2.c_2 get the timeout text, and all others get the generic
                    // login failure.
                    if (error instanceof u2.c_2) {
                        showMessage(getStringResource(R.string.login_timeout_check_connection));
                    }
                    else {
                        showMessage(getStringResource(R.string.login_failed_try_again));
                    }
                    setActiveState(false);
                }

                @Override
                public void c(Object result) {
                    onConnected((Void) result);
                }

                public void onConnected(Void result) {
                    // After sign-in a service exists, so verifyConnection can call getClient.
                    verifyConnection();
                }
            });
        }
    }

    /**
     * Builds the same explorer-root, explorer-current and explorer-highlight arguments that
     * reloadContent2 reads, and hands them to pickerHelper under LibraryType.ONE_DRIVE.
     */
    private void openFolder(final BrowsableItem folder, String... names) {
        Bundle params = new Bundle();
        params.putString("explorer-root", accountId);
        params.putString("explorer-current", folder.getPath());
        params.putStringArray("explorer-highlight", names);
        pickerHelper.notifyListener(LibraryType.ONE_DRIVE, params);
    }

    /**
     * Returns only the last path element of resolveUniquePath, which is the free name to give a
     * new item.
     */
    private String getUniqueName(String name) throws ExplorerException {
        String path = resolveUniquePath(name);
        return new StorageFile(path).getName();
    }

    /**
     * Returns path unchanged when nothing exists there. Otherwise it keeps building numbered
     * candidates in the same parent, passing copyNumber 1, 2 and so on to FileUtils.numberedName,
     * until the server has no item at the candidate. Each candidate costs one blocking fetchItem,
     * and lookup errors propagate as ExplorerException.
     */
    private String resolveUniquePath(String path) throws ExplorerException {
        for (int copyNumber = 0; fetchItem(path, false, false) != null; ) {
            StorageFile file = new StorageFile(path);
            String fileName = file.getName();
            copyNumber++;
            String newName = FileUtils.numberedName(fileName, copyNumber);
            path = new StorageFile(file.getParentFile(), newName).getPath();
        }
        return path;
    }

    /**
     * True only when j and j.b() are non-null and j.b() is non-empty; createResult uses this to
     * skip thumbnail requests for all other items.
     */
    private boolean hasPermissions(m0_2 entry) {
        if (entry.j != null && entry.j.b() != null && !entry.j.b().isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    protected void deleteItems(FileEntry[] list) {
        final BrowsableItem currentEntry = chooserView.getCurrentItem();
        final EntryTask task = new EntryTask(getContext(), null, null);
        task.updateNotification(getStringResource(R.string.remove), R.drawable.ic_delete, R.drawable.ic_notif_delete, getStringResource(R.string.location) + ": " + currentEntry.getPath());
        task.setCallback(new EntryTask.TaskCallback() {
            @Override
            public boolean onPrepare() {
                List files = new ArrayList();
                for (FileEntry entry : list) {
                    if (entry.isDirectory() && !entry.isSymlink()) {
                        try {
                            collectFiles(entry, files, task.getWorker().getProgress().getFlag());
                        }
                        catch (ExplorerException e) {
                            messenger.showLongToast(getStringResource(R.string.access_failed) + ":\n" + entry.getPath());
                            return false;
                        }
                    }
                    else {
                        files.add(entry);
                    }
                }
                // Returning false stops the task before anything is deleted.
                if (files.isEmpty()) {
                    return false;
                }
                task.setItems((FileEntry[]) files.toArray(new FileEntry[0]));
                return true;
            }

            @Override
            public OperationResult processItem(FileEntry entry) {
                o_2 e = ((OneDriveFileEntry) entry).getItem();
                try {
                    // Deletion goes by item id; the entry's path is used only in the failure
                    // message.
                    getClient().g(e.a).a().delete();
                    return OperationResult.createSuccess();
                }
                catch (com.onedrive.sdk.core.b_2 error) {
                    return OperationResult.createFailed(getStringResource(R.string.unable_delete_file) + ":\n" + entry.getPath());
                }
            }

            @Override
            public void onFinished() {
            }

        });
        task.getWorker().getProgressDialog().setShowAction(new Action() {
            @Override
            public void execute() {
                // Acts only when the progress dialog has a selection. It then reselects the folder
                // that was open when deletion began and refreshes the drive figures.
                if (!AppUiHelper.hasSelection(task.getWorker().getProgressDialog())) {
                    return;
                }
                notifySelection(currentEntry);
                reloadFolder();
            }
        });
        task.getWorker().getProgressDialog().setClickActionListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Tapping the progress dialog reopens that folder through the picker listener.
                openFolder(currentEntry);
            }
        });
        TaskRegistry.getInstance().addTask(task.getWorker().getProgressDialog());
        task.startWorker();
    }

    @Override
    protected void renameItem(final FileEntry entry) {
        // The folder shown now is handed to RenameListener together with the entry and its old
        // full name.
        final OneDriveFileEntry currentItem = (OneDriveFileEntry) chooserView.getCurrentItem();
        final String oldName = entry.getFullName();
        String details = entry.getExtension();
        // Name validation happens in RenameListener and the remote call in OneDriveRenameTask.
        ChooserActions.showRenameDialog(getContext(), oldName, details, new RenameListener(this, oldName, currentItem, entry));
    }

    /**
     * Uploads local files into the shown folder. The handler creates folders and uploads files one
     * by one, settling name clashes through resolveFileConflictApplyAll, and passes each finished
     * source to cleanupCancelledFile.
     */
    @Override
    protected void onFilesLoaded(final StorageFile[] fileArray, final List fileList) {
        final OneDriveFileEntry currentItem = (OneDriveFileEntry) chooserView.getCurrentItem();
        final UploadTask task = new UploadTask(getContext(), currentItem.getPath());
        // The parent is a path, so every FileRef the handler receives or returns is path-based,
        // and ids are looked up on demand.
        task.getUpload().setParentData(new FileRef(currentItem.getPath()));
        task.getUpload().setFiles(fileArray);
        task.getUpload().setReportTotal(true);
        task.getUpload().setIgnoreErrors(true);
        task.getUpload().setHandler(new FileUploadTask.UploadHandler() {
            // One holder is shared by every resolveFileConflictApplyAll call in this upload, so
            // whatever it keeps carries over from one item to the next.
            private final ObjectHolder holder = new ObjectHolder();

            // This Repository goes to resolveFileConflictApplyAll. load returns the item now at
            // path, and fetch builds a new local object named by getUniqueName. save puts whatever
            // it is given into holder2, which is returned, and the result is null when save is
            // never called.
            private m0_2 createDirectoryEntry(final String path) throws ExplorerException, IOException {
                ObjectHolder holder2 = new ObjectHolder();
                DialogUtils.resolveFileConflictApplyAll(getContext(), messenger, holder, path, true, new Repository() {
                    @Override
                    public m0_2 fetch() throws ExplorerException {
                        m0_2 folder = new m0_2();
                        // Asks the server for a free name; when there is no clash, this is simply
                        // the name at path.
                        folder.c = getUniqueName(path);
                        // f is set as in CreateFolderTask's folder branch, while createFileEntry
                        // sets e instead.
                        folder.f = new com.onedrive.sdk.extensions.o_2();
                        return folder;
                    }

                    @Override
                    public void save(Object entry) {
                        store((m0_2) entry);
                    }

                    @Override
                    public m0_2 load() throws ExplorerException {
                        return fetchItem(path, false, false);
                    }

                    public void store(m0_2 entry) {
                        holder2.setValue(entry);
                    }
                });
                return (m0_2) holder2.getValue();
            }

            // Works like createDirectoryEntry, but for a file at parent/fileName: the folder flag
            // passed is false, and fetch sets e instead of f.
            private m0_2 createFileEntry(final FileRef parent, String fileName) throws ExplorerException, IOException {
                final String path = new StorageFile(parent.getPath(), fileName).getPath();
                ObjectHolder holder2 = new ObjectHolder();
                DialogUtils.resolveFileConflictApplyAll(getContext(), messenger, holder, path, false, new Repository() {
                    @Override
                    public m0_2 fetch() throws ExplorerException {
                        m0_2 entry = new m0_2();
                        entry.c = getUniqueName(path);
                        entry.e = new n_2();
                        return entry;
                    }

                    @Override
                    public void save(Object entry) {
                        store((m0_2) entry);
                    }

                    @Override
                    public m0_2 load() throws ExplorerException {
                        return fetchItem(path, false, false);
                    }

                    public void store(m0_2 entry) {
                        holder2.setValue(entry);
                    }
                });
                return (m0_2) holder2.getValue();
            }

            @Override
            public FileRef createDirectory(FileRef parent, String name) throws ExplorerException, IOException {
                // Null from the conflict step returns null to the upload without creating
                // anything.
                m0_2 folder = createDirectoryEntry(new StorageFile(parent.getPath(), name).getPath());
                if (folder == null) {
                    return null;
                }
                // An object without a, like the one fetch builds, is created now under the parent,
                // whose a comes from a path lookup; an object that has a is used as it stands.
                if (folder.a == null) {
                    o_2 parentFolder = fetchItemOrNull(parent.getPath(), false, false);
                    if (parentFolder == null) {
                        throw new IOException("Parent not found: " + parent.getPath());
                    }
                    getClient().g(parentFolder.a).getChildren().a().a(folder);
                }
                // The returned path uses folder.c, so when the folder got a numbered name, its
                // contents go into that renamed folder.
                StorageFile folderFile = new StorageFile(parent.getPath(), folder.c);
                return new FileRef(folderFile.getPath());
            }

            @Override
            public FileRef uploadSingleFile(FileRef parent, final StorageFile source, final TaskListener listener) throws ExplorerException, IOException {
                // Null from the conflict step returns null without uploading.
                o_2 file = createFileEntry(parent, source.getName());
                if (file == null) {
                    return null;
                }
                // This holder shadows the shared conflict holder and carries only the callback
                // outcome: TRUE on success, FALSE on failure.
                final ObjectHolder holder = new ObjectHolder();
                StorageFile destinationFile = new StorageFile(parent.getPath(), file.c);
                String directoryPath = destinationFile.getPath();
                // The OneDrive conflictBehavior option set to fail makes the server reject the
                // upload rather than rename or replace when an item is still at the destination.
                e3.c_2 option = new e3.c_2("@name.conflictBehavior", "fail");
                final InputStream fis = source.openStream();
                long fileSize = source.length();
                final SizeCounter done = new SizeCounter();
                int chunkSize = AppUtils.clampedRound(fileSize, 32768, 62914560, 1024);
                a3.h_2 callback;
                a3.h_2 progress = callback = new a3.h_2() {
                    @Override
                    public void c(Object result) {
                        onUploaded((m0_2) result);
                    }

                    public void onUploaded(m0_2 ignore) {
                        holder.setValue(Boolean.TRUE);
                    }

                    @Override
                    public void b(com.onedrive.sdk.core.b_2 error) {
                        holder.setValue(Boolean.FALSE);
                    }

                    @Override
                    public void a(long l, long l2) {
                        // Once task.isReady() is true, the source stream is closed so the upload
                        // can read no further; the IOException that follows becomes a null return
                        // below.
                        if (task.isReady()) {
                            StreamUtils.closeQuietly(fis);
                            return;
                        }
                        // l is treated as a running total, so subtracting done's total passes on
                        // only the increase. Starting from an empty counter, reports of 32768 and
                        // then 65536 give the listener 32768 and then 32768.
                        long completed = l - done.getTotal();
                        listener.onBytesDone(completed);
                        done.add(completed);
                    }
                };
                try {
                    // Opens an upload session at the destination path, then sends the stream in
                    // chunkSize pieces with the conflict option; the outcome lands in holder
                    // through callback.
                    UploadSession session = getClient().getRoot().d(directoryPath).c(new com.onedrive.sdk.extensions.c_2()).a().c();
                    u2.d_2.a(session, getService(), fis, fileSize, m0_2.class).b(Collections.singletonList(option), callback, chunkSize, 2);
                }
                catch (IOException e) {
                    // An IOException after the task became ready comes from the closed stream and
                    // returns null; any other IOException is rethrown.
                    if (!task.isReady()) {
                        throw e;
                    }
                    return null;
                }
                finally {
                    // The stream is closed on every path, success included.
                    StreamUtils.closeQuietly(fis);
                }
                // Only an explicit TRUE from the callback counts as uploaded; FALSE raises
                // IllegalStateException.
                if (!(Boolean) holder.getValue()) {
                    throw new IllegalStateException("success not received");
                }
                // The local source reaches cleanup only after a confirmed upload.
                cleanup(source);
                StorageFile newFile = new StorageFile(parent.getPath(), file.c);
                return new FileRef(newFile.getPath());
            }

            private void cleanup(StorageFile source) {
                cleanupCancelledFile(task, fileList, source);
            }

            @Override
            public void finishDirectory(FileRef parent, StorageFile directory) {
                cleanup(directory);
            }
        });
        task.getWorker().getProgressNotification().setShowAction(new Action() {
            @Override
            public void execute() {
                // With a selection in the progress notification, this selects the uploaded names
                // in the target folder and refreshes the drive figures.
                if (!AppUiHelper.hasSelection(task.getWorker().getProgressNotification())) {
                    return;
                }
                String[] names = task.getUpload().getNames();
                notifySelection(currentItem, names);
                reloadFolder();
            }
        });
        task.getWorker().getProgressNotification().setClickActionListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                String[] names = task.getUpload().getNames();
                openFolder(currentItem, names);
            }
        });
        TaskRegistry.getInstance().addTask(task.getWorker().getProgressNotification());
        // Unlike the other operations, which call startWorker, this task is started with run().
        task.run();
    }

    @Override
    public boolean navigateTo(String name, boolean isFolder) {
        OneDriveFileEntry parent = (OneDriveFileEntry) chooserView.getCurrentItem();
        showError(getStringResource(isFolder ? R.string.add_folder : R.string.add_file), new CreateFolderTask(this, parent, name, isFolder));
        return true;
    }

    @Override
    protected void reloadContent2() {
        accountId = getEntryArgs().getString("explorer-root");
        currentPath = getEntryArgs().getString("explorer-current");
        highlightedPaths = getEntryArgs().getStringArray("explorer-highlight");
        if (currentPath == null) {
            currentPath = "/";
        }
        if (accountId != null) {
            connectAccount(false);
        }
        else {
            showAccountPicker();
        }
    }

    @Override
    protected void restoreScrollState() {
    }

    @Override
    public synchronized CachedBitmap createResult(ThumbnailHost host, ThumbnailRequest request, ThumbnailSize size, boolean restore, ToggleState toggle) {
        OneDriveFileEntry entry = (OneDriveFileEntry) request.getExtra();
        if (!hasPermissions(entry.getItem())) {
            return null;
        }
        return loadThumbnail(host, request, size, restore, toggle, entry, new StreamSource() {
            @Override
            public InputStream openStream() {
                try {
                    return getClient().g(entry.getItem().a).b("0").h("small").getContent().a().get();
                }
                catch (UnsupportedOperationException e) {
                    return null;
                }
                catch (Exception e) {
                    return null;
                }
            }
        }, 1005);
    }

    @Override
    protected void onFirstShow() {
        super.onFirstShow();
        showStatus(getStringResource(R.string.one_drive), rootTitle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same preferences file that connectAccount and showDrive use for
        // refresh_token.
        prefs = this.getActivity().getSharedPreferences("com.microsoft.live", Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        if (authHelper != null) {
            // Calls b() on the sign-in helper, as authenticate does before it replaces one.
            authHelper.b();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bar is visible from the start; hideProgress, reached from reloadFolder's callbacks,
        // is what hides it again.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void duplicateItems(FileEntry[] list) {
        final BrowsableItem currentEntry = chooserView.getCurrentItem();
        final List copiedPaths = new ArrayList();
        final EntryTask task = new EntryTask(getContext(), list, null);
        task.updateNotification(getStringResource(R.string.duplicate), R.drawable.ic_content_copy, R.drawable.ic_notif_content_copy, getStringResource(R.string.location) + ": " + currentEntry.getPath());
        final OperationStatus status = task.getWorker().getProgress();
        task.setCallback(new EntryTask.TaskCallback() {
            @Override
            public boolean onPrepare() {
                return true;
            }

            @Override
            public OperationResult processItem(FileEntry entry) {
                o_2 e = ((OneDriveFileEntry) entry).getItem();
                String entryPath = entry.getPath();
                String newPath;
                try {
                    // Because the source itself exists, at least one numbered candidate is tried:
                    // for /Docs/a.txt that is numberedName("a.txt", 1) in /Docs, then higher
                    // numbers while those names are taken.
                    newPath = resolveUniquePath(entryPath);
                }
                catch (ExplorerException ignore) {
                    return OperationResult.createFailed(null);
                }
                boolean success = false;
                try {
                    StorageFile newFile = new StorageFile(newPath);
                    String destinationName = newFile.getName();
                    q0_2 uo = new q0_2();
                    // The copy's a is taken from the source's d.a, and its name comes from
                    // newPath.
                    uo.a = e.d.a;
                    getClient().g(e.a).f(destinationName, uo).a().c();
                    // A copy that returns after the progress flag was set is counted as failed.
                    success = !status.isFlagSet();
                }
                catch (com.onedrive.sdk.core.b_2 error) {
                    success = false;
                }
                // The path is recorded whether or not the copy succeeded.
                copiedPaths.add(newPath);
                if (success) {
                    return OperationResult.createSuccess();
                }
                return OperationResult.createFailed(getStringResource(R.string.unable_copy_file) + ":\n" + entryPath);
            }

            @Override
            public void onFinished() {
            }
        });
        task.getWorker().getProgressDialog().setShowAction(new Action() {
            @Override
            public void execute() {
                if (!AppUiHelper.hasSelection(task.getWorker().getProgressDialog())) {
                    return;
                }
                String[] entries = (String[]) copiedPaths.toArray(new String[0]);
                notifySelection(currentEntry, entries);
                reloadFolder();
            }
        });
        task.getWorker().getProgressDialog().setClickActionListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                String[] entries = (String[]) copiedPaths.toArray(new String[0]);
                openFolder(currentEntry, entries);
            }
        });
        TaskRegistry.getInstance().addTask(task.getWorker().getProgressDialog());
        task.startWorker();
    }

    /**
     * Starts a sign-in with a new u2.b_2, calling b() on any previous helper first. Success stores
     * the service in serviceHolder, which getService then returns, and calls callback.c(null);
     * failure passes the error to callback.b. Nothing is forwarded once the fragment is destroyed.
     * Because the method is synchronized, two calls cannot replace authHelper at the same time.
     */
    synchronized void authenticate(final boolean manual, final a3.f_2 callback) {
        a3.f_2 loginListener = new a3.f_2() {
            @Override
            public void b(com.onedrive.sdk.core.b_2 error) {
                if (isDestroyed()) {
                    return;
                }
                callback.b(error);
            }

            public void onSuccess(d0_2 service) {
                if (isDestroyed()) {
                    return;
                }
                serviceHolder.set(service);
                callback.c(null);
            }

            @Override
            public void c(Object result) {
                onSuccess((d0_2) result);
            }
        };
        if (authHelper != null) {
            authHelper.b();
        }
        authHelper = new u2.b_2(getActivity());
        authHelper.e(manual, loginListener);
    }

    @Override
    protected void moveItems(FileEntry[] list) {
        Bundle params = new Bundle();
        params.putString("explorer-root", accountId);
        pickMoveDestination(list, StorageType.ONE_DRIVE, params);
    }

    @Override
    protected void moveItemsTo(final FileEntry[] list, final String path) {
        final ObjectHolder destinationHolder = new ObjectHolder();
        final List movedPaths = new ArrayList();
        final EntryTask task = new EntryTask(getContext(), list, null);
        task.updateNotification(getStringResource(R.string.move_to), R.drawable.ic_move_to, R.drawable.ic_notif_move_to, getStringResource(R.string.destination) + ": " + path);
        final OperationStatus status = task.getWorker().getProgress();
        task.setCallback(new EntryTask.TaskCallback() {
            @Override
            public boolean onPrepare() {
                for (FileEntry entry : list) {
                    // The "/" suffix keeps siblings that share a prefix apart: source /a blocks /a
                    // and /a/b but not /ab.
                    String e = entry.getPath();
                    // Refuses when the destination path is a source path or lies below one, which
                    // covers moving a folder into itself or into one of its subfolders.
                    if (path.equals(e) || path.startsWith(e + "/")) {
                        messenger.showLongToast(getStringResource(R.string.contains_destination_folder) + ":\n" + path);
                        return false;
                    }
                }
                m0_2 destinationItem;
                try {
                    // The destination is kept in destinationHolder, so processItem and the later
                    // actions reuse it without another request.
                    destinationItem = fetchItem(path, false, false);
                }
                catch (ExplorerException ignore) {
                    messenger.showLongToast(getStringResource(R.string.operation_failed));
                    return false;
                }
                if (destinationItem == null) {
                    messenger.showLongToast(getStringResource(R.string.file_not_found) + ":\n" + path);
                    return false;
                }
                OneDriveFileEntry destination = new OneDriveFileEntry(OneDriveFragment.this, OneDriveFragment.this, destinationItem);
                destinationHolder.setValue(destination);
                return true;
            }

            @Override
            public OperationResult processItem(FileEntry entry) {
                m0_2 obj = ((OneDriveFileEntry) entry).getItem();
                OneDriveFileEntry destination = (OneDriveFileEntry) destinationHolder.getValue();
                StorageFile targetFile = new StorageFile(destination.getPath(), entry.getFullName());
                try {
                    boolean hasExisting = false;
                    m0_2 existingEntry;
                    try {
                        // A clash is detected by looking up destination/name on the server.
                        existingEntry = fetchItem(targetFile.getPath(), false, false);
                    }
                    catch (ExplorerException ignore) {
                        return OperationResult.createFailed(null);
                    }
                    if (existingEntry != null) {
                        hasExisting = true;
                        final ObjectHolder errorHolder = new ObjectHolder();
                        // resolveConflict gets a transform that proposes resolveUniquePath's free
                        // path. apply cannot throw ExplorerException, so the error is parked in
                        // errorHolder and checked right after.
                        StorageFile newFile = task.getWorker().resolveConflict(targetFile, new FileTransform() {
                            @Override
                            public StorageFile apply(StorageFile file) {
                                String uniquePath;
                                try {
                                    uniquePath = resolveUniquePath(file.getPath());
                                }
                                catch (ExplorerException e) {
                                    errorHolder.setValue(e);
                                    return null;
                                }
                                return new StorageFile(uniquePath);
                            }
                        });
                        if (errorHolder.getValue() != null) {
                            return OperationResult.createFailed(null);
                        }
                        // Null from resolveConflict ends this entry as canceled.
                        if (newFile == null) {
                            return OperationResult.createCanceled();
                        }
                        // This compares identity, not equality. Getting the same StorageFile
                        // object back means keep the clashing target and merge into it; any other
                        // file, such as a numbered one, is moved as a plain rename.
                        hasExisting = newFile == targetFile;
                        targetFile = newFile;
                    }
                    if (hasExisting) {
                        OneDriveFileEntry destinationEntry = (OneDriveFileEntry) destinationHolder.getValue();
                        // Merges into the clashing target, with the destination folder's a as the
                        // new parent.
                        moveInto(obj, targetFile, destinationEntry.getItem().a);
                    }
                    else {
                        // A plain move is one update: c is set to the target name and d.a to the
                        // destination's a, then sent with g on the item by id.
                        m0_2 uo = new m0_2();
                        uo.c = targetFile.getName();
                        uo.d = new q0_2();
                        uo.d.a = ((OneDriveFileEntry) destinationHolder.getValue()).getItem().a;
                        getClient().g(obj.a).a().g(uo);
                    }
                    movedPaths.add(targetFile.getPath());
                    return OperationResult.createSuccess();
                }
                catch (Exception e) {
                    // Any failure, SDK errors included, becomes a failed result that names the
                    // source path.
                    return OperationResult.createFailed(getStringResource(R.string.unable_move_file) + ":\n" + entry.getPath());
                }
            }

            // Reads the source by id with its children (getItemByPath fetches by id) and moves
            // each child into destinationFile under its own name, with newParentId as its parent.
            // It stops between children once the progress flag is set; a source that is gone or
            // has no child list is skipped.
            private void moveChildren(m0_2 source, StorageFile destinationFile, String newParentId) throws ExplorerException {
                o_2 topFolder = getItemByPath(source.a);
                if (topFolder == null) {
                    return;
                }
                c3.a_2 children = topFolder.i;
                if (children == null) {
                    return;
                }
                for (m0_2 child : (List<m0_2>) children.b()) {
                    if (status.isFlagSet()) {
                        break;
                    }
                    StorageFile childFile = new StorageFile(destinationFile, child.c);
                    moveInto(child, childFile, newParentId);
                }
            }

            // Moves source to destinationFile. If that path holds an item with f set, the folders
            // are merged: source's children move in one by one, recursing for clashing subfolders,
            // and the emptied source is deleted. If the path holds an item without f, that item is
            // deleted first, and the source is then moved with a name and parent update.
            private void moveInto(m0_2 source, StorageFile destinationFile, String newParentId) throws ExplorerException {
                o_2 existing = fetchItem(destinationFile.getPath(), false, false);
                if (existing != null) {
                    if (existing.f != null) {
                        moveChildren(source, destinationFile, existing.a);
                        // When stopped, the source is kept, because some of its children may still
                        // be inside it.
                        if (!status.isFlagSet()) {
                            getClient().g(source.a).a().delete();
                        }
                        return;
                    }
                    getClient().g(existing.a).a().delete();
                }
                m0_2 uo = new m0_2();
                uo.c = destinationFile.getName();
                uo.d = new q0_2();
                uo.d.a = newParentId;
                getClient().g(source.a).a().g(uo);
            }

            @Override
            public void onFinished() {
            }
        });
        task.getWorker().getProgressDialog().setShowAction(new Action() {
            @Override
            public void execute() {
                if (!AppUiHelper.hasSelection(task.getWorker().getProgressDialog())) {
                    return;
                }
                // Selects the moved paths in the destination; nothing happens if onPrepare never
                // stored a destination.
                OneDriveFileEntry destination = (OneDriveFileEntry) destinationHolder.getValue();
                if (destination != null) {
                    String[] entries = (String[]) movedPaths.toArray(new String[0]);
                    notifySelection(destination, entries);
                }
            }
        });
        task.getWorker().getProgressDialog().setClickActionListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                OneDriveFileEntry destination = (OneDriveFileEntry) destinationHolder.getValue();
                if (destination != null) {
                    String[] entries = (String[]) movedPaths.toArray(new String[0]);
                    openFolder(destination, entries);
                }
            }
        });
        TaskRegistry.getInstance().addTask(task.getWorker().getProgressDialog());
        task.startWorker();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Turns any ExplorerException into null, so callers cannot tell a missing item from a failed
     * request.
     */
    private m0_2 fetchItemOrNull(String id, boolean fetchById, boolean loadChildren) {
        m0_2 result;
        try {
            result = fetchItem(id, fetchById, loadChildren);
        }
        catch (ExplorerException e) {
            result = null;
        }
        return result;
    }

    /**
     * MicrosoftAccount sign-ins ask for children with their thumbnails expanded plus the item's
     * own thumbnails; other authenticators get children and thumbnails without nesting.
     */
    private String getExpandParam() {
        String param;
        if (getService().getAuthenticator().e().c() == z2.a_2.MicrosoftAccount) {
            param = "children(expand=thumbnails),thumbnails";
        }
        else {
            param = "children,thumbnails";
        }
        return param;
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable();
    }

    /**
     * Throws UnsupportedOperationException until authenticate has stored a service. connectAccount
     * relies on this to start sign-in, and getClient, and through it every drive request, passes
     * through here.
     */
    public d0_2 getService() {
        if (serviceHolder.get() == null) {
            throw new UnsupportedOperationException("Unable to generate a new service object");
        }
        return (d0_2) serviceHolder.get();
    }

    /**
     * With accountId set, opens that drive by id; otherwise it opens the service's default drive,
     * which verifyConnection reads on a first sign-in before showDrive fills accountId.
     */
    @Override
    public v_2 getClient() {
        if (accountId != null) {
            return getService().getDrive(accountId);
        }
        return getService().getDrive();
    }

    @Override
    public m0_2 getItemByPath(String path) throws ExplorerException {
        return fetchItem(path, true, true);
    }
}
