/*
 * Shared state for footprints held as a deque of edges plus two offsets. firstEdgeOffset is how
 * far the first edge extends ahead of the head. lastEdgeOffset is the length of the last edge
 * still under the train. The constructor loads the initial edges and derives lastEdgeOffset from
 * the trainset length.
 */
package com.cyrilia.trilogy.simulator.train.footprint;

import com.cyrilia.trilogy.simulator.train.NextEdgeSupplier;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;

import java.util.ArrayDeque;
import java.util.Deque;

public abstract class AbstractMutableSimTrainFootprint implements SimTrainFootprint {

    protected final SimTrainset simTrainset;
    /**
     * Head edge first, tail edge last; FastSimTrainFootprint adds edges at the front and drops
     * them from the back.
     */
    protected final Deque<SimTrainPathEdge> occupiedEdges = new ArrayDeque<>();
    protected final NextEdgeSupplier nextEdgeSupplier;
    protected final double trainsetLength;

    protected double firstEdgeOffset;
    protected double lastEdgeOffset;

    protected AbstractMutableSimTrainFootprint(InitialFootprint initialFootprint, SimTrainset simTrainset,
            NextEdgeSupplier nextEdgeSupplier) {

        this.firstEdgeOffset = initialFootprint.firstEdgeOffset();
        this.trainsetLength = simTrainset.getLength();
        this.nextEdgeSupplier = nextEdgeSupplier;
        this.simTrainset = simTrainset;

        double totalFootprintLength = 0;
        double lastEdgeLength = 0;
        for (final SimTrainPathEdge occupiedEdge : initialFootprint.initialOccupiedEdges()) {
            totalFootprintLength += occupiedEdge.getLength();
            this.occupiedEdges.add(occupiedEdge);
            lastEdgeLength = occupiedEdge.getLength();
        }

        // Example: edges of 100, 100 and 100, offset 30, train 200. The total is 300, so 200 + 30
        // - 300 + 100 = 30 m of the last edge is occupied.
        this.lastEdgeOffset = this.trainsetLength + this.firstEdgeOffset - totalFootprintLength + lastEdgeLength;

        // The 0.001 tolerance absorbs rounding. With no edges the total is 0, so a train of any
        // real length throws.
        if (this.trainsetLength + this.firstEdgeOffset > totalFootprintLength + 0.001)
            throw new IllegalArgumentException(
                    String.format("Not enough edges for the trainset. %.1f m left",
                            this.trainsetLength + this.firstEdgeOffset - totalFootprintLength));
    }

    @Override
    public final Iterable<SimTrainPathEdge> occupiedEdges() {
        return this.occupiedEdges;
    }

    @Override
    public final double firstEdgeOffset() {
        return this.firstEdgeOffset;
    }

    public final double lastEdgeOffset() {
        return this.lastEdgeOffset;
    }

    @Override
    public final SimTrainPathEdge firstEdge() {
        return this.occupiedEdges.getFirst();
    }

    public final SimTrainPathEdge lastEdge() {
        return this.occupiedEdges.getLast();
    }
}
