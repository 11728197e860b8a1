/*
 * Stores a release section, a train, the time and an operation control point, fixed at
 * construction and returned unchanged. Only toString combines them into one line.
 */
package com.cyrilia.trilogy.simulator.interlocking.events;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.simulator.interlocking.SimReleaseSection;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimReleaseGroupOccupiedEvent {
    private final SimReleaseSection releaseSection;
    private final SimTrain train;
    private final double time;
    private final OperationControlPoint ocp;

    public SimReleaseGroupOccupiedEvent(SimReleaseSection releaseSection, SimTrain train, double time, OperationControlPoint ocp) {
        this.releaseSection = releaseSection;
        this.train = train;
        this.time = time;
        this.ocp = ocp;
    }

    public SimReleaseSection getReleaseSection() {
        return releaseSection;
    }

    public SimTrain getTrain() {
        return train;
    }

    public double getTime() {
        return time;
    }

    public OperationControlPoint getOperationControlPoint() {
        return ocp;
    }

    /**
     * %9.1f gives a nine-character time with one decimal, so 45.0 prints as "     45.0"; a null
     * section or train prints as "null".
     */
    @Override
    public String toString() {
        return String.format("Time %9.1f: Release section %s has been occupied by train %s", time, releaseSection, train);
    }
}
