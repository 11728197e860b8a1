/*
 * A value grouping the edge tracks that run between two stations. The constructor copies the
 * tracks into its own set, so later changes to the caller's collection don't reach it. Two
 * segments are equal when their track sets match and their endpoints match in order. When any
 * track is the only one on its edge, the reversed endpoints also match. hashCode combines the
 * endpoint hashes in an order-independent way so that it agrees with this.
 */
package com.cyrilia.trilogy.macro.model;

import com.google.common.collect.FluentIterable;
import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.PairIterable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * An abstraction that groups the edge tracks between two station of the macro structure.
 * 
 */
public class MacroLineSegment {
    private final HashSet<MacroEdgeTrack> edgeTracks;
    private final MacroStation from;
    private final MacroStation to;
    
    public MacroLineSegment(MacroStation from, MacroStation to, Collection<MacroEdgeTrack> edgeTracks) {
        // A copy, not a view. Tracks that are equal by uuid collapse into one entry.
        this.edgeTracks = new HashSet<>(edgeTracks);
        this.from = from;
        this.to = to;
    }
    
    public Set<MacroEdgeTrack> getEdgeTracks() {
        // Read-only view of this segment's copy.
        return Collections.unmodifiableSet(edgeTracks);
    }

    @Override
    public String toString() {
        return from.getName() + "-" + to.getName();
    }

    public MacroStation getFrom() {
        return from;
    }

    public MacroStation getTo() {
        return to;
    }

    public boolean isSingleTrackLineSegment() {
    	// True if any track is the sole track on its edge. An empty segment gives false.
    	return FluentIterable.from(edgeTracks).anyMatch(MacroEdgeTrack::isSingleTrack);
    }
    
    public boolean isLineTracksCountChange() {
        // Returns true as soon as any pair from the set holds tracks whose edges carry different
        // track counts. Since the set is a HashSet, the order the pairs come in is not fixed.
        for (Pair<MacroEdgeTrack> pair : new PairIterable<>(edgeTracks))
            if (pair.getFirst().getEdgeTracksCount() != pair.getSecond().getEdgeTracksCount())
                return true;
        return false;
    }

	public MacroStation getOtherStation(MacroStation stat) {
        // Compares by identity, and throws IllegalArgumentException for a station at neither end.
        if (from == stat)
            return to;
        if (to == stat)
            return from;
        throw new IllegalArgumentException("The MacroStation does not belong to this segment");
	}

    // A single track segment also equals the same segment taken in the opposite direction
    @Override
    public boolean equals(Object o) {
        if (o instanceof MacroLineSegment) {
            MacroLineSegment segment = (MacroLineSegment)o;
            // The track sets are compared first, so segments with different tracks never match,
            // whatever their endpoints.
            if (!edgeTracks.equals(segment.edgeTracks))
                return false;
            if (from == segment.from && to == segment.to)
                return true;
            // The reversed direction matches only when this segment is single-track, as reported
            // by isSingleTrackLineSegment.
            if (isSingleTrackLineSegment() && from == segment.to && to == segment.from)
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + Objects.hashCode(this.edgeTracks);
        int one = Objects.hashCode(from);
        int two = Objects.hashCode(to);
        // Taking the min and then the max makes the hash the same in both directions. With
        // endpoint hashes 5 and 9, either order adds 5 and then 9, so a reversed segment that is
        // equal also has an equal hash.
        hash = 97 * hash + Math.min(one, two);
        hash = 97 * hash + Math.max(one, two);
        return hash;
    }

}
