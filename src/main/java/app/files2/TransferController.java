/*
 * Shows a WorkerThread's progress in a dialog and, when foreground is set, in a notification. Both
 * share one NotificationBuilder as their content. startTransfer registers a listener on the task
 * before starting it. onSizeChanged starts the ProgressTracker, onTotal adds bytes and redraws at
 * throttled moments, and onItemAdded reports the outcome and dismisses the dialog. Each event is
 * forwarded to the optional listener after local handling.
 */
package app.files2;

import android.content.Context;

import app.browser.NotificationBuilder;
import app.browser.OperationStatus;
import app.common.Action;
import app.common.FileEventListener;

/**
 * Shows the progress of a WorkerThread in a progress dialog and, when in foreground, in a
 * notification.
 * <p>
 * To use, instantiate with a given WorkerThread instance and call method startTransfer.
 * </p>
 */
public class TransferController {

  private Context context;

  /**
   * Used only to show long toasts for the end result.
   */
  private final ToastHandler titleBuilder;

  /**
   * Content model shared by the dialog and the notification; it also supplies the cancelled text.
   */
  private final NotificationBuilder stats;

  private final ProgressTracker tracker;

  private final ProgressDialogHelper notification;

  private final NotificationHelper widget;

  private FileEventListener listener;

  private final WorkerThread task;

  private ExtendedAlertDialog progressDialog;

  /**
   * updateText gates the remaining-time and speed lines; updateSizes decides, for a cancelled
   * result, between cancelling and re-showing the notification.
   */
  private boolean updateText = true, updateSizes = true;

  /**
   * False by default, so the notification is untouched until setForeground(true).
   */
  private boolean foreground;

  public TransferController(WorkerThread task) {
    this.task = task;
    this.context = task.getContext();
    this.titleBuilder = new ToastHandler(context);
    this.stats = new NotificationBuilder(context);
    this.tracker = new ProgressTracker();
    this.notification = new ProgressDialogHelper(context, false);
    this.notification.setCancelable(false);
    this.notification.setModelData(stats);
    this.notification.setTaskControllerData(task.getTaskState());
    this.notification.setExtraVisible(true);
    // The notification id is the task id narrowed to int.
    this.widget = new NotificationHelper(context, (int) task.getId());
    this.widget.getBuilder().setOngoing(false);
    this.widget.setContent(stats);

    // Cancelling closes any progress dialog, sets the task state's flag, then calls onPreExecute
    // on the task.
    this.notification.setCancelAction(new Action() {
      @Override
      public void execute() {
        if (progressDialog != null) {
          progressDialog.cancel();
        }
        TransferController.this.task.getTaskState().setFlag(true);
        TransferController.this.task.onPreExecute();
      }
    });
    this.notification.setHideAction(new Action() {
      @Override
      public void execute() {
        notification.hide();
      }
    }, false);
  }

  /**
   * The listener is registered before task.start, so no early event is missed.
   */
  public void startTransfer() {
    task.onResult(new FileEventListener() {

      private String totalText;

      @Override
      public void onItemAdded(OperationStatus result) {
        // Checked in order: cancelled, then flag set, then normal result with its message. In
        // every branch the dialog is dismissed and the listener notified.
        if (result.isCancelled()) {
          notification.incrementUpdates();
          if (foreground) {
            if (updateSizes) {
              widget.cancel();
            } else {
              widget.showFromContent(true, null, null);
            }
          }
        } else if (result.isFlagSet()) {
          //User manually cancelled
          if (foreground) {
            widget.cancel();
          }
          titleBuilder.showLongToast(stats.getCanceledText());
        } else {
          String message = result.getMessage();
          if (foreground) {
            widget.showFromContent(false, null, message);
          }
          titleBuilder.showLongToast(message);
        }
        notification.dismiss();
        if (listener != null) {
          listener.onItemAdded(result);
        }
      }

      @Override
      public void onRename(String src, String dst) {
        notification.setPrimaryProgress(-1);
        notification.setPrimarySmallLeftText(src);
        notification.setPrimarySmallRightText(dst);
        if (foreground) {
          widget.showProgressWithTitle(-1, src, dst);
        }
      }

      @Override
      public void onSizeChanged(String totalSizeText, long totalSize) {
        // totalText is computed once here; formatTotal gives "~" when the total is zero or less.
        tracker.start(totalSize);
        totalText = tracker.formatTotal();
        notification.setCount(1);
        notification.showModel();
        notification.setPrimaryText(totalSizeText);
        if (foreground) {
          widget.showContentInfo(null);
          widget.setInfo(totalSizeText);
          widget.postNotification();
        }
        if (listener != null) {
          listener.onSizeChanged(totalSizeText, totalSize);
        }
      }

      @Override
      public void onEmpty() {
        notification.showHeaderModel();
        if (foreground) {
          widget.showContentText(null);
        }
        if (listener != null) {
          listener.onEmpty();
        }
      }

      @Override
      public void onTotal(long readBytes) {
        tracker.addProgress(readBytes);
        String progressText = tracker.formatDone();
        //More data than the announced total: show progress without a percentage
        if (tracker.isOverTotal()) {
          // The dialog is gated by shouldNotify and the notification by isThrottleDue, which are
          // separate ProgressTracker2 checks on the transferred count.
          if (tracker.shouldNotify()) {
            notification.setPrimaryProgress(-1);
            notification.setPrimarySmallLeftText("");
            notification.setPrimarySmallRightText(progressText + "/~");
          }
          if (foreground) {
            if (tracker.isThrottleDue()) {
              widget.showProgressWithTitle(-1, "", progressText + "/~");
            }
          }
        } else {
          if (tracker.shouldNotify()) {
            // The percent comes from the throttle object, not from done divided by total here.
            int percent = tracker.getPercent();
            notification.setPrimaryProgress(percent);
            notification.setPrimarySmallLeftText(percent + "%");
            notification.setPrimarySmallRightText(progressText + "/" + totalText);
            if (updateText) {
              String remainingText = tracker.getRemainingText(context);
              String speedText = tracker.getSpeedText(context);
              notification.setExtraLeftText(remainingText);
              notification.setExtraRightText(speedText);
            }
          }
          if (foreground && tracker.isThrottleDue()) {
            int progress = tracker.getPercent();
            widget.showProgressWithTitle(progress, progress + "%", progressText + "/" + totalText);
          }
        }
        if (listener != null) {
          listener.onTotal(readBytes);
        }
      }
    });
    task.start();
  }

  public NotificationBuilder getStats() {
    return stats;
  }

  public ProgressDialogHelper getNotification() {
    return notification;
  }

  public NotificationHelper getWidget() {
    return widget;
  }

  public WorkerThread getTask() {
    return task;
  }

  /**
   * foreground is read at each event, so a change applies from the next event; returns this for
   * chaining.
   */
  public TransferController setForeground(boolean foreground) {
    this.foreground = foreground;
    return this;
  }

}
