/*
 * Builds the points-of-interest builder factory from every vertex and edge provider that the
 * Lookup returns when it is built.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import org.openide.util.Lookup;

public class LookupPointsOfInterestBuilderFactory extends AbstractPointsOfInterestBuilderFactory implements PointsOfInterestBuilderFactory {

    public LookupPointsOfInterestBuilderFactory(Lookup lookup) {
        super(lookup.lookupAll(VertexPointOfInterestProvider.class),
                lookup.lookupAll(EdgePointOfInterestProvider.class));
    }

}
