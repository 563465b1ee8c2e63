/*
 * Handles work that requires an unmetered network, reading NetworkState values from WorkManager's
 * shared network state tracker. isSatisfiedBy casts the tracker value and returns
 * isConnectionSatisfied's result. Unlike the metered and not-roaming checks, the metered flag is
 * read on every API level, with no version gate.
 */
package constraints.controllers;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.WorkManagerImpl;

public class NetworkUnmeteredController extends ConstraintController {
    public NetworkUnmeteredController(Context context, TaskExecutor workTaskExecutor) {
        super(WorkManagerImpl.getInstance(context).getTrackers().getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        // TEMPORARILY_UNMETERED work is tracked here only on API 30 and up; on older levels it is
        // not matched by this controller.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED || (Build.VERSION.SDK_INT >= 30 && workSpec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    boolean isSatisfiedBy(Object value) {
        return isConnectionSatisfied((NetworkState) value);
    }

    // True while the network state does not meet the constraint.
    boolean isConnectionSatisfied(NetworkState state) {
        return !state.isConnected() || state.isMetered();
    }
}
