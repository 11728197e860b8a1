/*
 * Records, for one station, which pairs of inbound and outbound tracks have been registered
 * through train path entries. It answers whether a given entry's track pair is already among them.
 * Membership depends on how TrackPair defines equals and hashCode.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;

import java.util.HashSet;

public class StationMissingSignalsHandler {
    private final MacroStation macroStation;
    private final HashSet<TrackPair> uncontrolledTrackPairs;
    
    public StationMissingSignalsHandler(MacroStation macroStation) {
        this.macroStation = macroStation;
        this.uncontrolledTrackPairs = new HashSet<>();
    }
    
    public void addItineraryRule(MacroTrainActualPathEntry entry) {
        Preconditions.checkNotNull(entry);
        // The station is checked by reference, so only entries of this handler's own station may
        // be added.
        if(entry.getStation() != macroStation) throw new IllegalArgumentException("Wrong station entry");
        TrackPair p = new TrackPair(entry.getInboundTrack(), entry.getOutboundTrack());
        uncontrolledTrackPairs.add(p);
    }
    
    /**
     * Accepts entries of any station, and pairs added more than once are held once by the set.
     */
    public boolean existItineraryRule(MacroTrainActualPathEntry entry) {
        Preconditions.checkNotNull(entry);
        TrackPair p = new TrackPair(entry.getInboundTrack(), entry.getOutboundTrack());
        return uncontrolledTrackPairs.contains(p);
    }
    
}
