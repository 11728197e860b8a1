/*
 * Collects the values assigned to comparable train bundles for eight kinds of data, each in its
 * own map keyed by bundle. Initial and connection delays, split into on-peak and off-peak, are one
 * string per bundle. Dwell times (on/off peak) and departure inaccuracy are strings per station
 * name, and driver performances are doubles per DriverPerformanceData. Each add method overwrites
 * an earlier value for the same key, and the per-station and per-performance maps are created on a
 * bundle's first add. Single-value getters return null when nothing was stored, while the plural
 * getters hand out the internal maps themselves, so callers that change them change this object.
 */
package com.cymelia.micro.distribuzioni;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores the values assigned to each {@code ComparableTrainBundle}.
 * 
 */
public class ComparableDistributionAssignments {
    //i valori assegnati ai bundle di confronto
    private Map<ComparableTrainBundle, String> initialDelayOnPeakAssignments;
    /**
     * Maps are keyed by ComparableTrainBundle, which is equal by folder and name. Bundles with the
     * same name in different folders have separate entries.
     */
    private Map<ComparableTrainBundle, String> initialDelayOffPeakAssignments;
    /**
     * Inner maps are keyed by station name; a bundle appears here only after its first station
     * value is added.
     */
    private Map<ComparableTrainBundle, Map<String, String>> dwellTimeOnPeakAssignments;
    private Map<ComparableTrainBundle, Map<String, String>> dwellTimeOffPeakAssignments;
    private Map<ComparableTrainBundle, Map<String, String>> departureInaccuracyAssignments;
    private Map<ComparableTrainBundle, String> connectionDelayOnPeakAssignments;
    private Map<ComparableTrainBundle, String> connectionDelayOffPeakAssignments;
    /**
     * Holds one Double per DriverPerformanceData for each bundle.
     */
    private Map<ComparableTrainBundle, Map<DriverPerformanceData, Double>> driverPerformances;
    
    /**
     * All maps start empty, so single-value getters return null and plural getters return empty
     * maps until values are added.
     */
    public ComparableDistributionAssignments() {
        initialDelayOnPeakAssignments = new HashMap<>();
        initialDelayOffPeakAssignments = new HashMap<>();
        dwellTimeOnPeakAssignments = new HashMap<>();
        dwellTimeOffPeakAssignments = new HashMap<>();
        departureInaccuracyAssignments = new HashMap<>();
        connectionDelayOnPeakAssignments = new HashMap<>();
        connectionDelayOffPeakAssignments = new HashMap<>();
        driverPerformances = new HashMap<>();
    }
    
    /**
     * A second call for the same bundle replaces the earlier value.
     */
    public void addInitialDelayOnPeakAssignment(ComparableTrainBundle trainBundle, String assignedValue) {
        this.initialDelayOnPeakAssignments.put(trainBundle, assignedValue);
    }
    
    public void addInitialDelayOffPeakAssignment(ComparableTrainBundle trainBundle, String assignedValue) {
        this.initialDelayOffPeakAssignments.put(trainBundle, assignedValue);
    }
    
    /**
     * The inner map is created the first time this bundle is seen; a repeat call for the same
     * station overwrites its value.
     */
    public void addDwellTimeOnPeakAssignment(ComparableTrainBundle trainBundle, String station, String value) {
        if (!this.dwellTimeOnPeakAssignments.containsKey(trainBundle))
            this.dwellTimeOnPeakAssignments.put(trainBundle, new HashMap<String, String>());
        this.dwellTimeOnPeakAssignments.get(trainBundle).put(station, value);
    }
    
    public void addDwellTimeOffPeakAssignment(ComparableTrainBundle trainBundle, String station, String value) {
        if (!this.dwellTimeOffPeakAssignments.containsKey(trainBundle))
            this.dwellTimeOffPeakAssignments.put(trainBundle, new HashMap<String, String>());
        this.dwellTimeOffPeakAssignments.get(trainBundle).put(station, value);
    }
    
    public void addDepartureInaccuracyAssignment(ComparableTrainBundle trainBundle, String station, String value) {
        if (!this.departureInaccuracyAssignments.containsKey(trainBundle))
            this.departureInaccuracyAssignments.put(trainBundle, new HashMap<String, String>());
        this.departureInaccuracyAssignments.get(trainBundle).put(station, value);
    }
    
