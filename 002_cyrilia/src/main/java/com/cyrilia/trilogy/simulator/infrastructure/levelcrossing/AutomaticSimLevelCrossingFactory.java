/*
 * Builds AutomaticSimLevelCrossing entities for level crossings flagged automatic. The scheduler,
 * entity factory and events sink come from a Lookup context. The no-argument constructor binds the
 * empty lookup. createFactorySponsorFor returns a new instance bound to the given context, and
 * that context supplies the dependencies each created crossing needs.
 */
package com.cyrilia.trilogy.simulator.infrastructure.levelcrossing;

import com.cyrilia.trilogy.micro.model.items.levelcrossing.LevelCrossing;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;

public class AutomaticSimLevelCrossingFactory extends TypeSafeSimEntityFactory<LevelCrossing, SimLevelCrossing> implements ContextAwareSimEntityFactorySponsor {

  private final Lookup context;

  public AutomaticSimLevelCrossingFactory() {
    // With Lookup.EMPTY every context lookup yields null, so entities built by this instance get
    // no scheduler, factory or sink.
    this(Lookup.EMPTY);
  }

  public AutomaticSimLevelCrossingFactory(Lookup context) {
    super(LevelCrossing.class, SimLevelCrossing.class);
    this.context = context;
  }

  @Override
  protected boolean isObjSupported(final LevelCrossing obj) {
    // Only crossings flagged automatic are accepted; interlocked ones are left to
    // InterlockedSimLevelCrossingFactory.
    return obj.isAutomatic();
  }

  /*
    Context resources:-
    1. Scheduler
    2. Sim Entity Factory
    3. Sim Events Sink
   */
  @Override
  protected SimLevelCrossing createEntityForObj(final LevelCrossing obj) {
    return new AutomaticSimLevelCrossing(obj, context.lookup(Scheduler.class), context.lookup(SimEntityFactory.class), context.lookup(SimEventsSink.class));
  }

  @Override
  public SimEntityFactorySponsor createFactorySponsorFor(final Lookup context) {
    // Returns a fresh instance bound to the given context; this instance's own context is not
    // reused.
    return new AutomaticSimLevelCrossingFactory(context);
  }
}
