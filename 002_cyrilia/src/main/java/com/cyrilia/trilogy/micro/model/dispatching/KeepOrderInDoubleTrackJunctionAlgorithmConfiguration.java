/*
 * Holds the junction dispatcher's settings: a delay threshold that defaults to 300, the
 * JunctionDispatchingAlgorithm rule set to apply, and the full-dispatcher switch. Setters fire a
 * change through the superclass's propertyChangeSupport with the old value, the new value and a
 * setter reference. readResolve restores the default of any field that loading left null and then
 * defers to the superclass.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

public class KeepOrderInDoubleTrackJunctionAlgorithmConfiguration extends DispatchingAlgorithmConfiguration {

    /**
     * This default is 300, against 500 for the delay threshold in the station exit-order
     * configuration.
     */
    private static final int DEFAULT_DELAY_THRESHOLD = 300;

    /**
     * Two rule sets for junctions; this enum lacks the second-level nondependent variant that the
     * station configuration has. toString returns the description text rather than the constant
     * name.
     */
    public enum JunctionDispatchingAlgorithm {
        ASK_PREVIOUS_STATION_TRAIN_EXIT_ORDER("Ask previous station for train order"),
        NONDEPENDENT_ENTRANCE_RULES("Nondependent home signal dispatching rules");

        private final String description;

        JunctionDispatchingAlgorithm(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    private static final JunctionDispatchingAlgorithm DEFAULT_JUNCTION_DISPATCHING_ALGORITHM = JunctionDispatchingAlgorithm.ASK_PREVIOUS_STATION_TRAIN_EXIT_ORDER;
    
    private static final boolean DEFAULT_ROUTES_CONFLICT_DETECTION_ALGORITHM = false;

    private Integer delayThreshold = DEFAULT_DELAY_THRESHOLD;
    private JunctionDispatchingAlgorithm junctionDispatchingAlgorithm = DEFAULT_JUNCTION_DISPATCHING_ALGORITHM;

    /**
     * Read and written through isFullDispatcherEnabled and setFullDispatcherEnabled, but the
     * change event uses the name routesConflictDetectionAlgorithm.
     */
    private Boolean routesConflictDetectionAlgorithm = DEFAULT_ROUTES_CONFLICT_DETECTION_ALGORITHM;

    public static final String PROP_DELAY_THRESHOLD = "delayThreshold";
    public static final String PROP_JUNCTION_DISPATCHING_ALGORITHM = "junctionDispatchingAlgorithm";
    public static final String PROP_ROUTES_CONFLICT_DETECTION_ALGORITHM = "routesConflictDetectionAlgorithm";

    public KeepOrderInDoubleTrackJunctionAlgorithmConfiguration(String algorithmName) {
        super(algorithmName);
    }

    public int getDelayThreshold() {
        // Unboxes the Integer, so the field must be non-null; readResolve guarantees this after
        // loading.
        return delayThreshold;
    }

    public void setDelayThreshold(int delayThreshold) {
        int oldDelayThreshold = this.delayThreshold;
        this.delayThreshold = delayThreshold;
        propertyChangeSupport.firePropertyChange(PROP_DELAY_THRESHOLD, oldDelayThreshold, delayThreshold, this::setDelayThreshold);
    }

    public boolean isFullDispatcherEnabled() {
        return routesConflictDetectionAlgorithm;
    }

    public void setFullDispatcherEnabled(boolean routesConflictDetectionAlgorithm) {
        boolean oldRoutesConflictDetectionAlgorithm = this.routesConflictDetectionAlgorithm;
        this.routesConflictDetectionAlgorithm = routesConflictDetectionAlgorithm;
        propertyChangeSupport.firePropertyChange(PROP_ROUTES_CONFLICT_DETECTION_ALGORITHM, oldRoutesConflictDetectionAlgorithm,
            routesConflictDetectionAlgorithm, this::setFullDispatcherEnabled);
    }

    public JunctionDispatchingAlgorithm getJunctionDispatchingAlgorithm() {
        return junctionDispatchingAlgorithm;
    }

    /**
     * Accepts null as given; a null rule set is replaced only by readResolve, and only after
     * loading.
     */
    public void setJunctionDispatchingAlgorithm(JunctionDispatchingAlgorithm junctionDispatchingAlgorithm) {
        JunctionDispatchingAlgorithm oldJunctionDispatchingAlgorithm = this.junctionDispatchingAlgorithm;
        this.junctionDispatchingAlgorithm = junctionDispatchingAlgorithm;
        propertyChangeSupport.firePropertyChange(PROP_JUNCTION_DISPATCHING_ALGORITHM, oldJunctionDispatchingAlgorithm,
            junctionDispatchingAlgorithm, this::setJunctionDispatchingAlgorithm);
    }

    @Override
    public Object readResolve() {
        // A loaded file that lacks any of these three values comes back with null in that field;
        // for example, a missing delayThreshold becomes 300 at this step, so getDelayThreshold can
        // unbox it afterwards.
        if (delayThreshold == null) {
            delayThreshold = DEFAULT_DELAY_THRESHOLD;
        }

        if (junctionDispatchingAlgorithm == null) {
            junctionDispatchingAlgorithm = DEFAULT_JUNCTION_DISPATCHING_ALGORITHM;
        }
        
        if (routesConflictDetectionAlgorithm == null) {
            routesConflictDetectionAlgorithm = DEFAULT_ROUTES_CONFLICT_DETECTION_ALGORITHM;
        }

        return super.readResolve();
    }
}
