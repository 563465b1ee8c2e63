/*
 * Runs on the background thread that FileDialogs.showPackageCertificate starts. It reads an
 * installed package's signing certificates, hashes the first one with MD5 and SHA1, and adds each
 * digest as a copyable row to the shared results list. When both steps finish without a cancel, it
 * posts a CertificateHashUiUpdate through the handler, and that update reads the same list and
 * dialog back from this object. The cancel flag is checked between steps. Once it is set, nothing
 * is posted.
 */
package app.files;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.torvazo.fsexplorer.R;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Locale;

import app.browser.ActionItem;
import app.browser.ToggleState;
import app.files2.AppUtils;
import app.files2.DebouncedClickListener;
import app.files2.ExtendedAlertDialog;

class CertificateHashTask implements Runnable {
    final Context context;
    final String packageName;
    /**
     * Written only by run on the worker thread; CertificateHashUiUpdate reads it after the post.
     */
    final List<ActionItem> results;
    final Drawable icon;
    /**
     * The loading dialog's cancel action sets this; an enabled state here means stop.
     */
    final ToggleState cancelState;
    final Handler handler;
    final ExtendedAlertDialog dialog;

    @Override
    public void run() {
        // A null or empty array skips both hashes, so the list stays empty and the UI update
        // reports failure.
        X509Certificate[] infos =
                CertificateUtils.getCertificates(context, packageName);

        if (infos != null && infos.length > 0) {

            // Only the first certificate is hashed; any other signers are ignored.
            X509Certificate cert = infos[0];

            String md5 =
                    CertificateUtils.certificateHash(cert, "MD5");

            if (md5 != null) {
                // Locale.ENGLISH keeps the lower-casing of the hex digits independent of the
                // device locale. The row and the clipboard get the same string.
                String lowMd5 = md5.toLowerCase(Locale.ENGLISH);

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

            // Checked after MD5 so that a cancel skips the SHA1 work.
            if (cancelState.isEnabled()) return; // cancel

            // A null digest only leaves out its own row; one successful hash is enough for the
            // list to be shown.
            String sha1 = CertificateUtils.certificateHash(cert, "SHA1");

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
        }

        // Checked again so that a cancel raised during SHA1 never posts the UI update.
        if (cancelState.isEnabled()) return;

        // The update runs on the handler's thread, so the dialog changes happen there and not on
        // this worker.
        handler.post(new CertificateHashUiUpdate(this));
    }

    CertificateHashTask(Context context, String packageName, List<ActionItem> results, Drawable icon, ToggleState cancelState, Handler handler, ExtendedAlertDialog dialog) {
        this.context = context;
        this.packageName = packageName;
        this.results = results;
        this.icon = icon;
        this.cancelState = cancelState;
        this.handler = handler;
        this.dialog = dialog;
    }
}