    public void addConnectionDelayOnPeakAssignment(ComparableTrainBundle trainBundle, String assignedValue) {
        this.connectionDelayOnPeakAssignments.put(trainBundle, assignedValue);
    }
    
    public void addConnectionDelayOffPeakAssignment(ComparableTrainBundle trainBundle, String assignedValue) {
        this.connectionDelayOffPeakAssignments.put(trainBundle, assignedValue);
    }
    
    public void addDriverPerformance(ComparableTrainBundle trainBundle, DriverPerformanceData driverPerformanceData, Double driverPerformance) {
        if (!this.driverPerformances.containsKey(trainBundle))
            this.driverPerformances.put(trainBundle, new HashMap<DriverPerformanceData, Double>());
        this.driverPerformances.get(trainBundle).put(driverPerformanceData, driverPerformance);
    }
    
    public String getInitialDelayOnPeakAssignment(ComparableTrainBundle trainBundle) {
        return this.initialDelayOnPeakAssignments.get(trainBundle);
    }
    
    /**
     * Returns the live map, not a copy.
     */
    public Map<ComparableTrainBundle, String> getInitialDelayOnPeakAssignments() {
        return this.initialDelayOnPeakAssignments;
    }
    
    public String getInitialDelayOffPeakAssignment(ComparableTrainBundle trainBundle) {
        return this.initialDelayOffPeakAssignments.get(trainBundle);
    }
    
    public Map<ComparableTrainBundle, String> getInitialDelayOffPeakAssignments() {
        return this.initialDelayOffPeakAssignments;
    }
    
    /**
     * The containsKey check returns null for an unknown bundle instead of dereferencing a missing
     * inner map; a known bundle without that station also gives null.
     */
    public String getDwellTimeOnPeakAssignment(ComparableTrainBundle trainBundle, String station) {
        if (!this.dwellTimeOnPeakAssignments.containsKey(trainBundle))
            return null;
        return this.dwellTimeOnPeakAssignments.get(trainBundle).get(station);
    }
    
    public Map<ComparableTrainBundle, Map<String, String>> getDwellTimeOnPeakAssignments() {
        return this.dwellTimeOnPeakAssignments;
    }
    
    public String getDwellTimeOffPeakAssignment(ComparableTrainBundle trainBundle, String station) {
        if (!this.dwellTimeOffPeakAssignments.containsKey(trainBundle))
            return null;
        return this.dwellTimeOffPeakAssignments.get(trainBundle).get(station);
    }
    
    public Map<ComparableTrainBundle, Map<String, String>> getDwellTimeOffPeakAssignments() {
        return this.dwellTimeOffPeakAssignments;
    }
    
    public String getDepartureInaccuracyAssignment(ComparableTrainBundle trainBundle, String station) {
        if (!this.departureInaccuracyAssignments.containsKey(trainBundle))
            return null;
        return this.departureInaccuracyAssignments.get(trainBundle).get(station);
    }
    
    public Map<ComparableTrainBundle, Map<String, String>> getDepartureInaccuracyAssignments() {
        return this.departureInaccuracyAssignments;
    }
    
    public String getConnectionDelayOnPeakAssignment(ComparableTrainBundle trainBundle) {
        return this.connectionDelayOnPeakAssignments.get(trainBundle);
    }
    
    public Map<ComparableTrainBundle, String> getConnectionDelayOnPeakAssignments() {
        return this.connectionDelayOnPeakAssignments;
    }
    
    public String getConnectionDelayOffPeakAssignment(ComparableTrainBundle trainBundle) {
        return this.connectionDelayOffPeakAssignments.get(trainBundle);
    }
    
    public Map<ComparableTrainBundle, String> getConnectionDelayOffPeakAssignments() {
        return this.connectionDelayOffPeakAssignments;
    }
    
    /**
     * Returns null both when the bundle has no performances and when this DriverPerformanceData
     * was never set for it.
     */
    public Double getDriverPerformance(ComparableTrainBundle trainBundle, DriverPerformanceData driverPerformanceData) {
        if (!this.driverPerformances.containsKey(trainBundle))
            return null;
        return this.driverPerformances.get(trainBundle).get(driverPerformanceData);
    }
    
    public Map<ComparableTrainBundle, Map<DriverPerformanceData, Double>> getDriverPerformances() {
        return this.driverPerformances;
    }
}
