/*
 * Builds SimControlledBlockSignal entities for every model stop signal whose function is BLOCK,
 * whatever its control kind. The interlocking depends on the dispatcher station of the signal's
 * vertex. When there is one, the entity factory supplies that station's SimInterlocking; otherwise
 * the signal gets a new LonelySignalInterlocking. Services are read from the held Lookup at
 * creation time, and createFactorySponsorFor returns an instance bound to another Lookup.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.ContextAwareSimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactorySponsor;
import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.LonelySignalInterlocking;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory which builds manually controlled BLOCK signals.
 *
 */
public class SimControlledBlockSignalFactory extends TypeSafeSimEntityFactory<StopSignal, SimControlledBlockSignal>
		implements ContextAwareSimEntityFactorySponsor {

	private final Logger logger = LoggerFactory.getLogger(SimControlledBlockSignalFactory.class);

	private final Lookup context;

	public SimControlledBlockSignalFactory() {
		this(Lookup.EMPTY);
	}

	public SimControlledBlockSignalFactory(final Lookup context) {
		super(StopSignal.class, SimControlledBlockSignal.class);
		this.context = context;
	}

	@Override
	public SimEntityFactorySponsor createFactorySponsorFor(final Lookup context) {
		return new SimControlledBlockSignalFactory(context);
	}

	@Override
	protected boolean isObjSupported(final StopSignal obj) {
		// The control kind is not checked, so AUTOMATIC BLOCK signals also pass this test.
		return obj.getFunction() == SignalFunction.BLOCK;
	}

	@Override
	protected SimControlledBlockSignal createEntityForObj(final StopSignal obj) {
		// Logged at debug level for every signal this factory builds.
		logger.debug("Not an automatic BLOCK signal: {}", obj);

		final SimEntityFactory factory = context.lookup(SimEntityFactory.class);
		final Scheduler scheduler = context.lookup(Scheduler.class);
		final SimEventsSink eventsSink = context.lookup(SimEventsSink.class);

		// The station is found through the vertex's dispatcher station, not through the signal's
		// own macro station.
		final MacroStation macroStation = obj.getVertex().getDispatcherStation();
		final SimInterlocking interlocking = macroStation == null ? new LonelySignalInterlocking(scheduler)
				: factory.createEntityFor(macroStation, SimInterlocking.class);
		// A vertex without a dispatcher station yields a signal with a private interlocking that
		// no other signal shares.
		final SimControlledBlockSignal stopSignal = new SimControlledBlockSignal(obj, interlocking, factory, scheduler,
				eventsSink);

		return stopSignal;
	}
}
