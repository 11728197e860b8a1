/*
 * Combines two points-of-interest builder factories so that one builder feeds every traversal
 * event to two independent builders and merges what they produce. create() asks each wrapped
 * factory for a builder and wraps the pair in the private composite. The composite forwards each
 * vertex-crossing and edge-advance callback to both builders, first then second, and keeps
 * whatever builder each call returns. Its own create() builds both results and passes them to
 * CompositePointsOfInterest.compose.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class CompositePointsOfInterestBuilderFactory implements PointsOfInterestBuilderFactory {
    private final PointsOfInterestBuilderFactory firstFactory;
    private final PointsOfInterestBuilderFactory secondFactory;

    public CompositePointsOfInterestBuilderFactory(PointsOfInterestBuilderFactory first, PointsOfInterestBuilderFactory second) {
        this.firstFactory = first;
        this.secondFactory = second;
    }

    @Override
    public PointsOfInterestBuilder create() {
        // Every call builds a new pair of builders, and the composite keeps no state apart from
        // these two references.
        PointsOfInterestBuilder firstBuilder = firstFactory.create();
        PointsOfInterestBuilder secondBuilder = secondFactory.create();

        return new CompositePointsOfInterestBuilder(firstBuilder, secondBuilder);
    }

    private static class CompositePointsOfInterestBuilder implements PointsOfInterestBuilder {
        private PointsOfInterestBuilder firstBuilder;
        private PointsOfInterestBuilder secondBuilder;

        public CompositePointsOfInterestBuilder(PointsOfInterestBuilder firstBuilder, PointsOfInterestBuilder secondBuilder) {
            this.firstBuilder = firstBuilder;
            this.secondBuilder = secondBuilder;
        }

        @Override
        public PointsOfInterestBuilder onVertexCrossed(POIDetectionPosition position, SimVertex vertex,
                                                       SimTrainPathEdge prevEdge, SimTrainPathEdge nextEdge, double partialDistance) {
            // A builder may return a different builder from its callback, so the returned one
            // replaces the stored one. Without the reassignment, later events and create() would
            // go to the stale builder. The composite itself always returns this.
            firstBuilder = firstBuilder.onVertexCrossed(position, vertex, prevEdge, nextEdge, partialDistance);
            secondBuilder = secondBuilder.onVertexCrossed(position, vertex, prevEdge, nextEdge, partialDistance);
            return this;
        }

        @Override
        public PointsOfInterestBuilder onEdgeAdvance(POIDetectionPosition position, SimTrainPathEdge edge, double fromOffset,
                                                     double toOffset, double initialPartialDistance) {
            firstBuilder = firstBuilder.onEdgeAdvance(position, edge, fromOffset, toOffset, initialPartialDistance);
            secondBuilder = secondBuilder.onEdgeAdvance(position, edge, fromOffset, toOffset, initialPartialDistance);
            return this;
        }

        @Override
        public PointsOfInterest create() {
            // Each builder's create() is called once here, and the first builder's result is
            // passed to compose first.
            return CompositePointsOfInterest.compose(firstBuilder.create(),
                    secondBuilder.create());
        }
    }
}
