package com.cymelia.circolato.qualita;

import java.util.List;
import java.util.Map;

/**
 * A statistic of the delay analysis, computed from the map delay (s) -> occurrences of a train
 * list at a station.
 */
public interface AnalisiRitardiStatistic {

    String getDisplayName();

    String getDetails();

    /**
     * Short header of the statistic's columns in the output sheets.
     */
    String columnGroupHeader();

    boolean isEnabled();

    /**
     * Values go to sink rather than being returned, one add per descriptor in getDescriptors
     * order.
     */
    void calculateValues(Map<Integer, Integer> occorrenzeDeviazioneByDeviazione, int daysCount, ValueSink sink);

    /**
     * The values calculateValues adds, in the same order.
     */
    List<StatisticsDescriptor> getDescriptors();
}
