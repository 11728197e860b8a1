/*
 * Sums, over a delay histogram, how far trains exceed a threshold in seconds, and reports the
 * total as one value named 'T' in seconds. JAXB saves the threshold through field access. The
 * single descriptor matches the one value that calculateValues emits.
 */
package com.cymelia.circolato.qualita;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TotalDelayBeyondThresholdStatistic extends BaseAnalisiRitardiStatistic {

    private int threshold;  /* Soglia in secondi. */

    /**
     * JAXB needs this no-argument constructor to create the object when reading XML.
     */
    public TotalDelayBeyondThresholdStatistic() {
    }

    public TotalDelayBeyondThresholdStatistic(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public String getDisplayName() {
        return "Total delay beyond threshold";
    }

    @Override
    public String getDetails() {
        return String.format("Total of delays beyond %d seconds", threshold);
    }

    @Override
    public String columnGroupHeader() {
        // 180 gives 'B03'; 90 gives 'B0090'.
        if (threshold % 60 == 0) {
            return String.format("B%02d", threshold / 60);
        } else {
            return String.format("B%04d", threshold);
        }
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void calculateValues(Map<Integer, Integer> trainCountMap, int daysCount, ValueSink valueSink) {
        int totalDelayBeyondThreshold = 0;
        for (Map.Entry<Integer, Integer> entry : trainCountMap.entrySet()) {
            int delay = entry.getKey();
            int trainsCount = entry.getValue();
            // Only delays strictly above the threshold count, each weighted by its number of
            // trains: threshold 180 with {120:5, 200:2, 600:1} gives 20 × 2 + 420 × 1 = 460.
            if (delay > threshold) {
                totalDelayBeyondThreshold += (delay - threshold) * trainsCount;
            }
        }
        valueSink.add("T", "s", totalDelayBeyondThreshold);
    }

    @Override
    public List<StatisticsDescriptor> getDescriptors() {
        return Collections.singletonList(new StatisticsDescriptor("", "T", "s"));
    }

}
