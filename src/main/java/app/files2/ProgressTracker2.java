/*
 * Throttles progress updates by elapsed time and computes a rounded percentage. Two separate
 * timers, a fast one at 500 ms and a slow one at 1000 ms, share one total and one percent. reset
 * must be called whenever a new total begins, to clear both timers and the reached-total flags.
 */
package app.files2;

import app.browser.ObjectHolder;

public class ProgressTracker2 {

	private long total;
	private boolean started;
	private boolean slowStarted;
	private int percent;
	private final ObjectHolder fastTimer = new ObjectHolder();
	private final ObjectHolder slowTimer = new ObjectHolder();
	private int fastIntervalMs = 500;
	private int slowIntervalMs = 1000;

	public ProgressTracker2() {
		reset(0L);
	}

	private boolean tryUpdate(long progress, ObjectHolder timer,
			long intervalMs) {
		// The call that first reaches the total always updates
		boolean reachedNow = false;
		boolean slow = timer == slowTimer;
		if (!(slow ? slowStarted : started)) {
			reachedNow = progress >= total;
			if (slow) {
				slowStarted = reachedNow;
			} else {
				started = reachedNow;
			}
		}
		// Timers start at 0, so the first call always passes; later calls within the interval
		// return false. Example: total 200, progress 50 gives percent 25; total 0 gives -1.
		if (!reachedNow
				&& System.currentTimeMillis() - (long) timer.getValue() < intervalMs) {
			return false;
		}

		percent = total > 0
				? (int) Math.round(100d * progress / total)
				: -1;
		timer.setValue(System.currentTimeMillis());
		return true;
	}

	public void reset(long total) {
		setTotal(total);
		resetFast();
		resetSlow();
		started = false;
		slowStarted = false;
		percent = -1;
	}

	public int getPercent() {
		return percent;
	}

	public boolean shouldUpdateFast(long progress) {
		return tryUpdate(progress, fastTimer, fastIntervalMs);
	}

	public boolean shouldUpdateSlow(long progress) {
		return tryUpdate(progress, slowTimer, slowIntervalMs);
	}

	public void resetFast() {
		fastTimer.setValue(0L);
	}

	public void resetSlow() {
		slowTimer.setValue(0L);
	}

	public void setTotal(long total) {
		this.total = total;
	}
}
