/*
 * Hashes the contents of an APK file with MD5 and SHA1 on the background thread that
 * FileDialogs.showApkCertificate starts. Each digest is added as a copyable row to the shared
 * list. The whole file goes through FileHashes.hashFile with the cancel flag, and the flag is
 * checked again after each digest. If no cancel is seen, it posts FileHashUiUpdate to the handler,
 * which shows the rows under the application-certificate title.
 */
package app.files;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.torvazo.fsexplorer.R;

import java.util.List;
import java.util.Locale;

import app.browser.ActionItem;
import app.browser.ToggleState;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.ExtendedAlertDialog;
import app.files2.StorageFile;

class FileHashTask implements Runnable {
    final StorageFile file;
    final ToggleState cancelState;
    final List<ActionItem> results;
    final Drawable icon;
    final Context context;
    final Handler handler;
    final ExtendedAlertDialog dialog;

    @Override
    public void run() {
        // A null result adds no row.
        String md5 = FileHashes.hashFile(file, "MD5", cancelState);

        if (md5 != null) {
            // Locale.ENGLISH keeps the lower-casing of the hex digits independent of the device
            // locale. The row and the clipboard get the same string.
            String lowMd5 =
                    md5.toLowerCase(Locale.ENGLISH);

            results.add(
                    new ActionItem("MD5", lowMd5)
                            .withEndIconAndResult(icon,
                                    new DebouncedClickListener() {
                                        @Override
                                        public void onDebouncedClick(View v) {
                                            AppUtils.copyToClipboard(context, lowMd5);
                                            AppUtils.showShortToast(context, context.getString(R.string.copied_to_clipboard));
                                        }}));
        }

        // Stops before the SHA1 pass when a cancel was raised during MD5.
        if (cancelState.isEnabled()) return; // cancel

        // Same file and cancel flag with the second algorithm. A null result here still leaves the
        // MD5 row in place.
        String sha1 =
                FileHashes.hashFile(file, "SHA1", cancelState);

        if (sha1 != null) {
            String lowSha1 =
                    sha1.toLowerCase(Locale.ENGLISH);

            results.add(
                    new ActionItem("SHA1", lowSha1)
                            .withEndIconAndResult(icon,
                                    new DebouncedClickListener() {
                                        @Override
                                        public void onDebouncedClick(View v) {
                                            AppUtils.copyToClipboard(context, lowSha1);
                                            AppUtils.showShortToast(context, context.getString(R.string.copied_to_clipboard));
                                        }}));
        }

        // After a cancel nothing is posted, so the loading dialog is neither retitled nor filled.
        if (cancelState.isEnabled()) return;

        handler.post(new FileHashUiUpdate(this));
    }

    FileHashTask(StorageFile file, ToggleState cancelState, List<ActionItem> results, Drawable icon, Context context, Handler handler, ExtendedAlertDialog dialog) {
        this.file = file;
        this.cancelState = cancelState;
        this.results = results;
        this.icon = icon;
        this.context = context;
        this.handler = handler;
        this.dialog = dialog;
    }
}
