/*
 * Supplies the initial footprint of a train from a micro train path. It reports the edges the
 * train occupies at the start, converted to simulator edges, and the offset on the first edge.
 */
package com.cyrilia.trilogy.simulator.train;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.micro.train.MicroTrainPath;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.train.footprint.InitialFootprint;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts the first edges chunk specification of a train path.
 */
public class MicroTrainPathInitialFootprintAdapter implements InitialFootprint {
    
    private final MicroTrainPath microTrainPath;
    private final SimEntityFactory factory;
    
    public MicroTrainPathInitialFootprintAdapter(MicroTrainPath microTrainPath, SimEntityFactory factory) {
        Preconditions.checkArgument(microTrainPath != null, "microTrainPath is null");
        Preconditions.checkArgument(factory != null, "factory is null");
        
        this.microTrainPath = microTrainPath;
        this.factory = factory;
    }

    @Override
    public Iterable<SimTrainPathEdge> initialOccupiedEdges() {
        microTrainPath.getTrainset();
        List<EdgeDirection> initialOccupiedEdges = new ArrayList<>();
        // The occupied edges are copied into a list because Lists.reverse needs a List, not just
        // an Iterable.
        Iterables.addAll(initialOccupiedEdges, microTrainPath.getInitialOccupiedEdges());
        // The order is reversed, so micro edges A, B, C are returned as C, B, A.
        initialOccupiedEdges = Lists.reverse(initialOccupiedEdges);

        // Iterables.transform gives a lazy view, so the factory conversion runs again each time
        // the result is iterated.
        return Iterables.transform(initialOccupiedEdges, factory.createTransform(SimTrainPathEdge.class));
    }

    @Override
    public double firstEdgeOffset() {
        return microTrainPath.getStartingEdgeOffset();
    }
    
}
