package app.storage;

import android.content.Context;
import android.content.DialogInterface;

import com.torvazo.fsexplorer.R;

import app.files2.Signal;
import app.files2.ToastHandler;
import app.files2.ExtendedAlertDialog;
import app.files2.DialogUtils;
import app.files2.AppUtils;

import app.files.AppUiHelper;

import app.browser.SortOptions;
import app.browser.ToggleState;

import app.common.Action;

/**
 * Shows a non-cancelable progress dialog while a task runs on a background thread. It lets that
 * thread show follow-up dialogs and wait for the answer.
 */
public class TaskDialog {
	private Context context;
	private boolean cancelled;
	private final ToggleState cancelState = new ToggleState();
	private final ExtendedAlertDialog dialog;
	private ExtendedAlertDialog currentDialog;
	private final ToastHandler handler;
	private String pathToOpen;

	public TaskDialog(Context context, String title, String text) {
		this.context = context;
		dialog = ExtendedAlertDialog.create(context, title);
		dialog.setDescription(text);
		this.dialog.setCancelable(false);
		handler = new ToastHandler(context);
	}

	/**
	 * Synchronized and blocking until the signal fires, so callers asking at once get their
	 * dialogs one after another. Until isActivityAlive is true, a helper thread polls every 500 ms and
	 * gives up once the dialog is canceled or dismissed.
	 */
	private synchronized void showDialogWhenReady(final Signal signal) {
		if (!cancelled && !dialog.isActivityAlive()) {
			final Thread waiter = Thread.currentThread();
			new Thread(new Runnable() {
				@Override
				public void run() {
					do {
						try {
							Thread.sleep(500);
						} catch (InterruptedException ex) {
							// ignore
						}
					} while (!dialog.isCanceledOrDismissed() && !dialog.isActivityAlive());
					if (!dialog.isCanceledOrDismissed()) {
						showDialogOnUiThread();
					} else {
						waiter.interrupt();
					}
				}
			}).start();
		} else {
			// show now
			showDialogOnUiThread();
		}

		try {
			// wait for finish
			signal.await();
		} catch (InterruptedException ex) {
			// ignore
		}
	}

	/**
	 * Sets the cancel token and cancels the follow-up dialog that is open, if any.
	 */
	public void cancel() {
		cancelState.setEnabled(true);
		if (currentDialog != null) {
			currentDialog.cancel();
		}
	}

	/**
	 * Returns empty options at once when the progress dialog is already gone. Otherwise it blocks
	 * until a button of the new dialog fires the signal.
	 */
	public SortOptions showDialog(final ExtendedAlertDialog newDialog) {
		final SortOptions opts = new SortOptions();
		// nothing to show once the progress dialog is gone
		if (dialog.isCanceledOrDismissed()) {
			return opts;
		}
		final Signal signal = new Signal();

		this.dialog.setFactory(new ExtendedAlertDialog.DialogFactory() {
			@Override
			public ExtendedAlertDialog create(DialogInterface dialog) {
				// Takes the dialog's own context so later toasts use it.
				context = TaskDialog.this.dialog.getContext();
				handler.setContext(context);
				currentDialog = newDialog;
				if (currentDialog.getIcon() == null) {
					currentDialog
							.setIcon(AppUiHelper.getDefaultBodyIcon(context,
									R.drawable.ic_warning));
				}
				currentDialog.setCancelable(false);
				// copy the settings of the progress dialog to the new one
				DialogUtils.copyDialogSettings(TaskDialog.this.dialog,
						currentDialog, cancelled,
						TaskDialog.this.dialog.getDescription());
				// define reaction on button
				DialogUtils.setupDialogButtons(signal, opts,
						currentDialog);
				return currentDialog;
			}
		});
		showDialogWhenReady(signal);
		// Cleared so a later cancel does not reach a dialog that has already been answered.
		currentDialog = null;
		return opts;
	}

	/**
	 * The cancel button only sets the cancel token, and the task has to check isCancelled itself.
	 */
	public void runTask(Runnable action) {
		// show simple progress dialog with the cancel button
		DialogUtils.showSimpleProgress(dialog, new Action() {
			@Override
			public void execute() {
				cancel();
			}
		});
		// run the task in the background
		new CompletionThread(action).start();
	}

	private void showDialogOnUiThread() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
	}

	public ToggleState getCancelToken() {
		return cancelState;
	}

	public boolean isCancelled() {
		return cancelState.isEnabled();
	}

	public void setPathToOpen(String path) {
		this.pathToOpen = path;
	}

	private class CompletionThread extends Thread {

		public CompletionThread(Runnable r) {
			super(r);
		}

		@Override
		public void run() {
			try {
				// The finally block dismisses the dialog and shows the path even when the task
				// throws.
				super.run();
			} finally {
				// at the end
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismissSafely();
						if (pathToOpen != null) {
							AppUtils.showLongToast(context, pathToOpen);
						}
					}
				});
			}
		}
	}

}
