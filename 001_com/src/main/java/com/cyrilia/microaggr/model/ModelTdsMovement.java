/*
 * Adapts one tds instance of a train to the TdsMovement view. The tds, route and timing points
 * come from the instance, and the train supplies its id and colour. The occupation and utilization
 * times are set from outside through the setters and stay 0 until then. Arrival times at timing
 * points are derived from the occupation start, so they only make sense once that value has been
 * set.
 */
package com.cyrilia.microaggr.model;

import com.cyrilia.microaggr.model.RouteInstance.TdsInstance;
import com.cyrilia.microaggr.model.RouteInstance.TimingPointInstance;
import com.cyrilia.microaggr.tdsViewSnapshot.TdsMovement;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.stream.Collectors;

public class ModelTdsMovement extends TdsMovement implements Comparable<ModelTdsMovement> {

    private final Train train;
    private final TdsInstance tdsInstance;
    /**
     * Index passed in by the creator; this class only stores and returns it.
     */
    private final int idx;

    private int occupationStart;
    private int occupationEnd;
    private int utilizationStart;
    private int utilizationEnd;

    public ModelTdsMovement(Train train, TdsInstance tdsInstance, int idx) {
        this.train = train;
        this.tdsInstance = tdsInstance;
        this.idx = idx;
    }

    @Override
    public String getTdsId() {
        return getTds().getTdsId();
    }

    public TdsInstance getTdsInstance() {
        return tdsInstance;
    }

    public Tds getTds() {
        return tdsInstance.getTds();
    }

    public RouteInstance getRouteInstance() {
        return tdsInstance.getRouteInstance();
    }

    public Route getRoute() {
        return getRouteInstance().getRoute();
    }

    public int getIdx() {
        return idx;
    }

    /**
     * Ordering follows TdsMovement's comparator, so natural order agrees with the order
     * ModelConflict sorts into.
     */
    @Override
    public int compareTo(ModelTdsMovement o) {
        return occStartThenUtStartComparator.compare(this, o);
    }

    @Override
    public String getTrainId() {
        return train.getTrainId();
    }

    @Override
    public int getOccupationStart() {
        return occupationStart;
    }

    public void setOccupationStart(int occupationStart) {
        this.occupationStart = occupationStart;
    }

    @Override
    public int getOccupationEnd() {
        return occupationEnd;
    }

    public void setOccupationEnd(int occupationEnd) {
        this.occupationEnd = occupationEnd;
    }

    @Override
    public int getUtilizationStart() {
        return utilizationStart;
    }

    public void setUtilizationStart(int utilizationStart) {
        this.utilizationStart = utilizationStart;
    }

    @Override
    public int getUtilizationEnd() {
        return utilizationEnd;
    }

    public void setUtilizationEnd(int utilizationEnd) {
        this.utilizationEnd = utilizationEnd;
    }

    @Override
    public List<String> getLocationIds() {
        return tdsInstance.getTimingPoints().stream()
                .map(TimingPointInstance::getLocationId)
                .collect(Collectors.toList());
    }

    /**
     * Adds back the stops already made: each arrival is the occupation start plus the stop times
     * of earlier points plus the run time to this point. This matches the importer, which
     * subtracts earlier stops from the run time. For example, start 100, run times 20 and 50, and
     * a 30 stop at the first point give arrivals 120 and 180.
     */
    @Override
    public List<Integer> getArrTimesAtTimingPoints() {
        List<Integer> result = new ArrayList<>();
        int cumulativeStop = 0;
        for (TimingPointInstance pti : tdsInstance.getTimingPoints()) {
            result.add(getOccupationStart() + cumulativeStop + pti.getRunTimeToTimingPoint());
            cumulativeStop += pti.getLocationTiming().getStopTime();
        }
        return result;
    }

    /**
     * Gives one entry per timing point, in the same order as getLocationIds; passes give an empty
     * value and stops give their stop time.
     */
    @Override
    public List<OptionalInt> getStopTimes() {
        List<OptionalInt> result = new ArrayList<>();
        for (TimingPointInstance pti : tdsInstance.getTimingPoints()) {
            if (pti.isStop()) {
                result.add(OptionalInt.of(pti.getLocationTiming().getStopTime()));
            } else {
                result.add(OptionalInt.empty());
            }
        }
        return result;
    }

    @Override
    public String getTimesAsString() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Color getColor() {
        return train.getColor();
    }

}
