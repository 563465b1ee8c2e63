/*
 * Drives a BackgroundTask from the UI side: it turns the task's callbacks into updates of a
 * progress dialog and an optional notification, and answers the task's questions about failures
 * and name clashes with modal prompts. start5 registers a TaskListener and a FileMapper on the
 * task and then starts it; each callback updates the views and is then forwarded to an optional
 * completionListener. Prompts block the calling thread on a Signal until the dialog answers or is
 * closed, and choices ticked to apply to all are kept in fields for the rest of the run. onStarted
 * sets totalCount, which decides between the single-item and multi-item layouts.
 */
package app.files2;

import android.content.Context;
import android.content.DialogInterface;

import app.browser.NotificationBuilder;
import app.browser.OperationResult;
import app.browser.OperationStatus;
import app.browser.ProgressInfo2;
import app.browser.SortOptions;
import app.common.Action;
import app.common.ButtonType;
import app.common.FileMapper;
import app.common.FileTransform;
import app.common.TaskListener;
import app.common.TaskResult;

public class FileOperationController {
    private final ToastHandler notifier;
    /**
     * The prompt currently on screen, or null between prompts; the cancel action closes it before
     * raising the stop flag.
     */
    private ExtendedAlertDialog messageDialog;
    private final NotificationBuilder settings;
    private final ProgressTracker progressTracker;
    private final ProgressDialogHelper progressNotification;
    private final NotificationHelper notification;
    private TaskListener completionListener;
    private FileTransform pathResolver;
    private Context context;
    /**
     * Zero until onStarted runs, so hasMultipleItems is false before then.
     */
    private int totalCount;
    private final BackgroundTask task;
    private boolean showNotifications;
    private boolean silent;
    /**
     * skipAll, keepBothAll and overwriteAll hold apply-to-all answers; once one is true
     * resolveExisting returns before prompting, so it stays in force for the rest of the run.
     */
    private boolean skipAll;
    private boolean keepBothAll;
    private boolean retryAlways;
    /**
     * Holds the formatted total size of the current item, shown after the transferred amount.
     */
    private String currentName;
    private boolean showDetails = true;
    private boolean applyDefault = true;
    private boolean overwriteAll;

    public FileOperationController(BackgroundTask task) {
        this.task = task;
        context = task.getContext();
        notifier = new ToastHandler(context);
        settings = new NotificationBuilder(context);
        progressTracker = new ProgressTracker();
        progressNotification = new ProgressDialogHelper(context, true);
        progressNotification.setCancelable(false);
        progressNotification.setModelData(settings);
        progressNotification.setTaskControllerData(task.getTaskState());
        progressNotification.setExtraVisible(true);
        notification = new NotificationHelper(context, (int) task.getId());
        notification.getBuilder().setOngoing(false);
        notification.setContent(settings);
        // Any open prompt is cancelled before the task's stop flag is raised and task.onPreExecute
        // is called.
        progressNotification.setCancelAction(new Action() {
            @Override
            public void execute() {
                if (messageDialog != null)
                    messageDialog.cancel();
                task.getTaskState().setFlag(true);
                task.onPreExecute();
            }
        });

        progressNotification.setHideAction(new Action() {
            @Override
            public void execute() {
                progressNotification.hide();
            }
        }, false);
    }


    /**
     * Called from onComplete; puts the dialog back into its header layout and clears the
     * notification content text.
     */
    private void dismissNotification() {
        progressNotification.showHeaderModel();
        if (showNotifications)
            notification.showContentText(null);
    }

