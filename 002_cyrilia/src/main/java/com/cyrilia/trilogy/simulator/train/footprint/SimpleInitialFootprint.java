/*
 * Holds a fixed starting footprint: the edges a train initially occupies, in order, and the offset
 * on the first of them.
 */
package com.cyrilia.trilogy.simulator.train.footprint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SimpleInitialFootprint implements InitialFootprint {

	private final List<SimTrainPathEdge> initialOccupiedEdges;
	private final double firstEdgeOffset;
	
	public SimpleInitialFootprint(Collection<? extends SimTrainPathEdge> initialOccupiedEdges, double firstEdgeOffset) {
		// Copies into a new ArrayList, so later changes to the caller's collection do not reach
		// this footprint.
		this.initialOccupiedEdges = new ArrayList<>(initialOccupiedEdges);
		this.firstEdgeOffset = firstEdgeOffset;
	}
	
	public SimpleInitialFootprint(double firstEdgeOffset, SimTrainPathEdge... initialOccupiedEdges) {
		// Arrays.asList gives a fixed-size list backed by the given array, with no copy made.
		this.initialOccupiedEdges = Arrays.asList(initialOccupiedEdges);
		this.firstEdgeOffset = firstEdgeOffset;
	}
	
	@Override
	public Iterable<SimTrainPathEdge> initialOccupiedEdges() {
		// Returns the internal list itself, not a copy.
		return initialOccupiedEdges;
	}

	@Override
	public double firstEdgeOffset() {
		return firstEdgeOffset;
	}

}
