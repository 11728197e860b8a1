/*
 * Collects what changes in one simulation step: entity states, time-series snapshots, removed
 * entities, breakpoints and summary items. Snapshots added for one entity and DTO class within the
 * step are merged through a transient map, and the update set keeps only the latest merged
 * snapshot for that pair. Summary items are keyed by name, so a later item replaces an earlier
 * one. Getters return read-only views over the live collections.
 */
package com.cyrilia.trilogy.simulation.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SimulationStateUpdate implements SimulationUpdateEvent {

    private double time;
    private final Collection<SimulationEntityStateUpdate> entitiesUpdate;
    private final Collection<SimulationEntityTimeSeriesUpdate> snapshotsUpdate;
    private final Collection<SimulationEntityReference> removedEntities;
    private final Set<SimulationBreakpoint> breakpoints;
    private final Map<String, SimulationSummaryItemDTO> summaryItems;
    /**
     * Merge buffer keyed by entity and snapshot class; being transient, it is not part of the
     * serialized form.
     */
    private transient Map<SimulationEntityReference, Map<Class<? extends SimulationEntityTimeSeriesDTO>, SimulationEntityTimeSeriesDTO>> snapshots;

    public SimulationStateUpdate() {
        this.entitiesUpdate = new ArrayList<>();
        this.snapshotsUpdate = new LinkedHashSet<>();
        this.removedEntities = new ArrayList<>();
        this.breakpoints = new LinkedHashSet<>();
        this.summaryItems = new LinkedHashMap<>();
        this.snapshots = new HashMap<>();
    }

    public Collection<SimulationEntityStateUpdate> getEntitiesUpdate() {
        return Collections.unmodifiableCollection(entitiesUpdate);
    }

    public Collection<SimulationEntityTimeSeriesUpdate> getSnapshotsUpdate() {
        return Collections.unmodifiableCollection(snapshotsUpdate);
    }

    public Collection<SimulationEntityReference> getRemovedEntities() {
        return Collections.unmodifiableCollection(removedEntities);
    }

    public Collection<SimulationBreakpoint> getBreakpoints() {
        return Collections.unmodifiableCollection(breakpoints);
    }

    public Collection<SimulationSummaryItemDTO> getSummaryItems() {
        return Collections.unmodifiableCollection(summaryItems.values());
    }

    @Override
    public boolean isEmpty() {
        // An update that only has a time set counts as empty.
        return entitiesUpdate.isEmpty()
                && snapshotsUpdate.isEmpty()
                && removedEntities.isEmpty()
                && breakpoints.isEmpty()
                && summaryItems.isEmpty();
    }

    @Override
    public boolean isBreakpoint() {
        return !breakpoints.isEmpty();
    }

    public SimulationEntityStateUpdate addEntityUpdate(SimulationEntityReference reference,
            SimulationEntityStateDTO newState) {
        SimulationEntityStateUpdate simulationEntityStateUpdate = new SimulationEntityStateUpdate(reference, newState);
        entitiesUpdate.add(simulationEntityStateUpdate);
        return simulationEntityStateUpdate;
    }

    public void removeEntity(SimulationEntityReference referencee) {
        removedEntities.add(referencee);
    }

    public void addBreakpoint(SimulationBreakpoint breakpoint) {
        breakpoints.add(breakpoint);
    }

    public void addSummaryItem(SimulationSummaryItemDTO summaryItem) {
        // Adding two items named X keeps the second at the first one's position, since
        // LinkedHashMap keeps insertion order when a value is replaced.
        summaryItems.put(summaryItem.getName(), summaryItem);
    }

    private Map<Class<? extends SimulationEntityTimeSeriesDTO>, SimulationEntityTimeSeriesDTO> createMap(SimulationEntityReference reference) {
        return new HashMap<>();
    }

    public SimulationEntityTimeSeriesUpdate addEntitySnapshot(SimulationEntityReference reference,
            SimulationEntityTimeSeriesDTO snapshot) {
        // The first snapshot of a class for this entity is stored as is; each later one is
        // combined by calling merge on the stored snapshot with the new one, so with the default
        // merge the newest wins.
        SimulationEntityTimeSeriesDTO mergedSnapshot = this.snapshots.computeIfAbsent(reference, this::createMap)
                .merge(snapshot.getClass(), snapshot, SimulationEntityTimeSeriesDTO::merge);
        SimulationEntityTimeSeriesUpdate simulationEntityStateUpdate = new SimulationEntityTimeSeriesUpdate(reference, mergedSnapshot);
        // The set treats updates with the same reference and snapshot class as equal, so add alone
        // would keep the stale snapshot; removing first also moves the entry to the end of the
        // insertion order.
        if (snapshotsUpdate.contains(simulationEntityStateUpdate)) {
            snapshotsUpdate.remove(simulationEntityStateUpdate);
        }
        snapshotsUpdate.add(simulationEntityStateUpdate);
        return simulationEntityStateUpdate;
    }

    @Override
    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

}
