/*
 * A segment is a run of consecutive path edges that all use one trainset and start and end at
 * station tracks, with no turnback or trainset change joining two of its edges. A Builder collects
 * the edges: addEdge rejects a turnback or composition change at each join, and build checks both
 * endpoints, creates the segment and links the previously built segment to it through next. The
 * constructor derives the entry list once: the first edge's origin, then each edge's destination,
 * so n edges give n+1 entries. Most accessors read from the first or last edge.
 */
package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.micro.model.items.signals.RoutePredicate;
import com.cyrilia.trilogy.micro.train.RestrictedPathsRoutePredicate;
import com.cyrilia.trilogy.micro.train.TrainsetCapabilitiesRoutePredicate;
import com.cyrilia.trilogy.micro.train.TrainsetLengthRoutePredicate;
import com.cyrilia.trilogy.micro.train.TrainsetPowerSuppliesRoutePredicate;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a section of train path with a fixed composition
 */
public class MacroTrainPathSegment {
    private final List<MacroTrainPathEdge> edges;
    private final List<MacroTrainPathEntry> entries;
    /**
     * This field is set only by the Builder that created the segment. It is null for the last
     * segment built and for segments created by trim.
     */
    private MacroTrainPathSegment next;

    private MacroTrainPathSegment(List<MacroTrainPathEdge> edges) {
        if (edges == null || edges.isEmpty()) {
            throw new IllegalArgumentException("Empty edges");
        }
        this.edges = edges;
        entries = new ArrayList<MacroTrainPathEntry>();
        // For example, edges A→B and B→C give the entries [A, B, C].
        entries.add(edges.get(0).getOriginEntry());
        for (MacroTrainPathEdge edge : edges) {
            entries.add(edge.getDestinationEntry());
        }
        if (entries.size() > 2) {
            for (MacroTrainPathEntry macroTrainPathEntry : entries.subList(1, entries.size() - 2)) {
                if (macroTrainPathEntry.isSegmentBoundary()) {
                    throw new IllegalArgumentException(
                            "Turnback or trainset change not allowed inside a path segment!");
                }
            }
        }
    }

    public MacroTrainPathSegment getNext() {
        return next;
    }

    public boolean hasNext() {
        return next != null;
    }

    public List<MacroTrainPathEdge> getEdges() {
        return edges;
    }

    public MacroTrainPathEdge getFirstEdge() {
        return edges.get(0);
    }

    public MacroTrainPathEdge getLastEdge() {
        return edges.get(edges.size() - 1);
    }

    /**
     * If the first entry is at the given control point's station, this returns a new segment
     * without the first edge. Otherwise it returns this segment. A one-edge segment trimmed this
     * way reaches the constructor with no edges and throws IllegalArgumentException.
     */
    public MacroTrainPathSegment trim(OperationControlPoint ocp) {
        if (entries.get(0).matchesStation(ocp.getMacroStation())) {
            return new MacroTrainPathSegment(edges.subList(1, edges.size()));
        } else {
            return this;
        }
    }

    public Trainset getTrainset() {
        // The first edge stands for the whole segment, because the Builder rejects edges whose
        // trainset differs from that of the previous edge.
        return getFirstEdge().getTrainset();
    }

    public MacroTrain getMacroTrain() {
        return getFirstEdge().getOriginEntry().getMacroTrain();
    }

    public SpeedType getSpeedType() {
        return getTrainset().getSpeedType();
    }

    public MacroTrainPathEntry getOriginEntry() {
        return getFirstEdge().getOriginEntry();
    }

    public MacroTrainPathEntry getDestinationEntry() {
        return getLastEdge().getDestinationEntry();
    }

    public OperationControlPoint getOrigin() {
        return getOriginEntry().getControlPoint();
    }

    public boolean hasOriginAtTrack() {
        return getOrigin() instanceof MacroStationTrack;
    }

    public boolean isFlyingStart() {
        // A flying start means the segment's origin entry is a pass rather than a stop.
        // isFlyingFinish applies the same test to the destination entry.
        return getOriginEntry().isPass();
    }

    public boolean isFlyingFinish() {
        return getDestinationEntry().isPass();
    }

