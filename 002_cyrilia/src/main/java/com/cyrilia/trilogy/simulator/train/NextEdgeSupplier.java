package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

/**
 * Supplies next coming edges to the caller.
 */
public interface NextEdgeSupplier {
    
    /**
     * Asks for next edges in order.
     * Can be called even if the following edges are not required.
     * 
     * @return The next TrainPathEdge in order.
     */
    public SimTrainPathEdge getNextEdge();

    /**
     * Creates a temporary copy but does not modify the current instance.
     * @return The new instance with the same state of the current one but completely detached.
     */
    public default NextEdgeSupplier createTemporaryCopy() {
        // Suppliers that cannot copy their state must refuse instead of sharing it.
        throw new UnsupportedOperationException("This NextEdgeSupplier"
                + " is not cloneable");
    }
}