    /**
     * Adds count bytes to the tracker and redraws. While the tracker reports hasExceeded, both
     * views switch to an indeterminate bar (-1) and show the transferred amount over "~";
     * otherwise they show the percentage, transferred over total and, with showDetails, remaining
     * time and speed. Each view is refreshed only when its own tracker gate (shouldNotify or
     * isThrottleDue) opens.
     */
    private void updateProgress(long count) {
        progressTracker.addProgress(count);
        String left = progressTracker.formatTransferred();

        if (progressTracker.hasExceeded()) {
            if (progressTracker.shouldNotify()) {
                progressNotification.setPrimaryProgress(-1);
                progressNotification.setPrimarySmallLeftText("");
                progressNotification.setPrimarySmallRightText(left + "/~");
            }

            if (showNotifications && progressTracker.isThrottleDue()) {
                // Multi-item runs send only the text here, matching the n/total title set in
                // onFileProcessed; a single item sends the byte counts through
                // showProgressWithTitle.
                if (hasMultipleItems())
                    notification.showProgressText(-1, left + "/~");
                else
                    notification.showProgressWithTitle(-1, "", left + "/~");
            }
        } else {
            if (progressTracker.shouldNotify()) {
                int percent = progressTracker.getPercent();
                progressNotification.setPrimaryProgress(percent);
                progressNotification.setPrimarySmallLeftText(percent + "%");
                progressNotification.setPrimarySmallRightText(left + "/" + currentName);
                if (showDetails) {
                    String timeLeft = progressTracker.getRemainingText(context);
                    String speed = progressTracker.getSpeedText(context);
                    progressNotification.setExtraLeftText(timeLeft);
                    progressNotification.setExtraRightText(speed);
                }
            }

            if (showNotifications && progressTracker.isThrottleDue()) {
                int percent = progressTracker.getPercent();
                if (hasMultipleItems())
                    notification.showProgressText(percent, percent + "%");
                else
                    notification.showProgressWithTitle(percent, percent + "%", left + "/" + currentName);
            }
        }
    }

    /**
     * Called when the task moves to a new item, with count zero-based. The dialog index takes the
     * raw value, while the overall bar and text use count + 1: count 2 of totalCount 5 shows 3/5
     * and Math.round(100f * 3 / 5) = 60%. The per-item bar goes indeterminate, and the tracker is
     * restarted with this item's total so updateProgress measures bytes within the item.
     */
    private void onFileProcessed(int count, ProgressInfo2 progressInfo, long total) {
        progressNotification.setIndex(count);
        count++;

        progressNotification.setPrimaryText(progressInfo.getTitle());
        progressNotification.setPrimaryProgress(-1);
        progressNotification.setPrimarySmallRightText(null);

        if (hasMultipleItems()) {
            progressNotification.setPrimarySmallLeftText("");

            // 100f forces float division; with int arithmetic 3 / 5 would already be 0 before
            // scaling.
            int progress = Math.round(100f * count / totalCount);
            progressNotification.setSecondaryText(progressInfo.getPath());
            progressNotification.setSecondaryProgress(progress);
            progressNotification.setSecondarySmallLeftText(progress + "%");
            progressNotification.setSecondarySmallRightText(count + "/" + totalCount);
        } else {
            progressNotification.setPrimarySmallLeftText("");
        }

        if (showNotifications) {
            notification.setInfo(progressInfo.getTitle());
            notification.setSmallIconFromContent();

            if (hasMultipleItems())
                notification.showProgressWithTitle(-1, "", count + "/" + totalCount);
            else
                notification.showProgressText(-1, "");
        }

        // currentName is read after the reset so it reflects the new item's total size.
        progressTracker.reset(total);
        currentName = progressTracker.formatTotalSize();
    }

    /**
     * Shows a modal prompt built from the given texts and blocks until it is answered, returning
     * the chosen button and the checkbox state in a SortOptions. If the progress dialog is already
     * closed, an empty SortOptions is returned at once without prompting.
     */
    private SortOptions showPrompt(
            final String title,
            final String message,
            final String checkBox,
            final String pos,
            final String neutral,
            final String neg) {

        long time = System.currentTimeMillis();
        final SortOptions res = new SortOptions();

        if (progressNotification.isClosed())
            return res;

        final Signal signal = new Signal();

        // context and the toast handler are taken from the progress dialog inside the factory, so
        // the prompt uses whatever context the dialog holds at the moment it builds it.
        progressNotification.setTagAndCallback(message, new ExtendedAlertDialog.DialogFactory() {
            @Override
            public ExtendedAlertDialog create(DialogInterface dialog) {
                // update local context
                context = progressNotification.getContext();
                notifier.setContext(context);
                messageDialog = ExtendedAlertDialog.createWithIconDrawable(
                        context,
                        title,
                        message,
                        settings.getDialogHeaderIcon()
                );
                messageDialog.setCancelable(false);
                DialogUtils.applyFileDialogSettings(progressNotification, messageDialog, silent, settings);
                // res is filled through bindDialogResults, which is also given the signal that
                // showAndWait blocks on.
                DialogUtils.bindDialogResults(signal, res, messageDialog, checkBox, false, pos, neutral, neg);
                return messageDialog;
            }
        });
        showAndWait(signal);
        // Cleared so a later cancel action does not act on a prompt that has already finished.
        messageDialog = null;

        // The prompt's start time goes to the tracker so it learns when the wait began.
        progressTracker.addElapsed(time);
        return res;
    }

