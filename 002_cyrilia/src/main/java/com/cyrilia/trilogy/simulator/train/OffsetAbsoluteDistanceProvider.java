package com.cyrilia.trilogy.simulator.train;

/**
 * Provider of total distance using an offset from an other source.
 * E.g., when (re)starting a train simulation, the initial absolute distance should be different from 0 when the train actually starts
 * and different from the source's one anyway.
 */
public class OffsetAbsoluteDistanceProvider implements TotalDistanceProvider {
    
    private final TotalDistanceProvider inner;
    private final double offset;
    
    public OffsetAbsoluteDistanceProvider(TotalDistanceProvider inner, double offset) {
        this.inner = inner;
        this.offset = offset;
    }

    @Override
    public double getTotalDistance() {
        // Example: an offset of 200 over an inner reading of 50 gives 250.
        return offset + inner.getTotalDistance();
    }
    
    
}
