/*
 * Builds a SimplifiedSimTrainsetFootprint from the first occupied edge and a gradient averaged by
 * how much of the train's length lies on each occupied edge.
 */
package com.cyrilia.trilogy.simulator.train.dynamics;

import com.cyrilia.trilogy.simulator.train.footprint.SimTrainFootprint;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

public class SimplifiedSimTrainsetFootprintFactory implements SimTrainsetFootprintFactory {
	public SimplifiedSimTrainsetFootprintFactory() {
	}

	@Override
	public SimplifiedSimTrainsetFootprint create(SimTrainset simTrainset, SimTrainFootprint trainFootprint) {
		// Requires at least one occupied edge; an empty collection makes next() throw
		// NoSuchElementException.
		SimTrainPathEdge firstEdge = trainFootprint.occupiedEdges().iterator().next();
		double averageGradient = calculateAverageGradient(simTrainset, trainFootprint);
		return new SimplifiedSimTrainsetFootprint(simTrainset, firstEdge, averageGradient);
	}

	/**
	 * Example: train 100 long, first edge 80 long at offset 30 with gradient 0.01 gives min(100,
	 * 50) = 50; next edge 200 long with gradient 0.02 gives min(50, 200) = 50; ascent 0.5 + 1.0 =
	 * 1.5, divided by 100 gives 0.015. A zero-length train gives 0.0/0.0, which is NaN.
	 */
	static double calculateAverageGradient(SimTrainset simTrainset, SimTrainFootprint trainFootprint) {
		double trainsetLength = simTrainset.getLength();

		double totalAscent = 0.0;
		double edgeOffset = trainFootprint.firstEdgeOffset();

		double remainingTrainsetLength = trainsetLength;
		for (SimTrainPathEdge occupiedEdge : trainFootprint.occupiedEdges()) {
			double edgeUsedLength = Math.min(remainingTrainsetLength, (occupiedEdge.getLength() - edgeOffset));
			remainingTrainsetLength -= edgeUsedLength;
			// Only the first edge is entered part way; every later edge counts from its start.
			edgeOffset = 0.0;

			totalAscent += edgeUsedLength * occupiedEdge.getGradient();
		}

		return totalAscent / trainsetLength;
	}
}
