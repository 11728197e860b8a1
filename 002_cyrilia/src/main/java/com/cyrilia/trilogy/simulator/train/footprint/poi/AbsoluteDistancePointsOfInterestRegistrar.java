/*
 * Callback contract driven as a train moves. One hook fires when a vertex is crossed between two
 * path edges, and the other fires as the train advances along an edge between offsets; both may
 * add factories to the given absolute-distance registry.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import org.openide.util.Lookup;

public interface AbsoluteDistancePointsOfInterestRegistrar {

    void onVertexCrossed(SimVertex vertex, SimTrainPathEdge previousEdge, SimTrainPathEdge nextEdge, SimTrain train, SimTrainset trainset, Lookup context, AbsoluteDistancePointsOfInterestRegistry registry);

    void onEdgeAdvance(SimTrainPathEdge edge, double fromOffset, double toOffset, SimTrain train, SimTrainset trainset, Lookup context, AbsoluteDistancePointsOfInterestRegistry registry);

}
