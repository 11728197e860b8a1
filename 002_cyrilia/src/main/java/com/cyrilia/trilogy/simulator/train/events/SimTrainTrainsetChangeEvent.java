/*
 * A lifecycle event that also records the trainset a path entry's train arrives with and the one
 * it leaves with, and offers a comparison of their lengths.
 */
package com.cyrilia.trilogy.simulator.train.events;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.rollingstock.model.Trainset;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainTrainsetChangeEvent extends SimTrainLifecycleEvent {
    private final Trainset oldTrainset;
    private final Trainset newTrainset;

    public SimTrainTrainsetChangeEvent(double time, SimTrain train, MacroTrainActualPathEntry entry) {
        super(time, train, entry);

        // Both trainsets are read once here, so later changes to what the entry returns are not
        // reflected.
        this.oldTrainset = entry.getInboundTrainset();
        this.newTrainset = entry.getOutboundTrainset();
    }

    public Trainset getOldTrainset() {
        return this.oldTrainset;
    }

    public Trainset getNewTrainset() {
        return this.newTrainset;
    }

    public boolean isTrainsetLengthChange() {
        // Exact double comparison: 200.0 against 200.0000001 counts as a change.
        return oldTrainset.getLength() != newTrainset.getLength();
    }

    public double getOldLength() {
        return this.oldTrainset.getLength();
    }

    public double getNewLength() {
        return this.newTrainset.getLength();
    }
}
