/*
 * Builds a CrossingAreaController for each String key and hands it the SimEntityFactory found in
 * this factory's Lookup context; createFactorySponsorFor makes a new factory bound to another
 * context.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms.crossingArea;

import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;

import org.openide.util.Lookup;

public class CrossingAreaControllerFactory extends TypeSafeSimEntityFactory<String, CrossingAreaController> implements ContextAwareSimEntityFactorySponsor {

    private final Lookup context;

    public CrossingAreaControllerFactory() {
        this(Lookup.EMPTY);
    }

    public CrossingAreaControllerFactory(Lookup context) {
        super(String.class, CrossingAreaController.class);
        this.context = context;
    }

    @Override
    protected CrossingAreaController createEntityForObj(String obj) {
        // With the no-argument constructor the context is Lookup.EMPTY, so this lookup returns
        // null.
        SimEntityFactory simEntityFactory = context.lookup(SimEntityFactory.class);
        return new CrossingAreaController(simEntityFactory);
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        return new CrossingAreaControllerFactory(context);
    }
}
