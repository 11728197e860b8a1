package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.strutture.DatiLocalita;

/**
 * The time band (seconds of the day, start and end) at one stop of the reference train; index is
 * the stop's position along the train.
 */
public class MovingTimeBand {

    private final DatiLocalita station;
    private final int index;
    /**
     * Start and end are seconds of the day, taken as given; nothing here checks that the start
     * comes before the end or that either is within one day.
     */
    private final int startTime;
    private final int endTime;

    public MovingTimeBand(DatiLocalita station, int index, int startTime, int endTime) {
        this.station = station;
        this.index = index;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public DatiLocalita getStation() {
        return station;
    }

    public int getIndex() {
        return index;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }
}
