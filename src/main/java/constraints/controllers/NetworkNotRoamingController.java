/*
 * Handles work that requires a NOT_ROAMING network, reading NetworkState values from WorkManager's
 * shared network state tracker. hasConstraint picks the work specs whose required network type is
 * NOT_ROAMING, and isSatisfiedBy casts the tracker value and returns isConnectionSatisfied's
 * result. Below API 24 roaming is ignored, and a debug message is logged on each evaluation.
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

public class NetworkNotRoamingController extends ConstraintController {
    private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, TaskExecutor workTaskExecutor) {
        super(WorkManagerImpl.getInstance(context).getTrackers().getNetworkStateTracker());
    }

    @Override
    boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean isSatisfiedBy(Object value) {
        return isConnectionSatisfied((NetworkState) value);
    }

    // True while the network state does not meet the constraint.
    boolean isConnectionSatisfied(NetworkState state) {
        if (Build.VERSION.SDK_INT < 24) {
            Logger.get().debug(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !state.isConnected();
        }
        // From API 24 a connected network that is roaming counts the same as having no connection.
        return !state.isConnected() || !state.isNotRoaming();
    }
}
