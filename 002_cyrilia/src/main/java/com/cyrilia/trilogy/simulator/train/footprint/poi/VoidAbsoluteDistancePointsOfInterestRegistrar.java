/*
 * An absolute-distance registrar whose vertex-crossing and edge-advance callbacks ignore all their
 * arguments and register nothing. It can stand wherever a registrar is required but no points of
 * interest should be added.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import org.openide.util.Lookup;

public class VoidAbsoluteDistancePointsOfInterestRegistrar implements AbsoluteDistancePointsOfInterestRegistrar {

    @Override
    public void onVertexCrossed(
            SimVertex vertex, SimTrainPathEdge prevEdge, SimTrainPathEdge nextEdge, SimTrain train,
            SimTrainset trainset, Lookup context,
            AbsoluteDistancePointsOfInterestRegistry registry) {
        // Do nothing
    }

    @Override
    public void onEdgeAdvance(
            SimTrainPathEdge edge, double fromOffset, double toOffset, SimTrain train,
            SimTrainset trainset, Lookup context,
            AbsoluteDistancePointsOfInterestRegistry registry) {
        // Do nothing
    }
}
