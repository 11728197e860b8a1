package com.cymelia.circolato.analisiNonPianificato;

import java.time.LocalDate;

/**
 * Receives each slice of a train set: the time bands at the two ends of one leg of the reference
 * train, on one date.
 */
public interface SliceCallback {

    /**
     * Origin and destination are bands of the same reference train, so their indexes give the
     * leg's position along the train.
     */
    void onSlice(ReportInputTrainSet trainSet, MovingTimeBand origin, MovingTimeBand destination, LocalDate date);
}
