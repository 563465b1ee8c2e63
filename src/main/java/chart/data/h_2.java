/*
 * Scheduled step that sets the drawable's next due time c from the delay returned by g.q(f). A
 * delay of 40 at uptime 1000 sets c to 1040 and, while the drawable is visible with b set and l
 * clear, queues this task again. A negative delay sets c to Long.MIN_VALUE and clears b.
 */
package chart.data;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

class h_2 extends i_2 {
    h_2(GifDrawable drawable) {
        super(drawable);
    }

    @Override
    public void a() {
        final long delay = this.a.g.q(this.a.f);
        if (delay >= 0) {
            this.a.c = SystemClock.uptimeMillis() + delay;
            if (this.a.isVisible() && this.a.b && !this.a.l) {
                // Removes any queued copy of this task first, so it is never scheduled twice.
                this.a.a.remove(this);
                this.a.p = this.a.a.schedule(this, delay, TimeUnit.MILLISECONDS);
            }
            if (!this.a.h.isEmpty() && this.a.m() == this.a.g.j() - 1) {
                this.a.m.sendEmptyMessageAtTime(this.a.n(), this.a.c);
            }
        } else {
            this.a.c = Long.MIN_VALUE;
            this.a.b = false;
        }
        // Time 0 is already past, so the -1 redraw is handled as soon as possible; hasMessages
        // stops a second one from queuing.
        if (this.a.isVisible() && !this.a.m.hasMessages(-1)) {
            this.a.m.sendEmptyMessageAtTime(-1, 0);
        }
    }
}
