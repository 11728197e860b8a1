/*
 * Moves a footprint forward by pulling edges from a supplier at the head and dropping them at the
 * tail, updating both offsets. It reports no points of interest, except an end of authority when
 * the next edge is unavailable.
 */
package com.cyrilia.trilogy.simulator.train.footprint;

import com.google.common.base.Verify;
import com.cyrilia.trilogy.simulator.infrastructure.UnavailableSimTrainPathEdge;
import com.cyrilia.trilogy.simulator.train.NextEdgeSupplier;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.poi.EndOfMovementAuthorityPointOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.NoPointsOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.PointsOfInterest;
import com.cyrilia.trilogy.simulator.train.footprint.poi.SingleUnmetConstraintPointsOfInterest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FastSimTrainFootprint extends AbstractMutableSimTrainFootprint implements MutableSimTrainFootprint {
    private static final Logger logger = LoggerFactory.getLogger(FastSimTrainFootprint.class);

    private static final PointsOfInterest NO_POIS = NoPointsOfInterest.getInstance();
    private static final PointsOfInterest END_OF_AUTORITY = new SingleUnmetConstraintPointsOfInterest(
            new EndOfMovementAuthorityPointOfInterest(0));

    public FastSimTrainFootprint(InitialFootprint initialFootprint, SimTrainset simTrainset,
            NextEdgeSupplier nextEdgeSupplier) {
        super(initialFootprint, simTrainset, nextEdgeSupplier);
    }

    @Override
    public PointsOfInterest advance(double length) {
        if (length < 0)
            throw new IllegalArgumentException("Cannot advance backwards");
        // Zero length returns early and leaves the deque and offsets unchanged.
        if (length == 0)
            return NO_POIS;

        // Head side: while the head has passed the first edge, prepend the next supplied edge and
        // add its length. Example: offset 30 advanced by 50 gives -20, and a 100 m edge brings it
        // to 80.
        this.firstEdgeOffset -= length;
        while (this.firstEdgeOffset < 0) {
            final SimTrainPathEdge occupiedEdge = this.nextEdgeSupplier.getNextEdge();
            // The new edge must start at the vertex where the current first edge ends, otherwise
            // Verify throws.
            Verify.verify(occupiedEdge.isNextTo(this.occupiedEdges.getFirst()), "Edges not adjacent: %s and %s",
                    this.occupiedEdges.getFirst(), occupiedEdge);

            // Returns before the tail moves, with firstEdgeOffset already reduced and the
            // unavailable edge not added.
            if (occupiedEdge instanceof UnavailableSimTrainPathEdge)
                return END_OF_AUTORITY;

            this.occupiedEdges.addFirst(occupiedEdge);
            this.firstEdgeOffset += occupiedEdge.getLength();
        }

        this.lastEdgeOffset -= length;
        // Tail side: drop the last edge while the tail has left it, then add the new last edge's
        // full length. The <= drops an edge when the tail sits exactly on its boundary.
        while (this.lastEdgeOffset <= 0) {
            this.occupiedEdges.removeLast();
            this.lastEdgeOffset += this.occupiedEdges.getLast().getLength();
        }
        return NO_POIS;
    }

    @Override
    public MutableSimTrainFootprint createTemporaryCopy() {
        // The new instance builds its own deque from these edges in its constructor. It receives
        // the supplier's temporary copy rather than this supplier.
        return new FastSimTrainFootprint(new SimpleInitialFootprint(this.occupiedEdges, this.firstEdgeOffset),
                this.simTrainset,
                this.nextEdgeSupplier.createTemporaryCopy());
    }

    @Override
    public MutableSimTrainFootprint createFastCopy() {
        throw new UnsupportedOperationException("Cannot create a fast copy of a fast copy");
    }
}
