/*
 * Runs ThumbnailTask with a callback that calls MainActivity.promptReviewIfIdle only when the
 * dialog is not indeterminate and the context is a MainActivity; any other context does nothing.
 */
package app.files;

import android.content.Context;

import com.torvazo.fsexplorer.MainActivity;

import app.browser.ProgressDialog;
import app.common.Action;
import app.files2.ThumbnailTask;

public abstract class ViewRefresh {

    public static void refreshUnlessBusy(final Context context, final ProgressDialog dialog) {
        ThumbnailTask.execute(context, dialog, new Action() {
            @Override
            public void execute() {
                if (!dialog.isIndeterminate()
                        && context instanceof MainActivity) {
                    ((MainActivity) context).promptReviewIfIdle();
                }
            }
        });
    }
}
