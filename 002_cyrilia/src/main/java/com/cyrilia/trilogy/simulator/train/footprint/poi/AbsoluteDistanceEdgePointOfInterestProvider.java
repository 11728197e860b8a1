/*
 * Contract for a source that decides whether an edge stretch between two offsets, seen at a given
 * detection position, holds points of interest. If it does, the source adds factories for them to
 * an absolute-distance registry, using the train, trainset and lookup context.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import org.openide.util.Lookup;

public interface AbsoluteDistanceEdgePointOfInterestProvider {

    boolean isInterestedIn(POIDetectionPosition position, SimTrainPathEdge edge, double fromOffset, double toOffset);

    void createPOIFor(POIDetectionPosition position, SimTrainPathEdge edge, double fromOffset, double toOffset, SimTrain train, SimTrainset trainset, Lookup context, AbsoluteDistancePointsOfInterestRegistry registry);

}
