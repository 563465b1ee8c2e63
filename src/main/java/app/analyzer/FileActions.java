/*
 * Builds the context-menu actions for selected browser items and carries out each one: delete,
 * recycle and restore, copy, move and paste, compress and extract, encrypt and decrypt, hide and
 * show, rename, wallpaper, edit, shortcut, media-store changes and app uninstall. The action lists
 * (getActions, getActionsFor, recycleBinActions) return MenuItem objects whose debounced listeners
 * call the public operations here. Most operations first run checks, then open a confirmation or
 * input dialog, and only in its accept callback build a background task. The flows that use a
 * result snapshot take it from host.createResult before starting, so the task's show action can
 * restore or change the selection when the task ends. Started tasks are registered with
 * TaskRegistry, which also holds the shared clipboard read and filled by copy, cut and paste.
 */
package app.analyzer;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.drawable.IconCompat;

import app.analysis.BaseExplorerFragment;
import app.analysis.HomeFragment;
import app.browse.ExplorerActivity;
import app.browse.FileExplorerFragment;
import app.browse.ItemListFragment;
import app.browse.MediaListFragment;
import app.browse.RecentFragment;
import app.browser.ActionItem;
import app.browser.BrowsableItem;
import app.browser.ConfigValue;
import app.browser.FileSelection;
import app.browser.LockedToggle;
import app.browser.MenuItem;
import app.browser.PixelSize;
import app.browser.ProgressDialog;
import app.chooser2.ChooserFragment;
import app.common.Action;
import app.common.BaseTask;
import app.common.FileType;
import app.common.TaskFactory;
import app.archive.ArchiveExtractor2;
import app.archive2.CompressTask;
import app.archive2.ExtractTask;
import app.explorer.AppEntry;
import app.explorer.AppEntry2;
import app.explorer.ArchiveOptions;
import app.explorer.FileInfoPair;
import app.explorer.FileSystemEntry;
import app.explorer.FileTarget;
import app.explorer.HiddenFilesFolder;
import app.explorer.IconResolver;
import app.explorer.ItemPair;
import app.explorer.ItemWrapper;
import app.explorer.LocalFileEntry;
import app.explorer.RecentItem;
import app.explorer.RecycleBinFolder;
import app.explorer.RecycledFileInfo;
import app.files.AppUiHelper;
import app.files.ArchiveTypes;
import app.files.ChooserActions;
import app.files.CryptoKeys;
import app.files.FileDialogs;
import app.files.InputDialogs;
import app.files.ViewBuilder;
import app.files.ViewRefresh;
import app.files2.AppUtils;
import app.files2.DialogUtils;
import app.files2.DebouncedClickListener;
import app.files2.ExtendedAlertDialog;
import app.files2.FileOpener;
import app.files2.FileUtils;
import app.files2.MediaStoreUtils;
import app.files2.StorageAccess;
import app.files2.StorageFile;
import app.files2.StorageUtils;
import app.files2.ThumbnailLoader;
import app.model.AnalysisType;
import app.model.BooleanCallback;
import app.model.LibraryType;
import app.model.MediaAction;
import app.model.PathsCallback;
import app.model.PreferenceKey;
import app.model.SplitArchives;
import app.model.TransferMode;
import app.storage.ArchiveExtractTask;
import app.storage.ArchiveTask;
import app.storage.CryptTask;
import app.storage.DeleteSystemTask;
import app.storage.HideTask;
import app.storage.MediaRepairer;
import app.storage.MoveTask;
import app.storage.RecycleBinRestorer;
import app.storage.RecycleTask;

import com.torvazo.common.MyFileProvider;
import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

public class FileActions extends BaseActivityHelper {

    private static final String TAG = "p2.l";

    /**
     * Package name of the app whose uninstall was last requested; set by uninstallApp and read
     * once, then cleared, by takePendingPackageName.
     */
    private String pendingPackageName;

    public FileActions(ActivityHost chooser) {
        super(chooser);
    }

    /**
     * Deletes the files permanently in a background DeleteSystemTask. When inRecycleBin is set,
     * the notification text reads "Location: Recycle bin" so the user can tell a bin purge from an
     * ordinary delete. When the task ends, the selection snapshot taken before it started is
     * restored, and a non-null callback gets true only if the conflict policy holds no message.
     */
    private void deleteFiles(final StorageFile[] files, boolean inRecycleBin, final BooleanCallback callback) {
        // Snapshot taken before the task starts, so the finish action can put the selection back
        // as it was.
        final ItemPair result = host.createResult();
        final DeleteSystemTask task = new DeleteSystemTask(activity, files);
        if (inRecycleBin) {
            task.getJob().getLoadMode().setNotificationText(activity.getString(R.string.location) + ": " + activity.getString(
                    R.string.recycle_bin));
        }
        task.getJob().setShowAction(new Action() {
            public void execute() {
                host.restoreSelection(result);
                if (callback != null) {
                    callback.onToggle(task.getJob().getConflictPolicy().getMessage() == null);
                }
            }
        });

        // The task's job is registered before start() so the registry already tracks it if the
        // task finishes quickly.
        TaskRegistry.getInstance().addTask(task.getJob());
        task.start();
    }

    public void extractSelected(BrowsableItem item) {
        extractItem(ChooserActions.toFile(item));
    }

    /**
     * Opens the details dialog, adding extra data that depends on the item's concrete type. Hidden
     * or encrypted entries add the hiding or encryption date. Recycle-bin entries add the trash
     * file and the deletion date. App entries add their ApplicationInfo, and AppEntry also adds
     * its package file. Any other item shows only the file itself.
     */
    public void showDetails(BrowsableItem item) {
        StorageFile file = ChooserActions.toFile(item);
        StorageFile reference = null;
        ActionItem action = null;
        ApplicationInfo appInfo = null;
        if (item instanceof HiddenFilesFolder) {
            RecentItem hfile = ((HiddenFilesFolder) item).getEntry();
            String date = FileUtils.formatDateMillis(hfile.getDate().getTime());
            // Only the HIDDEN and ENCRYPTED reference types have a date label; any other type
            // throws rather than showing an unlabeled date.
            switch (hfile.getType()) {
                case HIDDEN:
                    action = new ActionItem(activity.getString(R.string.hidden_date), date);
                    break;
                case ENCRYPTED:
                    action = new ActionItem(activity.getString(R.string.encryption_date), date);
                    break;
                default:
                    throw new IllegalArgumentException("Unk. file reference type: " + hfile.getType());
            }
        } else if (item instanceof RecycleBinFolder) {
            reference = ((RecycleBinFolder) item).getTrashFile();
            String date = FileUtils.formatDateMillis(((RecycleBinFolder) item).getBookmark().getDeletedDate().getTime());
            action = new ActionItem(activity.getString(R.string.recycling_date), date);
        } else if (item instanceof AppEntry2) {
            appInfo = ((AppEntry2) item).getApplicationInfo();
        } else if (item instanceof AppEntry) {
            reference = ((AppEntry) item).getPackageFile();
            appInfo = ((AppEntry) item).getAppInfo();
        }
        FileDialogs.showDetailsDialog(activity, file, reference, appInfo, action);
    }

    /**
     * Shows a warning dialog before a permanent delete. The caption is the remove label followed
     * by the item count from formatQuantity, with singular or plural wording. The body text is the
     * "delete all files in trash" message when includeRecycleBin is set, and the "delete selected
     * permanently" message otherwise. Accepting runs deleteFiles with no callback and returns
     * true.
     */
    private void confirmPermanentDelete(final StorageFile[] files, boolean inRecycleBin, boolean includeRecycleBin) {
        String caption = activity.getString(R.string.remove) + " "
                + AppUtils.formatQuantity(activity, files.length, R.string.item, R.string.items);
        String message = includeRecycleBin ? activity.getString(R.string.sure_delete_permanently_all_files_in_trash)
                : activity.getString(R.string.sure_delete_selected_files_permanently);

        ExtendedAlertDialog alert = ExtendedAlertDialog.createWithMessage(activity, caption, message);
        alert.setMessageIcon(AppUiHelper.getDefaultBodyIcon(activity, R.drawable.ic_warning));
        DialogUtils.showAcceptDialog(alert, new Action.BooleanAction() {
            @Override
            public boolean execute() {
                deleteFiles(files, inRecycleBin, null);
                return true;
            }
        });
    }

