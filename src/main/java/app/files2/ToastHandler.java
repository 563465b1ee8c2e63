/*
 * Runs posted actions and shows short or long toasts on this handler's thread, using message codes
 * 1, 2 and 3. It keeps only a weak link to the Context, so once that is gone, queued messages are
 * dropped.
 */
package app.files2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.common.Action;

import java.lang.ref.WeakReference;

public class ToastHandler extends Handler {

	private WeakReference contextRef;

	public ToastHandler(Context c) {
		this.contextRef = new WeakReference(c);
	}

	@Override
	public void handleMessage(Message msg) {
		Context context = (Context) contextRef.get();

		// This check also drops queued actions, not just toasts.
		if (context == null)
			return;

		switch (msg.what) {
			case 1 :
				final Action r = (Action) msg.obj;
				r.execute();
				break;
			case 2 :
				String text = (String) msg.obj;
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

				break;
			case 3 :
				String text2 = (String) msg.obj;
				Toast.makeText(context, text2, Toast.LENGTH_LONG).show();

				break;
		}
	}

	public void postRunnable(Action r) {
		// A null action is ignored rather than queued.
		if (r == null)
			return;
		this.obtainMessage(1, r).sendToTarget();
	}

	public void showToast(String text) {
		this.obtainMessage(2, text).sendToTarget();
	}

	public void showLongToast(String text) {
		this.obtainMessage(3, text).sendToTarget();
	}

	public void setContext(Context c) {
		this.contextRef = new WeakReference(c);
	}

}
