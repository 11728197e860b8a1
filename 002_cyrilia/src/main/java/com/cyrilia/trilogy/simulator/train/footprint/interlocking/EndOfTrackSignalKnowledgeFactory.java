/*
 * Typed entity factory that turns each end-of-track signal into a new EndOfTrackSignalKnowledge
 * wrapping that signal, exposed as signal knowledge.
 */
package com.cyrilia.trilogy.simulator.train.footprint.interlocking;

import com.cyrilia.trilogy.simulator.factory.TypeSafeSimEntityFactory;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimEndOfTrackSignal;

public class EndOfTrackSignalKnowledgeFactory extends TypeSafeSimEntityFactory<SimEndOfTrackSignal, SimSignalKnowledge> { 

	public EndOfTrackSignalKnowledgeFactory() {
		super(SimEndOfTrackSignal.class, SimSignalKnowledge.class);
	}
	
	@Override
	protected SimSignalKnowledge createEntityForObj(SimEndOfTrackSignal obj) {
		return new EndOfTrackSignalKnowledge(obj);
	}
	
}
