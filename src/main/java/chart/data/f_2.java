/*
 * Main-thread Handler serving one GifDrawable without keeping it alive; once the drawable is
 * collected, messages are dropped.
 */
package chart.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.s_2;

import java.lang.ref.WeakReference;
import java.util.Iterator;

class f_2 extends Handler {
    private final WeakReference<GifDrawable> a;

    f_2(GifDrawable drawable) {
        super(Looper.getMainLooper());
        this.a = new WeakReference<GifDrawable>(drawable);
    }

    @Override
    public void handleMessage(Message msg) {
        GifDrawable drawable = a.get();
        if (drawable == null) {
            return;
        }
        // A what of -1 is a redraw request, answered with invalidateSelf and nothing else.
        if (msg.what == -1) {
            drawable.invalidateSelf();
            return;
        }
        Iterator iterator = drawable.h.iterator();
        if (iterator.hasNext()) {
            s_2.a(iterator.next());
            throw null;
        }
    }
}
