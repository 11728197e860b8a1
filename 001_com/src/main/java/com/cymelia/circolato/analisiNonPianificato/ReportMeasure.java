package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.circolato.DatiCircolatoTrenoArco;

import java.util.Collection;
import java.util.function.DoubleConsumer;

/**
 * A quantity measured on the runs of one slice (running time, headway, dwell...): each value found
 * is handed to the consumer.
 */
public interface ReportMeasure {

    String getName();

    /**
     * Values go to the consumer one at a time and nothing is returned, so an empty train set
     * simply adds no values.
     */
    void addMeasures(Collection<DatiCircolatoTrenoArco> trainSet, DoubleConsumer meterConsumer);
}
