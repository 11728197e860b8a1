package com.cymelia.fondamentali.circulation;

import java.util.Map;
import java.util.TreeMap;

/**
 * A frequency counter
 * 
 * To create the histogram to compute percentiles.
 * 
 */
public class FrequencyHistogram {

    /**
     * A TreeMap keeps the keys in ascending order, which percentile() relies on when it walks the
     * cumulative counts.
     */
    private Map<Integer, Integer> counts = new TreeMap<Integer, Integer>();


    /**
     * Constructor
     */
    FrequencyHistogram() {

    }


    /**
     * Increment a histogram value
     * @param value value whose counter is incremented
     */
    void increment(int value) {

        if (! counts.containsKey(value)) {

            counts.put(value, 1);

        } else {

            counts.put(value, counts.get(value) + 1);

        }

    }


    /**
     * Get the histogram counter for each value 
     * @return a copy of the counters, ordered by value
     */
    Map<Integer, Integer> getCounts() {

        // Callers get a copy, so editing the result never changes the histogram.
        return new TreeMap<Integer, Integer>(counts);

    }


    /**
     * Clear the histogram
     */
    void clear() {

        counts.clear();

    }


    /**
     * Compute percentile
     * 
     * @param percent percentile to compute, from 0 to 100
     * @return the smallest value reaching the percentile, or null if the histogram is empty
     */
    Integer percentile(int percent) {

        if (counts.isEmpty()) return null;

        // Total count
        int total = 0;
        for (Integer key : counts.keySet()) {
            total += counts.get(key);
        }


        // Walks the values in ascending order and returns the first whose running count reaches
        // percent% of the total. With counts {5:1, 7:3} and percent 50, the target is 2.0, 5
        // reaches only 1, and 7 reaches 4, so the result is 7.
        int sum = 0;
        int lastValue = 0;
        for (Integer key : counts.keySet()) {

            sum += counts.get(key);
            lastValue = key;

            // For percent 0 or below this returns the smallest value.
            if (sum >= total * (percent / 100.)) return key;

        }

        // Reached only when the target exceeds the total, for example when percent is over 100. It
        // then gives the largest value.
        return lastValue;

    }


}
