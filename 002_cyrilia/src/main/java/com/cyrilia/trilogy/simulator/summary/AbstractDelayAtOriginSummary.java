/*
 * Narrows the train-end hook to the origin: when a killed train's course shows it departed, its
 * departure delay is passed to onDelay.
 */
package com.cyrilia.trilogy.simulator.summary;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;

public abstract class AbstractDelayAtOriginSummary extends AbstractDelaySummary {

    @Override
    protected void onTrainEnd(MacroActualTrainCourse course) {
        MacroTrainActualPathEntry originEntry = course.getOriginEntry();
        // A train removed before leaving its origin reports nothing, so subclasses never count it.
        if (originEntry.isDeparted()) {
            onDelay(originEntry.getDepartureDelay());
        }
    }

    protected abstract void onDelay(int delay);

}
