/*
 * Runs a subclass's doWork on this thread and records the outcome in the OperationStatus returned
 * by getTaskState. An OperationCanceledException, which checkCancelled throws once that status has
 * its flag set, counts as a clean stop: the error, message and payload are cleared. Any other
 * throwable is stored and passed to onError. onFinished and the elapsed time are always recorded
 * last.
 */
package app.files2;

import android.content.Context;
import android.os.OperationCanceledException;

import app.browser.OperationStatus;
import app.browser.PayloadItem;
import app.common.FileMapper;
import app.common.TaskListener;

/*
 * Handles cancellation and records the run duration
 */
public abstract class BackgroundTask extends Thread {

	protected final Context context;

	public BackgroundTask(Context c) {
		context = c;
	}

	public void onPreExecute() {
	}

	@Override
	public final void run() {
		long t = System.currentTimeMillis();
		OperationStatus state = getTaskState();
		try {
			doWork();
		} catch (Throwable e) {
			// Cancellation is not an error: onError is skipped and the flag is set again, so a
			// later checkCancelled still reports it.
			if (e instanceof OperationCanceledException) {
				state.setCancelled(false);
				state.setFlag(true);
				state.setError(null);
				state.setMessage(null);
				if (state instanceof PayloadItem) {
					((PayloadItem) state).setPayload(null);
				}
			} else {
				state.setError(e);
				onError(e);
			}

		} finally {
			onFinished();
			state.setDuration(System.currentTimeMillis() - t);
		}

	}

	public Context getContext() {
		return context;
	}

	public void checkCancelled() {
		if (getTaskState().isFlagSet()) {
			throw new OperationCanceledException();
		}
	}

	public abstract void doWork() throws Exception;

	public abstract void onResult(TaskListener result);

	public abstract void onError(Throwable e);

	public abstract void onFinished();

	public abstract void onStart();

	public abstract OperationStatus getTaskState();

	public void setProgressListener(FileMapper fileMapper) {
	}

}
