package com.cyrilia.trilogy.micro.model.dispatching;

/**
 * Settings of the terminal station algorithm.
 */
public class TerminalStationAlgorithmConfiguration extends DispatchingAlgorithmConfiguration {

    private static final StationDispatchingAlgorithm DEFAULT_STATION_DISPATCHING_ALGORITHM = StationDispatchingAlgorithm.STANDARD_TERMINAL_STATION;

    private StationDispatchingAlgorithm stationDispatchingAlgorithm = DEFAULT_STATION_DISPATCHING_ALGORITHM;

    /**
     * How many entries back the entrance tracks of two trains are compared.
     */
    private Integer entranceTrackCheckerDeepness = 0;

    /**
     * Null means the difference between arrival and departure is not considered.
     */
    private Integer arrivalDepartureDifferenceThreshold;

    public TerminalStationAlgorithmConfiguration(String algorithmName) {
        super(algorithmName);
    }

    public StationDispatchingAlgorithm getStationDispatchingAlgorithm() {
        return stationDispatchingAlgorithm;
    }

    public int getEntranceTrackCheckerDeepness() {
        return entranceTrackCheckerDeepness;
    }

    public Integer getArrivalDepartureDifferenceThreshold() {
        return arrivalDepartureDifferenceThreshold;
    }

    /**
     * Files written before these fields existed leave them null. The defaults are restored here,
     * and then the base class rebuilds its listener support.
     */
    @Override
    public Object readResolve() {
        if (stationDispatchingAlgorithm == null) {
            stationDispatchingAlgorithm = DEFAULT_STATION_DISPATCHING_ALGORITHM;
        }
        // Must not stay null, because the getter unboxes it to int.
        if (entranceTrackCheckerDeepness == null) {
            entranceTrackCheckerDeepness = 0;
        }
        return super.readResolve();
    }

    /**
     * Values are written by name, so renaming a constant breaks reading saved files.
     */
    public enum StationDispatchingAlgorithm {

        STANDARD_TERMINAL_STATION("Standard terminal station"),
        ALTERNATE_PLATFORM_TERMINAL_STATION("Alternate platform terminal station"),
        PARIS_EST_TERMINAL_STATION("Paris Est terminal station");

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
