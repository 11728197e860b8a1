/*
 * Narrows the train-end hook to the destination: when a killed train's course shows it arrived,
 * its arrival delay is passed to onDelay.
 */
package com.cyrilia.trilogy.simulator.summary;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;

public abstract class AbstractDelayAtDestinationSummary extends AbstractDelaySummary {

    @Override
    protected void onTrainEnd(MacroActualTrainCourse course) {
        MacroTrainActualPathEntry destinationEntry = course.getDestinationEntry();
        // A train removed before arriving reports nothing, so subclasses see only the delays of
        // completed arrivals.
        if (destinationEntry.isArrived()) {
            onDelay(destinationEntry.getArrivalDelay());
        }
    }

    protected abstract void onDelay(int delay);

}
