package com.cyrilia.microaggr.UIC406;

/**
 * Settings of a UIC 406 compression: whether dwell times stay as planned, the compressed time
 * window (seconds) and the rate of additional time.
 */
public class UIC406Configuration {

    /**
     * All fields are final, so a configuration never changes after construction.
     */
    private final boolean fixDwellTimes;
    private final int compressionStart;
    private final int compressionEnd;
    private final double additionalTimeRate;

    /**
     * Values are stored unchecked, so keeping the start before the end and the rate sensible is up
     * to the caller.
     */
    public UIC406Configuration(boolean fixDwellTimes, int compressionStart, int compressionEnd, double additionalTimeRate) {
        this.fixDwellTimes = fixDwellTimes;
        this.compressionStart = compressionStart;
        this.compressionEnd = compressionEnd;
        this.additionalTimeRate = additionalTimeRate;
    }

    public boolean isFixDwellTimes() {
        return fixDwellTimes;
    }

    public int getCompressionStart() {
        return compressionStart;
    }

    public int getCompressionEnd() {
        return compressionEnd;
    }

    public double getAdditionalTimeRate() {
        return additionalTimeRate;
    }
}
