/*
 * Runs a batch file operation on its own thread: run() asks the TaskCallbacks for an item count,
 * then pulls items one at a time, processes each and mirrors progress into a progress dialog and,
 * when enabled, a notification. Per-item failures and name conflicts block the worker thread on a
 * Signal while a dialog collects the user's answer, and the "all" answers from conflict dialogs
 * are kept in fields so later conflicts resolve without asking. Cancelling goes through the
 * progress dialog, whose cancel action raises the shared OperationStatus flag that the loop checks
 * after each step. Configure with the setters before start(); the outcome is reported in run's
 * finally block and through onFinished.
 */
package app.files2;

import android.content.Context;
import android.content.DialogInterface;

import app.browser.NotificationBuilder;
import app.browser.ObjectHolder;
import app.browser.OperationResult;
import app.browser.OperationStatus;
import app.browser.SortOptions;
import app.common.Action;
import app.common.FileTransform;
import app.common.TaskResult;

public class FileTask extends Thread {
    private final OperationStatus progress = new OperationStatus();//task state, also used to cancel the task
    private final ProgressTracker timer = new ProgressTracker();//progress measurements: time and count
    private final ToastHandler notifier;//toast notifications which can be shown in the UI thread
    private final NotificationBuilder messages;//texts and icons used for the task messages
    private final ProgressDialogHelper progressDialog;//dialog for general progress information, displayed also for file conflicts
    private final NotificationHelper notification;//notification used to show progress information
    private final TaskCallbacks callbacks;//implements all task specific data gathering and processing
    private boolean reportFinal = true;//true if the main task result should be reported to user, true by default
    private boolean reportElementErrors = true;//true if the sub element errors should be reported
    private boolean finishSilently = true;//if the notification of a completed task should disappear silently, true by default
    private boolean overwriteAll;//true if the user selected overwrite all in the last conflict dialog
    private boolean keepBothAll;//the same as overwriteAll but for keep both
    private boolean skipAll;//the same as overwriteAll but for skip all files with conflicts
    private Context context;//referenced context, should be the most up to date one
    private ExtendedAlertDialog dialog;//current file dialog
    private boolean showProgress;//indicates whether the task progress should be shown in the notification bar
    /**
     * When true, showAndWait shows the progress dialog at once instead of waiting for it to become
     * visible; also passed on to the dialog settings.
     */
    private boolean delayShow;
    private Action cancelAction;//the action to be executed on cancel
    private int done;//done items of the task
    private int total;//total items of the task
    private int succeeded;//count of succeeded items of the task

    public FileTask(Context context, TaskCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        this.notifier = new ToastHandler(context);
        this.messages = new NotificationBuilder(context);
        this.progressDialog = new ProgressDialogHelper(context, false);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setModelData(messages);
        this.progressDialog.setTaskControllerData(progress);
        // The thread id is the notification id, so each task thread posts under its own id.
        this.notification = new NotificationHelper(context, (int) getId());
        this.notification.getBuilder().setOngoing(false);
        this.notification.setContent(messages);
        // Cancelling first cancels any open file dialog, then sets the flag the run loop polls,
        // then runs the caller's extra cancel action if one was given.
        this.progressDialog.setCancelAction(new Action() {
            @Override
            public void execute() {
                if (dialog != null) {
                    dialog.cancel();
                }
                progress.setFlag(true);
                if (cancelAction != null) {
                    cancelAction.execute();
                }
            }
        });
        // Hiding only hides the dialog; the task keeps running.
        this.progressDialog.setHideAction(new Action() {
            @Override
            public void execute() {
                progressDialog.hide();
            }
        }, false);
    }