    /**
     * Same flow as showPrompt but for a plain message with no choices: the dismiss listener
     * releases the waiting thread, and nothing is returned.
     */
    private void showMessage(final String title, final String message) {
        if (progressNotification.isClosed())
            return;

        long time = System.currentTimeMillis();
        final Signal signal = new Signal();

        progressNotification.setTagAndCallback(message, new ExtendedAlertDialog.DialogFactory() {
            @Override
            public ExtendedAlertDialog create(DialogInterface dialog) {
                context = progressNotification.getContext();
                notifier.setContext(context);
                messageDialog = ExtendedAlertDialog.createWithIconDrawable(
                        context,
                        title,
                        message,
                        settings.getDialogHeaderIcon()
                );
                DialogUtils.applyFileDialogSettings(progressNotification, messageDialog, silent, settings);
                messageDialog.setDismissListener(new ExtendedAlertDialog.DismissListener() {
                    @Override
                    public void onDismissed(DialogInterface dialog) {
                        signal.signal();
                    }
                });
                DialogUtils.showSimplePlainDialog(messageDialog);
                return messageDialog;
            }
        });

        showAndWait(signal);
        messageDialog = null;

        progressTracker.addElapsed(time);
    }

    /**
     * Synchronized, so only one thread at a time shows a prompt and waits here. If the dialog
     * closes while the helper thread is polling, the helper signals instead of showing, so the
     * caller is not left blocked. An interrupt during await just ends the wait, leaving the result
     * as filled so far.
     */
    private synchronized void showAndWait(final Signal signal) {
        // When silent is applied it just runs the dialog.
        // Otherwise a thread polls until the dialog can be shown.

        if (silent || progressNotification.isDialogShowing()) {
            progressNotification.show();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                        if (progressNotification.isClosed() || progressNotification.isDialogShowing())
                            break;
                    }
                    if (!progressNotification.isClosed())
                        progressNotification.show();
                    else
                        signal.signal();
                }
            }).start();
        }

        try {
            signal.await();
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Returns whether the task should go on after an item result; a status that is neither success
     * nor failure also returns true. For a failure that cannot be retried, retryAlways skips the
     * prompt and continues. A single item with such a failure gets a plain message and still
     * returns true; a retryable failure, or a failure among several items, gets a prompt where
     * only the positive button counts as success. A false result makes onItemStart cancel the
     * whole run.
     */
    private boolean handleResult(ProgressInfo2 progressInfo, OperationResult result)
    {
        boolean success = true;

        if (result.getStatus() == TaskResult.SUCCESS) {
            progressNotification.incrementUpdates();
            success = true;
        } else if (result.getStatus().isFailure()) {
            boolean retryAvailable = result.getStatus() == TaskResult.FAILED_ALLOWS_RETRY;

            if (!retryAvailable && retryAlways)
                return true;

            String title = context.getString(StringIds.warning);
            String message = result.getMessage();

            if (showNotifications) {
                if (!retryAvailable && !hasMultipleItems())
                    notification.showFromContent(false, null, message);
                else {
                    notification.setSmallIconProgress();
                    notification.setInfo(title);
                    notification.setText(message);
                    notification.postNotification();
                }
            }

            String pos = null;
            String neutral = null;
            String neg = null;
            String check = null;

            // Retryable failures offer a Retry button; non-retryable failures among several items
            // instead ask whether to continue and add an apply-to-all checkbox.
            if (retryAvailable) {
                pos = context.getString(StringIds.retry);
            } else if (hasMultipleItems()) {
                message = message + "\n" + context.getString(StringIds.you_want_to_continue);
                check = context.getString(StringIds.apply_to_all);
                neutral = null;
                neg = null;
            }

            if (!retryAvailable && !hasMultipleItems()) {
                showMessage(title, message);
            } else {

                SortOptions res = showPrompt(title, message, check, pos, neutral, neg);

                success = res.getOrder() == ButtonType.POSITIVE;
                // The checkbox counts only when it was offered and the positive button chosen, so
                // any other answer clears retryAlways again.
                boolean checked = check != null && success && res.isReversed();
                retryAlways = checked;

                if (retryAvailable && success)
                    task.onStart();
            }
        }
        return success;
    }

    /**
     * Final report for the run. A state marked cancelled only updates the notification, cancelling
     * it when applyDefault holds; a set stop flag cancels the notification and toasts the canceled
     * text; anything else toasts the state's message or, if it has none, the failed text. The
     * dialog is dismissed in every case.
     */
    private void handleState(OperationStatus state) {
        if (state.isCancelled()) {
            if (showNotifications) {
                if (applyDefault)
                    notification.cancel();
                else
                    notification.showFromContent(true, null, null);
            }
        } else if (state.isFlagSet()) {
            if (showNotifications)
                notification.cancel();
            notifier.showLongToast(settings.getCanceledText());
        } else {
            String value = state.getMessage();
            if (value == null)
                value = settings.getFailedText();
            notifier.showLongToast(value);
        }

        progressNotification.dismiss();
    }

    /**
     * Reached through onProgress with the item count and overall byte total; the totalCount set
     * here governs each later hasMultipleItems check, including whether the secondary bar is
     * shown.
     */
    private void onStarted(int count, long total) {
        totalCount = count;
        progressTracker.start(total);
        progressNotification.setCount(count);
        progressNotification.setSecondaryVisible(hasMultipleItems());
        progressNotification.showModel();

        if (showNotifications)
            notification.showContentInfo(null);
    }

    /**
     * Decides what to do when sf already exists, returning the same path to write over, a renamed
     * path, or null to skip. Remembered apply-to-all choices are checked first, overwrite before
     * keep-both before skip, and answer without prompting. Otherwise the prompt offers combine for
     * a directory or overwrite for a file, keep both, and skip or cancel; the apply-to-all
     * checkbox appears only when forced is true.
     */
    public StorageFile resolveExisting(StorageFile sf, boolean forced, FileTransform resolver)
    {
        if(overwriteAll)
            return sf;

        if(keepBothAll)
            return resolver.apply(sf);

        if(skipAll)
            return null;

        String title = context.getString(StringIds.warning);
        String message = context.getString(StringIds.already_exists_file) + ":\n" + sf;

        String forward = sf.isDirectory() ? context.getString(StringIds.combine) : context.getString(StringIds.overwrite);
        String rename = context.getString(StringIds.keep_both);
        String neg = context.getString(forced ? StringIds.skip : StringIds.cancel);

        if (showNotifications) {
            notification.setSmallIconProgress();
            notification.setInfo(title);
            notification.setText(message);
            notification.postNotification();
        }

        SortOptions res = showPrompt(
                title,
                message,
                forced ? context.getString(StringIds.apply_to_all) : null,
                forward,
                rename,
                neg
        );

        // isReversed carries the checkbox state, as in handleResult. NEGATIVE falls through into
        // NONE, so skipping and an unanswered prompt both return null, and only NEGATIVE can set
        // skipAll. Example: keep both with the box ticked renames this file through resolver and
        // makes every later clash rename without asking.
        switch (res.getOrder()) {
            case POSITIVE:
                overwriteAll = res.isReversed();
                break;
            case NEUTRAL:
                sf = resolver.apply(sf);
                keepBothAll = res.isReversed();
                break;
            case NEGATIVE:
                skipAll = res.isReversed();
            case NONE:
                sf = null;
                break;
            default:
                break;
        }

        return sf;
    }

    /**
     * Like showPrompt but for a dialog built by the caller, which gets the default header icon
     * only if it has none; buttons are wired through setupDialogButtons and the answer comes back
     * in the returned SortOptions.
     */
    public SortOptions showDialog(final ExtendedAlertDialog dialog) {
        long time = System.currentTimeMillis();
        final SortOptions res = new SortOptions();

        if (progressNotification.isClosed())
            return res;

        final Signal signal = new Signal();

        progressNotification.setTagAndCallback(dialog.getMessage(), new ExtendedAlertDialog.DialogFactory() {
            @Override
            public ExtendedAlertDialog create(DialogInterface dialogInterface) {
                // update local context
                context = progressNotification.getContext();
                notifier.setContext(context);
                messageDialog = dialog;
                if (messageDialog.getIcon() == null)
                    messageDialog.setIcon(settings.getDialogHeaderIcon());
                messageDialog.setCancelable(false);
                DialogUtils.applyFileDialogSettings(progressNotification, messageDialog, silent, settings);
                DialogUtils.setupDialogButtons(signal, res, messageDialog);
                return messageDialog;
            }
        });
        showAndWait(signal);
        messageDialog = null;

        progressTracker.addElapsed(time);
        return res;
    }

    /**
     * Both listeners are registered before task.start so no callback is missed. Each callback
     * first updates this controller's views and then passes the same arguments to
     * completionListener when one is set.
     */
    public void start5() {

        task.onResult(new TaskListener() {
            @Override
            public void onItemStart(int count, ProgressInfo2 progressInfo, OperationResult result) {
                // A rejected failure cancels through the progress dialog before the listener hears
                // about the item.
                if (!handleResult(progressInfo, result))
                    cancel();
                if (completionListener != null)
                    completionListener.onItemStart(count, progressInfo, result);
            }

            @Override
            public void onItemDone(OperationStatus state) {
                handleState(state);
                if (completionListener != null)
                    completionListener.onItemDone(state);
            }

            @Override
            public void onProgress(int count, long total) {
                onStarted(count, total);
                if (completionListener != null)
                    completionListener.onProgress(count, total);
            }

            @Override
            public void onComplete() {
                dismissNotification();
                if (completionListener != null)
                    completionListener.onComplete();
            }

            @Override
            public void onBytesDone(long index) {
                updateProgress(index);
                if (completionListener != null)
                    completionListener.onBytesDone(index);
            }

            @Override
            public void onItemUpdate(int count, ProgressInfo2 progressInfo, long total) {
                onFileProcessed(count, progressInfo, total);
                if (completionListener != null)
                    completionListener.onItemUpdate(count, progressInfo, total);
            }
        });
        // Name clashes go to resolveExisting with pathResolver when one is set, otherwise to
        // resolveTarget's unique-name renaming.
        task.setProgressListener(new FileMapper() {
            @Override
            public StorageFile map(StorageFile file, boolean single) {
                if (pathResolver != null)
                    return resolveExisting(file, single, pathResolver);
                else
                    return resolveTarget(file, single);
            }
        });
        task.start();
    }

    private boolean hasMultipleItems() {
        return totalCount > 1;
    }

    /**
     * resolveExisting with FileUtils.withUniqueName as the keep-both renaming.
     */
    public StorageFile resolveTarget(StorageFile src, boolean single) {
        return resolveExisting(src, single, new FileTransform() {
            @Override
            public StorageFile apply(StorageFile dst) {
                return FileUtils.withUniqueName(dst);
            }
        });
    }

    public FileOperationController setListener(TaskListener listener) {
        completionListener = listener;
        return this;
    }

    public FileOperationController setShowNotifications(boolean value) {
        showNotifications = value;
        return this;
    }

    /**
     * Cancels through the progress dialog; onItemStart calls this when handleResult returns false.
     */
    public void cancel() {
        progressNotification.cancel();
    }

    public NotificationBuilder getSettings() {
        return settings;
    }

    public ProgressDialogHelper getProgressNotification() {
        return progressNotification;
    }

    public ProgressTracker getProgressTracker() {
        return progressTracker;
    }

    public NotificationHelper getNotification() {
        return notification;
    }

    public BackgroundTask getTask() {
        return task;
    }
}
