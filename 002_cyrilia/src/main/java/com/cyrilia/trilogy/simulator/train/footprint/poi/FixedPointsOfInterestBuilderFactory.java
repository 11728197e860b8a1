/*
 * A points-of-interest builder factory configured with lists of vertex and edge providers, which
 * it hands to the abstract base class. The nested Builder collects providers fluently before
 * creating the factory.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import java.util.ArrayList;
import java.util.Collection;

public class FixedPointsOfInterestBuilderFactory extends AbstractPointsOfInterestBuilderFactory implements PointsOfInterestBuilderFactory {

    public FixedPointsOfInterestBuilderFactory(Collection<? extends VertexPointOfInterestProvider> vertexProviders, Collection<? extends EdgePointOfInterestProvider> edgeProviders) {
        super(vertexProviders, edgeProviders);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Providers keep the order in which they were added, and adding the same provider twice
         * keeps both entries.
         */
        private final Collection<VertexPointOfInterestProvider> vertexProviders = new ArrayList<>();
        private final Collection<EdgePointOfInterestProvider> edgeProviders = new ArrayList<>();

        public Builder withVertexPOIProviders(VertexPointOfInterestProvider... providers) {
            for (VertexPointOfInterestProvider provider : providers) {
                vertexProviders.add(provider);
            }
            return this;
        }

        public Builder withEdgePOIProviders(EdgePointOfInterestProvider... providers) {
            for (EdgePointOfInterestProvider provider : providers) {
                edgeProviders.add(provider);
            }
            return this;
        }

        /**
         * Each call makes a new factory from the providers gathered so far on this Builder.
         */
        public PointsOfInterestBuilderFactory create() {
            return new FixedPointsOfInterestBuilderFactory(vertexProviders, edgeProviders);
        }
    }
}
