/*
 * Base for browsable file entries: it keeps read, write and execute flags, formats them as a short
 * permission string, and opens an entry by copying it into the temporary directory with a
 * FileDownloader. openWithReadOnlyWarning is the entry point. It may first show a confirm dialog
 * whose checkbox switches that message off in AppPrefs, then calls openViaTempCopy, which launches
 * the copied file once the transfer finishes. Subclasses supply the parent, name, input stream and
 * child listing.
 */
package app.explorer;

import android.content.Context;

import app.browser.BrowsableItem;
import app.browser.ToggleState;
import app.common.Action;
import app.files.AppPrefs;
import app.files.ChooserActions;
import app.files.StoragePaths;
import app.files2.DialogUtils;
import app.files2.ExtendedAlertDialog;
import app.files2.StorageFile;
import app.browser.OperationStatus;
import app.storage.FileDownloader;

import com.torvazo.fsexplorer.R;

import java.io.InputStream;

public abstract class FileEntry extends BrowsableItem implements FileDownloader.DownloadItem {
    /**
     * Only subclasses set these flags. permissionString and the is-getters read them.
     */
    protected boolean canRead, canWrite, canExecute;

    // Copies the entry into the temporary directory and opens it once the copy is done.
    private void openViaTempCopy(boolean readOnly) {
        final StorageFile tempDir = StoragePaths.ensureTempDir();
        // The copy is named by getFullName, so opening two entries with the same full name reuses
        // the same temp path.
        final StorageFile file = new StorageFile(tempDir, getFullName());

        final FileDownloader downloader = new FileDownloader(context, file, this);
        downloader.setListFirst(false);
        // Removing the cancel action means the user cannot abort the copy from the notification.
        downloader.getTransfer().getNotification().setCancelAction(null);
        downloader.showDownloadNotification(getName2(), context.getString(R.string.temporary_directory));
        downloader.getTransfer().getStats().setDialogTitle(context.getString(R.string.get_and_open));
        // No hide button either: the progress dialog stays until the copy ends and then closes.
        downloader.getTransfer().getNotification().setHideAction(null, false);
        // The launch is guarded: with no status, or a status that is not cancelled, the copied
        // file opens in the requested read-only mode. A cancelled transfer opens nothing.
        downloader.getTransfer().getNotification().setShowAction(new Action() {
            @Override
            public void execute() {
                final OperationStatus status = downloader.getTransfer().getNotification().getConflictPolicy();
                if (status == null || !status.isCancelled()) {
                    ChooserActions.launchFileIntent(context, file, readOnly);
                }
            }
        });

        // Start comes last so the notification, title and actions are all configured before the
        // transfer runs.
        downloader.start();
    }

    /**
     * Returns three characters: 'd' for a directory, else 'x' if executable, else '-'; then r and
     * w. A readable, non-writable executable file gives "xr-".
     */
    protected String permissionString() {
        return new StringBuilder()
                .append(directory ? 'd' : canExecute ? 'x' : '-')
                .append(canRead ? 'r' : '-')
                .append(canWrite ? 'w' : '-')
                .toString();
    }

    protected void openWithReadOnlyWarning(boolean readOnly) {
        final AppPrefs prefs = AppPrefs.getInstance();
        // With the message preference off, the file opens at once and no dialog appears.
        if (!prefs.isShowMsgOpenFileReadMode()) {
            openViaTempCopy(readOnly);
        } else {
            DialogUtils.showCheckBoxConfirm(ExtendedAlertDialog.createWithMessage(context, context.getString(R.string.info),
                            context.getString(R.string.open_file_read_only_mode_description)),
                    context.getString(R.string.do_not_show_this_message_anymore),
                    false, new Action.Matcher2() {

                        public boolean onResult(Boolean result) {
                            // A checked box comes in as true; it turns the message off and
                            // commits, and the file opens either way.
                            if (result) {
                                prefs.setShowMsgOpenFileReadMode(false);
                                prefs.commit2();
                            }
                            openViaTempCopy(readOnly);
                            return true;
                        }

                        @Override
                        public boolean test(Object o) {
                            // The argument must be a Boolean or the cast throws
                            // ClassCastException.
                            return onResult((Boolean) o);
                        }
                    }, new Action.Consumer() {
                        // This second callback only records the checkbox choice; unlike the first,
                        // it does not open the file.
                        public void onResult(Boolean result) {
                            if (result) {
                                prefs.setShowMsgOpenFileReadMode(false);
                                prefs.commit2();
                            }
                        }

                        @Override
                        public void accept(Object o) {
                            onResult((Boolean) o);
                        }
                    });

        }
    }

    public FileEntry(Context context) {
        super(context);
    }


    public boolean isExecutable() {
        return canExecute;
    }

    public boolean isReadable() {
        return canRead;
    }

    public boolean isWritable() {
        return canWrite;
    }

    @Override
    public boolean exists2() {
        // Entries always report that they exist unless a subclass overrides this.
        return true;
    }

    public abstract FileEntry getParentEntry();

    @Override
    public abstract String getName2();

    @Override
    public abstract InputStream getInputStream();

    public abstract FileEntry[] listChildren2(final ToggleState stopper) throws Exception;

}
