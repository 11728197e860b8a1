/*
 * Records a locking section, the train involved, the simulation time, a set of edge keys and an
 * optional control point reference. The constructor stores each value as passed, sharing the
 * caller's Set. The getters either return those values or read names and identifiers from them.
 */
package com.cyrilia.trilogy.simulator.interlocking.events;

import com.cyrilia.trilogy.simulation.state.OperationControlPointReference;
import com.cyrilia.trilogy.simulator.interlocking.SimLockingSection;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Set;

public class SimLockingSectionUnlockedEvent {
    private final SimLockingSection lockingSection;
    private final SimTrain train;
    private final double time;
    private final Set<String> edgeKeys;
    private final OperationControlPointReference ocpReference;

    public SimLockingSectionUnlockedEvent(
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
     * The train may be null here, and a null train yields a null number rather than an exception.
     */
    public String getTrainNumber() {
        return train == null ? null : train.getTrainNumber();
    }

    public double getTime() {
        return time;
    }

    public Set<String> getEdgeKeys() {
        return edgeKeys;
    }

    /**
     * Gives null if the event was created without a control point reference.
     */
    public String getStationUUID() {
        return ocpReference == null ? null : ocpReference.getUUID();
    }

    public OperationControlPointReference getOcpReference() {
        return ocpReference;
    }

    /**
     * Calls into the section unguarded, so a null section throws at this point.
     */
    public String getLockingSectionName() {
        return lockingSection.getName();
    }

    /**
     * %9.1f prints the time right-aligned in nine characters with one decimal, e.g. 120.0 as "
     * 120.0".
     */
    @Override
    public String toString() {
        return String.format("Time %9.1f: Locking section %s has been unlocked by train %s", time, lockingSection, train);
    }
}
