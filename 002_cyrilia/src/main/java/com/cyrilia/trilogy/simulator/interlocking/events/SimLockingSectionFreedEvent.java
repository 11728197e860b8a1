/*
 * Bundles one locking-section report for a train: the section, the train, the simulation time, a
 * set of edge keys and an optional control point reference. The constructor stores each argument
 * as given, including the caller's own Set instance, and the getters read those final fields or
 * derive names, the course and the UUID from them.
 */
package com.cyrilia.trilogy.simulator.interlocking.events;

import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.state.OperationControlPointReference;
import com.cyrilia.trilogy.simulator.interlocking.SimLockingSection;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Set;

public class SimLockingSectionFreedEvent {
    private final SimLockingSection lockingSection;
    private final SimTrain train;
    private final double time;
    private final Set<String> edgeKeys;
    private final OperationControlPointReference ocpReference;

    public SimLockingSectionFreedEvent(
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
     * Reads the macro course from the train on every call; unlike getStationUUID there is no null
     * check here, so an event built with a null train throws NullPointerException.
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
     * The reference is optional: null when none was passed, otherwise its UUID.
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
     * %9.1f pads the time to nine characters with one decimal, so a time of 12.345 prints as "
     * 12.3"; the section and train print through their own toString.
     */
    @Override
    public String toString() {
        return String.format("Time %9.1f: Locking section %s has been freed by train %s", time, lockingSection, train);
    }
}
