/*
 * Turns halt positions into at most one halt point of interest per builder chain. A builder starts
 * empty, watches each edge the head of the train advances over, and adds a
 * HaltPositionPointOfInterest when the first non-skipped halt position falls inside that stretch.
 * Adding a second point throws an exception. Halt positions come either from a plain Iterable
 * wrapped in an adapter or from a HaltPositionsSource passed in directly.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.HaltPositionsSource;
import com.cyrilia.trilogy.simulator.train.SimTrainHaltPosition;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class HaltPositionPointOfInterestBuilderFactory implements PointsOfInterestBuilderFactory {
    /**
     * The empty builder holds no state of its own, so create hands out this one instance every
     * time.
     */
    private final EmptyBuilder EMPTY_BUILDER = new EmptyBuilder();
    private final HaltPositionsSource source;

    public HaltPositionPointOfInterestBuilderFactory(Iterable<SimTrainHaltPosition> haltPositions) {
        this.source = new HaltPositionsSourceAdapter(haltPositions);
    }

    public HaltPositionPointOfInterestBuilderFactory(HaltPositionsSource source) {
        this.source = source;
    }

    @Override
    public PointsOfInterestBuilder create() {
        return EMPTY_BUILDER;
    }

    private abstract class AbstractBuilder implements PointsOfInterestBuilder {

        @Override
        public PointsOfInterestBuilder onVertexCrossed(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge previousEdge, SimTrainPathEdge nextEdge, double partialDistance) {
            return this;
        }

        @Override
        public PointsOfInterestBuilder onEdgeAdvance(POIDetectionPosition position, SimTrainPathEdge edge, double fromOffset, double toOffset, double initialPartialDistance) {
            // Advancing over an edge can replace the current builder with a new one, so the
            // possibly new builder is what gets returned.
            AbstractBuilder builder = this;

            // Only the head of the train is checked against halt positions; tail advances and
            // vertex crossings leave the builder unchanged.
            if (position == POIDetectionPosition.HEAD) {
                for (SimTrainHaltPosition haltPosition : source.getHaltPositions()) {
                    if (haltPosition.matches(edge, fromOffset, toOffset) && !haltPosition.isSkippedStop()) {
                        // The point's distance is fromOffset minus the halt position's offset plus
                        // initialPartialDistance; for example fromOffset 100, halt offset 40 and
                        // initialPartialDistance 500 give 560.
                        builder = builder.withPointOfInterest(
                                new HaltPositionPointOfInterest(
                                        haltPosition,
                                        fromOffset - haltPosition.getOffset() + initialPartialDistance
                                )
                        );
                    }
                    // Skipped stops are passed over, but the loop stops at the first non-skipped
                    // position whether or not it matched this edge, so later positions are never
                    // considered.
                    if (!haltPosition.isSkippedStop()) {
                        // Only the first non-skipped halt position is considered
                        return builder;
                    }
                }
            }

            return builder;
        }

        abstract AbstractBuilder withPointOfInterest(PointOfInterest poi);
    }

    private class SingleItemBuilder extends AbstractBuilder {
        private final PointOfInterest poi;

        public SingleItemBuilder(PointOfInterest poi) {
            this.poi = poi;
        }

        @Override
        public PointsOfInterest create() {
            return new SinglePointsOfInterest(poi);
        }

        @Override
        AbstractBuilder withPointOfInterest(PointOfInterest poi) {
            // Once a halt point has been recorded, a second match on a later edge fails here
            // instead of being added.
            throw new IllegalStateException("Only one Halt Position is allowed");
        }
    }

    private class EmptyBuilder extends AbstractBuilder {

        private EmptyBuilder() {
        }

        @Override
        AbstractBuilder withPointOfInterest(PointOfInterest poi) {
            // The first halt point found replaces the shared empty builder with a new single-item
            // builder.
            return new SingleItemBuilder(poi);
        }

        @Override
        public PointsOfInterest create() {
            return NoPointsOfInterest.getInstance();
        }
    }

    /**
     * Lets a plain Iterable of halt positions serve as a HaltPositionsSource by returning it
     * unchanged.
     */
    private static class HaltPositionsSourceAdapter implements HaltPositionsSource {
        private final Iterable<SimTrainHaltPosition> haltPositions;

        public HaltPositionsSourceAdapter(Iterable<SimTrainHaltPosition> haltPositions) {
            this.haltPositions = haltPositions;
        }

        @Override
        public Iterable<SimTrainHaltPosition> getHaltPositions() {
            return haltPositions;
        }
    }
}
