/*
 * A point of interest that, when a train passes its offset, releases one interlocking release
 * section on behalf of that train. The section is fixed at construction. Each passage calls
 * release with the passage time and the train, so any repeat or order handling belongs to the
 * release section.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.interlocking.SimReleaseSection;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.Step;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbstractPartialDistancePointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NotifiablePointOfInterest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SectionalReleasePointOfInterest extends AbstractPartialDistancePointOfInterest implements NotifiablePointOfInterest {

    private static final Logger logger = LoggerFactory.getLogger(SectionalReleasePointOfInterest.class);
    private final SimReleaseSection releaseSection;

    public SectionalReleasePointOfInterest (double offset, String description, SimReleaseSection releaseSection) {
        super(offset, description);
        this.releaseSection = releaseSection;
    }

    @Override
    public void notify (double time, Step currentStep, SimTrain simTrain) {
        // Passes the simulation time of the passage, so the release is stamped at the moment the
        // train's footprint crossed this offset.
        this.releaseSection.release(time, simTrain);
    }
}
