// Stand-in for Sketch 2.x's me.panpf.sketch.request.DisplayListener (the Sketch image loader is
// not served), under the obfuscated name the callers use: a() = onStarted(),
// b(Drawable, ImageFrom, ImageAttrs) = onCompleted, c(ErrorCause) = onError,
// d(CancelCause) = onCanceled.
package n4;

import android.graphics.drawable.Drawable;

import h4.i_2;

public abstract class h_2 {

    public abstract void a();

    public abstract void b(Drawable drawable, w_2 imageFrom, i_2 imageAttrs);

    public abstract void c(q_2 errorCause);

    public abstract void d(d_2 cancelCause);
}
