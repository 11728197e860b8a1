/*
 * Callback for edge occupation; edgeFreed does nothing by default, so implementers need only
 * edgeOccupied.
 */
package com.cyrilia.trilogy.simulator.train.footprint;

public interface SimTrainFootprintListener {
    void edgeOccupied(SimTrainPathEdge edge, double distance);

    default void edgeFreed(SimTrainPathEdge edge, double distance) {
    }
}
