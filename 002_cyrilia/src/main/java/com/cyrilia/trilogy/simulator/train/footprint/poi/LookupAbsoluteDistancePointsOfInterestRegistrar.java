/*
 * Builds the absolute-distance registrar from every vertex and edge provider that the given Lookup
 * returns when it is built.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

import org.openide.util.Lookup;

public class LookupAbsoluteDistancePointsOfInterestRegistrar extends AbstractAbsoluteDistancePointsOfInterestRegistrar {

    public LookupAbsoluteDistancePointsOfInterestRegistrar(Lookup lookup) {
        super(
                lookup.lookupAll(AbsoluteDistanceVertexPointOfInterestProvider.class),
                lookup.lookupAll(AbsoluteDistanceEdgePointOfInterestProvider.class)
        );
    }

}
