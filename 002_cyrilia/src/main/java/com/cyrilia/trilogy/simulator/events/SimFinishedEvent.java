/*
 * Holds the final outcome of a simulation run: the end time, the error messages and the summary
 * items handed in by the caller, with typed queries over those items. Success needs both no errors
 * and a time that is not NaN. Typed queries match on value type by assignability.
 */
package com.cyrilia.trilogy.simulator.events;

import com.google.common.collect.FluentIterable;
import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;

import java.util.Collection;
import java.util.Optional;

import org.openide.util.Lookup;

public class SimFinishedEvent extends SimLifecycleEvent {
    private final double time;
    private final Collection<String> errors;
    private final Collection<SimulationSummaryItemDTO> summaryItems;

    public SimFinishedEvent(double time,
                            Collection<String> errors,
                            Collection<SimulationSummaryItemDTO> summaryItems,
                            Lookup lookup) {
        super(lookup);
        this.time = time;
        this.errors = errors;
        this.summaryItems = summaryItems;
    }

    public double getTime() {
        return time;
    }

    public boolean isSuccessful() {
        // A NaN time counts as failure even with an empty error list, so errors empty and time NaN
        // gives false.
        return errors.isEmpty() && !Double.isNaN(time);
    }

    public Collection<String> getErrors() {
        return errors;
    }

    public Collection<SimulationSummaryItemDTO> getSummaryItems() {
        return summaryItems;
    }

    public <T> Optional<SimulationSummaryItemDTO<T>> getSummaryItem(String name, Class<T> type) {
        for (SimulationSummaryItemDTO summaryItem : summaryItems) {
            // The name must match exactly and the value type must be assignable, so asking for
            // Number.class also finds an item holding Integer. The first match in iteration order
            // wins.
            if (summaryItem.getName().equals(name)
                    && type.isAssignableFrom(summaryItem.getValueType())) {
                //noinspection unchecked
                return Optional.of((SimulationSummaryItemDTO<T>) summaryItem);
            }
        }
        return Optional.empty();
    }

    public <T> Iterable<SimulationSummaryItemDTO<T>> getSummaryItems(Class<T> type) {
        // Returns a lazy filtered view that re-reads summaryItems each time it is iterated. The
        // unchecked cast is guarded by the assignability filter.
        return FluentIterable.from(summaryItems)
                .filter(it -> type.isAssignableFrom(it.getValueType()))
                .transform(it -> (SimulationSummaryItemDTO<T>) it);
    }

    public <T> Optional<T> getSummaryValue(String name, Class<T> type) {
        return getSummaryItem(name, type).map(SimulationSummaryItemDTO::getValue);
    }

    public boolean isAbort() {
        return false;
    }
}
