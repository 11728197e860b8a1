/*
 * Collects the aspects a signal can show by following its signalling routes to the next signal,
 * recursively, and asking the signalling system for an aspect per route class, entry type and
 * next-signal aspect. The public method repeats the walk with depth 1, 2, 3 and so on, keeping
 * everything in one set. It stops at the first depth that contributes no aspect not already
 * collected.
 */
package com.cyrilia.trilogy.regulations.signalling;

import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.openide.util.Lookup;

public class DefaultSignalAspectEnumerator
		implements SignalAspectEnumerator {

	@Override
	public Collection<SignalAspect> getAllPossibileSignalAspects(final SignallingSignal signal, final SignallingSystem signallingSystem, final Lookup context) {
		final Collection<SignalAspect> aspects = new HashSet<>();
		// For example, depth 1 might yield the stop aspect and proceed toward stop; depth 2 adds
		// aspects shown toward the next signal's proceed aspects; if depth 3 adds nothing new,
		// addAll returns false and the loop ends.
		int i = 1;
		while (aspects.addAll(getAllPossibileSignalAspects(signal, signallingSystem, context, i)))
			i++;
		return aspects;
	}

	private Set<SignalAspect> getAllPossibileSignalAspects(final SignallingSignal signal, final SignallingSystem signallingSystem, final Lookup context, int depth) {
		final Set<SignalAspect> aspects = new HashSet<>();
		// Distant and repeater signals add no stop aspect of their own; all other signals start
		// with the first aspect of their stop sequence.
		if (signal.isDistant() || signal.isRepeater()) {
			// A distant signal gets one extra level and a repeater two, so they look further ahead
			// at the same depth; a signal that is both counts as distant.
			if (signal.isDistant())
				depth++;
			// Repeater
			else
				depth += 2;
		} // Not repeater/distant
		else
			aspects.add(signallingSystem.getSequenceForStop(signal).getFirstAspect());

		// At depth zero only the stop aspect, if any, is returned, which is what the next signals
		// contribute when a main signal is walked at depth 1.
		if (depth > 0)
			for (final SignallingRoute signallingRoute : Iterables.toArray(signal.getSignallingRoutes(), SignallingRoute.class))
				if (signallingRoute.getSignallingSystem() == signallingSystem) {
					// Only routes whose signalling system is the same instance as the requested
					// one reach this point.
					final SignallingSignal nextSignal = signallingRoute.getNextSignal(signal);
					// Recursing with one less depth bounds how far ahead the walk goes.
					for (final SignalAspect nextSignalAspect : getAllPossibileSignalAspects(nextSignal, signallingSystem, context, depth - 1))
						for (final SignallingRoute signallingRouteClass : signallingRoute.getRouteClasses()) {
							// A pass-inhibited route class only produces aspects toward a next
							// signal showing stop.
							if (!nextSignalAspect.isStopAspect() && signallingRouteClass.isPassInhibited())
								continue;
							// PROCEED is produced toward any next aspect that passed the check
							// above.
							if (signallingRouteClass.isAspectTypeSupported(RouteEntryAspectType.PROCEED))
								aspects.add(signallingSystem.getSignalAspect(signal, signallingRouteClass, RouteEntryAspectType.PROCEED, nextSignalAspect));
							// DELAYED and ENTRY_IN_OCCUPIED_BLOCK are produced only when the next
							// signal shows a stop aspect.
							if (nextSignalAspect.isStopAspect()) {
								if (signallingRouteClass.isAspectTypeSupported(RouteEntryAspectType.DELAYED))
									aspects.add(signallingSystem.getSignalAspect(signal, signallingRouteClass, RouteEntryAspectType.DELAYED, nextSignalAspect));
								if (signallingRouteClass.isAspectTypeSupported(RouteEntryAspectType.ENTRY_IN_OCCUPIED_BLOCK))
									aspects.add(signallingSystem.getSignalAspect(signal, signallingRouteClass, RouteEntryAspectType.ENTRY_IN_OCCUPIED_BLOCK, nextSignalAspect));
							}
						}
					// The same rules are applied to the next signal's custom aspects, which are
					// added at every depth above zero regardless of recursion.
					for (final SignallingRoute signallingRouteClass : signallingRoute.getRouteClasses())
						for (final SignalAspect nextSignalAspect : nextSignal.getCustomSignalAspects(signallingSystem)) {
							if (!nextSignalAspect.isStopAspect() && signallingRouteClass.isPassInhibited())
								continue;
							if (signallingRouteClass.isAspectTypeSupported(RouteEntryAspectType.PROCEED))
								aspects.add(signallingSystem.getSignalAspect(signal, signallingRouteClass, RouteEntryAspectType.PROCEED, nextSignalAspect));
							if (nextSignalAspect.isStopAspect()) {
								if (signallingRouteClass.isAspectTypeSupported(RouteEntryAspectType.DELAYED))
									aspects.add(signallingSystem.getSignalAspect(signal, signallingRouteClass, RouteEntryAspectType.DELAYED, nextSignalAspect));
								if (signallingRouteClass.isAspectTypeSupported(RouteEntryAspectType.ENTRY_IN_OCCUPIED_BLOCK))
									aspects.add(signallingSystem.getSignalAspect(signal, signallingRouteClass, RouteEntryAspectType.ENTRY_IN_OCCUPIED_BLOCK, nextSignalAspect));
							}
						}
				}
		return aspects;
	}
}
