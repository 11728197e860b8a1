/*
 * Holds lists of vertex and edge providers that build point-of-interest factories in
 * absolute-distance terms. The lists are filled either through the protected add methods or by
 * copying collections at construction. On each crossed vertex it asks every vertex provider twice,
 * once for the train head and once for the tail. What they register goes to the caller's registry,
 * with tail registrations moved forward by the trainset length.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.dynamics.SimTrainset;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.openide.util.Lookup;

public class AbstractAbsoluteDistancePointsOfInterestRegistrar implements AbsoluteDistancePointsOfInterestRegistrar {

    private final Collection<AbsoluteDistanceVertexPointOfInterestProvider> vertexProviders;
    private final Collection<AbsoluteDistanceEdgePointOfInterestProvider> edgeProviders;

    protected AbstractAbsoluteDistancePointsOfInterestRegistrar() {
        this.vertexProviders = new ArrayList<>();
        this.edgeProviders = new ArrayList<>();
    }

    /**
     * The returned views are read-only and reflect later additions; changes go only through the
     * protected add methods.
     */
    public Collection<AbsoluteDistanceEdgePointOfInterestProvider> getEdgeProviders() {
        return Collections.unmodifiableCollection(edgeProviders);
    }

    public Collection<AbsoluteDistanceVertexPointOfInterestProvider> getVertexProviders() {
        return Collections.unmodifiableCollection(vertexProviders);
    }

    protected boolean add(AbsoluteDistanceEdgePointOfInterestProvider e) {
        return edgeProviders.add(e);
    }

    protected boolean add(AbsoluteDistanceVertexPointOfInterestProvider e) {
        return vertexProviders.add(e);
    }

    /**
     * Copies both inputs into new lists, so later changes to the caller's collections do not reach
     * this registrar; a null collection fails in addAll.
     */
    protected AbstractAbsoluteDistancePointsOfInterestRegistrar(Collection<? extends AbsoluteDistanceVertexPointOfInterestProvider> vertexProviders, Collection<? extends AbsoluteDistanceEdgePointOfInterestProvider> edgeProviders) {
        this.vertexProviders = new ArrayList<>();
        this.vertexProviders.addAll(vertexProviders);
        this.edgeProviders = new ArrayList<>();
        this.edgeProviders.addAll(edgeProviders);
    }

    @Override
    public void onVertexCrossed(SimVertex vertex, SimTrainPathEdge previousEdge, SimTrainPathEdge nextEdge, SimTrain train, SimTrainset trainset, Lookup context, AbsoluteDistancePointsOfInterestRegistry registry) {
        // Providers are consulted in list order, and one provider may register at both positions
        // for the same vertex.
        for (AbsoluteDistanceVertexPointOfInterestProvider provider : vertexProviders) {
            if (provider.isInterestedIn(POIDetectionPosition.HEAD, vertex, previousEdge, nextEdge)) {
                // The lambda implements the registry's single abstract method and passes head
                // offsets through unchanged.
                provider.createPOIFor(POIDetectionPosition.HEAD, vertex, previousEdge, nextEdge, train, trainset, context, (offset, poiFactory) -> {
                    registry.register(offset, poiFactory);
                });
            }
            if (provider.isInterestedIn(POIDetectionPosition.TAIL, vertex, previousEdge, nextEdge)) {
                provider.createPOIFor(POIDetectionPosition.TAIL, vertex, previousEdge, nextEdge, train, trainset, context, (offset, poiFactory) -> {
                    // Tail offsets are shifted by the trainset length: with a length of 200, a
                    // tail registration at 50 is stored at 250.
                    registry.register(offset + trainset.getLength(), poiFactory);
                });
            }
        }
    }

    @Override
    public void onEdgeAdvance(SimTrainPathEdge edge, double fromOffset, double toOffset, SimTrain train, SimTrainset trainset, Lookup context, AbsoluteDistancePointsOfInterestRegistry registry) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
