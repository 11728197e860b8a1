package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

/**
 * Signals the object provides the information about the first chunk of a train path.
 */
public interface FirstEdgeProvider {
    
    /**
     * The first occupied edge in train path.
     * The edge is the last one in front of the train.
     * 
     * @return Returns the first occupied edge.
     */
    public SimTrainPathEdge firstEdge();

    /**
     * The first occupied edge offset in train path.
     * The offset is the lenght of first edge occupied by train, in front of the train.
     * 
     * @return Returns the ofset from the begin of first edge.
     */
    public double firstEdgeOffset();

    /**
     * The kilometric point of the first occupied edge and offset.
     * @return The kilometric point of the first occupied edge and offset.
     */
    public default Double kmPoint() {
        // Combines the first edge with its offset; the result depends on how the edge maps offsets
        // to kilometric points.
        return firstEdge().calculateKmPoint(firstEdgeOffset());
    }
    
    
}
