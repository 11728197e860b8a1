/*
 * Manually controlled signal for block sections, inheriting the route-driven aspect logic of
 * SimControlledSignal unchanged.
 */
package com.cyrilia.trilogy.simulator.interlocking.signals;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.micro.model.items.signals.StopSignal;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;

public class SimControlledBlockSignal extends SimControlledSignal {

	public SimControlledBlockSignal(final StopSignal microSignal, final SimInterlocking interlocking,
			final SimEntityFactory factory, final Scheduler scheduler, final SimEventsSink eventsSink) {
		super(microSignal, interlocking, factory, scheduler, eventsSink);
		// Construction fails with IllegalArgumentException unless the model signal's function is
		// BLOCK, the same condition its factory tests.
		Preconditions.checkArgument(microSignal.getFunction() == SignalFunction.BLOCK, "Not a block signal");
	}

}
