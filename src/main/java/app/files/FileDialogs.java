/*
 * Static entry points for file dialogs. showDetailsDialog gathers file, app and media metadata
 * into a list of rows. Some rows copy a value; others open follow-up dialogs that start a worker
 * thread with a hash task, which posts its rows back through a Handler. The delete, move, modify,
 * read, recycle and restore methods check their input, wrap it in a TaskFactory and pass it to
 * ViewRefresh.refreshUnlessBusy with a ProgressDialog builder. A ToggleState or LockedToggle
 * shared between a dialog and its worker serves as the cancel flag.
 */
package app.files;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.torvazo.fsexplorer.R;

import java.util.ArrayList;
import java.util.List;

import app.browser.ActionItem;
import app.browser.BrowsableItem;
import app.browser.FileSelection;
import app.browser.PixelSize;
import app.browser.ProgressDialog;
import app.browser.ProgressInfo;
import app.browser.ToggleState;
import app.common.Action;
import app.common.TaskFactory;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.files2.FileActions;
import app.files2.FileUtils;
import app.files2.MediaStoreUtils;
import app.files2.StorageFile;

public abstract class FileDialogs extends FileActions {

    /**
     * When originalFile is given, it supplies the name and location rows; file supplies every
     * other row. When setting is given, it adds label and package rows. If its package info also
     * resolves, version and install-date rows and a certificate row replace the date, APK and
     * checksum rows.
     */
    public static void showDetailsDialog(final Context context, final StorageFile file, StorageFile originalFile, final ApplicationInfo setting, ActionItem extraItem) {
        StorageFile detailFile = file;

        if (originalFile != null) detailFile = originalFile;

        // pkg stays null when setting is null or the lookup returns null. Later branches test pkg,
        // not setting.
        PackageInfo pkg =
                setting == null ?
                        null :
                        AppUtils.getPackageInfoOrNull(context, setting.packageName);

        // Both media lookups use file's path, not originalFile's.
        ProgressInfo mediaInfo =
                MediaStoreUtils.getMediaItemByPath(context.getContentResolver(), file.getAbsolutePath());

        PixelSize imageSize =
                MediaStoreUtils.getImageSizeByPath(context.getContentResolver(), file.getAbsolutePath());

        final Drawable iconCopy = AppUiHelper.getDefaultBodyIcon(context, R.drawable.ic_content_copy);

        final Drawable iconShow = AppUiHelper.getDefaultBodyIcon(context, R.drawable.ic_eye);

        ExtendedAlertDialog dialog =
                ExtendedAlertDialog.createWithIconResId(context, context.getString(R.string.details),
                        null, R.drawable.dial_details);

        final List<ActionItem> items =
                new ArrayList<>();

        // Cancel flag that is shared with the folder counter and raised by the action given to
        // showItemListDialog.
        final ToggleState enabledState =
                new ToggleState();

        // A final copy is needed so the click listeners below can capture it.
        final StorageFile finalDetailFile =
                detailFile;

        ActionItem nameItem =
                new ActionItem(context.getString(R.string.name), finalDetailFile.getName());

        nameItem.withEndIconAndResult(iconCopy, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                AppUtils.copyToClipboard(context, finalDetailFile.getName());
                AppUtils.showShortToast(context, context.getString(R.string.copied_to_clipboard));
            }
        });

        items.add(nameItem);

        StorageFile parentFile =
                finalDetailFile.getParentFile();

        // A file with no parent gets no location row.
        if (parentFile != null) {
            ActionItem locationItem =
                    new ActionItem(context.getString(R.string.location), parentFile.getAbsolutePath());

            locationItem.withEndIconAndResult(iconCopy, new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    AppUtils.copyToClipboard(context, parentFile.getAbsolutePath());
                    AppUtils.showShortToast(context, context.getString(R.string.copied_to_clipboard));
                }
            });

            items.add(locationItem);
        }

        if (file.isFile()) {
            String type =
                    FileUtils.mimeTypeOfFile(file);

            // A blank MIME type is shown as n/a.
            items.add(new ActionItem(context.getString(R.string.type),
                    AppUtils.isBlank(type) ? "n/a" : type));
        }

        if (setting != null) {
            String label =
                    setting.loadLabel(context.getPackageManager()).toString();

            items.add(new ActionItem(context.getString(R.string.label), label));
            items.add(new ActionItem(context.getString(R.string.package_name), setting.packageName));
        }

        if (mediaInfo != null) {
            // The value from getRemaining is shown as the duration when it is above -1. A value of
            // -1 hides the row, while 0 still shows a zero duration.
            long duration = mediaInfo.getRemaining();

            if (duration > -1L) {
                items.add(new ActionItem(context.getString(R.string.duration), AppUtils.formatDurationDefault(duration)));
            }
        }

        // Both sides must be positive. For example, 1920 and 1080 show as 1920x1080, while a zero
        // width or height hides the row.
        if (imageSize != null && imageSize.getWidth() > 0 && imageSize.getHeight() > 0) {
            items.add(new ActionItem(context.getString(R.string.resolution),
                    imageSize.getWidth() + "x" + imageSize.getHeight()));
        }

        // With package info, the app's version and install dates replace the added and
        // last-modified rows.
        if (pkg != null) {
            items.add(new ActionItem(context.getString(R.string.version), pkg.versionName));

            String firstInstall =
                    FileUtils.formatDateMillis(pkg.firstInstallTime);
            items.add(new ActionItem(context.getString(R.string.first_installation), firstInstall));

            String lastUpdate =
                    FileUtils.formatDateMillis(pkg.lastUpdateTime);
            items.add(new ActionItem(context.getString(R.string.last_update), lastUpdate));
        } else {
            if (mediaInfo != null) {
                // The value from getSpeed is shown as the added date only when it is positive.
                long dateAdded = mediaInfo.getSpeed();

                if (dateAdded > 0L) {
                    String added =
                            FileUtils.formatDateMillis(dateAdded);
                    items.add(new ActionItem(context.getString(R.string.added), added));
                }
            }

            String lastModified =
                    FileUtils.formatLastModified(file);
            items.add(new ActionItem(context.getString(R.string.last_modified), lastModified));
        }

        // The extra row goes after the dates and before the size.
        if (extraItem != null) {
            items.add(extraItem);
        }

        // Folders get placeholder rows that countFiles fills in; files get their length formatted
        // right away.
        if (file.isDirectory()) {
            ActionItem sizeItem =
                    new ActionItem(context.getString(R.string.size), "..");
            ActionItem contentItem =
                    new ActionItem(context.getString(R.string.content), "..");

            items.add(sizeItem);
            items.add(contentItem);

            // fills in size and content once counted in the background
            FileActions.countFiles(context, file, sizeItem, contentItem, enabledState);
        } else {
            items.add(new ActionItem(context.getString(R.string.size),
                    FileUtils.formatSizeIn(file.length(), null, AppUtils.defaultSpanCount)));
        }

        // Two lines joined by a newline: the read label, a colon and yes or no, then the same for
        // write.
        String permissions =
                context.getString(R.string.read) + ": " +
                        (file.canRead() ? context.getString(R.string.yes) : context.getString(R.string.no)) + "\n" +
                        context.getString(R.string.write) + ": " +
                        (file.canWrite() ? context.getString(R.string.yes) : context.getString(R.string.no));

        items.add(new ActionItem(context.getString(R.string.permissions), permissions));

        // An installed app gets only a certificate row. A plain file gets a checksum row, plus a
        // certificate row when its extension is apk in any letter case; that certificate row
        // hashes the file itself.
        if (pkg != null) {
            ActionItem certificateItem =
                    new ActionItem(context.getString(R.string.application_certificate), null);

            certificateItem.withEndIconAndResult(iconShow, new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    showPackageCertificate(context, pkg.packageName, iconCopy);
                }
            });

            items.add(certificateItem);
        } else if (file.isFile()) {
            if ("apk".equalsIgnoreCase(FileUtils.extensionOfFile(file))) {
                ActionItem certificateItem =
                        new ActionItem(context.getString(R.string.application_certificate), null);

                certificateItem.withEndIconAndResult(iconShow, new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        showApkCertificate(context, file, iconCopy);
                    }
                });

                items.add(certificateItem);
            }

            ActionItem checksumItem =
                    new ActionItem(context.getString(R.string.file_checksum), null);

            checksumItem.withEndIconAndResult(iconShow, new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    showFileChecksum(context, file, iconCopy);
                }
            });

            items.add(checksumItem);
        }

        // The action raises enabledState, the same flag that countFiles received.
        DialogUtils.showItemListDialog(dialog, items, true, new Action() {
            @Override
            public void execute() {
                enabledState.setEnabled(true);
            }
        });
    }

    /**
     * Returns false and shows a toast when the file is in the temp or bin area, so callers can
     * refuse changes there.
     */
    public static boolean checkNotReadOnly(final Context context, final StorageFile file) {
        boolean result =
                !(StoragePaths.isInTempOrBin(file));

        if (!result) {
            AppUtils.showLongToast(context, context.getString(R.string.readonly_temporary_file));
        }
        return result;
    }

    /**
     * A null or missing file gives false and a not-found toast that ends with the file's string
     * form.
     */
    public static boolean checkExists2(final Context context, final StorageFile file) {
        boolean result =
                file != null && file.exists();

        if (!result) {
            AppUtils.showLongToast(context, context.getString(R.string.file_not_found) + ":\n" + file);
        }
        return result;
    }

    /**
     * Throws on a null or empty array. Otherwise all work is deferred to DeleteTask through the
     * progress dialog route.
     */
    public static void confirmDelete(final Context context,
                                     final StorageFile[] files,
                                     final boolean recycleEnabled, TextView extraView, Action.Consumer result) {
        if (files == null || files.length == 0) {
            throw new IllegalArgumentException("No files to show!");
        }

        TaskFactory deleteTask =
                new DeleteTask(files, recycleEnabled, context, result, extraView);

        ViewRefresh.refreshUnlessBusy(context,
                ProgressDialog.builder().setType(deleteTask));
    }

    /**
     * Every file gets the same all flag. DisplaceTask reads it through isSelected to choose the
     * write check over the read check.
     */
    public static void displaceItems(final Context context,
                                     final StorageFile destination,
                                     final StorageFile[] files,
                                     final boolean all,
                                     final String destinationPath,
                                     Action.Consumer consumer) {
        FileSelection[] fileSelections =
                new FileSelection[files.length];

        for (int i = 0; i < files.length; i++) {
            fileSelections[i] = new FileSelection(files[i], all);
        }

        runDisplace(context, destination, fileSelections, destinationPath, consumer);
    }

    /**
     * Invalid arguments throw. A missing or unwritable destination makes the method return without
     * starting the task.
     */
    public static void runDisplace(final Context context, final StorageFile destination,
                                   final FileSelection[] selections, String destinationPath, Action.Consumer onDisplace) {
        if (destination == null || selections == null || selections.length == 0) {
            throw new IllegalArgumentException("No files to displace!");
        }
        if (!checkExists(context, destination)) return;
        if (!checkWritable(context, destination)) return;

        // destinationPath becomes the task's title, which the confirmation dialog shows.
        final TaskFactory displaceTask =
                new DisplaceTask(context, selections, destination, destinationPath, onDisplace);

        ViewRefresh.refreshUnlessBusy(context,
                ProgressDialog.builder().setType(displaceTask));
    }

    /**
     * The progress dialog's cancel action raises the flag, and CertificateHashTask polls it. The
     * Handler is created on the caller's thread, so the UI update runs on that thread's looper.
     */
    private static void showPackageCertificate(final Context context,
                                               final String pkgName, final Drawable iconCopy) {
        final ToggleState enabledState = new ToggleState();

        ExtendedAlertDialog dialog =
                ExtendedAlertDialog.create(context,
                        context.getString(R.string.loading) + " ..");

        DialogUtils.showSimpleProgress(dialog, new Action() {
            @Override
            public void execute() {
                enabledState.setEnabled(true);
            }
        });

        final List<ActionItem> items = new ArrayList<>();
        final Handler handler = new Handler();

        final Thread t =
                new Thread(
                        new CertificateHashTask(context, pkgName, items, iconCopy, enabledState, handler, dialog)
                );

        t.start();
    }

    /**
     * Same flow as showPackageCertificate, but FileHashTask hashes the whole APK file.
     */
    private static void showApkCertificate(final Context context,
                                           final StorageFile apkFile,
                                           final Drawable iconCopy) {
        final ToggleState enabledState =
                new ToggleState();

        ExtendedAlertDialog dialog =
                ExtendedAlertDialog.create(context,
                        context.getString(R.string.loading) + " ..");

        DialogUtils.showSimpleProgress(dialog, new Action() {
            @Override
            public void execute() {
                enabledState.setEnabled(true);
            }
        });

        final List<ActionItem> items = new ArrayList<>();
        final Handler handler = new Handler();

        final Thread t =
                new Thread(
                        new FileHashTask(apkFile, enabledState, items,
                                iconCopy, context, handler, dialog)
                );

        t.start();
    }

    /**
     * Same loading-dialog and worker-thread flow as the certificate dialogs, using
     * FileChecksumTask.
     */
    private static void showFileChecksum(Context context, StorageFile file, Drawable iconCopy) {
        final ToggleState enabledState = new ToggleState();

        ExtendedAlertDialog dialog = ExtendedAlertDialog.create(context, context.getString(R.string.loading) + " ..");

        DialogUtils.showSimpleProgress(dialog, new Action() {
            @Override
            public void execute() {
                enabledState.setEnabled(true);
            }
        });

        final List<ActionItem> items = new ArrayList<>();

        final Handler handler = new Handler();

        final Thread t =
                new Thread(
                        new FileChecksumTask(file, enabledState, items,
                                iconCopy, context, handler, dialog)
                );

        t.start();
    }

    /**
     * Throws on a null or empty array. destinationPath becomes the title that ModifyExecution
     * shows.
     */
    public static void modifyFiles(final Context context, final StorageFile[] files,
                                   final String destinationPath, final Action.Consumer onModify) {
        if (files == null || files.length == 0) {
            throw new IllegalArgumentException("No files to modify!");
        }

        final TaskFactory modifyTask =
                new ModifyTask(context, files, destinationPath, onModify);

        ViewRefresh.refreshUnlessBusy(context,
                ProgressDialog.builder().setType(modifyTask));
    }

    /**
     * Throws on a null or empty array. destinationPath becomes the title that ReadExecution shows.
     */
    public static void readFiles(final Context context, final StorageFile[] files,
                                 final String destinationPath, final Action.Consumer onRead) {
        if (files == null || files.length == 0) {
            throw new IllegalArgumentException("No files to read!");
        }

        final TaskFactory readTask =
                new ReadTask(context, files, destinationPath, onRead);

        ViewRefresh.refreshUnlessBusy(context,
                ProgressDialog.builder().setType(readTask));
    }

    /**
     * Takes no title, because RecycleExecution uses its own fixed message.
     */
    public static void recycleFiles(final Context context, final StorageFile[] files, Action.Consumer result) {
        if (files == null || files.length == 0) {
            throw new IllegalArgumentException("No files to recycle!");
        }

        TaskFactory recycleTask =
                new RecycleTask(context, files, result);

        ViewRefresh.refreshUnlessBusy(context,
                ProgressDialog.builder().setType(recycleTask));
    }

    /**
     * Every item must be a LocalFileEntry, or RestoreTask throws when it scans them.
     */
    public static void restoreItems(final Context context,
                                    final BrowsableItem[] selectedItems,
                                    final Action.Consumer onRestore) {
        if (selectedItems == null || selectedItems.length == 0) {
            throw new IllegalArgumentException("No items to restore!");
        }
        TaskFactory restoreTask =
                new RestoreTask(context, selectedItems, onRestore);

        ViewRefresh.refreshUnlessBusy(context,
                ProgressDialog.builder().setType(restoreTask));

    }

    /**
     * Shows plain file details with no original file, app rows or extra row.
     */
    public static void showDetails(final Context context, final StorageFile file) {
        showDetailsDialog(context, file, null, null, null);
    }
}
