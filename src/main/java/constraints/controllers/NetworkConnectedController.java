/*
 * Decides whether work that requires a plain CONNECTED network may run, based on NetworkState
 * values from WorkManager's shared network state tracker. hasConstraint picks the work specs whose
 * required network type is CONNECTED, and isSatisfiedBy casts each tracker value to NetworkState
 * and returns isConnectionSatisfied's result for it.
 */
package constraints.controllers;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.WorkManagerImpl;

public class NetworkConnectedController extends ConstraintController {
    public NetworkConnectedController(Context context, TaskExecutor workTaskExecutor) {
        super(WorkManagerImpl.getInstance(context).getTrackers().getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    boolean isSatisfiedBy(Object value) {
        return isConnectionSatisfied((NetworkState) value);
    }

    // True while the network state does not meet the constraint.
    boolean isConnectionSatisfied(NetworkState state) {
        // From API 26 the network must also be validated, which means it has been confirmed to
        // reach the internet; before that, being connected is enough.
        if (Build.VERSION.SDK_INT >= 26) {
            return !state.isConnected() || !state.isValidated();
        }
        return !state.isConnected();
    }
}
