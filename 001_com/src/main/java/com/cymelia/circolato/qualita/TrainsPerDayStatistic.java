/*
 * Computes a trains-per-day figure by summing the per-station train counts in the map. It writes
 * three values to the sink: the total, the day count, and the pair used for the ratio. The
 * descriptors list the same three labels in the same order.
 */
package com.cymelia.circolato.qualita;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TrainsPerDayStatistic extends BaseAnalisiRitardiStatistic {

    @Override
    public String getDisplayName() {
        return "Trains per day";
    }

    @Override
    public String getDetails() {
        return "";
    }
    
    @Override
    public void calculateValues(Map<Integer,Integer> stationTrainCountMap, int daysCount, ValueSink out) {
        int trainsCount = 0;
        // The map keys are not used; for counts 10 and 5 over 3 days, Trains is 15 and Days is 3.
        for (Integer stationTrainsPerDay : stationTrainCountMap.values()) {
            trainsCount += stationTrainsPerDay;
        }

        out.add("Trains", trainsCount);
        out.add("Days", daysCount);
        // Both raw counts are handed to the sink instead of a precomputed quotient.
        out.add("Trains/day", trainsCount, daysCount);
    }
    
    @Override
    public List<StatisticsDescriptor> getDescriptors() {
        return Arrays.asList(new StatisticsDescriptor("", "Trains"), 
                             new StatisticsDescriptor("", "Days"), 
                             new StatisticsDescriptor("", "Trains/day"));
    }    
}