    /**
     * Shows the decompression dialog for the archive, prefilled with a target next to the archive
     * derived by ExtractTask.resolveSiblingFile. The folder button lets the user pick a
     * destination through the host. The accept handler checks the input, makes sure the output
     * folder exists and is writable, and then starts runExtraction. Each rejected check shows a
     * toast and returns false to the dialog.
     */
    private void extractArchive(final StorageFile file) {
        final StorageFile f = ExtractTask.resolveSiblingFile(file);
        final FileTarget target = new FileTarget(f.getParent(), f.getName());
        InputDialogs.showDecompressionParams(activity, activity.getString(R.string.extract), target,
                new Action.BiConsumer<String, Action.Consumer>() {
                    @Override
                    public void accept(String path, Action.Consumer callback) {
                        host.pickFolder(activity.getString(R.string.uncompress_to), path, callback);
                    }
                }, new Action.BooleanAction() {
                    @Override
                    public boolean execute() {
                        // A name is only required when the target is not a single path, meaning a
                        // new subfolder name was typed. It must be non-blank and pass the
                        // file-name rules.
                        if (!target.isSinglePath()) {
                            if (AppUtils.isBlank(target.getName())) {
                                AppUtils.showLongToast(activity, activity.getString(R.string.invalid_file_name));
                                return false;
                            }
                            if (!app.files2.FileActions.checkValidName(activity, target.getName())) {
                                return false;
                            }
                        }
                        // The chosen path must resolve to an existing directory before the target
                        // is resolved; otherwise the user gets an "invalid path" toast.
                        StorageFile dir = FileUtils.existingDir(target.getPath());
                        if (dir == null) {
                            AppUtils.showLongToast(activity, activity.getString(R.string.invalid_path));
                            return false;
                        }
                        target.resolve();
                        StorageFile out = target.getFile();
                        // An existing output must be a writable directory. A missing one is
                        // created with mkdirs, but only after the closest existing ancestor passes
                        // the writable check. Success is judged by exists(), not by the mkdirs
                        // return value.
                        if (out.exists()) {
                            if (!out.isDirectory()) {
                                AppUtils.showLongToast(activity, activity.getString(R.string.indicated_path_is_not_directory) + ":\n" + out);
                                return false;
                            } else if (!app.files2.FileActions.checkWritable(activity, out)) {
                                return false;
                            }
                        } else {
                            StorageFile firstParent = FileUtils.firstExistingAncestor(out, null);
                            if (!app.files2.FileActions.checkWritable(activity, firstParent)) {
                                return false;
                            }
                            out.mkdirs();
                            if (!out.exists()) {
                                AppUtils
                                        .showLongToast(activity, activity.getString(R.string.unable_create_file) + ":\n" + out);
                                return false;
                            }
                        }

                        runExtraction(file, target);
                        return true;
                    }
                });
    }

