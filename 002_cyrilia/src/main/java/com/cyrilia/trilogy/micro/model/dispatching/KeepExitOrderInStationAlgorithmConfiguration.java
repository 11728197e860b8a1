/*
 * Holds the settings of the keep-exit-order-in-station algorithm: which station dispatching rule
 * set to use, a delay threshold, an alternate-track switch with its own delay threshold, the
 * full-dispatcher switch, and a free-text crossover sector description. Each setter records the
 * old value, assigns the new one, and then passes the old value, the new value and a setter
 * reference to the superclass's propertyChangeSupport under a PROP_ name. readResolve runs after
 * XStream loading, fills in defaults for the rule set and the four boxed fields if they were left
 * null, and then defers to the superclass. isAlternateTrackAware answers the superclass hook by
 * mirroring the alternate-track switch.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

public class KeepExitOrderInStationAlgorithmConfiguration extends DispatchingAlgorithmConfiguration {

    /**
     * The default rule set when none is stored: ask the previous station for the train order.
     */
    private static final StationDispatchingAlgorithm DEFAULT_STATION_DISPATCHING_ALGORITHM = StationDispatchingAlgorithm.ASK_PREVIOUS_STATION_TRAIN_EXIT_ORDER;

    private static final int DEFAULT_DELAY_THRESHOLD = 500;
    
    private static final boolean DEFAULT_ALTERNATE_TRACKS_ENABLED = false;
    
    private static final boolean DEFAULT_ROUTES_CONFLICT_DETECTION_ALGORITHM = false;

    private StationDispatchingAlgorithm stationDispatchingAlgorithm = DEFAULT_STATION_DISPATCHING_ALGORITHM;

    private Integer delayThreshold = DEFAULT_DELAY_THRESHOLD;

    private Boolean alternateTracksEnabled = DEFAULT_ALTERNATE_TRACKS_ENABLED;
    
    /**
     * Starts at the same default of 500 as delayThreshold, but is set and stored independently of
     * it.
     */
    private Integer alternateTrackDelayThreshold = DEFAULT_DELAY_THRESHOLD;
    
    /**
     * Backs the isFullDispatcherEnabled and setFullDispatcherEnabled pair; the XML attribute and
     * the property event both keep the field's own name, routesConflictDetectionAlgorithm.
     */
    private Boolean routesConflictDetectionAlgorithm = DEFAULT_ROUTES_CONFLICT_DETECTION_ALGORITHM;
    
    /**
     * Has no default: it stays null until it is set or loaded, and readResolve leaves it as it is.
     */
    private String midplatformCrossoverSectors;

    public static final String PROP_STATION_DISPATCHING_ALGORITHM = "stationDispatchingAlgorithm";
    public static final String PROP_DELAY_THRESHOLD = "delayThreshold";
    public static final String PROP_ALTERNATE_TRACK_ENABLED = "alternateTracksEnabled";
    public static final String PROP_ALTERNATE_TRACK_DELAY_THRESHOLD = "alternateTrackDelayThreshold";
    public static final String PROP_ROUTES_CONFLICT_DETECTION_ALGORITHM = "routesConflictDetectionAlgorithm";
    public static final String PROP_MIDPLATFORM_CROSSOVER_SECTORS = "midplatformCrossoverSectors";
    
    public KeepExitOrderInStationAlgorithmConfiguration(String algorithmName) {
        super(algorithmName);
    }
    
    @Override
    public boolean isAlternateTrackAware() {
        return getAlternateTrackEnabled();
    }

    public int getDelayThreshold() {
        // Unboxes the Integer, so it relies on the field being non-null; the initializer ensures
        // this for new objects and readResolve for loaded ones.
        return delayThreshold;
    }

    public void setDelayThreshold(int delayThreshold) {
        int oldDelayThreshold = this.delayThreshold;
        this.delayThreshold = delayThreshold;
        propertyChangeSupport.firePropertyChange(PROP_DELAY_THRESHOLD, oldDelayThreshold, delayThreshold, this::setDelayThreshold);
    }

    public boolean getAlternateTrackEnabled() {
        return alternateTracksEnabled;
    }

    public void setAlternateTrackEnabled(boolean alternateTracksEnabled) {
        boolean oldAlternateTracksEnabled = this.alternateTracksEnabled;
        this.alternateTracksEnabled = alternateTracksEnabled;
        propertyChangeSupport.firePropertyChange(PROP_ALTERNATE_TRACK_ENABLED, oldAlternateTracksEnabled, alternateTracksEnabled, this::setAlternateTrackEnabled);
    }

    public int getAlternateTrackDelayThreshold() {
        return alternateTrackDelayThreshold;
    }

    public void setAlternateTrackDelayThreshold(int alternateTrackDelayThreshold) {
        int oldAlternateTrackDelayThreshold = this.alternateTrackDelayThreshold;
        this.alternateTrackDelayThreshold = alternateTrackDelayThreshold;
        propertyChangeSupport.firePropertyChange(PROP_ALTERNATE_TRACK_DELAY_THRESHOLD, oldAlternateTrackDelayThreshold, alternateTrackDelayThreshold, this::setAlternateTrackDelayThreshold);
    }

    public StationDispatchingAlgorithm getStationDispatchingAlgorithm() {
        return stationDispatchingAlgorithm;
    }

    public void setStationDispatchingAlgorithm(StationDispatchingAlgorithm stationDispatchingAlgorithm) {
        StationDispatchingAlgorithm oldStationDispatchingAlgorithm = this.stationDispatchingAlgorithm;
        this.stationDispatchingAlgorithm = stationDispatchingAlgorithm;
        propertyChangeSupport.firePropertyChange(PROP_STATION_DISPATCHING_ALGORITHM, oldStationDispatchingAlgorithm,
            stationDispatchingAlgorithm, this::setStationDispatchingAlgorithm);
    }

    public boolean isFullDispatcherEnabled() {
        return routesConflictDetectionAlgorithm;
    }

    public void setFullDispatcherEnabled(boolean routesConflictDetectionAlgorithm) {
        // The setter name and the property name differ: the event is fired as
        // routesConflictDetectionAlgorithm, so listeners must match on
        // PROP_ROUTES_CONFLICT_DETECTION_ALGORITHM.
        boolean oldRoutesConflictDetectionAlgorithm = this.routesConflictDetectionAlgorithm;
        this.routesConflictDetectionAlgorithm = routesConflictDetectionAlgorithm;
        propertyChangeSupport.firePropertyChange(PROP_ROUTES_CONFLICT_DETECTION_ALGORITHM, oldRoutesConflictDetectionAlgorithm,
            routesConflictDetectionAlgorithm, this::setFullDispatcherEnabled);
    }
    
    public String getMidplatformCrossoverSectors() {
        return midplatformCrossoverSectors;
    }

    public void setMidplatformCrossoverSectors(String config) {
        String oldConflig = midplatformCrossoverSectors;
        this.midplatformCrossoverSectors = config;
        propertyChangeSupport.firePropertyChange(PROP_MIDPLATFORM_CROSSOVER_SECTORS, oldConflig, config, this::setMidplatformCrossoverSectors);
    }

    @Override
    public Object readResolve() {
        // XStream can leave fields that are absent from the XML as null, because field
        // initializers do not run during loading; each check below restores the matching default.
        // For example, a file without delayThreshold loads with 500.
        if (stationDispatchingAlgorithm == null) {
            stationDispatchingAlgorithm = DEFAULT_STATION_DISPATCHING_ALGORITHM;
        }

        if (delayThreshold == null) {
            delayThreshold = DEFAULT_DELAY_THRESHOLD;
        }
        
        if (alternateTracksEnabled == null) {
            alternateTracksEnabled = DEFAULT_ALTERNATE_TRACKS_ENABLED;
        }
        
        if (alternateTrackDelayThreshold == null) {
            alternateTrackDelayThreshold = DEFAULT_DELAY_THRESHOLD;
        }

        if (routesConflictDetectionAlgorithm == null) {
            routesConflictDetectionAlgorithm = DEFAULT_ROUTES_CONFLICT_DETECTION_ALGORITHM;
        }
        
        return super.readResolve();
    }

    /**
     * The rule sets the station dispatcher can use. toString returns the English description
     * instead of the constant name, so anything that prints the value shows that text.
     */
    public enum StationDispatchingAlgorithm {

        ASK_PREVIOUS_STATION_TRAIN_EXIT_ORDER("Ask previous station for train order"),
        NONDEPENDENT_ENTRANCE_RULES("Nondependent home signal dispatching"),
        /**
         * The second-level variant of the nondependent home signal rules.
         */
        NONDEPENDENT_ENTRANCE_RULES_DEEP2("2nd level nondependent home signal dispatching");

        private final String description;

        StationDispatchingAlgorithm(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

}
