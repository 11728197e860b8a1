package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.simulator.scheduler.Phase;

/**
 * Generic phase commands for a train.
 */
public enum Phases implements Phase {
    // Train motion
    ADVANCE(-1),
    
    // Default priority
    DEFAULT(0),

    // Decision on the next train action
    DECIDE(5),
    
    // Switch to the next operation
    NEXT(10);
    
    /**
     * Phase priority. ADVANCE is -1 and NEXT is 10, and their relative order follows from these
     * numbers as the scheduler compares them.
     */
    private final int priority;

    Phases( int priority) {
        this.priority = priority;
    }
    
    @Override
    public int getPriority() {
        return priority;
    }
    
}
