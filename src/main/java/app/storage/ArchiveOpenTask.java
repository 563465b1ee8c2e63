/*
 * Lists an archive's entries and extracts single entries, with each job running inside a
 * TaskDialog and its result posted back through a Handler. Starting either job first cancels any
 * dialog and extraction still in progress, then creates a new dialog and installs a password
 * provider that uses it. openArchive returns a map from path to entry, with missing parent folders
 * added above file entries. extractEntry writes one entry into the temporary folder and returns
 * the file it wrote. Each job reports a success flag and hands the dialog an error message, which
 * is null on success.
 */
package app.storage;

import android.content.Context;
import android.os.Handler;
import android.os.OperationCanceledException;

import app.archive.ArchiveExtractor2;
import app.archive.ArchiveTask;
import app.browser.ObjectHolder;
import app.browser.ToggleState;
import app.common.ButtonType;
import app.explorer.ArchiveEntry;
import app.files.InputDialogs;
import app.files.StoragePaths;
import app.files2.ExtendedAlertDialog;
import app.files2.StorageFile;
import app.model.FileOperationException;
import app.model.NameProvider;
import app.model.ResultCallback2;

import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ArchiveOpenTask {
    private static final String TAG = "q2.b";

    final private ArchiveExtractor2 archive;
    final private Context context;
    private TaskDialog progressDialog;
    /**
     * Created on the thread that constructs this object, so the callbacks are posted to that
     * thread's looper.
     */
    private final Handler handler = new Handler();

    public ArchiveOpenTask(Context context, StorageFile dest) {
        if (dest == null) {
            throw new IllegalArgumentException("No dest file!");
        }
        this.context = context;
        this.archive = new ArchiveExtractor2(dest);
    }

    /**
     * Throws OperationCanceledException once the current dialog is cancelled. openArchive checks
     * this for each entry, so a cancel stops the listing at the next entry.
     */
    private void checkCancelled() {
        if (progressDialog != null && progressDialog.isCancelled()) {
            throw new OperationCanceledException();
        }
    }

    /**
     * Always returns text: a cancellation and a FileOperationException each get their own message,
     * and any other exception, or a null description, falls back to operation_failed.
     */
    private String getErrorMessage(Exception e) {
        String msg = null;
        if (e instanceof OperationCanceledException) {
            msg = context.getString(R.string.operation_canceled);
        } else if (e instanceof FileOperationException) {
            msg = ((FileOperationException) e).describe(context);
        }
        if (msg == null) {
            msg = context.getString(R.string.operation_failed);
        }
        return msg;
    }

    /**
     * The prompt is shown through whatever progressDialog holds at the moment a password is
     * requested, so it follows the current dialog; any answer other than positive yields null.
     */
    private void setupCancelCheck() {
        ObjectHolder holder = new ObjectHolder();
        ExtendedAlertDialog dlg = InputDialogs.showPasswordPrompt(context, holder);
        archive.setPasswordProvider(new NameProvider() {

            @Override
            public String getName() {
                if (progressDialog != null && progressDialog.showDialog(dlg).getOrder() == ButtonType.POSITIVE) {
                    return (String) holder.getValue();
                }
                return null;
            }
        });
    }

    /**
     * Does nothing before the first job; after that it cancels the dialog and asks the extractor
     * to cancel as well.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            archive.cancel();
        }
    }

    public void openArchive(final ResultCallback2 callback) {
        dismissProgress();
        String title = context.getString(R.string.zip_viewer);
        String message = archive.getSource().getAbsolutePath();
        progressDialog = new TaskDialog(context, title, message);
        // Captured so the runnable keeps its own dialog even if a later call replaces
        // progressDialog.
        final TaskDialog dialog = progressDialog;
        setupCancelCheck();
        progressDialog.runTask(new Runnable() {
            @Override
            public void run() {
                final Map<String, ArchiveEntry> entries = new HashMap<String, ArchiveEntry>();
                final ToggleState ret = new ToggleState();
                String msg = null;
                try {
                    // Paths must be unique: a second entry with a path already seen aborts with
                    // DUPLICATE_ENTRY, which getErrorMessage turns into text.
                    archive.extract(new ArchiveTask.EntryCallback() {
                        @Override
                        public void onEntry(Object item, ArchiveEntry entry) throws FileOperationException {
                            checkCancelled();
                            if (entries.containsKey(entry.getPath())) {
                                throw new FileOperationException(FileOperationException.ErrorType.DUPLICATE_ENTRY, entry.getPath());
                            } else {
                                entries.put(entry.getPath(), entry);
                            }
                        }
                    });
                    // add the missing parent paths of every entry
                    for (ArchiveEntry e : new ArrayList<ArchiveEntry>(entries.values())) {
                        // The loop runs over a copy because parents are added to the map inside
                        // it. A directory entry starts no walk of its own.
                        if (e.isDirectory()) {
                            continue;
                        }

                        String path = e.getPath();
                        int i;
                        // Walks up one segment at a time and stops at the first parent already
                        // present. For a/b/c.txt with neither folder listed, a/b and then a are
                        // added; a path without a slash adds nothing.
                        while ((i = path.lastIndexOf("/")) != -1) {
                            path = path.substring(0, i);
                            if (entries.containsKey(path)) {
                                break;
                            }
                            // Each synthetic entry gets the map's current size as its first
                            // argument, so each one added gets a different value.
                            entries.put(path, new ArchiveEntry(entries.size(), path, 0, 0, true, false, false, false));
                        }
                    }
                    // Set only once both the listing and the parent pass finish, so a failure
                    // reports false together with whatever entries were collected.
                    ret.setEnabled(true);
                } catch (Exception e) {
                    msg = getErrorMessage(e);
                } finally {
                    // Posted from finally, so the callback runs on the handler's thread whether
                    // the job succeeded or failed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(ret.isEnabled(), entries);
                        }
                    });
                }
                // Null after success; otherwise the message from getErrorMessage.
                dialog.setPathToOpen(msg);
            }
        });
    }

    public void extractEntry(final ArchiveEntry entry, final ResultCallback2 callback) {
        dismissProgress();
        String title = context.getString(R.string.zip_viewer);
        String message = entry.getPath();
        progressDialog = new TaskDialog(context, title, message);
        final TaskDialog dialog = progressDialog;
        setupCancelCheck();
        progressDialog.runTask(new Runnable() {
            @Override
            public void run() {
                final ToggleState ret = new ToggleState();
                final ObjectHolder holder = new ObjectHolder();
                String msg = null;
                try {
                    StorageFile dir = StoragePaths.ensureTempDir();
                    // Only the entry's last name segment is kept: docs/readme.txt becomes
                    // readme.txt inside the temporary folder.
                    StorageFile target = new StorageFile(dir, new StorageFile(entry.getPath()).getName());
                    archive.extractCancelable(entry, target, dialog.getCancelToken());
                    ret.setEnabled(true);
                    // The holder stays empty on failure, so the callback then receives null.
                    holder.setValue(target);
                } catch (Exception e) {
                    msg = getErrorMessage(e);
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(ret.isEnabled(), holder.getValue());
                        }
                    });
                }
                dialog.setPathToOpen(msg);
            }
        });
    }
}
