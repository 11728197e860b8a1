/*
 * Value holding an inbound and an outbound track, fit for use as a map key or set member: equality
 * and hash compare both tracks, and either track may be null.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;

import java.util.Objects;

/**
 * Inbound and outbound track of a station entry, in this order; either may be null.
 */
public class TrackPair {
    private final MacroEdgeTrack inboundTrack;
    private final MacroEdgeTrack outboundTrack;

    public TrackPair(MacroEdgeTrack inboundTrack, MacroEdgeTrack outboundTrack) {
        this.inboundTrack = inboundTrack;
        this.outboundTrack = outboundTrack;
    }

    @Override
    public int hashCode() {
        return Objects.hash(inboundTrack, outboundTrack);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrackPair)) {
            return false;
        }
        TrackPair other = (TrackPair) obj;
        // Order counts: the pair (A, B) does not equal (B, A), while two pairs of null tracks are
        // equal.
        return Objects.equals(inboundTrack, other.inboundTrack) && Objects.equals(outboundTrack, other.outboundTrack);
    }
}
