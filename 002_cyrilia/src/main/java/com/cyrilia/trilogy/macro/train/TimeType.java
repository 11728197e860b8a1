/*
 * Lists the kinds of time value that can apply to an actual path entry. Each constant carries a
 * display name and description from Bundle, plus a flag saying whether it is overridable. Each
 * constant also supplies its own rule for turning the entry and an int value into the earliest
 * allowed departure time, returning null when that bound can't be found. Most rules build on the
 * entry's departure time or its actual arrival time. MINIMUM_STOP_TIME also reads the entry's
 * DWELL_TIME_DELAY value.
 */
package com.cyrilia.trilogy.macro.train;

public enum TimeType {

    INITIAL_DELAY(Bundle.INITIAL_DELAY_DN(), Bundle.INITIAL_DELAY_SD(), true) {
        @Override
        public Integer getDepartureTimeLowerBound(MacroTrainActualPathEntry entry,
                                                  int value) {
            // The value shifts the planned departure, e.g. departure 3600 plus value 120 gives
            // 3720.
            return entry.getDepartureTime() + value;
        }
    },
    DWELL_TIME_DELAY(Bundle.DWELL_TIME_DELAY_DN(), Bundle.DWELL_TIME_DELAY_SD(), true) {
        @Override
        public Integer getDepartureTimeLowerBound(MacroTrainActualPathEntry entry,
                                                  int value) {
            // For a skipped stop the bound is the actual arrival time; both the value and the
            // minimum stop time are ignored.
            if (entry.isSkippedStop()) {
                return entry.getActualArrivalTime();
            }

            // Before an actual arrival exists, no bound can be computed.
            if (!entry.isArrived())  {
                return null;
            }

            // Example: arrival 1000, minimum stop time 60 and delay value 30 give 1090.
            return entry.getActualArrivalTime()
                   + entry.getMinimumStopTime()
                   + value;
        }
    },
    DEPARTURE_INACCURACY(Bundle.DEPARTURE_INACCURACY_DN(), Bundle.DEPARTURE_INACCURACY_SD(), true) {
        @Override
        public Integer getDepartureTimeLowerBound(MacroTrainActualPathEntry entry,
                                                  int value) {
            return entry.getDepartureTime() + value;
        }
    },
    CONNECTION_DELAY(Bundle.CONNECTION_DELAY_DN(), Bundle.CONNECTION_DELAY_SD(), true) {
        @Override
        public Integer getDepartureTimeLowerBound(MacroTrainActualPathEntry entry,
                                                  int value) {
            return entry.getDepartureTime() + value;
        }
    },
    DWELL_TIME(Bundle.DWELL_TIME_DN(), Bundle.DWELL_TIME_SD(), true) {
        @Override
        public Integer getDepartureTimeLowerBound(MacroTrainActualPathEntry entry,
                                                  int value) {
            // The dwell counts from the actual arrival, e.g. 1000 + 90 = 1090. Before arrival the
            // result is null.
            if (!entry.isArrived()) {
                return null;
            }
            return entry.getActualArrivalTime() + value;
        }
    },
    MINIMUM_STOP_TIME(Bundle.MINIMUM_STOP_TIME_DN(), Bundle.MINIMUM_STOP_TIME_SD(), true) {
        @Override
        public Integer getDepartureTimeLowerBound(MacroTrainActualPathEntry entry,
                                                  int value) {
            if (!entry.isArrived()) {
                return null;
            }
            // The entry's DWELL_TIME_DELAY value, queried with a second argument of 0, is added on
            // top. For example, arrival 1000, value 60 and dwell delay 30 give 1090.
            return entry.getActualArrivalTime() + value + entry.getPathEntryTime(TimeType.DWELL_TIME_DELAY, 0);
        }
    },
    DEPARTURE_TIME(Bundle.DEPARTURE_TIME_DN(), Bundle.DEPARTURE_TIME_SD(), false) {
        @Override
        public Integer getDepartureTimeLowerBound(MacroTrainActualPathEntry entry,
                                                  int value) {
            // The value is already an absolute departure time, so the entry is not consulted.
            return value;
        }
    },
    ESTIMATED_ARRIVAL_DELAY(Bundle.ESTIMATED_ARRIVAL_DELAY_DN(), Bundle.ESTIMATED_ARRIVAL_DELAY_SD(), false) {
        @Override
        public Integer getDepartureTimeLowerBound(MacroTrainActualPathEntry entry,
                                                  int value) {
            // Estimated delays never yield a lower bound.
            return null;
        }
    },
    ESTIMATED_DEPARTURE_DELAY(Bundle.ESTIMATED_DEPARTURE_DELAY_DN(), Bundle.ESTIMATED_DEPARTURE_DELAY_SD(), false) {
        @Override
        public Integer getDepartureTimeLowerBound(MacroTrainActualPathEntry entry,
                                                  int value) {
            return null;
        }
    };

    private final String displayName;
    private final String description;
    /**
     * True for the first six constants and false for DEPARTURE_TIME and the two estimated delays.
     */
    private final boolean overridable;

    private TimeType(String displayName, String description, boolean overridable) {
        this.displayName = displayName;
        this.description = description;
        this.overridable = overridable;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public boolean isOverridable() {
        return overridable;
    }

    @Override
    public String toString() {
        // Returning the display name makes constants show that text wherever they are turned into
        // strings.
        return displayName;
    }

    /**
     * Returns the departure time lower bound corresponding to the given
     * TimeType, or null if it cannot be determined.
     */
    public abstract Integer getDepartureTimeLowerBound(MacroTrainActualPathEntry entry,
                                                       int value);
}
