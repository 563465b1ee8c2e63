package constraints.controllers;

import androidx.work.impl.constraints.ConstraintListener;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the network controllers: listens to one tracker while it has work specs with its
 * constraint, and tells whether a work spec is held back by the tracker's current value.
 */
public abstract class ConstraintController implements ConstraintListener {
    private final List<String> matchingWorkSpecIds = new ArrayList<>();
    private final ConstraintTracker tracker;
    private Object currentValue;

    ConstraintController(ConstraintTracker tracker) {
        this.tracker = tracker;
    }

    abstract boolean hasConstraint(WorkSpec workSpec);

    // True while the value does not meet the constraint.
    abstract boolean isSatisfiedBy(Object value);

    /**
     * Keeps the work specs that carry this constraint; the tracker is watched only while there
     * is at least one.
     */
    public void replace(Iterable<WorkSpec> workSpecs) {
        matchingWorkSpecIds.clear();
        for (WorkSpec workSpec : workSpecs) {
            if (hasConstraint(workSpec)) {
                matchingWorkSpecIds.add(workSpec.id);
            }
        }
        if (matchingWorkSpecIds.isEmpty()) {
            tracker.removeListener(this);
        } else {
            tracker.addListener(this);
        }
    }

    @Override
    public void onConstraintChanged(Object newValue) {
        currentValue = newValue;
    }
}