    /**
     * Runs the archive task into the resolved target and wires both completion hooks to the same
     * file list, so that selecting and opening show identical results. For a single-path target,
     * that folder is the parent and the selection is every extracted file. Otherwise the parent is
     * the folder above the target, and the selection is the single new output folder.
     */
    private void runExtraction(final StorageFile file, final FileTarget target) {
        final ItemPair result = host.createResult();
        final ArchiveTask archiveTask = new ArchiveTask(activity, file, target.getFile());
        final StorageFile parent = target.isSinglePath() ? target.getFile() : target.getFile().getParentFile();
        final Action.Supplier<StorageFile[]> selectionSupplier = new Action.Supplier<StorageFile[]>() {
            @Override
            public StorageFile[] execute() {
                if (target.isSinglePath()) {
                    // This cast relies on the ArchiveTask built from a file and a destination
                    // exposing an ExtractTask as its archive.
                    return ((ExtractTask) archiveTask.getArchive()).getExtractedFiles();
                }
                return new StorageFile[]{target.getFile()};
            }
        };
        // The supplier is called lazily inside the hooks, so it reads the extracted files only
        // after the task has produced them.
        archiveTask.getWorker().getProgressNotification().setShowAction(new Action() {
            public void execute() {
                host.selectFiles(result, parent, selectionSupplier.execute());
            }
        });
        archiveTask.getWorker().getProgressNotification().setClickActionListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                host.openFiles(parent, selectionSupplier.execute());
            }
        });

        TaskRegistry.getInstance().addTask(archiveTask.getWorker().getProgressNotification());
        archiveTask.run();
    }

    /**
     * Directories are never images; for files the decision is FileUtils' category lookup. Both the
     * edit and the wallpaper menu entries depend on this test.
     */
    private boolean isImage(BrowsableItem item) {
        if (item.isDirectory()) {
            return false;
        }
        return FileUtils.categoryOfFile(ChooserActions.toFile(item)) == FileType.IMAGE;
    }

    /**
     * Returns the stored package name and clears it, so a second call returns null until
     * uninstallApp stores a new one.
     */
    public String takePendingPackageName() {
        String packageName = pendingPackageName;
        pendingPackageName = null;
        return packageName;
    }

    public void compressSelected(BrowsableItem[] items) {
        compressFiles(ChooserActions.toFiles(items));
    }

    // Processes the decryption of a file
    public void decryptItem(BrowsableItem item) {
        decryptFile(ChooserActions.toFile(item));
    }

    // Checks in the background whether the files can go to the recycle bin, then asks how to delete them
    public void confirmDelete(final StorageFile[] files, final BooleanCallback callback) {
        ViewRefresh.refreshUnlessBusy(activity, ProgressDialog.builder().setType(new TaskFactory() {
            @Override
            public Action createTask(LockedToggle toggle) {
                final boolean recycleBinEnabled = environment.isEnabledRecycleBin();
                boolean mixed = false;
                if (recycleBinEnabled) {
                    for (StorageFile file : files) {
                        if (toggle.isEnabled()) {
                            return null;
                        }
                        if (StorageAccess.isOnSecondaryStorage(file)) {
                            mixed = true;
                            break;
                        }
                    }
                }
                // Copied into a final local so the anonymous Action can capture it; mixed itself
                // is reassigned in the loop.
                final boolean external = mixed;
                return new Action() {
                    @Override
                    public void execute() {
                        trashFiles(files, recycleBinEnabled, external, callback);
                    }
                };
            }
        }));
    }

    // Processes the decryption of a file
    public void decryptFile(StorageFile file) {
        askPasswordAndCrypt(file, false);
    }

    // Processes the encryption of a file
    public void encryptFile(StorageFile file) {
        askPasswordAndCrypt(file, true);
    }

    // Only images can be edited
    private boolean canEdit(BrowsableItem item) {
        return isImage(item);
    }

    // Determines if you can create a shortcut to the home screen using the current available APIs
    private boolean canCreateShortcut() {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(activity);
    }

    /**
     * True only for a selection of exactly one item whose file ArchiveTypes recognises as an
     * archive. getActions uses it to offer extract instead of compress.
     */
    public boolean isExtractable(BrowsableItem... items) {
        return items.length == 1 && ArchiveTypes.isArchiveFile(ChooserActions.toFile(items[0]));
    }

    /**
     * Used when a recycle is not possible for this operation. It shows the delete dialog with
     * recycling turned off and a notice text. Whatever value the dialog passes back, the files are
     * deleted permanently.
     */
    public void deleteAfterNotice(final StorageFile[] files) {
        TextView msgView = ViewBuilder
                .createTextView(activity, null, activity.getString(R.string.recycle_bin_not_available_for_operation));
        FileDialogs.confirmDelete(activity, files, false, msgView, new Action.Consumer<Boolean>() {
            @Override
            public void accept(Boolean confirmed) {
                deleteFiles(files, false, null);
            }
        });
    }

    /**
     * Checks that the folder is writable, then lets the user choose between a new folder or a new
     * file and enter a name. The name handler checks validity and that nothing with that name
     * exists, then creates the entry. A new regular file is also inserted into the media store.
     * The listing is then refreshed with the new path highlighted. A failed create shows a toast
     * but still returns true, so the name counts as accepted.
     */
    public void createNewItem(BrowsableItem dir) {
        final StorageFile file = ChooserActions.toFile(dir);
        if (!app.files2.FileActions.checkWritable(activity, file)) {
            return;
        }
        ChooserActions.showAddNewMenu(activity, new Action.Consumer<Boolean>() {
            @Override
            public void accept(final Boolean isDirCommand) {
                ChooserActions.showNewItemDialog(activity, isDirCommand, new Action.Matcher2<String>() {
                    @Override
                    public boolean test(String filename) {
                        if (!app.files2.FileActions.checkValidName(activity, filename)) {
                            return false;
                        }
                        StorageFile newFile = new StorageFile(file, filename);
                        // check if there exists a file with same name
                        if (!app.files2.FileActions.checkNotExisting(activity, newFile)) {
                            return false;
                        }
                        boolean createSuccess;
                        if (isDirCommand) {
                            createSuccess = FileUtils.createDir(newFile);
                        } else {
                            createSuccess = FileUtils.createFile(newFile);
                        }
                        if (createSuccess) {
                            if (newFile.isFile()) {
                                MediaStoreUtils.insertFileMedia(activity.getContentResolver(), newFile);
                            }
                            host.showItems(dir, newFile.getAbsolutePath());
                        } else {
                            AppUtils.showLongToast(activity, activity.getString(R.string.operation_failed));
                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * An app can be uninstalled only when FLAG_SYSTEM is clear in its flags. For example, flags
     * holding FLAG_SYSTEM give a masked value other than 0, and the uninstall entry is disabled.
     */
    private boolean canUninstall(ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    /**
     * The file must exist and be writable, and so must its parent folder, since the result is
     * written next to it. Encryption also refuses symlinks. The password handler rejects anything
     * AppUiHelper finds invalid and anything over 16 characters; for example, a 17-character
     * password gets the "maximum characters (16)" toast and the dialog stays unresolved.
     * Encryption asks for a new password with a warning to remember it, while decryption asks once
     * for the existing one.
     */
    private void askPasswordAndCrypt(final StorageFile file, final boolean encrypt) {
        if (!app.files2.FileActions.checkExists(activity, file)) {
            return;
        }
        if (!app.files2.FileActions.checkWritable(activity, file)) {
            return;
        }
        if (!app.files2.FileActions.checkWritable(activity, file.getParentFile())) {
            return;
        }
        if (encrypt && !app.files2.FileActions.checkNotSymlink(activity, file)) {
            return;
        }
        String caption = activity.getString(encrypt ? R.string.encrypt : R.string.decrypt);
        Action.Matcher2<String> matcher = new Action.Matcher2<String>() {
            @Override
            public boolean test(String password) {
                if (!AppUiHelper.isValidPassword(activity, password)) {
                    return false;
                } else if (password.length() > 16) {
                    AppUtils.showLongToast(activity, activity.getString(R.string.invalid_password) + ". "
                            + activity.getString(R.string.maximum_characters) + " (16)");
                    return false;
                }
                runCipherTask(file, password, encrypt);
                return true;
            }
        };
        if (encrypt) {
            final String message = activity.getString(R.string.remember_password_to_decrypt_file);
            InputDialogs.showNewPassword(activity, caption, message, R.drawable.ic_warning, true, matcher, null);
        } else {
            InputDialogs.showConfirmedPrompt(activity, caption, activity.getString(R.string.password), matcher, null);
        }
    }

    /**
     * Runs the CryptTask in the background. When it finishes, the output file is selected in the
     * source folder if it exists; otherwise the earlier selection is restored. Clicking the
     * notification opens the source folder in the ENCRYPTED library after encrypting, or in ROOT
     * after decrypting, highlighting the output when there is one and nothing otherwise.
     */
    private void runCipherTask(final StorageFile file, final String password, final boolean encrypt) {
        final ItemPair result = host.createResult();
        final CryptTask task = new CryptTask(activity, file, password, encrypt);
        task.getWorker().getNotification().setShowAction(new Action() {
            public void execute() {
                StorageFile target = task.getCryptJob().getOutputFile();
                if (target == null || !target.exists()) {
                    host.restoreSelection(result);
                    return;
                }
                host.selectFiles(result, file.getParentFile(), target);
            }
        });
        task.getWorker().getNotification().setClickActionListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                StorageFile target = task.getCryptJob().getOutputFile();
                // The output can be null, for example when the task failed, so an empty array is
                // passed in place of a one-element array holding null.
                StorageFile[] files = target != null ? new StorageFile[]{target} : new StorageFile[]{};
                if (encrypt) {
                    host.openLocation(LibraryType.ENCRYPTED, file.getParentFile(), files);
                } else {
                    host.openLocation(LibraryType.ROOT, file.getParentFile(), files);
                }
            }
        });

        TaskRegistry.getInstance().addTask(task.getWorker().getNotification());
        task.start();
    }

    // Asks whether to move the files to the recycle bin or to delete them permanently
    final void trashFiles(final StorageFile[] files, boolean recycleBinEnabled, boolean isSecondaryStorage,
                          final BooleanCallback callback) {
        // Recycling is offered only when the bin is enabled and no file is on secondary storage.
        // The notice explains why it is missing: bin disabled gives one message, external files
        // give another, and when recycling is allowed there is no notice. The dialog's boolean
        // picks the path: true recycles through deleteAfterConfirm, false deletes permanently.
        boolean recycleEnabled = recycleBinEnabled && !isSecondaryStorage;
        TextView messageView = null;
        if (!recycleBinEnabled) {
            messageView = ViewBuilder.createTextView(activity, null, activity.getString(R.string.recycle_bin_is_disabled));
        } else if (!recycleEnabled) {
            messageView = ViewBuilder
                    .createTextView(activity, null, activity.getString(R.string.files_external_storage_cannot_moved_to_recycle_bin));
        }
        FileDialogs.confirmDelete(activity, files, recycleEnabled, messageView, new Action.Consumer<Boolean>() {
            @Override
            public void accept(Boolean confirmed) {
                if (confirmed) {
                    deleteAfterConfirm(files, callback);
                } else {
                    deleteFiles(files, false, callback);
                }
            }
        });
    }

    /**
     * Lets FileDialogs narrow the list of files to recycle, then runs a RecycleTask on the files
     * it returns. The callback gets true only when every offered file was recycled; for example, 4
     * recycled out of 5 gives false. Clicking the notification opens the recycle bin with the
     * recycled files highlighted.
     */
    private void deleteAfterConfirm(StorageFile[] files, final BooleanCallback callback) {
        final ItemPair result = host.createResult();
        FileDialogs.recycleFiles(activity, files, new Action.Consumer<StorageFile[]>() {
            @Override
            public void accept(final StorageFile[] target) {
                final RecycleTask task = new RecycleTask(activity, target);
                task.getWorker().getProgressDialog().setShowAction(new Action() {
                    public void execute() {
                        host.restoreSelection(result);
                        if (callback != null) {
                            callback.onToggle(task.getRecycled().length == target.length);
                        }
                    }
                });
                task.getWorker().getProgressDialog().setClickActionListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        host.openLocation(LibraryType.RECYCLE_BIN, null, task.getRecycled());
                    }
                });
                TaskRegistry.getInstance().addTask(task.getWorker().getProgressDialog());
                task.start();
            }
        });
    }

    /**
     * FileDialogs turns the selected bin items into RecycledFileInfo records, and the accept
     * callback passes them to restoreItems.
     */
    public void restoreFromTrash(BrowsableItem[] items) {
        FileDialogs.restoreItems(activity, items, new Action.Consumer<RecycledFileInfo[]>() {
            @Override
            public void accept(RecycledFileInfo[] recycledFiles) {
                restoreItems(recycledFiles);
            }
        });
    }

    /**
     * Restores the records in the background. When it finishes, the restored files are selected in
     * their common parent folder. When they have no single common parent, the earlier selection is
     * restored instead. The click handler tells the user, through separate toasts, whether nothing
     * was restored or the files ended up in different folders.
     */
    public void restoreItems(RecycledFileInfo[] infos) {
        final ItemPair result = host.createResult();
        final RecycleBinRestorer restorer = new RecycleBinRestorer(activity, infos);
        restorer.getRunner().getProgressDialog().setShowAction(new Action() {
            public void execute() {
                StorageFile[] files = restorer.getRestoredFiles();
                StorageFile parent = FileUtils.commonParent(files);
                if (parent != null) {
                    host.selectFiles(result, parent, files);
                } else {
                    host.restoreSelection(result);
                }
            }
        });
        restorer.getRunner().getProgressDialog().setClickActionListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                StorageFile[] files = restorer.getRestoredFiles();
                if (files.length > 0) {
                    StorageFile parent = FileUtils.commonParent(files);
                    if (parent != null) {
                        host.openFiles(parent, files);
                    } else {
                        AppUtils.showLongToast(activity, activity.getString(R.string.files_are_in_different_dirs));
                    }
                } else {
                    AppUtils.showLongToast(activity, activity.getString(R.string.no_file_has_been_altered));
                }
            }
        });

        TaskRegistry.getInstance().addTask(restorer.getRunner().getProgressDialog());
        restorer.startRestore();
    }

    // Extracts the contents of a compressed file
    public void extractItem(final StorageFile file) {
        if (!app.files2.FileActions.checkExists(activity, file)) {
            return;
        }
        if (!app.files2.FileActions.checkReadable(activity, file)) {
            return;
        }
        if (!ArchiveTypes.checkSupported(activity, file)) {
            return;
        }
        final boolean isLegacySplitZip = ArchiveExtractor2.isNativeLoaded() && SplitArchives.isSplitZip(file);
        if (!isLegacySplitZip) {
            extractArchive(file);
        } else if (!environment.isShowMsgNotFullySupportedUnzip()) {
            extractArchive(file);
        } else {
            ExtendedAlertDialog dialog = ExtendedAlertDialog.createWithMessage(activity, activity.getString(R.string.confirmation),
                    activity.getString(R.string.format_not_fully_supported) + "\n" + activity.getString(R.string.you_want_to_continue));
            DialogUtils.showCheckBoxConfirm(dialog, activity.getString(R.string.do_not_show_this_message_anymore), false,
                    new Action.Matcher2<Boolean>() {
                        public boolean test(Boolean dontShow) {
                            if (dontShow) {
                                environment.setShowMsgNotFullySupportedUnzip(false);
                                environment.commit2();
                            }
                            extractArchive(file);
                            return true;
                        }
                    }, new Action.Consumer<Boolean>() {
                        public void accept(Boolean dontShow) {
                            if (dontShow) {
                                environment.setShowMsgNotFullySupportedUnzip(false);
                                environment.commit2();
                            }
                        }
                    });
        }
    }

    // Opens the list of compatible applications to perform a shared action
    public void shareFiles(BrowsableItem[] items) {
        StorageFile[] files = ChooserActions.toFiles(items);
        app.files2.FileActions.shareFiles(activity, files);
    }

    /**
     * Delegates to pasteSelection, which treats the items as file-system entries for an
     * ArchiveExtractTask; chooseExtractDestination uses this after the user picks a folder.
     */
    public void pasteItemsInto(StorageFile dest, BrowsableItem[] items) {
        pasteSelection(dest, items);
    }

    /**
     * The package name is stored before the uninstall request so the caller can later read it
     * through takePendingPackageName. The number passed along is forwarded unchanged to
     * AppUtils.uninstallPackage.
     */
    private void uninstallApp(ApplicationInfo appInfo) {
        String packageName = pendingPackageName = appInfo.packageName;
        AppUtils.uninstallPackage(activity, packageName, 107);
    }

    /**
     * The clipboard holds one kind of entry at a time: either all FileSystemEntry or all other
     * items. Only the first clipboard item and the first selected item are compared. An empty
     * clipboard accepts anything. The method reads items[0], so it needs a non-empty selection,
     * which the copy and cut menu entries ensure.
     */
    private boolean isClipboardCompatible(BrowsableItem[] items) {
        ItemWrapper item = TaskRegistry.getInstance().firstClipboardItem();
        if (item != null) {
            if (item.getItem() instanceof FileSystemEntry) {
                return items[0] instanceof FileSystemEntry;
            } else {
                return !(items[0] instanceof FileSystemEntry);
            }
        }
        return true;
    }

    // Adds the selected items to the clipboard to be moved
    public void cutItems(BrowsableItem[] items) {
        if (!isClipboardCompatible(items)) {
            // not possible to mix clipboard entries of different type
            AppUtils.showLongToast(activity, activity.getString(R.string.incompatible_item_must_empty_clipboard));
            return;
        }
        ChooserActions.checkAndDisplace(activity, items, true, new Action.Consumer<BrowsableItem[]>() {
            @Override
            public void accept(BrowsableItem[] notDisplaced) {
                for (BrowsableItem i : notDisplaced) {
                    ItemWrapper itemWrapper = new ItemWrapper(i, TransferMode.CUT);
                    TaskRegistry.getInstance().addToClipboard(itemWrapper);
                }
                AppUtils.showLongToast(activity, activity.getString(R.string.copied_to_taskbar));
            }
        });
    }

    // Adds the selected items to the clipboard to be copied
    public void copyItems(BrowsableItem[] items) {
        if (!isClipboardCompatible(items)) {
            // not possible to mix clipboard entries of different type
            AppUtils.showLongToast(activity, activity.getString(R.string.incompatible_item_must_empty_clipboard));
            return;
        }
        // FileSystemEntry items go straight onto the clipboard. Every other item first goes
        // through checkAndDisplace with the flag set to false, the same step cut uses with true.
        // Either way each added entry is marked COPY.
        if (items[0] instanceof FileSystemEntry) {
            for (BrowsableItem i : items) {
                ItemWrapper itemWrapper = new ItemWrapper(i, TransferMode.COPY);
                TaskRegistry.getInstance().addToClipboard(itemWrapper);
            }
            AppUtils.showLongToast(activity, activity.getString(R.string.copied_to_taskbar));
        } else {
            ChooserActions.checkAndDisplace(activity, items, false, new Action.Consumer<BrowsableItem[]>() {
                @Override
                public void accept(BrowsableItem[] notDisplaced) {
                    for (BrowsableItem i : notDisplaced) {
                        ItemWrapper itemWrapper = new ItemWrapper(i, TransferMode.COPY);
                        TaskRegistry.getInstance().addToClipboard(itemWrapper);
                    }
                    AppUtils.showLongToast(activity, activity.getString(R.string.copied_to_taskbar));
                }
            });
        }
    }

    // Renames the selected file
    public void renameItem(BrowsableItem dir) {
        final StorageFile file = ChooserActions.toFile(dir);
        if (!app.files2.FileActions.checkExists(activity, file)) {
            return;
        }
        if (!app.files2.FileActions.checkWritable(activity, file)) {
            return;
        }
        final FileType fileType = ChooserActions.getOptionalTarget(dir);
        final boolean hasExtension = fileType != null;
        final String fileName = file.getName();
        final String baseName = hasExtension ? FileUtils.stripExtension(fileName) : fileName;
        final String extension = FileUtils.extensionOf(fileName);
        ChooserActions
                .showRenameDialog(activity, baseName, hasExtension ? null : extension, new Action.Matcher2<String>() {
                    @Override
                    public boolean test(String newName) {
                        String target;
                        if (!app.files2.FileActions.checkValidName(activity, newName)) {
                            return false;
                        } else if (newName.equals(baseName)) {
                            return true;
                        } else if (!hasExtension || extension == null) {
                            // just use given name
                            target = newName;
                        } else {
                            target = newName + "." + extension;
                        }
                        StorageFile parent = file.getParentFile();
                        StorageFile dest = new StorageFile(parent, target);
                        // check if there exists a file with same name
                        if (!app.files2.FileActions.checkNotExisting(activity, dest)) {
                            return false;
                        }
                        dest.getParentFile().mkdirs();
                        // On success the media store entry is moved to the new path using the file
                        // type, and the new path is selected. On failure the user gets an
                        // "operation failed" toast, but the dialog input still counts as accepted.
                        if (file.renameTo(dest)) {
                            MediaStoreUtils.moveFile(activity, file, dest, fileType);
                            host.applySelection(dest.getAbsolutePath());
                        } else {
                            AppUtils.showLongToast(activity, activity.getString(R.string.operation_failed));
                        }
                        return true;
                    }
                });
    }

    // Sets the selected image as wallpaper
    public void setWallpaper(final StorageFile file) {
        if (!app.files2.FileActions.checkExists(activity, file)) {
            return;
        }
        if (!app.files2.FileActions.checkReadable(activity, file)) {
            return;
        }
        // Decoding the image and setting the wallpaper run inside a ProgressDialog task. The
        // wallpaper is set only if the toggle is not enabled at that point. Any exception is
        // swallowed and shows the "failed" toast. The decoded bitmap is recycled in finally on
        // every path, because WallpaperManager.setBitmap has already consumed it.
        ViewRefresh.refreshUnlessBusy(activity, ProgressDialog.builder().setTitle(activity.getString(R.string.set_as_wallpaper))
                .setMessage(file.getAbsolutePath()).setType(new BaseTask() {
                    @Override
                    public void runWith(LockedToggle check) {
                        boolean done = false;
                        Bitmap bm = null;
                        try {
                            WallpaperManager wm = WallpaperManager.getInstance(activity);
                            bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                            if (!check.isEnabled()) {
                                wm.setBitmap(bm);
                                done = true;
                            }
                        } catch (Exception ignored) {
                        } finally {
                            if (bm != null) {
                                bm.recycle();
                            }
                        }
                        connectionHelper.showLongToast(activity.getString(done ? R.string.operation_complete : R.string.operation_failed));
                    }
                }));
    }

    // Edits the selected image file
    public void editFile(StorageFile file) {
        if (!app.files2.FileActions.checkExists(activity, file)) {
            return;
        }
        if (!app.files2.FileActions.checkReadable(activity, file)) {
            return;
        }
        Uri uri = Uri.fromFile(file);
        String mimeType = FileUtils.stripMimeParams(FileUtils.mimeTypeOfFile(file));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_EDIT);
        intent.setDataAndType(uri, mimeType);
        intent.putExtra("request-code", 106);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        FileOpener.openIntent(activity, intent);
    }

    // Permanently deletes selected files
    public void permanentlyDeleteFiles(StorageFile[] files, boolean inRecycleBin) {
        // Always passes true as inRecycleBin to confirmPermanentDelete, and passes the caller's
        // flag as includeRecycleBin, which chooses the "all files in trash" dialog text.
        confirmPermanentDelete(files, true, inRecycleBin);
    }

    // Compresses a list of files and folders
    public void compressFiles(final StorageFile[] files) {
        // The archive goes into the folder currently shown when the explorer is a
        // FileExplorerFragment; in any other view it goes to the selected storage root.
        ChooserFragment f = host.getExplorerFragment();
        StorageFile out = f instanceof FileExplorerFragment
                ? ChooserActions.toFile(f.getChooserView().getCurrentItem())
                : StorageUtils.getSelectedStorage();
        compressInto(out, files);
    }

    /**
     * Proposes an archive name from CompressTask.outputName, then shows the compression dialog.
     * The accept handler checks, in this order: the name is non-blank and valid, a password is
     * valid if one was typed (an empty one means no password), and the destination exists or can
     * be created. Only then does it prepare the output file and start the compression.
     */
    private void compressInto(final StorageFile out, final StorageFile[] files) {
        final String file_name = CompressTask.outputName(out, files);
        final ArchiveOptions options = new ArchiveOptions(out.getPath(), file_name);
        InputDialogs.showCompressionParams(activity, activity.getString(R.string.compress), options,
                new Action.BiConsumer<String, Action.Consumer>() {
                    @Override
                    public void accept(String path, Action.Consumer callback) {
                        host.pickFolder(activity.getString(R.string.compress_to), path, callback);
                    }
                }, new Action.BooleanAction() {
                    @Override
                    public boolean execute() {
                        // check the file name, the password and the selected folder
                        if (AppUtils.isBlank(options.getName())) {
                            AppUtils.showLongToast(activity, activity.getString(R.string.invalid_file_name));
                            return false;
                        } else if (!app.files2.FileActions.checkValidName(activity, options.getName())) {
                            return false;
                        } else if (!AppUtils.isBlank(options.getPassword()) && !AppUiHelper
                                .isValidPassword(activity, options.getPassword())) {
                            return false;
                        }
                        StorageFile outDir = FileUtils.existingDir(options.getSourcePath());
                        if (outDir == null) {
                            AppUtils.showLongToast(activity, activity.getString(R.string.invalid_path));
                            return false;
                        } else if (outDir.exists()) {
                            if (!outDir.isDirectory()) {
                                AppUtils.showLongToast(activity, activity.getString(R.string.indicated_path_is_not_directory) + ":\n" + outDir);
                                return false;
                            } else if (!app.files2.FileActions.checkWritable(activity, outDir)) {
                                return false;
                            }
                        } else {
                            StorageFile firstParent = FileUtils.firstExistingAncestor(outDir, null);
                            if (!app.files2.FileActions.checkWritable(activity, firstParent)) {
                                return false;
                            }
                            outDir.mkdirs();
                            if (!outDir.exists()) {
                                AppUtils
                                        .showLongToast(activity, activity.getString(R.string.unable_create_file) + ":\n" + outDir);
                                return false;
                            }
                        }

                        // The output file must be prepared before runCompression, because that
                        // method reads the output's parent folder straight away.
                        options.prepareOutputFile();
                        runCompression(files, options);
                        return true;
                    }
                });
    }

    /**
     * Lets FileDialogs narrow the input files against the destination folder, with "files that
     * cannot be compressed" as the notice. It then runs the ArchiveTask on the remaining files.
     * When the task ends, and when its notification is clicked, the host selects or opens the
     * archive inside its folder.
     */
    private void runCompression(final StorageFile[] files, final ArchiveOptions options) {
        final ItemPair result = host.createResult();
        StorageFile parent = options.getOutputFile().getParentFile();
        final String message = activity.getString(R.string.following_files_cannot_be_compressed);
        FileDialogs.displaceItems(activity, parent, files, false, message, new Action.Consumer<StorageFile[]>() {
            @Override
            public void accept(final StorageFile[] target) {
                final ArchiveTask task = new ArchiveTask(activity, options, target);
                task.getWorker().getProgressNotification().setShowAction(new Action() {
                    public void execute() {
                        StorageFile out = options.getOutputFile();
                        host.selectFiles(result, out.getParentFile(), out);
                    }
                });
                task.getWorker().getProgressNotification().setClickActionListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        StorageFile out = options.getOutputFile();
                        host.openFiles(out.getParentFile(), out);
                    }
                });

                TaskRegistry.getInstance().addTask(task.getWorker().getProgressNotification());
                task.run();
            }
        });
    }

    /**
     * Asks for a destination, starting at the selected storage root, then forwards the clipboard
     * items and callback to pasteClipboardTo.
     */
    public void pasteTo(final ItemWrapper[] items, final PathsCallback callback) {
        StorageFile out = StorageUtils.getSelectedStorage();
        host.pickLocation(activity.getString(R.string.paste_to), out.getAbsolutePath(), new Action.Consumer<StorageFile>() {
            @Override
            public void accept(StorageFile path) {
                pasteClipboardTo(path, items, callback);
            }
        });
    }

    public void chooseMoveDestination(final BrowsableItem[] items) {
        StorageFile out = StorageUtils.getSelectedStorage();
        host.pickLocation(activity.getString(R.string.move_to), out.getAbsolutePath(), new Action.Consumer<StorageFile>() {
            @Override
            public void accept(StorageFile file) {
                moveItems(file, items);
            }
        });
    }

    /**
     * Narrows the files through displaceItems with the flag set to true, which only moves pass in
     * this class. It then starts a MoveTask with a move notification and progress enabled. When it
     * ends, the copied files are selected in the destination; a click opens them there.
     */
    public void moveItems(final StorageFile dest, final BrowsableItem[] items) {
        final ItemPair result = host.createResult();
        final StorageFile[] files = ChooserActions.toFiles(items);
        final String message = activity.getString(R.string.following_files_cannot_be_moved);
        FileDialogs.displaceItems(activity, dest, files, true, message, new Action.Consumer<StorageFile[]>() {
            @Override
            public void accept(StorageFile[] target) {
                final MoveTask task = new MoveTask(activity, dest, target);
                task.showNotification(activity.getString(R.string.move_to), R.drawable.ic_move_to, R.drawable.ic_notif_move_to);
                task.setProgressEnabled(true);
                task.getWorker().getProgressNotification().setShowAction(new Action() {
                    public void execute() {
                        host.selectFiles(result, dest, task.getJob().getCopiedFiles());
                    }
                });
                task.getWorker().getProgressNotification().setClickActionListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        host.openFiles(dest, task.getJob().getCopiedFiles());
                    }
                });

                TaskRegistry.getInstance().addTask(task.getWorker().getProgressNotification());
                task.startMove();
            }
        });
    }

    /**
     * A null destination or an empty or null item list reports false with no paths. Otherwise the
     * first item's type picks the route: FileSystemEntry items go through pasteSelection, and
     * every other item goes through a MoveTask that also removes cut originals. The clipboard
     * holds a single kind per isClipboardCompatible, so the first item decides for all of them.
     */
    public void pasteClipboardTo(StorageFile dest, ItemWrapper[] items, PathsCallback callback) {
        if (dest != null && items != null && items.length != 0) {
            boolean isFSystemEntry = items[0].getItem() instanceof FileSystemEntry;
            if (isFSystemEntry) {
                BrowsableItem[] e_items = ChooserActions.toChooserItems(items);
                pasteAndNotify(dest, e_items, callback);
            } else {
                pasteClipboardItems(dest, items, callback);
            }
            return;
        }
        callback.onPaths(false, null);
    }

    // Pastes file system entries into the given directory
    private void pasteSelection(final StorageFile dir, BrowsableItem[] items) {
        FileSystemEntry[] apps = ChooserActions.asFileSystemEntries(items);
        final ArchiveExtractTask task = new ArchiveExtractTask(activity, dir, apps);
        task.showNotification(activity.getString(R.string.paste), R.drawable.ic_paste, R.drawable.ic_notif_paste);
        task.setProgressEnabled(true);
        task.getTransferTask().getProgressNotification().setShowAction(new Action() {
            public void execute() {
                StorageFile[] files = task.getArchiveTask().getCopiedFiles();
                host.selectFiles(null, dir, files);
            }
        });
        task.getTransferTask().getProgressNotification().setClickActionListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                StorageFile[] files = task.getArchiveTask().getCopiedFiles();
                host.openFiles(dir, files);
            }
        });

        TaskRegistry.getInstance().addTask(task.getTransferTask().getProgressNotification());
        task.start();
    }

    /**
     * The callback gets the source paths of the pasted items, not the paths of the copies, and is
     * called right after the task starts rather than when it finishes.
     */
    private void pasteAndNotify(StorageFile dest, BrowsableItem[] items, PathsCallback callback) {
        String[] paths = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            paths[i] = items[i].getPath();
        }
        pasteSelection(dest, items);
        callback.onPaths(true, paths);
    }

    // Pastes clipboard files, removing the originals of the ones that were cut
    private void pasteClipboardItems(final StorageFile dest, final ItemWrapper[] items, final PathsCallback callback) {
        final StorageFile[] files = new StorageFile[items.length];
        final FileSelection[] selection = new FileSelection[items.length];
        final List<StorageFile> removed = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            ItemWrapper wrapper = items[i];
            StorageFile file = ChooserActions.toFile(wrapper.getItem());
            files[i] = file;
            if (wrapper.getOwner() == TransferMode.CUT) {
                // add original to removal list
                selection[i] = new FileSelection(file, true);
                removed.add(file);
            } else {
                selection[i] = new FileSelection(file, false);
            }
        }
        final String message = activity.getString(R.string.following_files_cannot_be_pasted);
        FileDialogs.runDisplace(activity, dest, selection, message, new Action.Consumer<StorageFile[]>() {
            @Override
            public void accept(StorageFile[] target) {
                final MoveTask task = new MoveTask(activity, dest, target);
                task.showNotification(activity.getString(R.string.paste), R.drawable.ic_paste, R.drawable.ic_notif_paste);
                task.setProgressEnabled(true);
                task.getWorker().getProgressNotification().setShowAction(new Action() {
                    public void execute() {
                        host.selectFiles(null, dest, task.getJob().getCopiedFiles());
                    }
                });
                task.getWorker().getProgressNotification().setClickActionListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        host.openFiles(dest, task.getJob().getCopiedFiles());
                    }
                });

                TaskRegistry.getInstance().addTask(task.getWorker().getProgressNotification());
                task.setRemovedFiles(removed);
                String[] paths = FileUtils.toAbsolutePaths(target);
                callback.onPaths(true, paths);
            }
        });
    }

    /**
     * The menu entries built from here on share one pattern. Each is a label and icon with a
     * debounced listener that calls one operation, and it is enabled by a count rule: exactly one
     * item, one item that is not a directory, or any non-empty selection. Listeners that read
     * items[0] belong to entries enabled only for a single item.
     */
    public MenuItem managementAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.management), R.drawable.ic_settings_application).setListener(
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // A management entry triggers prepare() on the app item itself, which is
                        // the same call the open entry makes.
                        items[0].prepare();
                    }
                }).setEnabled(items.length == 1);
    }

    /**
     * Disabled for system apps through canUninstall; the listener stores the package name and
     * requests the uninstall.
     */
    public MenuItem uninstallAction(final ApplicationInfo app) {
        return new MenuItem(activity.getString(R.string.uninstall), R.drawable.ic_delete_forever).setListener(
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        uninstallApp(app);
                    }
                }).setEnabled(canUninstall(app));
    }

    /**
     * Only a single file can be decrypted; directories disable the entry.
     */
    public MenuItem decryptAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.decrypt), R.drawable.ic_decrypt).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                decryptItem(items[0]);
            }
        }).setEnabled(items.length == 1 && !items[0].isDirectory());
    }

    public MenuItem removeAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.remove), R.drawable.ic_delete).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                removeItems(items);
            }
        }).setEnabled(items.length > 0);
    }

    /**
     * Both media-store entries go through changeMediaStorage, which asks for confirmation before
     * any change is made.
     */
    public MenuItem addToMediaAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.add_to_media_storage), R.drawable.ic_add_to_media).setListener(
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        changeMediaStorage(MediaAction.ADD_TO_MEDIA, items);
                    }
                }).setEnabled(items.length > 0);
    }

    public MenuItem openAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.open), R.drawable.ic_open).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                items[0].prepare();
            }
        }).setEnabled(items.length == 1 && !items[0].isDirectory());
    }

    public MenuItem removeFromMediaAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.remove_from_media_storage), R.drawable.ic_remove_from_media).setListener(
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        changeMediaStorage(MediaAction.REMOVE_FROM_MEDIA, items);
                    }
                }).setEnabled(items.length > 0);
    }

    /**
     * Opening through the other handler calls release() on the item, while the plain open entry
     * calls prepare().
     */
    public MenuItem openAsAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.open_as), R.drawable.ic_open_as).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                items[0].release();
            }
        }).setEnabled(items.length == 1 && !items[0].isDirectory());
    }

    public MenuItem goToLocationAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.go_to_location), R.drawable.ic_arrow_forward).setListener(
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        navigateToItem(items[0]);
                    }
                }).setEnabled(items.length == 1);
    }

    public MenuItem createShortcutAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.create_shortcut), R.drawable.ic_add_to_home_screen).setListener(
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        addShortcut(items[0]);
                    }
                }).setEnabled(items.length == 1);
    }

    public MenuItem detailsAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.details), R.drawable.ic_info).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showDetails(items[0]);
            }
        }).setEnabled(items.length == 1);
    }

    public MenuItem restoreAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.restore), R.drawable.ic_restore).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                restoreFromTrash(items);
            }
        }).setEnabled(items.length > 0);
    }

    public MenuItem compressAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.compress), R.drawable.ic_archive).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                compressSelected(items);
            }
        }).setEnabled(items.length > 0);
    }

    public MenuItem extractAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.extract), R.drawable.ic_unarchive).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                extractSelected(items[0]);
            }
        }).setEnabled(items.length == 1);
    }

    /**
     * Enabled only for one image file, because canEdit just delegates to isImage.
     */
    public MenuItem editAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.edit), R.drawable.ic_edit).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                editItem(items[0]);
            }
        }).setEnabled(items.length == 1 && canEdit(items[0]));
    }

    public MenuItem setWallpaperAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.set_as_wallpaper), R.drawable.ic_wallpaper).setListener(
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        setWallpaperItem(items[0]);
                    }
                }).setEnabled(items.length == 1 && isImage(items[0]));
    }

    public MenuItem shareAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.share), R.drawable.ic_share).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                shareFiles(items);
            }
        }).setEnabled(items.length > 0);
    }

    public MenuItem encryptAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.encrypt), R.drawable.ic_encrypt).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                encryptItem(items[0]);
            }
        }).setEnabled(items.length == 1 && !items[0].isDirectory());
    }

    public MenuItem copyAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.copy), R.drawable.ic_content_copy).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                copyItems(items);
            }
        }).setEnabled(items.length > 0);
    }

    public MenuItem cutAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.cut), R.drawable.ic_content_cut).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                cutItems(items);
            }
        }).setEnabled(items.length > 0);
    }

    public MenuItem renameAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.rename), R.drawable.ic_rename).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                renameItem(items[0]);
            }
        }).setEnabled(items.length == 1);
    }

    /**
     * This entry always passes false as the inRecycleBin flag, so the dialog shows the text for
     * deleting the selected files permanently.
     */
    public MenuItem removeForeverAction(final BrowsableItem[] items) {
        return new MenuItem(activity.getString(R.string.remove_forever), R.drawable.ic_delete_forever).setListener(
                new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        permanentlyDelete(items, false);
                    }
                }).setEnabled(items.length > 0);
    }

    public MenuItem hideAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.hide), R.drawable.ic_hide).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                hideItems(items);
            }
        }).setEnabled(items.length > 0);
    }

    public MenuItem moveToAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.move_to), R.drawable.ic_move_to).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                chooseMoveDestination(items);
            }
        }).setEnabled(items.length > 0);
    }

    public MenuItem copyToAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.copy_to), R.drawable.ic_copy_to).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                chooseCopyDestination(items);
            }
        }).setEnabled(items.length > 0);
    }

    public MenuItem makeVisibleAction(final BrowsableItem... items) {
        return new MenuItem(activity.getString(R.string.make_visible), R.drawable.ic_eye).setListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                makeVisibleItems(items);
            }
        }).setEnabled(items.length > 0);
    }

    /**
     * Showing hidden items is the same flow as hiding with shouldHide set to false, and it never
     * asks for the hidden-container password.
     */
    public void makeVisibleItems(BrowsableItem[] items) {
        applyVisibility(items, false);
    }

    public void chooseCopyDestination(final BrowsableItem[] items) {
        StorageFile out = StorageUtils.getSelectedStorage();
        host.pickLocation(activity.getString(R.string.copy_to), out.getAbsolutePath(), new Action.Consumer<StorageFile>() {
            @Override
            public void accept(StorageFile file) {
                copyItemsTo(file, items);
            }
        });
    }

    /**
     * Works like moveItems but passes false to displaceItems, uses the copy notification and
     * icons, and starts the task with startCopy.
     */
    public void copyItemsTo(final StorageFile dest, final BrowsableItem[] items) {
        final ItemPair result = host.createResult();
        final StorageFile[] files = ChooserActions.toFiles(items);
        final String message = activity.getString(R.string.following_files_cannot_be_copied);
        FileDialogs.displaceItems(activity, dest, files, false, message, new Action.Consumer<StorageFile[]>() {
            @Override
            public void accept(StorageFile[] target) {
                final MoveTask task = new MoveTask(activity, dest, target);
                task.showNotification(activity.getString(R.string.copy_to), R.drawable.ic_copy_to, R.drawable.ic_notif_copy_to);
                task.setProgressEnabled(true);
                task.getWorker().getProgressNotification().setShowAction(new Action() {
                    public void execute() {
                        host.selectFiles(result, dest, task.getJob().getCopiedFiles());
                    }
                });
                task.getWorker().getProgressNotification().setClickActionListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        host.openFiles(dest, task.getJob().getCopiedFiles());
                    }
                });

                TaskRegistry.getInstance().addTask(task.getWorker().getProgressNotification());
                task.startCopy();
            }
        });
    }

    // Opens the parent folder with the file highlighted
    public void navigateTo(StorageFile file) {
        if (!app.files2.FileActions.checkExists(activity, file)) {
            return;
        }
        StorageFile parent = file.getParentFile();
        Bundle bundle = new Bundle();
        bundle.putString("explorer-current", parent.getAbsolutePath());
        bundle.putStringArray("explorer-highlight", new String[]{file.getAbsolutePath()});
        host.notifyListener(LibraryType.ROOT, bundle);
    }

    public void navigateToItem(BrowsableItem item) {
        navigateTo(ChooserActions.toFile(item));
    }

    // Deletes the selected items, moving them to the recycle bin where possible
    public void removeItems(BrowsableItem[] items) {
        confirmDelete(ChooserActions.toFiles(items), null);
    }

    // Processes the encryption of a file
    public void encryptItem(BrowsableItem item) {
        encryptFile(ChooserActions.toFile(item));
    }

    /**
     * Despite the prompt text, the chosen folder goes to pasteItemsInto, which runs the same
     * file-system-entry paste as pasteSelection.
     */
    public void chooseExtractDestination(final BrowsableItem[] items) {
        StorageFile out = StorageUtils.getSelectedStorage();
        host.pickLocation(activity.getString(R.string.extract_to), out.getAbsolutePath(), new Action.Consumer<StorageFile>() {
            @Override
            public void accept(StorageFile file) {
                pasteItemsInto(file, items);
            }
        });
    }

    /**
     * Builds a pinned shortcut whose ID is the file's absolute path, so a second shortcut to the
     * same file reuses that ID. The background task creates a view intent on a content URI from
     * MyFileProvider, labels it with the name minus extension, and uses a 96dp thumbnail as the
     * icon, or the file's resolved type icon when no thumbnail is available. The pin request is
     * posted through connectionHelper. The bitmap is recycled only after the request, because the
     * IconCompat built from it is used until then.
     */
    public void addToHomeScreen(final StorageFile file) {
        if (!app.files2.FileActions.checkExists(activity, file)) {
            return;
        }
        if (!app.files2.FileActions.checkReadable(activity, file)) {
            return;
        }
        final ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(activity, file.getAbsolutePath());
        ViewRefresh.refreshUnlessBusy(activity, ProgressDialog.builder()
                .setTitle(activity.getString(R.string.add_to_home_screen))
                .setMessage(file.getAbsolutePath())
                .setType(new BaseTask() {
                    @Override
                    public void runWith(LockedToggle check) {
                        Uri uri = MyFileProvider.getUriForFile(activity, file);
                        String mimeType = FileUtils.stripMimeParams(FileUtils.mimeTypeOfFile(file));
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, mimeType);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        builder.setIntent(intent);
                        String label = FileUtils.stripExtensionOf(file);
                        builder.setShortLabel(label);

                        // The dp value is converted to pixels for the current screen density, and
                        // the thumbnail is asked for at that square size.
                        final int size = AppUtils.dpToPx(activity.getResources(), 96);
                        String val = file.getAbsolutePath();
                        final Bitmap bm = ThumbnailLoader.getThumbnail(activity, val, new PixelSize(size, size), true);
                        if (bm != null) {
                            builder.setIcon(IconCompat.createWithBitmap(bm));
                        } else {
                            int iconRes = new IconResolver(activity).resolveIconForFile(file);
                            builder.setIcon(IconCompat.createWithResource(activity, iconRes));
                        }

                        final ShortcutInfoCompat info = builder.build();
                        connectionHelper.post(new Runnable() {
                            @Override
                            public void run() {
                                boolean accepted = ShortcutManagerCompat.requestPinShortcut(activity, info, null);
                                AppUtils.showLongToast(activity, activity
                                        .getString(accepted ? R.string.operation_complete : R.string.operation_failed));
                                if (bm != null) {
                                    bm.recycle();
                                }
                            }
                        });
                    }
                }));
    }

    public void addShortcut(BrowsableItem item) {
        addToHomeScreen(ChooserActions.toFile(item));
    }

    public void editItem(BrowsableItem item) {
        editFile(ChooserActions.toFile(item));
    }

    public void setWallpaperItem(BrowsableItem item) {
        setWallpaper(ChooserActions.toFile(item));
    }

    /**
     * Converts the items to files and forwards the caller's flag to permanentlyDeleteFiles, where
     * it chooses the dialog text.
     */
    public void permanentlyDelete(BrowsableItem[] items, boolean inRecycleBin) {
        permanentlyDeleteFiles(ChooserActions.toFiles(items), inRecycleBin);
    }

    /**
     * Passes false for both flags, giving an ordinary permanent delete with the "selected files"
     * text.
     */
    public void permanentlyDeleteItems(BrowsableItem[] items) {
        confirmPermanentDelete(ChooserActions.toFiles(items), false, false);
    }

    /**
     * Hides the items directly when the reminder about where to find hidden files is turned off.
     * Otherwise it shows the reminder with a "do not show again" box. Both buttons save that
     * choice, but only the positive one goes on to hide.
     */
    public void hideItems(final BrowsableItem[] items) {
        if (!environment.isShowMsgHowToSeeHidden()) {
            applyVisibility(items, true);
            return;
        }
        ExtendedAlertDialog dialog = ExtendedAlertDialog.createWithMessage(activity, activity.getString(R.string.info),
                activity.getString(R.string.to_see_hidden_files_go_to_home_option));
        DialogUtils.showCheckBoxConfirm(dialog, activity.getString(R.string.do_not_show_this_message_anymore), true,
                new Action.Matcher2<Boolean>() {
                    public boolean test(Boolean dontShow) {
                        if (dontShow) {
                            environment.setShowMsgHowToSeeHidden(false);
                            environment.commit2();
                        }
                        applyVisibility(items, true);
                        return true;
                    }
                }, new Action.Consumer<Boolean>() {
                    public void accept(Boolean dontShow) {
                        if (dontShow) {
                            environment.setShowMsgHowToSeeHidden(false);
                            environment.commit2();
                        }
                    }
                });
    }

    // Hides or shows a list of selected files
    private void applyVisibility(BrowsableItem[] items, final boolean shouldHide) {
        final ItemPair result = host.createResult();
        final StorageFile[] files = ChooserActions.toFiles(items);
        final String message = shouldHide ?
                activity.getString(R.string.following_files_cannot_be_hidden) :
                activity.getString(R.string.following_files_cannot_be_displayed);
        FileDialogs.modifyFiles(activity, files, message, new Action.Consumer<StorageFile[]>() {
            @Override
            public void accept(StorageFile[] target) {
                final HideTask hideTask = new HideTask(activity, shouldHide, target);
                hideTask.getWorker().getProgressDialog().setShowAction(new Action() {
                    public void execute() {
                        StorageFile[] files = hideTask.getHiddenFiles();
                        if (files.length == 0) {
                            return;
                        }
                        StorageFile parent = shouldHide ? null : FileUtils.commonParent(files);
                        if (parent != null) {
                            host.selectFiles(result, parent, files);
                        } else {
                            host.restoreSelection(result);
                        }
                        if (shouldHide) {
                            ensureHiddenPassword(new Action() {
                                public void execute() {
                                    AppUtils.showLongToast(activity, activity.getString(R.string.operation_complete));
                                }
                            });
                        }
                    }
                });
                // After a hide, the click opens the HIDDEN library with the files highlighted.
                // After an unhide, it opens the common parent or explains by toast why it cannot.
                hideTask.getWorker().getProgressDialog().setClickActionListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        StorageFile[] successFiles = hideTask.getHiddenFiles();
                        if (shouldHide) {
                            host.openLocation(LibraryType.HIDDEN, null, successFiles);
                        } else {
                            if (successFiles.length > 0) {
                                StorageFile parent = FileUtils.commonParent(successFiles);
                                if (parent != null) {
                                    host.openFiles(parent, successFiles);
                                } else {
                                    AppUtils.showLongToast(activity, activity.getString(R.string.files_are_in_different_dirs));
                                }
                            } else {
                                AppUtils.showLongToast(activity, activity.getString(R.string.no_file_has_been_altered));
                            }
                        }
                    }
                });

                TaskRegistry.getInstance().addTask(hideTask.getWorker().getProgressDialog());
                hideTask.start();
            }
        });
    }

    /**
     * Asks only when the reminder flag is on and no hidden-container password is stored yet. Only
     * a hash from CryptoKeys.hashPassword is saved, never the password itself. Declining turns the
     * reminder off for good. The callback runs only after a new password is saved, so in every
     * other case, including no prompt at all, it is skipped and no completion toast appears.
     */
    public void ensureHiddenPassword(final Action callback) {
        if (!environment.isShowMsgHiddenPassword()) {
            return;
        }
        ConfigValue cvalue = settings.getConfig(PreferenceKey.HIDDEN_PASSWORD.value);
        String pass = cvalue.getString(null);
        if (pass == null) {
            InputDialogs.showNewPassword(activity, activity.getString(R.string.password),
                    activity.getString(R.string.recommend_assign_password_for_hidden_container), 0, true,
                    new Action.Matcher2<String>() {
                        public boolean test(String newPass) {
                            // store the password's hash
                            settings.saveConfig(new ConfigValue(PreferenceKey.HIDDEN_PASSWORD.value, CryptoKeys.hashPassword(newPass)));
                            if (callback != null) {
                                callback.execute();
                            }
                            return true;
                        }
                    }, new Action() {
                        public void execute() {
                            environment.setShowMsgHiddenPassword(false);
                            environment.commit2();
                        }
                    });
        }
    }

    // Asks to change the media storage registration of the selected items
    public void changeMediaStorage(final MediaAction action, final BrowsableItem... items) {
        StorageFile[] files = ChooserActions.toFiles(items);
        FileInfoPair[] pairs = new FileInfoPair[files.length];
        for (int i = 0; i < files.length; i++) {
            pairs[i] = new FileInfoPair(files[i], action);
        }
        runMediaStorageAction(pairs, action);
    }

    /**
     * Chooses the title and message for add or remove, and uses the repair wording for any other
     * action. The caption adds the item count in parentheses. When the user accepts, a
     * MediaRepairer runs with a notification for that action, and its finish action restores the
     * selection snapshot taken at accept time.
     */
    public void runMediaStorageAction(final FileInfoPair[] items, final MediaAction action) {
        String prompt;
        String message;
        if (action == MediaAction.ADD_TO_MEDIA) {
            prompt = activity.getString(R.string.add_to_media_storage);
            message = activity.getString(R.string.sure_add_to_media_storage_indicated_items);
        } else if (action == MediaAction.REMOVE_FROM_MEDIA) {
            prompt = activity.getString(R.string.remove_from_media_storage);
            message = activity.getString(R.string.sure_remove_from_media_storage_indicated_items);
        } else {
            prompt = activity.getString(R.string.repair_media_storage);
            message = activity.getString(R.string.sure_repairer_media_storage_indicated_items);
        }
        String caption = prompt + " (" + AppUtils.formatQuantity(activity, items.length, R.string.item, R.string.items) + ")";
        ExtendedAlertDialog dialog = ExtendedAlertDialog.createWithMessage(activity, caption, message);
        DialogUtils.showAcceptDialog(dialog, new Action.BooleanAction() {
            @Override
            public boolean execute() {
                final ItemPair result = host.createResult();
                MediaRepairer repairer = new MediaRepairer(activity, items);
                repairer.showNotification(action);
                repairer.getRunner().getProgressDialog().setShowAction(new Action() {
                    public void execute() {
                        host.restoreSelection(result);
                    }
                });
                TaskRegistry.getInstance().addTask(repairer.getRunner().getProgressDialog());
                repairer.startRepair();
                return true;
            }
        });
    }

    /**
     * Builds the list for the two media analyses. MEDIA_NOT_REGISTERED yields open, details, go to
     * location, open as, and add to media. MEDIA_NOT_EXISTING yields only details and remove from
     * media, since those files are gone from disk.
     */
    private List buildMediaActions(AnalysisType type, BrowsableItem... selection) {
        List actions = new ArrayList();
        if (type == AnalysisType.MEDIA_NOT_REGISTERED) {
            actions.add(openAction(selection));
        }
        actions.add(detailsAction(selection));
        if (type == AnalysisType.MEDIA_NOT_REGISTERED) {
            actions.add(goToLocationAction(selection));
            actions.add(openAsAction(selection));
        }
        if (type == AnalysisType.MEDIA_NOT_REGISTERED) {
            actions.add(addToMediaAction(selection));
        } else {
            actions.add(removeFromMediaAction(selection));
        }
        return actions;
    }

    /**
     * Media analyses are handed to buildMediaActions. For the other types, the app-management ones
     * (permissions, cache, memory) swap open for management and add uninstall for a single
     * selection. ALL, RECYCLED_FILES and the management types skip go to location. RECYCLED_FILES
     * gets remove forever, while ALL and the management types get no remove entry. For example,
     * ALL yields open, details, open as.
     */
    public List getActionsFor(AnalysisType type, BrowsableItem... selection) {
        if (AppUtils.containsEnum(type, new AnalysisType[]{AnalysisType.MEDIA_NOT_EXISTING,
                AnalysisType.MEDIA_NOT_REGISTERED})) {
            return buildMediaActions(type, selection);
        }
        List actions = new ArrayList();
        boolean isAll = type == AnalysisType.ALL;
        boolean isRecycledFiles = type == AnalysisType.RECYCLED_FILES;
        boolean isManagement = AppUtils.containsEnum(type, new AnalysisType[]{AnalysisType.DANGEROUS_PERMISSIONS,
                AnalysisType.APP_CACHE, AnalysisType.MEMORY_USAGE});
        if (isManagement) {
            actions.add(managementAction(selection));
        } else {
            actions.add(openAction(selection));
        }
        actions.add(detailsAction(selection));
        if (isManagement && selection.length == 1) {
            // Assumes every selected item in a management analysis is an AppEntry; any other item
            // type would make this cast throw.
            actions.add(uninstallAction(((AppEntry) selection[0]).getAppInfo()));
        }
        if (!isAll && !isRecycledFiles && !isManagement) {
            actions.add(goToLocationAction(selection));
        }
        actions.add(openAsAction(selection));
        if (isRecycledFiles) {
            actions.add(removeForeverAction(selection));
        } else {
            if (!isAll && !isManagement) {
                actions.add(removeAction(selection));
            }
        }
        return actions;
    }

    /**
     * Builds the general file menu in a fixed order. Extract replaces compress only for a single
     * archive. Encrypt or decrypt appears only for a single item, chosen by whether it is already
     * encrypted. Go to location is added only in the media, home, recent and item-list fragments,
     * where items come from several folders. Remove is always last.
     */
    public List getActions(BrowsableItem... selection) {
        List actions = new ArrayList();
        BaseExplorerFragment m_explorer = host.getCurrentFragment();
        boolean isMediaAnalysis = m_explorer instanceof MediaListFragment
                || m_explorer instanceof HomeFragment
                || m_explorer instanceof RecentFragment || m_explorer instanceof ItemListFragment;
        actions.add(openAction(selection));
        actions.add(editAction(selection));
        actions.add(detailsAction(selection));
        actions.add(shareAction(selection));
        actions.add(copyAction(selection));
        actions.add(cutAction(selection));
        actions.add(renameAction(selection));
        actions.add(moveToAction(selection));
        actions.add(copyToAction(selection));
        actions.add(setWallpaperAction(selection));
        if (canCreateShortcut()) {
            actions.add(createShortcutAction(selection));
        }
        if (isExtractable(selection)) {
            actions.add(extractAction(selection));
        } else {
            actions.add(compressAction(selection));
        }
        actions.add(hideAction(selection));
        if (selection.length == 1) {
            if (ChooserActions.isEncryptedItem(selection[0])) {
                actions.add(decryptAction(selection));
            } else {
                actions.add(encryptAction(selection));
            }
        }
        if (isMediaAnalysis) {
            actions.add(goToLocationAction(selection));
        }
        actions.add(openAsAction(selection));
        actions.add(removeAction(selection));
        return actions;
    }

    /**
     * Restore is offered when the current view is an ExplorerActivity, or a FileExplorerFragment
     * where at least one selected item still has its bin bookmark. Otherwise move to takes its
     * place. Any other view throws. In the FileExplorerFragment case every item checked must be a
     * LocalFileEntry for the cast to succeed.
     */
    public List recycleBinActions(BrowsableItem... selection) {
        List actions = new ArrayList();
        BaseExplorerFragment m_explorer = host.getCurrentFragment();
        actions.add(openAction(selection));
        actions.add(detailsAction(selection));
        actions.add(openAsAction(selection));
        boolean canRestore = false;
        if (m_explorer instanceof ExplorerActivity) {
            canRestore = true;
        } else if (m_explorer instanceof FileExplorerFragment) {
            // restorable if any selected item still has its recycle bin entry
            for (BrowsableItem item : selection) {
                if (((LocalFileEntry) item).getBookmark() != null) {
                    canRestore = true;
                    break;
                }
            }
        } else {
            throw new IllegalArgumentException("Unexpected bin explorer: " + m_explorer);
        }
        if (canRestore) {
            actions.add(restoreAction(selection));
        } else {
            actions.add(moveToAction(selection));
        }
        actions.add(removeForeverAction(selection));
        return actions;
    }
}
