/*
 * Asks the user to grant write access to a storage volume through the document-tree picker, and
 * reports the outcome to one-shot callbacks. requestAccess finds the volume root for a path.
 * requestPermission stores the callbacks and the pending directory, saves the path in preferences,
 * then either succeeds at once or shows a dialog that launches ACTION_OPEN_DOCUMENT_TREE with
 * request code 999. The hosting activity must forward its results to onActivityResult. A wrong
 * pick there offers a retry, and each finishing path ends in invokeSuccess or invokeFailure, which
 * run one callback and clear both.
 */
package app.files2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.Action;

public class ExtStoragePermission {

  private static final String TAG = "x1.n";

  private final Activity activity;

  private final SharedPreferences prefs;

  /**
   * Callback for the current request, run at most once because invokeSuccess and invokeFailure
   * null it after use.
   */
  private Action onGranted;

  private Action onDenied;

  /**
   * Directory the open picker request is for; set by requestPermission and cleared once a
   * successful reply is checked.
   */
  private StorageFile pendingDir;

  public ExtStoragePermission(Activity activity) {
    this.activity = activity;
    this.prefs = AppUtils.getPreferences(activity);
  }

  /**
   * Clears both callbacks after running onDenied, so a later reply cannot fire the callbacks of an
   * earlier request again.
   */
  private void invokeFailure() {
    if (onDenied != null) {
      onDenied.execute();
    }
    onGranted = null;
    onDenied = null;
  }

  private void invokeSuccess() {
    if (onGranted != null) {
      onGranted.execute();
    }
    onGranted = null;
    onDenied = null;
  }

  /**
   * A failure to start the viewer is swallowed, so the dialog stays open and usable.
   */
  private static void openLearnMore(Context context) {
    String url = "http://files-help.example/sdcard-on-lollipop";
    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    try {
      context.startActivity(i);
    } catch (RuntimeException ex) {
    }
  }

  /**
   * Builds a warning dialog with a clickable learn-more line; onRetry is attached to the button
   * labelled retry, and onCancel runs on cancel.
   */
  public static void showRetryDialog(final Context context, Action.BooleanAction onRetry,
      Action onCancel) {
    final ExtendedAlertDialog dialog = ExtendedAlertDialog.createWithMessage(context, context.getString(StringIds.warning),
        context.getString(StringIds.not_selected_correct_directory) + "\n" +
            context.getString(StringIds.want_to_try_again));
    TextView message = (TextView) LayoutInflater.from(context)
        .inflate(LayoutIds.text_link, null);
    int m = AppUtils.dpToPx(context.getResources(), 10);
    message.setPadding(m, m, m, m);
    message.setText(context.getString(StringIds.learn_more));
    message.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        openLearnMore(context);
      }
    });
    dialog.setView(message);
    DialogUtils
        .showConfirmDialog(dialog, context.getString(StringIds.retry), onRetry, null,
            onCancel);
  }

  public static void showPermissionDialog(final Context context, StorageFile requestDir,
      Action.BooleanAction onOk, Action onCancel) {
    final ExtendedAlertDialog dialog = ExtendedAlertDialog.createWithMessage(context, context.getString(StringIds.no_write_permission),
        context.getString(StringIds.please_grant_writing_permission_to) + "\n" + requestDir);
    LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
        .inflate(LayoutIds.ext_storage_permission_request, null);
    TextView tview = layout.findViewById(ViewIds.textViewLearnMore);
    tview.setOnClickListener(new DebouncedClickListener() {
      @Override
      public void onDebouncedClick(View v) {
        openLearnMore(context);
      }
    });
    dialog.setView(layout);
    DialogUtils.showConfirmDialog(dialog, context.getString(StringIds.select), onOk, null, onCancel);
  }

  /**
   * When getVolumeRootFor returns null, no grant is asked for: onGranted runs directly, onDenied
   * never runs, and no state is stored.
   */
  public void requestAccess(StorageFile path, Action onGranted, Action onDenied) {
    StorageFile requestDir = StorageAccess.getVolumeRootFor(path);
    if (requestDir == null) {
      if (onGranted != null) {
        onGranted.execute();
      }
      return;
    }
    requestPermission(requestDir, onGranted, onDenied);
  }

  public void requestPermission(StorageFile requestDir, Action onGranted, Action onDenied) {
    // A null directory returns without calling either callback.
    if (requestDir == null) {
      return;
    }
    this.onGranted = onGranted;
    this.onDenied = onDenied;
    pendingDir = requestDir;
    // commit writes the path synchronously, so onActivityResult can rebuild pendingDir when the
    // field is null at reply time.
    prefs.edit().putString("req-perm-ext-storage-dir", requestDir.getAbsolutePath())
        .commit();
    // If write access is already held, success is reported without any dialog.
    if (StorageAccess.hasWritePermission(requestDir)) {
      //Permission already granted
      invokeSuccess();
    } else {
      //Ask the user to select the directory in the document tree picker
      ExtStoragePermission.showPermissionDialog(activity, requestDir,
          new Action.BooleanAction() {
            @Override
            public boolean execute() {
              try {
                // might throw an exception on some devices
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // Request code 999 must match the check in onActivityResult, or the reply is
                // ignored.
                activity.startActivityForResult(i, 999);
              } catch (RuntimeException ex) {
                String logTag = TAG;
                invokeFailure();
              }
              return true;
            }
          }, new Action() {
            @Override
            public void execute() {
              invokeFailure();
            }
          });
    }
  }

  /**
   * Ignores every request code except 999, so it can share the host activity's result handler.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == 999) {
      // The preference key is never removed, so it still holds the last requested path here,
      // including after a retry cleared pendingDir.
      if (pendingDir == null) {
        String path = prefs.getString("req-perm-ext-storage-dir", null);
        if (path != null) {
          pendingDir = new StorageFile(path);
        }
      }
      // A cancelled picker or an unknown pending directory shows a toast and falls through to
      // invokeFailure.
      if (resultCode == Activity.RESULT_OK && pendingDir != null) {
        // pendingDir is cleared before the callbacks run, so a later stray reply relies only on
        // the saved preference.
        boolean result = StorageAccess.checkPermissionReply(pendingDir, data);
        pendingDir = null;
        if (result) {
          AppUtils.showLongToast(activity, activity.getString(StringIds.permission_granted));
          invokeSuccess();
          return;
        } else {
          // The callbacks are kept for the retry; the relaunched picker's reply rebuilds
          // pendingDir from preferences because the field was just cleared.
          showRetryDialog(activity, new Action.BooleanAction() {
            @Override
            public boolean execute() {
              try {
                // might throw an exception on some devices
                Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                activity.startActivityForResult(i, 999);
              } catch (RuntimeException ex) {
                String logTag = TAG;
                invokeFailure();
              }
              return true;
            }
          }, new Action() {
            @Override
            public void execute() {
              invokeFailure();
            }
          });
          return;
        }
      } else {
        AppUtils.showLongToast(activity, activity.getString(StringIds.operation_failed_try_again));
      }
      // Reached only for a cancelled picker or a missing pending directory; the mismatch branch
      // returns earlier.
      invokeFailure();
    }
  }

}
