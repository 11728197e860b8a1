/*
 * A factory for builders that ignore every vertex crossing and edge advance and always finish with
 * the shared NoPointsOfInterest instance.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class VoidPointsOfInterestBuilderFactory implements PointsOfInterestBuilderFactory {

    @Override
    public PointsOfInterestBuilder create() {
        return new PointsOfInterestBuilder() {
            @Override
            public PointsOfInterestBuilder onVertexCrossed(
                    POIDetectionPosition position, SimVertex vertex,
                    SimTrainPathEdge prevEdge, SimTrainPathEdge nextEdge, double offset) {
                // Returning this keeps fluent call chains working even though nothing is recorded.
                return this;
            }

            @Override
            public PointsOfInterestBuilder onEdgeAdvance(
                    POIDetectionPosition position, SimTrainPathEdge edge,
                    double fromOffset, double toOffset, double initialPartialDistance) {
                return this;
            }

            @Override
            public PointsOfInterest create() {
                // Each call to create gives a new anonymous builder, but every builder returns the
                // same shared empty result.
                return NoPointsOfInterest.getInstance();
            }
        };
    }
}
