/*
 * Handles work that requires a METERED network, reading NetworkState values from WorkManager's
 * shared network state tracker. hasConstraint picks the work specs whose required network type is
 * METERED, and isSatisfiedBy casts the tracker value and returns isConnectionSatisfied's result.
 * Before API 26 only connectivity is checked, and a debug message is logged each time that
 * happens.
 */
package constraints.controllers;

import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.NetworkType;

import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.WorkManagerImpl;

public class NetworkMeteredController extends ConstraintController {
    private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, TaskExecutor workTaskExecutor) {
        super(WorkManagerImpl.getInstance(context).getTrackers().getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    boolean isSatisfiedBy(Object value) {
        return isConnectionSatisfied((NetworkState) value);
    }

    // True while the network state does not meet the constraint.
    boolean isConnectionSatisfied(NetworkState state) {
        // From API 26 a connected but unmetered network also blocks the work, because the
        // constraint asks for a metered network.
        if (Build.VERSION.SDK_INT >= 26) {
            return !state.isConnected() || !state.isMetered();
        }
        Logger.get().debug(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
        return !state.isConnected();
    }
}
