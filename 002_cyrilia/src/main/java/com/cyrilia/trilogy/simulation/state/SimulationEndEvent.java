/*
 * Describes how a simulation run ended: either done at a time, optionally with summary items, or
 * aborted with error messages. A NaN time marks the aborted case, so the done factories reject NaN
 * and isDone tests for it.
 */
package com.cyrilia.trilogy.simulation.state;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

public class SimulationEndEvent implements Serializable {

    private final double time;
    private final Collection<String> errors;
    private final Collection<SimulationSummaryItemDTO> summaryItems;

    /**
     * Private so that only the factories build events, which keeps the rule that a NaN time means
     * aborted; the collections are stored as given, without copying.
     */
    private SimulationEndEvent(double time, Collection<String> errors, Collection<SimulationSummaryItemDTO> summaryItems) {
        this.time = time;
        this.errors = errors;
        this.summaryItems = summaryItems;
    }

    public double getTime() {
        return time;
    }

    public Collection<String> getErrors() {
        return errors;
    }

    public Collection<SimulationSummaryItemDTO> getSummaryItems() {
        return summaryItems;
    }

    /**
     * Returns false only for events from the aborted factories, since only they store NaN; an
     * infinite end time still counts as done.
     */
    public boolean isDone() {
        return !Double.isNaN(time);
    }

    public static SimulationEndEvent done(double endTime) {
        if (Double.isNaN(endTime)) {
            throw new IllegalArgumentException("NaN not allowed as simulation end time");
        }
        return new SimulationEndEvent(endTime, Collections.emptySet(), Collections.emptySet());
    }

    public static SimulationEndEvent done(double endTime, Collection<SimulationSummaryItemDTO> summaryItems) {
        if (Double.isNaN(endTime)) {
            throw new IllegalArgumentException("NaN not allowed as simulation end time");
        }
        return new SimulationEndEvent(endTime, Collections.emptySet(), summaryItems);
    }

    public static SimulationEndEvent aborted(Collection<String> errors) {
        return new SimulationEndEvent(Double.NaN, errors, Collections.emptySet());
    }

    public static SimulationEndEvent aborted(String error) {
        return new SimulationEndEvent(Double.NaN, Collections.singleton(error), Collections.emptySet());
    }

}
