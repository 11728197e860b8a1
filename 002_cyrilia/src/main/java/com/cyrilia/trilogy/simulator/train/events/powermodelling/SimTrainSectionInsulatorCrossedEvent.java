/*
 * Value holder recording that a train crossed a section insulator at a given time. Its three final
 * fields are exposed only through getters.
 */
package com.cyrilia.trilogy.simulator.train.events.powermodelling;

import com.cyrilia.trilogy.micro.model.items.powermodelling.SectionInsulator;
import com.cyrilia.trilogy.simulator.train.SimTrain;

public class SimTrainSectionInsulatorCrossedEvent {
    private final double time;
    private final SimTrain train;
    private final SectionInsulator sectionInsulator;

    /**
     * Arguments are stored without checks, so nulls pass through.
     */
    public SimTrainSectionInsulatorCrossedEvent(double time, SimTrain train, SectionInsulator sectionInsulator) {
        this.time = time;
        this.train = train;
        this.sectionInsulator = sectionInsulator;
    }

    public double getTime() {
        return time;
    }

    public SimTrain getTrain() {
        return train;
    }

    public SectionInsulator getSectionInsulator() {
        return sectionInsulator;
    }
}
