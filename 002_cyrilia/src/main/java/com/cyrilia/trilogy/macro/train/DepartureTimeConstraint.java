/*
 * Declares a condition that can hold back a train's departure from an actual path entry.
 * Implementations report whether it constrains an entry, whether an expected departure time is
 * available and what that time is, and a description of what is still pending. Results can also
 * arrive later through the nested listener, which receives the time, the constraint, the
 * destination entry and, for availability, the expected departure time.
 */
package com.cyrilia.trilogy.macro.train;

public interface DepartureTimeConstraint {
    boolean isConstraining(MacroTrainActualPathEntry current);
    boolean isExpectedDepartureTimeConstraintAvailable(MacroTrainActualPathEntry current);
    double getExpectedDepartureTimeConstraint(MacroTrainActualPathEntry current);
    String getPendingConstraintDescription(MacroTrainActualPathEntry current);

    void onExpectedDepartureTimeConstraintAvailable(double time, MacroTrainActualPathEntry destinationNode, MacroTrainPathEntryScheduler scheduler,
            ExpectedDepartureTimeConstraintListener listener);

    /**
     * Both callbacks carry the constraint and the destination entry, so one listener can tell
     * apart notices from several constraints and entries.
     */
    public static interface ExpectedDepartureTimeConstraintListener {
        void onExpectedDepartureTimeConstraintAvailable(double time, DepartureTimeConstraint constraint, MacroTrainActualPathEntry destinationNode,
                double expectedDepartureTimeConstraint);
        void onExpectedDepartureTimeConstraintDescriptionChanged(double time, DepartureTimeConstraint constraint, MacroTrainActualPathEntry destinationNode);
    }
}
