/*
 * Holds one ordering constraint between two trains: an event of the blocked train waits on an
 * event of the blocking train. The rule may be tied to the blocking train's path entry and flagged
 * as delay independent. No member changes after construction. Rules compare by the two trains and
 * the two events only, so a hash set keeps one rule per such combination.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Objects;

public class StationInterlockingRule { 
    private final SimTrain blockedTrain;
    private InterlockingRuleBuilder.Event blockedEvent;
    private final SimTrain blockingTrain;
    /**
     * Not null-checked, unlike the trains and events, so getBlockingEntry can return null.
     */
    private MacroTrainActualPathEntry blockingEntry;
    private InterlockingRuleBuilder.Event blockingEvent;
    /**
     * Only stored and exposed; it takes no part in equality or hashing.
     */
    private boolean delayIndependent;

    public StationInterlockingRule(final SimTrain blockedTrain, final InterlockingRuleBuilder.Event blockedEvent, final SimTrain blockingTrain, final MacroTrainActualPathEntry blockingEntry, final InterlockingRuleBuilder.Event blockingEvent, final boolean delayIndependent) {
        Preconditions.checkNotNull(blockedTrain);
        Preconditions.checkNotNull(blockedEvent);
        Preconditions.checkNotNull(blockingTrain);
        Preconditions.checkNotNull(blockingEvent);

        this.blockedTrain = blockedTrain;
        this.blockedEvent = blockedEvent;
        this.blockingTrain = blockingTrain;
        this.blockingEntry = blockingEntry;
        this.blockingEvent = blockingEvent;
        this.delayIndependent = delayIndependent;
    }

    public SimTrain getBlockingTrain() {
        return blockingTrain;
    }

    public SimTrain getBlockedTrain() {
        return blockedTrain;
    }

    public MacroTrainActualPathEntry getBlockingEntry() {
        return blockingEntry;
    }

    public InterlockingRuleBuilder.Event getBlockingEvent() {
        return blockingEvent;
    }

    public InterlockingRuleBuilder.Event getBlockedEvent() {
        return blockedEvent;
    }

    public boolean isDelayIndependent() {
        return delayIndependent;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so two rules differing only in entry or delay flag
        // hash and compare alike, and a set keeps only the first one added.
        int hash = 5;
        hash = 37 * hash + Objects.hashCode(this.blockingTrain);
        hash = 37 * hash + Objects.hashCode(this.blockedTrain);
        hash = 37 * hash + Objects.hashCode(this.blockingEvent);
        hash = 37 * hash + Objects.hashCode(this.blockedEvent);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj == null) return false;
        if(getClass() != obj.getClass()) return false;

        final StationInterlockingRule other = (StationInterlockingRule) obj;
        if(!Objects.equals(this.blockingTrain, other.blockingTrain)) return false;
        if(!Objects.equals(this.blockedTrain, other.blockedTrain)) return false;
        // Events are compared by reference, while trains are compared with equals.
        if(this.blockingEvent != other.blockingEvent) return false;
        if(this.blockedEvent != other.blockedEvent) return false;
        return true;
    }

    @Override
    public String toString() {
        return this.getBlockingTrain().getTrainNumber() + " blocks " + this.getBlockedTrain();
    }
}
