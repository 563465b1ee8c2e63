/*
 * Runs a subclass's doWork on this thread and records the result in the OperationStatus returned
 * by getTaskState. An OperationCanceledException thrown by doWork counts as a clean stop: the flag
 * is set and the error, message and payload are cleared. Any other throwable, including the
 * declared IO and security exceptions, is stored and passed to onError. onFinished and the elapsed
 * time are always recorded last.
 */
package app.files2;

import android.content.Context;
import android.os.OperationCanceledException;

import app.browser.OperationStatus;
import app.browser.PayloadItem;
import app.common.FileEventListener;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

/*
 * Handles cancellation and records the run duration
 */
public abstract class WorkerThread extends Thread {

	protected final Context context;

	public WorkerThread(Context c) {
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
			// This class has no checkCancelled, so doWork must throw OperationCanceledException
			// itself for a run to count as cancelled; onError is then skipped.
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

	public abstract void doWork() throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			KeyManagementException, NoSuchAlgorithmException,
			NoSuchProviderException, InvalidKeySpecException,
			NoSuchPaddingException;

	public abstract void onResult(FileEventListener result);

	public abstract void onError(Throwable e);

	public abstract void onFinished();

	public abstract OperationStatus getTaskState();

}
