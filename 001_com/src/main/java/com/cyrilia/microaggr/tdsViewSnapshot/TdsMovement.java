package com.cyrilia.microaggr.tdsViewSnapshot;

import java.awt.Color;
import java.util.Comparator;
import java.util.List;
import java.util.OptionalInt;

/**
 * One train's pass through one TDS (track detection section): when the TDS is occupied and when it
 * is used (reserved until released), with the timing points inside it. Times are in seconds.
 */
public abstract class TdsMovement {

    /** by occupation start, then utilization start (then train, then occupation end) */
    public static final Comparator<TdsMovement> occStartThenUtStartComparator = Comparator
            .comparingInt(TdsMovement::getOccupationStart)
            .thenComparingInt(TdsMovement::getUtilizationStart)
            .thenComparing(TdsMovement::getTrainId)
            .thenComparingInt(TdsMovement::getOccupationEnd);

    /** by occupation start, then occupation end */
    public static final Comparator<TdsMovement> occStartThenOccEndComparator = Comparator
            .comparingInt(TdsMovement::getOccupationStart)
            .thenComparingInt(TdsMovement::getOccupationEnd);

    public abstract String getTdsId();

    /**
     * Must not be null, because occStartThenUtStartComparator breaks ties by train id.
     */
    public abstract String getTrainId();

    /**
     * This is the first key of both comparators, so TDS lists and train lists start with it.
     */
    public abstract int getOccupationStart();

    public abstract int getOccupationEnd();

    /**
     * Conflict search compares utilization times, not occupation times.
     */
    public abstract int getUtilizationStart();

    public abstract int getUtilizationEnd();

    /** the locations of the timing points in the TDS, in order */
    public abstract List<String> getLocationIds();

    /** the arrival time at each timing point */
    public abstract List<Integer> getArrTimesAtTimingPoints();

    /** the stop time at each timing point, empty where the train does not stop */
    public abstract List<OptionalInt> getStopTimes();

    public abstract String getTimesAsString();

    public abstract Color getColor();
}
