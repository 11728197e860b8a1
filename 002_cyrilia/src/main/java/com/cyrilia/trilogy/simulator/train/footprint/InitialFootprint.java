/*
 * Edges a footprint starts on, head edge first, plus the first-edge offset.
 */
package com.cyrilia.trilogy.simulator.train.footprint;

public interface InitialFootprint {
    Iterable<SimTrainPathEdge> initialOccupiedEdges();

    double firstEdgeOffset();
}
