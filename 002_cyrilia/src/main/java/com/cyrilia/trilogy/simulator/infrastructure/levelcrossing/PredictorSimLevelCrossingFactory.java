/*
 * Builds PredictorSimLevelCrossing entities for level crossings flagged as predictors and creates
 * them up front. An instance acts both as a sponsor, producing a copy bound to a simulation
 * Lookup, and as an initializer that walks every micro model in that context. The scheduler,
 * entity factory and events sink passed to each crossing all come from the bound Lookup.
 */
package com.cyrilia.trilogy.simulator.infrastructure.levelcrossing;

import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.levelcrossing.LevelCrossing;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactoryInitializer;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

public class PredictorSimLevelCrossingFactory extends TypeSafeSimEntityFactory<LevelCrossing, SimLevelCrossing>
        implements ContextAwareSimEntityFactorySponsor, SimEntityFactoryInitializer {

    private final Lookup context;

    /**
     * With Lookup.EMPTY, each service lookup in createEntityForObj finds nothing and yields null;
     * createFactorySponsorFor supplies an instance bound to a real context.
     */
    public PredictorSimLevelCrossingFactory() {
        this(Lookup.EMPTY);
    }

    public PredictorSimLevelCrossingFactory(Lookup context) {
        super(LevelCrossing.class, SimLevelCrossing.class);
        
        this.context = context;
    }

    @Override
    protected boolean isObjSupported(LevelCrossing obj) {
        // Crossings not flagged as predictors are not handled here.
        return obj.isPredictor();
    }

    @Override
    protected SimLevelCrossing createEntityForObj(LevelCrossing obj) {
        return new PredictorSimLevelCrossing(obj, context.lookup(Scheduler.class), context.lookup(SimEntityFactory.class), context.lookup(SimEventsSink.class));
    }

    @Override
    public SimEntityFactorySponsor createFactorySponsorFor(Lookup context) {
        return new PredictorSimLevelCrossingFactory(context);
    }

    @Override
    public void initialize(SimEntityFactory factory, Lookup context) {
        for (Micro micro : context.lookupAll(Micro.class)) {
            for (MicroModel microModel : micro.getMicroModels()) {
                for (LevelCrossing levelCrossing : microModel.getLevelCrossings()) {
                    // Creation is forced here because a predictor crossing listens to its edges
                    // only once it is constructed, whether or not any strike-in point asks for it.
                    if (isSupported(levelCrossing)) {
                        // Eager creation
                        factory.createEntityFor(levelCrossing, SimLevelCrossing.class);
                    }
                }
            }
        }
    }
}