    /**
     * Builds a warning dialog on the UI side through the notifier, blocks until that runnable has
     * stored it in the holder, then hands it to showFileDialog, which blocks again until the user
     * answers.
     */
    private void showWarning(final String title, final String message) {
        long duration = System.currentTimeMillis();
        final ObjectHolder holder = new ObjectHolder();
        final Signal signal = new Signal();
        notifier.postRunnable(new Action() {
            @Override
            public void execute() {
                final ExtendedAlertDialog d = ExtendedAlertDialog.create(context, context.getString(StringIds.warning));
                d.setDescription(title);
                d.setMessage(message);
                d.setCancelable(false);
                // While items remain, the dialog offers an "ask no more" checkbox: continuing with
                // it ticked sets reportElementErrors to false so later item failures are not
                // shown, and the cancel button stops the whole task.
                if (done < total) {
                    final Action.Supplier checked = DialogUtils.addCheckBoxToDialog(d, context.getString(StringIds.ask_no_more), false);
                    DialogUtils.addAcceptWithCheckBox(d, context.getString(StringIds.continue_), new Action.Matcher2() {
                        @Override
                        public boolean test(Object parameter) {
                            return handle((Boolean) parameter);
                        }

                        public boolean handle(Boolean o) {
                            reportElementErrors = !o;
                            return true;
                        }
                    }, checked);
                    DialogUtils.addCheckedButton(d, context.getString(StringIds.cancel), new Action.Matcher2() {
                        @Override
                        public boolean test(Object parameter) {
                            return handle((Boolean) parameter);
                        }

                        public boolean handle(Boolean o) {
                            FileTask.this.cancel();
                            return true;
                        }
                    }, checked);
                } else {
                    // After the last item there is nothing left to cancel, so only an accept
                    // button is added.
                    DialogUtils.addAcceptButton(d, null, new Action.BooleanAction() {
                        public boolean execute() {
                            return true;
                        }
                    });
                    if (done < total) {
                        DialogUtils.addCancelButtonWithAction(d, null, new Action.BooleanAction() {
                            @Override
                            public boolean execute() {
                                FileTask.this.cancel();
                                return true;
                            }
                        });
                    }
                }
                holder.setValue(d);
                signal.signal();
            }
        });
        try {
            signal.await();
        } catch (InterruptedException e) {
        }
        // The time spent building the dialog is handed to the tracker through addElapsed.
        timer.addElapsed(duration);
        showFileDialog((ExtendedAlertDialog) holder.getValue());
    }

