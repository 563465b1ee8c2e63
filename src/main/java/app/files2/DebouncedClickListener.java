/*
 * Drops clicks that arrive within 500 ms of the last accepted click, timed on the elapsed-realtime
 * clock, and passes the rest to onDebouncedClick.
 */
package app.files2;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime;

    public DebouncedClickListener() { }

    public abstract void onDebouncedClick(View v);

    @Override
    public final void onClick(View v) {
        synchronized (this) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 500) return;
            lastClickTime = SystemClock.elapsedRealtime();
        }
        onDebouncedClick(v);
    }
}
