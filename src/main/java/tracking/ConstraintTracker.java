package tracking;

import android.content.Context;

import androidx.work.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.impl.constraints.ConstraintListener;

/**
 * Tracks one system state and hands it to listeners; the system is only watched while at least one
 * listener is registered.
 */
public abstract class ConstraintTracker {

    private static final String TAG = Logger.tagWithPrefix("ConstraintTracker");
    Object state;
    protected final Context appContext;
    protected final TaskExecutor taskExecutor;
    private final Object lock = new Object();
    /**
     * Duplicates are ignored and listeners are notified in the order they were added.
     */
    private final Set listeners = new LinkedHashSet();

    ConstraintTracker(Context context, TaskExecutor taskExecutor) {
        this.appContext = context.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    public abstract Object getInitialState();

    /**
     * Adds the given listener to listeners list. It will also start tracking the state of the system
     * for the first observer.
     *
     * @param listener The listener that will be notified
     */
    public void addListener(ConstraintListener listener) {
        synchronized (lock) {
            if (listeners.add(listener)) {
                if (listeners.size() == 1) {
                    // The state is read fresh for the first listener, because nothing was tracked
                    // while the set was empty.
                    state = getInitialState();
                    Logger.get().debug(TAG, String.format("%s: initial state = %s", getClass().getSimpleName(), state));
                    onStart();
                }
                // Ensure we deliver state to each new listener.
                listener.onConstraintChanged(state);
            }
        }
    }

    /**
     * Removes given listener from the listeners list. It also stops tracking if there are no
     * remaining listeners.
     *
     * @param listener The listener that should be removed
     */
    public void removeListener(ConstraintListener listener) {
        synchronized (lock) {
            // Only a removal that actually empties the set stops tracking; removing an unknown
            // listener does nothing.
            if (listeners.remove(listener) && listeners.isEmpty()) {
                onStop();
            }
        }
    }

    /**
     * Sets the state s.t. all listeners are notified. Ignored if state is the same.
     *
     * @param state New system state
     */
    public void setState(final Object state) {
        synchronized (lock) {
            // The identity test covers both-null; equals is only called on a non-null current
            // state.
            if (this.state != state && (this.state == null || !this.state.equals(state))) {
                this.state = state;

                // Copied under the lock so listeners added or removed later do not change this
                // delivery.
                final List snapshot = new ArrayList(listeners);
                taskExecutor.getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (ConstraintListener listener : (List<ConstraintListener>) snapshot) {
                            listener.onConstraintChanged(ConstraintTracker.this.state);
                        }
                    }
                });
            }
        }
    }

    /**
     * Called when the first listener is added
     */
    public abstract void onStart();

    /**
     * Called when the last listener is removed
     */
    public abstract void onStop();
}
