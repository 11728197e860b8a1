/*
 * Computes a punctuality statistic over a delay histogram. It counts trains whose delay is below a
 * threshold in seconds and, under separate flags, reports their count, their share of all trains,
 * their mean delay and their mean of positive delays. JAXB binds the fields to XML through direct
 * field access, so they form the saved settings. calculateValues and getDescriptors follow the
 * same four flags, in the same order and with the same value names, which the table exporter needs
 * to place each value under its header.
 */
package com.cymelia.circolato.qualita;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ThresholdStatistic extends BaseAnalisiRitardiStatistic {

    /**
     * Threshold in seconds; only delays strictly below it count as punctual.
     */
    private int threshold;
    /**
     * By default only the count and the percentage are produced; new rows in
     * ThresholdStatisticsTableModel start with these defaults.
     */
    private boolean trainsCountEnabled = true;
    private boolean trainsPercentageEnabled = true;
    private boolean meanEnabled = false;
    private boolean nonNegativeMeanEnabled = false;

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public boolean isTrainsCountEnabled() {
        return trainsCountEnabled;
    }

    public void setTrainsCountEnabled(boolean trainsCountEnabled) {
        this.trainsCountEnabled = trainsCountEnabled;
    }

    public boolean isTrainsPercentageEnabled() {
        return trainsPercentageEnabled;
    }

    public void setTrainsPercentageEnabled(boolean trainsPercentageEnabled) {
        this.trainsPercentageEnabled = trainsPercentageEnabled;
    }

    public boolean isMeanEnabled() {
        return meanEnabled;
    }

    public void setMeanEnabled(boolean meanEnabled) {
        this.meanEnabled = meanEnabled;
    }

    public boolean isNonNegativeMeanEnabled() {
        return nonNegativeMeanEnabled;
    }

    public void setNonNegativeMeanEnabled(boolean nonNegativeMeanEnabled) {
        this.nonNegativeMeanEnabled = nonNegativeMeanEnabled;
    }

    @Override
    public String getDisplayName() {
        return "Punctuality";
    }

    @Override
    public String getDetails() {
        // A whole number of minutes is shown in minutes, otherwise in seconds: 300 gives
        // 'Punctuality at 5', 90 gives 'Punctuality at 90 s'.
        if (threshold % 60 == 0) {
            return String.format("Punctuality at %d", threshold / 60);
        } else {
            return String.format("Punctuality at %d s", threshold);
        }
    }

    @Override
    public String columnGroupHeader() {
        // 300 gives 'P05' and 90 gives 'P0090'.
        if (threshold % 60 == 0) {
            return String.format("P%02d", threshold / 60);
        } else {
            return String.format("P%04d", threshold);
        }
    }

    @Override
    public void calculateValues(Map<Integer, Integer> trainCountMap, int daysCount, ValueSink valueSink) {
        int totalTrainsCount = 0;
        int filteredTrainsCount = 0;
        int totalDelay = 0;
        int totalNonNegativeDelay = 0;
        // Keys are delays in seconds and values are train counts. Example with threshold 300 and
        // {-60:2, 0:3, 120:1, 400:4}: total 10, filtered 6, totalDelay -120 + 0 + 120 = 0,
        // totalNonNegativeDelay 120.
        for (Map.Entry<Integer, Integer> entry : trainCountMap.entrySet()) {
            int delay = entry.getKey();
            int trainsCount = entry.getValue();
            totalTrainsCount += trainsCount;
            if (delay < threshold) {
                filteredTrainsCount += trainsCount;
                // Early trains (negative delay) lower the sum behind M, while only positive delays
                // feed M+.
                totalDelay += delay * trainsCount;
                if (delay > 0)
                    totalNonNegativeDelay += delay * trainsCount;
            }
        }
        if (trainsCountEnabled)
            valueSink.add("N", filteredTrainsCount);
        // The percentage gets the filtered count over all trains, including those at or above the
        // threshold; both means get the filtered count alone as their denominator.
        if (trainsPercentageEnabled)
            valueSink.addPercent("%", filteredTrainsCount, totalTrainsCount);
        if (meanEnabled)
            valueSink.add("M", "s", totalDelay, filteredTrainsCount);
        if (nonNegativeMeanEnabled)
            valueSink.add("M+", "s", totalNonNegativeDelay, filteredTrainsCount);
    }

    @Override
    public List<StatisticsDescriptor> getDescriptors() {
        // Must list the same value names, under the same flags and in the same order, as
        // calculateValues, since the exporter writes one column per descriptor and finds each
        // value by its name.
        List<StatisticsDescriptor> result = new ArrayList<>();
        if (trainsCountEnabled)
            result.add(new StatisticsDescriptor(getDetails(), "N"));
        if (trainsPercentageEnabled)
            result.add(new StatisticsDescriptor(getDetails(), "%", "%"));
        if (meanEnabled)
            result.add(new StatisticsDescriptor(getDetails(), "M", "s"));
        if (nonNegativeMeanEnabled)
            result.add(new StatisticsDescriptor(getDetails(), "M+", "s"));
        return result;
    }

}
