/*
 * Moves a train's occupied stretch of track forward and reports what happened along the way.
 * occupiedEdges holds the head edge first and the tail edge last. firstEdgeOffset is the distance
 * the head has left on its edge, and lastEdgeOffset is the distance the tail has left. advance
 * moves the head first, pulling new edges from nextEdgeSupplier. It then moves the tail, dropping
 * edges from the back. Both steps feed crossed vertices and edge advances to a points-of-interest
 * builder, and send occupied or freed distances to the listener.
 */
package com.cyrilia.trilogy.simulator.train.footprint;

import static com.google.common.base.Verify.verify;
import static com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition.HEAD;
import static com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition.TAIL;
import static java.lang.Math.max;
import static java.lang.Math.min;

import com.cyrilia.trilogy.simulator.train.NextEdgeSupplier;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NoPointsOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterestBuilder;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterestBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StandardSimTrainFootprint extends AbstractMutableSimTrainFootprint implements MutableSimTrainFootprint {
	
	private static final Logger logger = LoggerFactory.getLogger(StandardSimTrainFootprint.class);

	private final PointsOfInterestBuilderFactory poiBuilderFactory;
	private final SimTrainFootprintListener listener;
	
	public StandardSimTrainFootprint(InitialFootprint initialFootprint, SimTrainset simTrainset, NextEdgeSupplier nextEdgeSupplier, PointsOfInterestBuilderFactory poiBuilderFactory) {
		this(initialFootprint, simTrainset, nextEdgeSupplier, poiBuilderFactory, VoidSimTrainFootprintListener.getInstance());
	}
	
	public StandardSimTrainFootprint(InitialFootprint initialFootprint, SimTrainset simTrainset, NextEdgeSupplier nextEdgeSupplier, PointsOfInterestBuilderFactory poiBuilderFactory, SimTrainFootprintListener listener) {
		super(initialFootprint, simTrainset, nextEdgeSupplier);
		
		this.poiBuilderFactory = poiBuilderFactory;
		this.listener = listener;
	}
	
	@Override
	public PointsOfInterest advance(double length) {
		// Negative distances are rejected with IllegalArgumentException.
		if(length < 0) {
			throw new IllegalArgumentException("Cannot advance backwards");
		}
		
		if(length == 0) {
			// A zero advance changes no state, notifies no listener and returns the shared empty
			// result.
			return NoPointsOfInterest.getInstance();
		}

		PointsOfInterestBuilder poiBuilder = poiBuilderFactory.create();
		
		// partialDistance is where, measured from the start of this advance, each newly entered
		// edge begins; the head must first use up its current offset.
		double partialDistance = firstEdgeOffset;
		if(firstEdgeOffset != 0) {
			// Arguments: edge, offset before, offset after clamped at zero, and distance already
			// travelled (zero).
			poiBuilder = poiBuilder.onEdgeAdvance(HEAD, occupiedEdges.getFirst(), firstEdgeOffset, max(firstEdgeOffset - length, 0), 0);
			listener.edgeOccupied(occupiedEdges.getFirst(), min(length, firstEdgeOffset));
		}
		
		// Example: offset 30 and length 100 give -70. A 50 m edge is added, the listener gets 50,
		// the offset becomes -20 and partialDistance 80. A 40 m edge follows, the listener gets
		// 20, the offset ends at 20 and partialDistance at 120.
		firstEdgeOffset = firstEdgeOffset - length;
		
		// Head moves onto new edges until the remaining offset is non-negative again
		while(firstEdgeOffset < 0) {
			SimTrainPathEdge occupiedEdge = nextEdgeSupplier.getNextEdge();
			
			// Guava verify throws VerifyException if the supplier returns an edge not next to the
			// current head edge.
			verify(occupiedEdge.isNextTo(occupiedEdges.getFirst()), "Edges not adjacent: %s and %s", occupiedEdges.getFirst(), occupiedEdge);
			
			poiBuilder = poiBuilder.onVertexCrossed(HEAD, occupiedEdge.getStartingVertex(), occupiedEdges.getFirst(), occupiedEdge, partialDistance);
			poiBuilder = poiBuilder.onEdgeAdvance(HEAD, occupiedEdge, occupiedEdge.getLength(), max(occupiedEdge.getLength() + firstEdgeOffset, 0), partialDistance);
			
			listener.edgeOccupied(occupiedEdge, min(occupiedEdge.getLength(), -1*firstEdgeOffset));
			
			occupiedEdges.addFirst(occupiedEdge);
			firstEdgeOffset += occupiedEdge.getLength();
			partialDistance += occupiedEdge.getLength();
		}
		
		// The tail phase restarts the distance count from the tail's own remaining offset.
		partialDistance = lastEdgeOffset;
		
		if(lastEdgeOffset != 0) {
			poiBuilder = poiBuilder.onEdgeAdvance(TAIL, occupiedEdges.getLast(), lastEdgeOffset, max(lastEdgeOffset - length, 0), 0);
			
			listener.edgeFreed(occupiedEdges.getLast(), min(length, lastEdgeOffset));
		}
		
		lastEdgeOffset = lastEdgeOffset - length;
		
		// Tail frees edges until the remaining offset is positive again
		while(lastEdgeOffset <= 0) {
			SimTrainPathEdge freedEdge = occupiedEdges.removeLast();
			// After removal the new last edge is where the tail now stands.
			SimTrainPathEdge lastEdge = occupiedEdges.getLast();
			
			// The vertex crossed is the start of the new tail edge, the boundary it shares with
			// the freed edge.
			poiBuilder = poiBuilder.onVertexCrossed(TAIL, lastEdge.getStartingVertex(), freedEdge, lastEdge, partialDistance);
			poiBuilder = poiBuilder.onEdgeAdvance(TAIL, lastEdge, lastEdge.getLength(), max(lastEdge.getLength() + lastEdgeOffset,0), partialDistance);
			
			listener.edgeFreed(lastEdge, min(lastEdge.getLength(), -1*lastEdgeOffset));
			
			lastEdgeOffset += occupiedEdges.getLast().getLength();
			partialDistance += occupiedEdges.getLast().getLength();
		}
		
		return poiBuilder.create();
	}
	
	@Override
	public MutableSimTrainFootprint createTemporaryCopy() {
		// The copy starts from the current edges and head offset, with a copied edge supplier and
		// the default no-op listener; SimpleInitialFootprint copies the edge list, so advancing
		// the copy leaves this footprint's list unchanged.
		return new StandardSimTrainFootprint(new SimpleInitialFootprint(occupiedEdges, firstEdgeOffset), simTrainset, nextEdgeSupplier.createTemporaryCopy(), poiBuilderFactory);
	}
	
	@Override
	public MutableSimTrainFootprint createFastCopy() {
		// Same starting state, but as a FastSimTrainFootprint, which takes no points-of-interest
		// builder factory.
		return new FastSimTrainFootprint(new SimpleInitialFootprint(occupiedEdges, firstEdgeOffset), simTrainset, nextEdgeSupplier.createTemporaryCopy());
	}
	
}
