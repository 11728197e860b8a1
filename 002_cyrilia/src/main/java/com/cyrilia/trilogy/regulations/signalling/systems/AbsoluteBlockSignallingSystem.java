/*
 * Computes the aspect a signal shows in an absolute-block system, from its signal type, the status
 * of its outgoing route and the aspect of the next signal. getSignalAspect picks one branch.
 * Repeaters copy the next aspect. STOP takes the first aspect of the stop sequence. DELAYED and
 * ENTRY_IN_OCCUPIED_BLOCK need the concrete subclass to also implement the matching
 * approach-control or occupied-block interface. PROCEED, and every distant signal, derive from the
 * next aspect through deriveNextSignalAspect, after translating a next aspect from another system
 * with getMatchingAspect. Subclasses supply the warning aspect and may override the repeat,
 * repeater and matching hooks.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.regulations.signalling.RouteEntryAspectType;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectType;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystemWithApproachControl;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystemWithEntryInOccupiedBlock;

public abstract class AbsoluteBlockSignallingSystem implements SignallingSystem {

	/**
	 * Returned only when the next signal is at stop, its aspect comes from another system, and
	 * getMatchingAspect gives no aspect of this system.
	 */
	protected abstract SignalAspect getDefaultWarningAspect();

	/**
	 * Hook for whether a signal repeats the next aspect. The default reads only the signal's own
	 * flag and ignores the route, so an override can make the choice depend on the route.
	 */
	protected boolean isRepeatNextSignalAspect(SignallingSignal signallingSignal, SignallingRoute outgoingRoute) {
		return signallingSignal.isRepeatNextSignalAspect();
	}

	/**
	 * getSignalAspect calls this before it looks at the route status, so by default a repeater
	 * shows exactly the next signal's aspect, even on a STOP route.
	 */
	protected SignalAspect deriveRepeaterAspect(SignallingSignal repeater, SignalAspect nextSignalAspect) {
		return nextSignalAspect;
	}

	@Override
	public final SignalAspect getSignalAspect(
			SignallingSignal signallingSignal,
			SignallingRoute outgoingRoute,
			RouteEntryAspectType routeStatus,
			SignalAspect nextSignalAspect) {

		SignalType signalType = signallingSignal.getType();

		if (signallingSignal.getType().isRepeater()) {
			return deriveRepeaterAspect(signallingSignal, nextSignalAspect);
		}

		// Repeaters have already returned, so a STOP status is enforced only on non-repeater
		// signals.
		if (routeStatus == RouteEntryAspectType.STOP) {
			// A signal type that cannot show a stop aspect fails here with
			// IllegalArgumentException and never reaches the stop sequence.
			Preconditions.checkArgument(signalType.isAspectTypePresent(SignalAspectType.STOP));
			return getSequenceForStop(signallingSignal).getFirstAspect();
		}

		if (routeStatus == RouteEntryAspectType.DELAYED && !signalType.isDistant()) {
			// Fails with IllegalStateException unless the concrete subclass also implements
			// SignallingSystemWithApproachControl.
			Preconditions.checkState(this instanceof SignallingSystemWithApproachControl);
			return ((SignallingSystemWithApproachControl) this).getSequenceForApproach(outgoingRoute).getFirstAspect();
		}

		if (routeStatus == RouteEntryAspectType.ENTRY_IN_OCCUPIED_BLOCK && !signalType.isDistant()) {
			Preconditions.checkState(this instanceof SignallingSystemWithEntryInOccupiedBlock);
			// Unlike the proceed branch, this branch does not translate a next aspect from another
			// system; such an aspect is rejected here.
			Preconditions.checkArgument(nextSignalAspect.getSignallingSystem() == this,
					"The next signal aspect does not belong to this signalling system");
			SignalAspectSequence entryInOccupiedBlockAspectSequence =
					((SignallingSystemWithEntryInOccupiedBlock) this).getSequenceForEntryInOccupiedBlock(outgoingRoute);
			// The occupied-block sequence is adapted to this signal type and the next aspect. Its
			// first aspect is then combined with the next aspect to give the shown aspect.
			SignalAspectSequence derivedEntryInOccupiedBlockAspectSequence =
					entryInOccupiedBlockAspectSequence.derive(signalType,
							nextSignalAspect);
			SignalAspect entryInOccupiedBlockAspect = derivedEntryInOccupiedBlockAspectSequence.getFirstAspect();
			return nextSignalAspect.deriveNextAspect(signalType, entryInOccupiedBlockAspect, outgoingRoute);
		}

		if (routeStatus == RouteEntryAspectType.PROCEED || signalType.isDistant()) {
			// A next aspect from this system goes straight to derivation. An aspect from another
			// system is first translated by getMatchingAspect.
			if (nextSignalAspect.getSignallingSystem() == this) {
				return deriveNextSignalAspect(
						signallingSignal,
						outgoingRoute,
						nextSignalAspect,
						signalType);
			}

			SignalAspect matchingAspect = getMatchingAspect(nextSignalAspect);
			// The default getMatchingAspect returns the foreign aspect unchanged, so this test
			// fails for it. A subclass passes it only by mapping the aspect to one of its own;
			// null also fails.
			if (matchingAspect != null && matchingAspect.getSignallingSystem() == this) {
				return deriveNextSignalAspect(
						signallingSignal,
						outgoingRoute,
						matchingAspect,
						signalType);
			}

			// An untranslatable stop aspect ahead gives the warning aspect. For example, in
			// DefaultSignallingSystem that is the aspect after red in its stop sequence.
			if (nextSignalAspect.isStopAspect()) {
				return getDefaultWarningAspect();
			}

			// An untranslatable non-stop aspect ahead: the first proceed aspect is derived with
			// itself as both base and companion, so the next signal's aspect has no influence.
			SignalAspectSequence proceedAspectSequence = getSequenceForProceed(outgoingRoute);
			return proceedAspectSequence.getFirstAspect().deriveNextAspect(
					signalType,
					proceedAspectSequence.getFirstAspect(),
					outgoingRoute);
		}

		// Reached only by a non-distant, non-repeater signal whose status is not STOP, DELAYED,
		// ENTRY_IN_OCCUPIED_BLOCK or PROCEED.
		throw new UnsupportedOperationException("Unsupported: type " + signalType + ", status " + routeStatus
				+ ", next aspect " + nextSignalAspect.getCode());
	}

	private SignalAspect deriveNextSignalAspect(

			SignallingSignal signallingSignal,
			SignallingRoute outgoingRoute,
			SignalAspect nextSignalAspect,
			SignalType signalType) {

		// Both callers have already checked that the aspect belongs to this system; this guards
		// any new caller.
		Preconditions.checkArgument(nextSignalAspect.getSignallingSystem() == this);

		// A custom aspect that the signal defines for this route and next aspect takes priority
		// over every derived aspect.
		SignalAspect customSignalAspect = signallingSignal.getCustomSignalAspect(outgoingRoute, nextSignalAspect);
		if (customSignalAspect != null) {
			return customSignalAspect;
		}

		if (isRepeatNextSignalAspect(signallingSignal, outgoingRoute)) {
			// Repeating applies when the next aspect is not stop, or when the route is reserved
			// together with the next route. A repeating signal before a stop on an unreserved
			// route drops to the normal derivation below.
			if (outgoingRoute.isReserveWithNextRoute() || !nextSignalAspect.isStopAspect()) {
				SignalAspectSequence proceedAspectSequence = getSequenceForProceed(outgoingRoute);
				SignalAspectSequence repeatedProceedAspectSequence =
						proceedAspectSequence.repeat(signalType, nextSignalAspect);
				SignalAspect proceedAspect = repeatedProceedAspectSequence.getFirstAspect();
				return nextSignalAspect.deriveRepeatedAspect(signalType, proceedAspect, outgoingRoute);
			}
		}

		// Normal case: the proceed sequence is adapted to the signal type and next aspect, and its
		// first aspect is combined with the next aspect.
		SignalAspectSequence proceedAspectSequence = getSequenceForProceed(outgoingRoute);
		SignalAspectSequence derivedProceedAspectSequence = proceedAspectSequence.derive(signalType, nextSignalAspect);
		SignalAspect proceedAspect = derivedProceedAspectSequence.getFirstAspect();
		return nextSignalAspect.deriveNextAspect(signalType, proceedAspect, outgoingRoute);
	}

	/**
	 * Hook that translates an aspect of another system. Returning null or any aspect not owned by
	 * this system means no match, and getSignalAspect then falls back to the warning or proceed
	 * aspect.
	 */
	protected SignalAspect getMatchingAspect(SignalAspect foreignAspect) {
		// by default the foreign aspect is used as is
		return foreignAspect;
	}

}
