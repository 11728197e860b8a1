/*
 * A builder factory whose vertex and edge providers are added one at a time, with each add
 * delegating to the base class.
 */
package com.cyrilia.trilogy.simulator.train.footprint.poi;

public class MutablePointsOfInterestBuilderFactory extends AbstractPointsOfInterestBuilderFactory {

    @Override
    public boolean add(VertexPointOfInterestProvider e) {
        return super.add(e);
    }

    @Override
    public boolean add(EdgePointOfInterestProvider e) {
        return super.add(e);
    }
}
