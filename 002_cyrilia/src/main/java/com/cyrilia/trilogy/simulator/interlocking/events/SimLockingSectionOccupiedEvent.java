/*
 * Holds the state of one locking-section report: the section, the occupying train, the time, the
 * edge keys and an optional control point reference. It stores the constructor arguments unchanged
 * and keeps the edge key Set the caller passed. Apart from getStationUUID, the derived getters
 * expect a non-null section and train.
 */
package com.cyrilia.trilogy.simulator.interlocking.events;

import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.state.OperationControlPointReference;
import com.cyrilia.trilogy.simulator.interlocking.SimLockingSection;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Set;

public class SimLockingSectionOccupiedEvent {
    private final SimLockingSection lockingSection;
    private final SimTrain train;
    private final double time;
    private final Set<String> edgeKeys;
    private final OperationControlPointReference ocpReference;

    public SimLockingSectionOccupiedEvent(
            SimLockingSection lockingSection,
            SimTrain train,
            double time,
            Set<String> edgeKeys,
            OperationControlPointReference ocpReference) {
        this.lockingSection = lockingSection;
        this.train = train;
        this.time = time;
        this.edgeKeys = edgeKeys;
        this.ocpReference = ocpReference;
    }

    public SimLockingSection getLockingSection() {
        return lockingSection;
    }

    public SimTrain getTrain() {
        return train;
    }

    /**
     * Asks the train for its macro course each time it is called. A null train makes this throw
     * NullPointerException instead of returning null.
     */
    public MacroActualTrainCourse getCourse() {
        return train.getMacroTrain();
    }

    public double getTime() {
        return time;
    }

    public Set<String> getEdgeKeys() {
        return edgeKeys;
    }

    /**
     * Null-safe because the control point reference may be absent.
     */
    public String getStationUUID() {
        return ocpReference == null ? null : ocpReference.getUUID();
    }

    public OperationControlPointReference getOcpReference() {
        return ocpReference;
    }

    public String getLockingSectionName() {
        return lockingSection.getName();
    }

    /**
     * With time 7.0 the time field reads "      7.0", nine characters wide with one decimal.
     */
    @Override
    public String toString() {
        return String.format("Time %9.1f: Locking section %s has been occupied by train %s", time, lockingSection, train);
    }
}
