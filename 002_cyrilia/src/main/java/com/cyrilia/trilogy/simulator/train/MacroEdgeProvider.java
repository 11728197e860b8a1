package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.micro.train.MicroTrainPathEdge;

/**
 * Offers macro edge information and some navigation capabilities.
 * Generally, only the edge that is currently "covered" by the train (partially) is considered "valid". Other adjacent edges may be returned as well, but their validity is unspecified.
 */
public interface MacroEdgeProvider {
    
    /**
     * The currently entered/running in edge.
     * 
     * @return The last supposed edge of train path.
     */
    public MicroTrainPathEdge getEdge();
    
    /**
     * The progress of the edge, normalized between {@code [0, 1]}.
     * 
     * @return The last supposed edge normalized progress.
     */
    public double getProgress();
    
    /**
     * The starting edge distance from the starting point of micro path.
     * @return The starting edge distance.
     */
    public double getEdgeStartDistance();
    
    
    /**
     * Navigation capability: the next expected edges, in order.
     * @return The next expected edges.
     */
    public Iterable<? extends MicroTrainPathEdge> getExpectedEdges();

    /**
     * Navigation capability: the previous edges, in order.
     * @return The previous expected edges.
     */
    public Iterable<? extends MicroTrainPathEdge> getPreviousEdges();
    
}