    /**
     * Synchronized so two waits cannot start at once. If the progress dialog must appear now or is
     * already visible it is shown directly; otherwise a helper thread checks every 500 ms and
     * shows it only once it is visible again, or gives up when it has been closed. Either way the
     * caller then blocks until the dialog callback fires the signal.
     */
    private synchronized void showAndWait(final Signal signal) {
        if (delayShow || progressDialog.isDialogShowing()) {
            progressDialog.show();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        if (progressDialog.isClosed() || progressDialog.isDialogShowing()) {
                            break;
                        }
                    }
                    if (!progressDialog.isClosed()) {
                        progressDialog.show();
                    }
                }
            }).start();
        }
        try {
            signal.await();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Everything below runs on the task thread; every UI change goes through the dialog,
     * notification and notifier helpers.
     */
    public void run() {
        long duration = System.currentTimeMillis();
        try {
            progressDialog.showHeaderModel();
            if (showProgress) {
                notification.showContentText(null);
            }
            // onPrepare returns the number of items; zero, or a cancel raised during preparation,
            // ends the task at once, though the finally block still runs.
            total = callbacks.onPrepare();
            if (total == 0 || progress.isFlagSet()) {
                return;
            }
            timer.start(total);
            progressDialog.setCount(total);
            progressDialog.showModel();
            progressDialog.setPrimaryText("..");
            // -1 is the placeholder progress until the tracker first reports a percentage.
            progressDialog.setPrimaryProgress(-1);
            progressDialog.setPrimarySmallRightText(done + "/" + total);
            if (showProgress) {
                notification.showContentInfo(null);
            }
            while (true) {
                try {
                    Object next = callbacks.nextItem();
                    // A null item means the callbacks have no more work; the flag is checked
                    // before counting so an item picked up after a cancel is not counted.
                    if (next == null || progress.isFlagSet()) {
                        break;
                    }
                    // done counts items attempted, while succeeded counts only those whose result
                    // is SUCCESS, and that is the number passed to onFinished.
                    done++;
                    timer.addProgress(1);
                    progressDialog.setIndex(done);
                    progressDialog.setPrimaryText(callbacks.nameOf(next));
                    OperationResult result;
                    try {
                        result = callbacks.process(next);
                        if (result.getStatus() == TaskResult.SUCCESS) {
                            progressDialog.incrementUpdates();
                            succeeded++;
                        }
                    } catch (Exception e) {
                        result = OperationResult.createFailed(null);
                    }
                    // Failures are shown only when the task was not cancelled and the user has not
                    // turned off item warnings; without a custom message the text is the generic
                    // one followed by the item's string form.
                    if (result.getStatus().isFailure() && !progress.isFlagSet() && reportElementErrors) {
                        String messageOverride = result.getMessage();
                        String message = messageOverride != null ? messageOverride : context.getString(StringIds.element_cannot_be_processed) + ":\n" + next;
                        if (showProgress) {
                            notification.showFromContent(false, null, message);
                        }
                        // Blocks the worker until the user answers, and that answer may cancel the
                        // task, hence the flag check right after.
                        showWarning(null, message);
                    }
                    if (progress.isFlagSet()) {
                        break;
                    }
                    // The dialog and the notification have separate pacing; with total 200 and
                    // done 74, a due update shows "37%" and "74/200".
                    if (timer.shouldNotify()) {
                        int percent = timer.getPercent();
                        progressDialog.setPrimaryProgress(percent);
                        progressDialog.setPrimarySmallLeftText(percent + "%");
                        progressDialog.setPrimarySmallRightText(done + "/" + total);
                    }
                    if (showProgress && timer.isThrottleDue()) {
                        int percent = timer.getPercent();
                        notification.showProgressWithTitle(percent, percent + "%", done + "/" + total);
                    }
                } catch (IndexOutOfBoundsException e) {
                    new StringBuilder().append("Custom task break: ").append(e.getMessage());
                    break;
                }
            }
            // Set to true only when the loop ended without the cancel flag; the finally block
            // treats that state as a completed run.
            progress.setCancelled(!progress.isFlagSet());
        } catch (Exception e) {
            // a failure ends the task; the outcome is reported below
        } finally {
            // Three outcomes: a completed run either removes the notification or leaves it with a
            // dismiss button; a cancelled run shows the cancel toast; anything else shows the
            // status message or the default failure text, if reportFinal allows.
            if (progress.isCancelled()) {
                if (showProgress) {
                    if (finishSilently) {//cancel notification
                        notification.cancel();
                    } else {//show dismiss button
                        notification.showFromContent(true, null, null);
                    }
                }
            } else if (progress.isFlagSet()) {
                if (showProgress) {
                    notification.cancel();
                }
                notifier.showLongToast(messages.getCanceledText());
            } else {
                String message = progress.getMessage();
                if (message == null) {
                    message = messages.getFailedText();
                }
                if (reportFinal) {
                    notifier.showLongToast(message);
                }
            }
            // Reached on every path, including the early return, so the dialog is always closed
            // and onFinished always called.
            progressDialog.dismiss();//close the dialog
            callbacks.onFinished(succeeded);
            progress.setDuration(System.currentTimeMillis() - duration);
        }
    }

    /**
     * Returns the file to write to: the same file to overwrite, the file passed through fileAction
     * to keep both, or null to skip. Saved "all" answers are checked first, and at most one of
     * them can be set, because once one is true the dialog is never reached again.
     */
    public StorageFile resolveConflict(StorageFile file, FileTransform fileAction) {
        if (overwriteAll) {
            return file;
        } else if (keepBothAll) {
            return fileAction.apply(file);
        } else if (skipAll) {
            return null;
        } else {
            String title = context.getString(StringIds.warning);
            String message = context.getString(StringIds.already_exists_file) + ":\n" + file;
            String replace = context.getString(StringIds.overwrite);
            String keep = context.getString(StringIds.keep_both);
            String skip = context.getString(StringIds.skip);
            // The notification shows the conflict too, so the question is visible when the dialog
            // is hidden, and it is restored to progress info once the user has answered.
            if (showProgress) {//append warning info text messages
                notification.setSmallIconProgress();
                notification.setInfo(title);
                notification.setText(message);
                notification.postNotification();
            }
            SortOptions order = askOverwrite(title, message, context.getString(StringIds.apply_to_all),
                    replace, keep, skip);
            if (showProgress) {
                notification.showContentInfo(null);
            }
            // Here isReversed carries the answer to the "apply to all" option, which is saved for
            // the matching choice.
            switch (order.getOrder()) {
                case POSITIVE:
                    overwriteAll = order.isReversed();
                    break;
                case NEUTRAL:
                    file = fileAction.apply(file);
                    keepBothAll = order.isReversed();
                    break;
                // NEGATIVE falls through into NONE on purpose, so a skip also returns null.
                case NEGATIVE:
                    skipAll = order.isReversed();
                case NONE:
                    file = null;
                    break;
                default:
                    break;
            }
            return file;
        }
    }

    /**
     * Returns at once when the progress dialog is closed. Otherwise it registers a factory with
     * the progress dialog, keyed by the message, and blocks in showAndWait until the dialog's
     * buttons fill options and fire the signal.
     */
    public SortOptions askOverwrite(final String title, final String message, final String resActionAll, final String resOverwrite, final String resKeepBoth, final String resSkip) {
        long duration = System.currentTimeMillis();
        final SortOptions options = new SortOptions();
        if (progressDialog.isClosed()) {
            return options;//task canceled
        }
        final Signal signal = new Signal();
        progressDialog.setTagAndCallback(message, new ExtendedAlertDialog.DialogFactory() {
            @Override
            public ExtendedAlertDialog create(DialogInterface existingDialog) {
                // The factory runs with the progress dialog's current context, so the task and its
                // notifier switch to that context before building the dialog.
                context = progressDialog.getContext();
                notifier.setContext(context);
                // Kept in a field so the cancel action can close it; it is cleared again once the
                // answer is in.
                dialog = ExtendedAlertDialog.createWithIconDrawable(context, title, message, messages.getDialogHeaderIcon());
                dialog.setCancelable(false);
                DialogUtils.applyFileDialogSettings(progressDialog, dialog, delayShow, messages);
                DialogUtils.bindDialogResults(signal, options, dialog, resActionAll, false, resOverwrite,
                        resKeepBoth, resSkip);
                return dialog;
            }
        });
        showAndWait(signal);
        dialog = null;
        timer.addElapsed(duration);
        return options;
    }

    /**
     * Like askOverwrite, but shows a dialog built by the caller, giving it the task's header icon
     * if it has none and wiring its buttons to options and the signal.
     */
    public SortOptions showFileDialog(final ExtendedAlertDialog d) {
        long duration = System.currentTimeMillis();
        final SortOptions options = new SortOptions();
        if (progressDialog.isClosed()) {
            return options;//task canceled
        }
        final Signal signal = new Signal();
        progressDialog.setTagAndCallback(d.getMessage(), new ExtendedAlertDialog.DialogFactory() {
            @Override
            public ExtendedAlertDialog create(DialogInterface existingDialog) {
                context = progressDialog.getContext();
                notifier.setContext(context);
                dialog = d;
                if (dialog.getIcon() == null) {
                    dialog.setIcon(messages.getDialogHeaderIcon());
                }
                dialog.setCancelable(false);
                DialogUtils.applyFileDialogSettings(progressDialog, dialog, delayShow, messages);
                DialogUtils.setupDialogButtons(signal, options, dialog);
                return dialog;
            }
        });
        showAndWait(signal);
        dialog = null;
        timer.addElapsed(duration);
        return options;
    }

    /**
     * Stopping goes through the progress dialog, whose cancel action from the constructor raises
     * the flag and closes any open file dialog.
     */
    public void cancel() {
        progressDialog.cancel();
    }

    public ToastHandler getNotifier() {
        return notifier;
    }

    public NotificationBuilder getMessages() {
        return messages;
    }

    public OperationStatus getProgress() {
        return progress;
    }

    public ProgressDialogHelper getProgressDialog() {
        return progressDialog;
    }

    public NotificationHelper getNotification() {
        return notification;
    }

    /**
     * Conflict resolution where "keep both" means writing under a unique name next to the
     * original.
     */
    public StorageFile resolveFile(StorageFile file) {
        return resolveConflict(file, new FileTransform() {
            @Override
            public StorageFile apply(StorageFile file) {
                return FileUtils.withUniqueName(file);
            }
        });
    }

    public FileTask setCancelAction(Action cancelAction) {
        this.cancelAction = cancelAction;
        return this;
    }

    public FileTask setReportFinal(boolean reportFinal) {
        this.reportFinal = reportFinal;
        return this;
    }

    public FileTask setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    /**
     * Called on the task thread: onPrepare returns the item count, nextItem returns null when no
     * items are left, process returns each item's result (exceptions count as failures), and
     * onFinished receives the number of successes.
     */
    public interface TaskCallbacks {

        int onPrepare();

        Object nextItem();

        String nameOf(Object item);

        OperationResult process(Object result);

        void onFinished(int succeeded);
    }
}
