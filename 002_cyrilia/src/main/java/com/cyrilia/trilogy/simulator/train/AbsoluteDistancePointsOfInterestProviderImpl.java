/*
 * Keeps a running distance along the train's reserved path and, at each vertex where one reserved
 * edge follows another, lets the registrar add points of interest at absolute distances.
 * addInitialEdges must run first: it takes the last occupied edge as the previous edge and
 * startingEdgeOffset as the distance at the start of the first reserved edge. Each reserved edge,
 * then each added route's edges, goes through processEdge in order. processEdge passes the start
 * vertex and the previous and new edges, each turned into a simulator entity, plus a callback that
 * adds a relative offset to the running distance, and then steps past the edge.
 */
package com.cyrilia.trilogy.simulator.train;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.simulator.SimpleProxyLookup;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbsoluteDistanceAdapterPointsOfInterestProvider;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbsoluteDistancePointsOfInterestProvider;
import com.cyrilia.trilogy.simulator.train.footprint.poi.AbsoluteDistancePointsOfInterestRegistrar;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

class AbsoluteDistancePointsOfInterestProviderImpl extends AbsoluteDistanceAdapterPointsOfInterestProvider implements AbsoluteDistancePointsOfInterestProvider, MicroTrainPathAllocationListener {

    private final AbsoluteDistancePointsOfInterestRegistrar poiRegistrar;
    private final SimEntityFactory factory;
    private final SimTrain train;
    private final SimTrainset trainset;
    private final Lookup context;
    /**
     * Absolute distance of the start vertex of the next edge to be processed; grows by each
     * processed edge's length.
     */
    private double currentAbsoluteDistance;
    /**
     * Edge processed just before the next one, so each vertex crossing is reported with both the
     * edge left and the edge entered.
     */
    private EdgeDirection lastReservedEdge;
    
    public AbsoluteDistancePointsOfInterestProviderImpl(AbsoluteDistancePointsOfInterestRegistrar poiRegistrar, SimEntityFactory factory, SimTrain train, SimTrainset trainset, Lookup context) {
        Preconditions.checkArgument(poiRegistrar != null, "poiRegistrar cannot be null");
        Preconditions.checkArgument(factory != null, "factory cannot be null");
        Preconditions.checkArgument(train != null, "train cannot be null");
        Preconditions.checkArgument(trainset != null, "trainset cannot be null");
        Preconditions.checkArgument(context != null, "context cannot be null");
        this.poiRegistrar = poiRegistrar;
        this.factory = factory;
        this.train = train;
        this.trainset = trainset;
        // The lookup handed to the registrar also contains the entity factory, next to the
        // caller's context.
        this.context = new SimpleProxyLookup(Lookups.fixed(factory), context);
    }

    @Override
    public void addInitialEdges(double startingEdgeOffset, Iterable<EdgeDirection> occupiedEdges, Iterable<EdgeDirection> reservedEdges) {
        Preconditions.checkArgument(startingEdgeOffset >= 0., "startingEdgeOffset must be non negative");
        Preconditions.checkArgument(occupiedEdges != null, "occupiedEdges must be non null");
        Preconditions.checkArgument(!Iterables.isEmpty(occupiedEdges), "occupiedEdges must be non empty");
        Preconditions.checkArgument(reservedEdges != null, "reservedEdges must be non null");
        // Seeding with the last occupied edge lets the first reserved edge's crossing pair with
        // the edge the train already stands on.
        lastReservedEdge = Iterables.getLast(occupiedEdges);
        currentAbsoluteDistance = startingEdgeOffset;
        for (EdgeDirection reservedEdge : reservedEdges) {
            // Example: with offset 50 and a first reserved edge of length 200, the first vertex
            // sits at 50 and the second at 250.
            processEdge(reservedEdge);
        }
    }

    @Override
    public void addRoute(MicroRoute microRoute) {
        Preconditions.checkArgument(microRoute != null, "microRoute must be non null");
        for (EdgeDirection reservedEdge : microRoute.getRouteEdgeDirections()) {
            processEdge(reservedEdge);
        }
    }
    
    private void processEdge(EdgeDirection reservedEdge) {
        Vertex vertex = reservedEdge.getEdgeStart();
        poiRegistrar.onVertexCrossed(
                factory.createEntityFor(vertex, SimVertex.class),
                factory.createEntityFor(lastReservedEdge, SimTrainPathEdge.class),
                factory.createEntityFor(reservedEdge, SimTrainPathEdge.class),
                train,
                trainset,
                context,
                (offset, f) -> registerPointOfInterest(currentAbsoluteDistance + offset, f));
        // Advancing after the registrar call keeps the callback's base at the vertex, not at the
        // edge's end.
        currentAbsoluteDistance += reservedEdge.getLength();
        lastReservedEdge = reservedEdge;
    }
}
