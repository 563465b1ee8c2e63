package app.files2;

/**
 * Synchronization mechanism for waiting on a condition to be set by another
 * thread. This is similar to java.util.concurrent.CountDownLatch, but can be
 * re-used multiple times and allows the condition to either be auto-reset or
 * not.
 */
public class Signal {

    /** The lock used internally. */
    private final Object lock = new Object();
    /**
     * If {@code true}, the condition will be automatically reset when it is
     * awaited. Thread that are awaiting the condition will be notified anyway.
     * If {@code false}, awaiting leaves the condition set.
     */
    private boolean autoReset;
    /** {@code true} if the condition has been set to trigger. */
    private boolean signaled;

    /** Creates a new condition that is not reset when awaited. */
    public Signal() {}

    /**
     * Sets the specified condition to trigger, notifying all waiting threads.
     */
    public void signal() {
        // notifyAll wakes every waiting thread, not just one.
        synchronized (lock) {

            signaled = true;
            lock.notifyAll();
        }
    }

    /** Causes the calling thread to wait for the specified condition. */
    public void await() throws InterruptedException {
        synchronized (lock) {

            try {
                // If the signal is already set, this returns without waiting.
                if (!signaled) {

                    // Waits only once and does not loop, so any wakeup ends the call.
                    lock.wait();
                }
            } finally {
                signaled = signaled && !autoReset;
            }
        }
    }

    /**
     * Causes the calling thread to wait for the specified condition with a
     * specified timeout.
     */
    public void await(long milliseconds) throws InterruptedException {
        synchronized (lock) {

            try {
                if (!signaled) {

                    // Returns once the timeout passes, even if never signalled. A value of 0 waits
                    // without limit, and a negative value throws IllegalArgumentException.
                    lock.wait(milliseconds);
                }
            } finally {
                signaled = signaled && !autoReset;
            }
        }
    }

    /**
     * Creates a new updatable condition of the specified type.
     * @param autoReset If {@code true}, the condition will be automatically
     *            reset when it is awaited. Thread that are awaiting the
     *            condition will be notified anyway. If {@code false},
     *            awaiting leaves the condition set.
     */
    public Signal(boolean autoReset) {
        // Only this constructor enables auto-reset; the no-argument one leaves it false.
        this.autoReset = autoReset;
    }
}
