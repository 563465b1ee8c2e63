/*
 * Runs the Executable from a ProgressDialog on a new thread while a progress dialog is shown, then
 * dismisses the dialog and runs a follow-up action through a Handler on the calling thread. A
 * LockedToggle is shared by the dialog's cancel action, the running task and the completion check.
 * A BaseTask receives only the toggle, while a TaskFactory returns an Action that takes the place
 * of the caller's next.
 */
package app.files2;

import android.content.Context;
import android.os.Handler;
import app.browser.LockedToggle;
import app.browser.ProgressDialog;
import app.common.Action;
import app.common.BaseTask;
import app.common.Executable;
import app.common.TaskFactory;

public abstract class ThumbnailTask {
    static final String TAG = "x1.j1";

    public static void execute(final Context context,
            final ProgressDialog data,
            final Action next) {
        data.applyDefaults(context);
        // Set by the dialog action; once it is enabled, the worker skips dismissal and any
        // follow-up.
        final LockedToggle toggle = new LockedToggle();
        final ExtendedAlertDialog progressDlg =
                ExtendedAlertDialog.create(context, data.getTitle());
        progressDlg.setDescription(data.getMessage());
        DialogUtils.showProgressDialog(progressDlg, !data.isCancelable(),
                new Action() {
                    @Override
                    public void execute() {
                        toggle.forceEnabled();
                    }
                });
        // new Handler() binds to the calling thread's Looper, so execute must run on a thread that
        // has one, normally the main thread.
        Handler handler = new Handler();
        Thread thread =
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Executable t = data.getType();
                        Action result = null;
                        try {
                            if (t instanceof BaseTask) {
                                BaseTask localTask = (BaseTask) t;
                                localTask.runWith(toggle);
                            } else if (t instanceof TaskFactory) {
                                TaskFactory localFactory =
                                        (TaskFactory) t;
                                result =
                                        localFactory
                                                .createTask(toggle);
                            } else {
                                throw new IllegalArgumentException(
                                        "Unk. executable: " + t);
                            }
                        } catch (Exception e) {
                            // A failed or unknown executable only posts the error toast; flow
                            // continues below, so with result null the dialog is dismissed and
                            // next still runs unless the toggle is set.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils
                                            .showLongToast(
                                                    context,
                                                    data.getErrorMessage());
                                }
                            });
                        }

                        if (toggle.isEnabled()) {
                            return;
                        }

                        // result is reassigned above, so a final copy is needed for the inner
                        // Runnable to capture it.
                        final Action nextAction = result;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                progressDlg.dismissSafely();

                                // A TaskFactory's Action replaces next; next runs only when the
                                // factory returned null or a BaseTask ran.
                                if (nextAction != null) {
                                    nextAction.execute();
                                } else if (next != null) {
                                    next.execute();
                                }
                            }
                        });
                    }
                });
        thread.start();
    }

    public static void execute(Context context, ProgressDialog data) {
        execute(context, data, null);
    }

}
