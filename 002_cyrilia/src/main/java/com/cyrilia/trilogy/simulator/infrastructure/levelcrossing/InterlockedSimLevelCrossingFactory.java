/*
 * Builds InterlockedSimLevelCrossing entities, accepting only level crossings flagged interlocked.
 * Each entity is wired with the scheduler, entity factory and events sink from the Lookup context.
 * The class also acts as an initializer: initialize walks every Micro in the context, each of its
 * micro models and their level crossings, and asks the given factory to create the supported ones
 * up front. Eager creation matters because an interlocked crossing receives lock and unlock
 * callbacks only after its constructor has subscribed to the locking sections.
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

public class InterlockedSimLevelCrossingFactory extends TypeSafeSimEntityFactory<LevelCrossing, SimLevelCrossing> implements ContextAwareSimEntityFactorySponsor, SimEntityFactoryInitializer {

  private final Lookup context;

  public InterlockedSimLevelCrossingFactory() {
    // Binds Lookup.EMPTY, whose lookups yield null. A working instance comes from
    // createFactorySponsorFor with a real context.
    this(Lookup.EMPTY);
  }

  public InterlockedSimLevelCrossingFactory(Lookup context) {
    super(LevelCrossing.class, SimLevelCrossing.class);
    this.context = context;
  }

  @Override
  protected boolean isObjSupported(final LevelCrossing obj) {
    // Only interlocked crossings are accepted; automatic ones are handled by
    // AutomaticSimLevelCrossingFactory.
    return obj.isInterlocked();
  }

  /*
    Context resources:-
    1. Scheduler
    2. Sim Entity Factory
    3. Sim Events Sink
   */
  @Override
  protected SimLevelCrossing createEntityForObj(final LevelCrossing obj) {
    return new InterlockedSimLevelCrossing(obj, context.lookup(Scheduler.class), context.lookup(SimEntityFactory.class), context.lookup(SimEventsSink.class));
  }

  @Override
  public SimEntityFactorySponsor createFactorySponsorFor(final Lookup context) {
    return new InterlockedSimLevelCrossingFactory(context);
  }

  @Override
  public void initialize(SimEntityFactory factory, Lookup context) {

    // Every Micro in the context is scanned, and an empty lookup simply creates nothing.
    for (final Micro micro : context.lookupAll(Micro.class)) {

      for (final MicroModel microModel : micro.getMicroModels()) {
        for (final LevelCrossing levelCrossing : microModel.getLevelCrossings()) {
          // Creation goes through the given factory rather than this instance's
          // createEntityForObj, and the returned entity is not kept here.
          if (isSupported(levelCrossing)) {
            // Use the factory to create the items up front
            factory.createEntityFor(levelCrossing, SimLevelCrossing.class);
          }
        }
      }

    }

  }
}
