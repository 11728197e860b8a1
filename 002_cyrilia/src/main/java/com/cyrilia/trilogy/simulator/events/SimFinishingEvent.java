/*
 * Mutable collector used while a run is finishing: listeners add errors and summary items, and it
 * exposes the time and a lookup for context services. Both collections are insertion-ordered sets,
 * so duplicates are dropped and the order of first addition is kept.
 */
package com.cyrilia.trilogy.simulator.events;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.simulation.state.SimulationSummaryItemDTO;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.openide.util.Lookup;

public class SimFinishingEvent {
    private final double time;
    private final Set<String> errors = new LinkedHashSet<>();
    private final Collection<SimulationSummaryItemDTO> summaryItems = new LinkedHashSet<>();
    private final Lookup lookup;

    public SimFinishingEvent(double time, Lookup lookup) {
        this.time = time;
        this.lookup = lookup;
    }

    public double getTime() {
        return time;
    }

    public final void addError(String error) {
        // Null or empty messages throw IllegalArgumentException. The method is final, so
        // subclasses, including constructors that call it, cannot skip this check.
        Preconditions.checkArgument(error != null && !error.isEmpty(),
                "error cannot be null nor empty");
        errors.add(error);
    }

    /**
     * Returns the live set, so callers see errors added later and can change it.
     */
    public final Set<String> getErrors() {
        return errors;
    }

    public void addSummaryItem(SimulationSummaryItemDTO item) {
        summaryItems.add(item);
    }

    public Collection<SimulationSummaryItemDTO> getSummaryItems() {
        return summaryItems;
    }

    public Lookup getLookup() {
        return lookup;
    }

    public <T> T lookup(Class<T> clazz) {
        return lookup.lookup(clazz);
    }

    public <T> Collection<? extends T> lookupAll(Class<T> clazz) {
        return lookup.lookupAll(clazz);
    }

    public boolean isAbort() {
        return false;
    }
}
