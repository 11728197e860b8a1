/*
 * Freezes one train's pass through one TDS: the private constructor reads every value from a
 * TdsMovement once and keeps them in its own fields and lists, so later changes to the model leave
 * the copy unchanged. Stop times are held as Integer, with null for an empty OptionalInt, and the
 * getter turns them back into OptionalInt on each call.
 */
package com.cyrilia.microaggr.tdsViewSnapshot;

import com.cyrilia.microaggr.model.ModelTdsMovement;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

/**
 * A TDS movement copied out of the model, so that it keeps its times when the model changes and can
 * be saved to XML.
 */
public class SnapshotTdsMovement extends TdsMovement {

    private final String tdsId;
    private final String trainId;
    private final int occupationStart;
    private final int occupationEnd;
    private final int utilizationStart;
    private final int utilizationEnd;
    private final List<String> locationIds;
    private final List<Integer> arrTimes;
    /** null where the train does not stop */
    private final List<Integer> stopTimes;
    private final Color color;

    /**
     * Each list is copied into a new ArrayList, so the snapshot shares no list object with the
     * source movement.
     */
    private SnapshotTdsMovement(TdsMovement m) {
        this.tdsId = m.getTdsId();
        this.trainId = m.getTrainId();
        this.occupationStart = m.getOccupationStart();
        this.occupationEnd = m.getOccupationEnd();
        this.utilizationStart = m.getUtilizationStart();
        this.utilizationEnd = m.getUtilizationEnd();
        this.locationIds = new ArrayList<>(m.getLocationIds());
        this.arrTimes = new ArrayList<>(m.getArrTimesAtTimingPoints());
        this.stopTimes = new ArrayList<>();
        // Keeps one entry per timing point: an empty stop becomes null and a present one its
        // value, so [empty, 30] is stored as [null, 30].
        for (OptionalInt stop : m.getStopTimes())
            stopTimes.add(stop.isPresent() ? stop.getAsInt() : null);
        this.color = m.getColor();
    }

    /**
     * The model movement is passed to the constructor as a TdsMovement; from outside this class,
     * this is the only way to build a snapshot movement.
     */
    public static SnapshotTdsMovement fromModel(ModelTdsMovement movement) {
        return new SnapshotTdsMovement(movement);
    }

    @Override
    public String getTdsId() {
        return tdsId;
    }

    @Override
    public String getTrainId() {
        return trainId;
    }

    @Override
    public int getOccupationStart() {
        return occupationStart;
    }

    @Override
    public int getOccupationEnd() {
        return occupationEnd;
    }

    @Override
    public int getUtilizationStart() {
        return utilizationStart;
    }

    @Override
    public int getUtilizationEnd() {
        return utilizationEnd;
    }

    @Override
    public List<String> getLocationIds() {
        // The stored list itself is returned, not a copy, as for the arrival times below.
        return locationIds;
    }

    @Override
    public List<Integer> getArrTimesAtTimingPoints() {
        return arrTimes;
    }

    @Override
    public List<OptionalInt> getStopTimes() {
        // A fresh list is built on each call, mapping null back to empty, so a stored [null, 30]
        // comes back as [empty, 30].
        List<OptionalInt> result = new ArrayList<>();
        for (Integer stop : stopTimes)
            result.add(stop == null ? OptionalInt.empty() : OptionalInt.of(stop));
        return result;
    }

    /**
     * "train tds: utilization start [occupation start - occupation end] utilization end".
     */
    @Override
    public String getTimesAsString() {
        // For train T1 on TDS A, with utilization from 100 to 160 and occupation from 110 to 150,
        // this gives "T1 A: 100 [110 - 150] 160".
        return trainId + " " + tdsId + ": " + utilizationStart + " [" + occupationStart + " - " + occupationEnd + "] " + utilizationEnd;
    }

    @Override
    public Color getColor() {
        return color;
    }
}