    public boolean isLimitedPathDestination() {
        // True when this entry is marked as a destination but is not the original destination.
        // isLimitedPathOrigin makes the same test for the origin entry.
        MacroTrainPathEntry entry = getDestinationEntry();

        return entry.isDestination() && !entry.isOriginalDestination();
    }

    public boolean isLimitedPathOrigin() {
        MacroTrainPathEntry entry = getOriginEntry();

        return entry.isOrigin() && !entry.isOriginalOrigin();
    }


    /**
     * Returns null when the origin is a control point that is not a station track.
     * getDestinationTrack works the same way for the destination.
     */
    public MacroStationTrack getOriginTrack() {
        OperationControlPoint origin = getOrigin();
        if (origin instanceof MacroStationTrack) {
            return (MacroStationTrack) origin;
        }
        return null;
    }

    public OperationControlPoint getDestination() {
        return getDestinationEntry().getControlPoint();
    }

    public MacroStationTrack getDestinationTrack() {
        OperationControlPoint destination = getDestination();
        if (destination instanceof MacroStationTrack) {
            return (MacroStationTrack) destination;
        }
        return null;
    }

    public MacroStation getOriginStation() {
        return getOriginEntry().getStation();
    }

    public MacroStation getDestinationStation() {
        return getDestinationEntry().getStation();
    }

    public List<MacroTrainPathEntry> getEntries() {
        return entries;
    }

    public static class Builder {
        private List<MacroTrainPathEdge> newEdges = new ArrayList<MacroTrainPathEdge>();
        private MacroTrainPathSegment prevInstance;

        public Builder addEdge(MacroTrainPathEdge edge) {
            if (!newEdges.isEmpty()) {
                MacroTrainPathEdge prevEdge = newEdges.get(newEdges.size() - 1);
                // The join between the previous edge and the new one must not be a turnback on
                // either side.
                if (prevEdge.getDestinationEntry().isTurnback()
                        || edge.getOriginEntry().isTurnback()) {
                    throw new IllegalArgumentException("Turnback entry not allowed");
                }
                // Trainsets are compared with equals, so each added edge must use a trainset equal
                // to the previous edge's. Otherwise the composition change is rejected.
                if (!edge.getTrainset().equals(prevEdge.getTrainset())) {
                    throw new IllegalArgumentException("Composition change not allowed");
                }
            }
            newEdges.add(edge);
            return this;
        }

        public MacroTrainPathSegment build() {
            // Calling build with no edges added throws IllegalStateException.
            Preconditions.checkState(!newEdges.isEmpty());
            MacroTrainPathEdge firstEdge = newEdges.get(0);
            if (!firstEdge.getOriginEntry().isAtStationTrack()) {
                throw new IllegalStateException("First entry of a segment must be at a station track");
            }
            MacroTrainPathEdge lastEdge = newEdges.get(newEdges.size() - 1);
            if (!lastEdge.getDestinationEntry().isAtStationTrack()) {
                throw new IllegalStateException("Last entry of a segment must be at a station track");
            }
            // The segment keeps this very list. The builder must therefore start a fresh list
            // below rather than clear this one, or the segment just built would lose its edges.
            MacroTrainPathSegment currentInstance = new MacroTrainPathSegment(newEdges);

            // Linking forward is how consecutive build calls form the chain that getNext and
            // hasNext walk.
            if (prevInstance != null) {
                prevInstance.next = currentInstance;
            }
            prevInstance = currentInstance;
            newEdges = new ArrayList<MacroTrainPathEdge>();
            return currentInstance;
        }

        boolean isEmpty() {
            return newEdges.isEmpty();
        }
    }

    @Override
    public String toString() {
        return "From " + getOrigin().getOCPDescription() + " to " + getDestination().getOCPDescription();
    }

    public RoutePredicate[] getRoutePredicates() {
        // Each call creates four new predicates that are bound to this segment.
        return new RoutePredicate[]{
                new RestrictedPathsRoutePredicate(this),
                new TrainsetLengthRoutePredicate(this),
                new TrainsetCapabilitiesRoutePredicate(this),
                new TrainsetPowerSuppliesRoutePredicate(this)};
    }
}
