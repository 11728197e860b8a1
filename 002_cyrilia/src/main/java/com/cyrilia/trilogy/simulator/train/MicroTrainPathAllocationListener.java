package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.EdgeDirection;

/**
 * Listener for routes of a micro train path.
 */
public interface MicroTrainPathAllocationListener {

    /**
     * Initializes the allocation with all occupied edges (right now) and the first allocated edges.
     * @param startOffset Edge offset from where the train is starting.
     * @param initialOccupiedEdges The currently occupied edges.
     * @param firstAllocatedEdges The first allocated edges.
     */
    void addInitialEdges(double startOffset, Iterable<EdgeDirection> initialOccupiedEdges, 
            Iterable<EdgeDirection> firstAllocatedEdges);

    /**
     * Notifies the listener that an other allocated route is added to the path.
     * @param microRoute the added allocated route.
     */
    void addRoute(MicroRoute microRoute);
    
}
