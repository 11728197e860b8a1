/*
 * Collects vertex and edge providers and hands out builders that gather the points of interest
 * those providers create as a train crosses vertices and advances along edges. Building starts
 * from one shared empty builder. The first point of interest added swaps it for a new mutable
 * builder that collects the rest. Every builder method returns the builder to continue with, so
 * callers must keep using the returned value. Creating from the empty builder yields the shared
 * no-points result, and creating from a mutable one yields a fixed collection.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import com.cyrilia.trilogy.simulator.infrastructure.SimVertex;
import com.cyrilia.trilogy.simulator.train.footprint.POIDetectionPosition;
import com.cyrilia.trilogy.simulator.train.footprint.SimTrainPathEdge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class AbstractPointsOfInterestBuilderFactory implements PointsOfInterestBuilderFactory {

    private final Collection<VertexPointOfInterestProvider> vertexProviders;
    private final Collection<EdgePointOfInterestProvider> edgeProviders;

    /**
     * This field is not static because the inner builder classes read this factory's provider
     * lists. It is shared by every create call, which works because it holds no state.
     */
    private final EmptyBuilder EMPTY_BUILDER = new EmptyBuilder();

    protected AbstractPointsOfInterestBuilderFactory() {
        this.vertexProviders = new ArrayList<>();
        this.edgeProviders = new ArrayList<>();
    }

    /**
     * Read-only views of the live lists; additions go through the protected add methods.
     */
    public Collection<EdgePointOfInterestProvider> getEdgeProviders() {
        return Collections.unmodifiableCollection(edgeProviders);
    }

    public Collection<VertexPointOfInterestProvider> getVertexProviders() {
        return Collections.unmodifiableCollection(vertexProviders);
    }

    protected boolean add(EdgePointOfInterestProvider e) {
        return edgeProviders.add(e);
    }

    protected boolean add(VertexPointOfInterestProvider e) {
        return vertexProviders.add(e);
    }

    /**
     * Copies both inputs into fresh lists; a null collection fails in addAll.
     */
    protected AbstractPointsOfInterestBuilderFactory(Collection<? extends VertexPointOfInterestProvider> vertexProviders, Collection<? extends EdgePointOfInterestProvider> edgeProviders) {
        this.vertexProviders = new ArrayList<>();
        this.vertexProviders.addAll(vertexProviders);
        this.edgeProviders = new ArrayList<>();
        this.edgeProviders.addAll(edgeProviders);
    }

    @Override
    public PointsOfInterestBuilder create() {
        return EMPTY_BUILDER;
    }

    /**
     * Subclasses only decide how one point of interest is added; the provider loops are shared.
     */
    private abstract class AbstractBuilder implements PointsOfInterestBuilder {

        @Override
        public PointsOfInterestBuilder onVertexCrossed(POIDetectionPosition position, SimVertex vertex, SimTrainPathEdge previousEdge, SimTrainPathEdge nextEdge, double partialDistance) {
            // Starting from this, the variable switches from the empty builder to a mutable one at
            // the first match, so the loop always continues from the latest builder.
            AbstractBuilder currentBuilder = this;
            for (VertexPointOfInterestProvider provider : vertexProviders) {
                if (provider.isInterestedIn(position, vertex, previousEdge, nextEdge)) {
                    // Only providers whose isInterestedIn returns true are asked to create, and
                    // matches are added in provider order.
                    currentBuilder = currentBuilder.withPointOfInterest(provider.createPOIFor(position, vertex, previousEdge, nextEdge, partialDistance));
                }
            }
            return currentBuilder;
        }

        @Override
        public PointsOfInterestBuilder onEdgeAdvance(POIDetectionPosition position, SimTrainPathEdge edge, double fromOffset, double toOffset, double initialPartialDistance) {
            AbstractBuilder currentBuilder = this;
            for (EdgePointOfInterestProvider provider : edgeProviders) {
                if (provider.isInterestedIn(position, edge, fromOffset, toOffset)) {
                    currentBuilder = currentBuilder.withPointOfInterest(provider.createPOIFor(position, edge, fromOffset, toOffset, initialPartialDistance));
                }
            }
            return currentBuilder;
        }

        abstract AbstractBuilder withPointOfInterest(PointOfInterest poi);

    }

    private class EmptyBuilder extends AbstractBuilder {

        @Override
        AbstractBuilder withPointOfInterest(PointOfInterest poi) {
            // Returns a new builder instead of changing this one, which keeps the shared empty
            // builder unchanged for other callers.
            return new MutableBuilder(poi);
        }

        @Override
        public PointsOfInterest create() {
            return NoPointsOfInterest.getInstance();
        }

    }

    private class MutableBuilder extends AbstractBuilder {

        private final List<PointOfInterest> pointsOfInterest;

        private MutableBuilder(PointOfInterest poi) {
            this.pointsOfInterest = new ArrayList<>();
            pointsOfInterest.add(poi);
        }

        @Override
        AbstractBuilder withPointOfInterest(PointOfInterest poi) {
            // Adds in place and returns the same builder, so one chain shares one list.
            this.pointsOfInterest.add(poi);
            return this;
        }

        @Override
        public PointsOfInterest create() {
            return new FixedPointsOfInterest(pointsOfInterest);
        }

    }

}
