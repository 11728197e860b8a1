package com.cymelia.circolato.qualita;

/**
 * Receives the values a statistic computes; each value is recorded with its label and unit.
 * A ratio with a zero denominator is recorded as NaN.
 */
public interface ValueSink {

    StatisticsValue add(String label, String unit, float value);

    /**
     * The recorded value is numerator / denominator; a zero denominator records NaN.
     */
    StatisticsValue add(String label, String unit, float numerator, float denominator);

    StatisticsValue add(String label, float value);

    StatisticsValue add(String label, float numerator, float denominator);

    StatisticsValue addPercent(String label, float numerator, float denominator);
}
