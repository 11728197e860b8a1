/*
 * Computes, as a storeless statistic, the percentage of delays that fall strictly below a
 * threshold in seconds. The class keeps only two counters.
 */
package com.cyrilia.trilogy.simulation.stochastic;

import org.apache.commons.math3.stat.descriptive.AbstractStorelessUnivariateStatistic;
import org.apache.commons.math3.stat.descriptive.StorelessUnivariateStatistic;

public class PunctualityIndex extends AbstractStorelessUnivariateStatistic {
    private final int seconds;
    private int belowThresholdCount;
    private int totalCount;

    public PunctualityIndex(int seconds) {
        this.seconds = seconds;
        this.totalCount = 0;
        this.belowThresholdCount = 0;
    }

    private PunctualityIndex(int seconds, int belowThresholdCount, int totalCount) {
        this.seconds = seconds;
        this.belowThresholdCount = belowThresholdCount;
        this.totalCount = totalCount;
    }
    
    @Override
    public StorelessUnivariateStatistic copy() {
        return new PunctualityIndex(seconds, belowThresholdCount, totalCount);
    }

    @Override
    public void clear() {
        this.belowThresholdCount = 0;
        this.totalCount = 0;
    }

    @Override
    public double getResult() {
        // With a threshold of 60 and delays of 30, 60 and 90, only 30 counts, giving 1 * 100.0 / 3
        // = 33.33. With no values the result is 0.0 / 0, which is NaN.
        return belowThresholdCount * 100.0 / totalCount;
    }

    @Override
    public void increment(double delay) {
        totalCount++;
        // A delay exactly equal to the threshold does not count as below it.
        if (delay < seconds) {
            belowThresholdCount++;
        }
    }

    @Override
    public long getN() {
        return totalCount;
    }
}
