package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import javax.annotation.CheckReturnValue;

/**
 * Builder of {@link PointOfInterest}s.
 */
public interface PointsOfInterestBuilder {
    /**
     * Handle the crossing of the train footprint over a vertex.
     * @param position              position (head or tail) concerned by the crossing
     * @param vertex            traversed vertex
     * @param incomingEdge      incoming edge to the vertex
     * @param outgoingEdge      outgoing edge from the vertex
     * @param partialDistance   distance from the start of the train footprint at which the point occurs
     * @return                      the modified builder
     */
    @CheckReturnValue
    PointsOfInterestBuilder onVertexCrossed(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge incomingEdge, SimTrainPathEdge outgoingEdge, double partialDistance);

    /**
     * Handle the advance of the train footprint over an edge.
     *
     * @param position              position (head or tail) concerned by the advance
     * @param edge              new advanced edge
     * @param startOffset       offset (over the train path) of the new portion of the footprint
     * @param endOffset         offset (over the train path) of the end of the new portion of the footprint
     * @param partialDistance   distance from the start of the train footprint at which the point occurs
     * @return                      the modified builder
     */
    @CheckReturnValue
    PointsOfInterestBuilder onEdgeAdvance(POIDetectionPosition position, SimTrainPathEdge edge, double startOffset, double endOffset, double partialDistance);

    /**
     * Create the {@link PointsOfInterest} instance.
     * @return                  the created points of interest handler
     */
    @CheckReturnValue
    PointsOfInterest create();
}
