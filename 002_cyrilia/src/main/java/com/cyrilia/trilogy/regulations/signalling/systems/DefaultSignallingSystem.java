/*
 * Defines the default absolute-block system: red, yellow, double yellow and green, plus a yellow
 * for diverging routes. These are grouped into one stop sequence and two proceed sequences. Aspect
 * choice is inherited from AbsoluteBlockSignallingSystem; this class supplies the sequences, the
 * warning aspect and the braking indications per aspect. It is registered in the lookup both as a
 * SignallingSystem and under its own class, which getInstance relies on. Each instance builds its
 * aspects and sequences once, and the getters hand out those same objects.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.signalling.StandardSignalAspect;
import com.cyrilia.trilogy.regulations.signalling.StandardSignalAspectSequence;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.List;
import java.util.Set;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

@ServiceProviders({@ServiceProvider(service = SignallingSystem.class), @ServiceProvider(service = DefaultSignallingSystem.class)})
public class DefaultSignallingSystem extends AbsoluteBlockSignallingSystem implements SignallingSystem {

	private final StandardSignalAspect greenAspect;
	private final StandardSignalAspect yellowAspect;
	private final StandardSignalAspect doubleYellowAspect;
	// Red is built in its field initializer, which runs before the constructor body, so it already
	// exists when the constructor builds the stop sequence. Passing this makes the aspect's owning
	// system this instance, which the identity checks in AbsoluteBlockSignallingSystem compare
	// against.
	private final StandardSignalAspect redAspect = StandardSignalAspect.stop("Red", 30, this);

	private final StandardSignalAspect yellowDivergingRouteAspect;

	private final StandardSignalAspectSequence proceedSequence;
	private final StandardSignalAspectSequence stopSequence;

	private final StandardSignalAspectSequence proceedOnDivergingRouteSequence;

	// The aspects are assigned before the sequences that hold them. Moving a sequence above its
	// aspects would pass null into it.
	public DefaultSignallingSystem() {

		yellowAspect = StandardSignalAspect.approach("Yellow", 20, this);
		doubleYellowAspect = StandardSignalAspect.advancedApproach("Double yellow", 15, this);
		greenAspect = StandardSignalAspect.proceed("Green", 10, this);

		yellowDivergingRouteAspect = StandardSignalAspect.approach("Yellow diverging", 25, this);

		proceedSequence = new StandardSignalAspectSequence("Proceed", this, greenAspect);
		proceedOnDivergingRouteSequence = new StandardSignalAspectSequence("Proceed on diverging route", this, yellowDivergingRouteAspect, greenAspect);
		// The stop sequence runs red, yellow, double yellow, green, so its first aspect is red.
		stopSequence = new StandardSignalAspectSequence("Stop", this, redAspect, yellowAspect, doubleYellowAspect, greenAspect);
	}

	// Returns the registered instance, or null if none is registered in the default lookup.
	public static DefaultSignallingSystem getInstance() {
		return Lookup.getDefault().lookup(DefaultSignallingSystem.class);
	}

	@Override
	public Set<SignalType> getSupportedSignals() {
		// The same four types that DefaultSignalShapeSource draws.
		return ImmutableSet.of(SignalType.MAIN_2_ASPECTS, SignalType.DISTANT, SignalType.COMBINED_3_ASPECTS,
				SignalType.COMBINED_4_ASPECTS);
	}

	@Override
	public String getCode() {
		return "DEFAULT";
	}

	@Override
	public String getDisplayName() {
		return "Default";
	}

	@Override
	public List<StandardSignalAspectSequence> getSequencesForProceed() {
		// The diverging sequence starts with the diverging yellow, then green; the plain proceed
		// sequence holds only green.
		return ImmutableList.of(proceedSequence, proceedOnDivergingRouteSequence);
	}

	@Override
	public List<? extends SignalAspectSequence> getSequencesForStop() {
		return ImmutableList.of(stopSequence);
	}

	@Override
	public StandardSignalAspectSequence getDefaultSequenceForStop(SignallingSignal signal) {
		return stopSequence;
	}

	@Override
	protected SignalAspect getDefaultWarningAspect() {
		// Takes the aspect that follows red, the first aspect of the stop sequence.
		// getSignalAspect shows it before a foreign stop aspect it cannot translate.
		return stopSequence.getFirstAspect().getNextAspect();
	}

	@Override
	public SignalIndication getSignalIndication(SignalAspect signalAspect, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute) {
		SignalIndication.Builder builder = SignalIndication.builder();
		// Red sets a speed limit of 0 at the signal and expects braking. Yellow and double yellow
		// only expect braking. Any aspect matching none of the three gets the builder's defaults.
		// Speed type, train and route are not used.
		if (signalAspect.matches(redAspect)) {
			builder = builder
					.withSpeedLimitAtSignal(0.0)
					.expectBraking();
		} else if (signalAspect.matches(yellowAspect)) {
			builder = builder
					.expectBraking();
		} else if (signalAspect.matches(doubleYellowAspect)) {
			builder = builder
					.expectBraking();
		}
		return builder.build();
	}

	@Override
	public List<SignalAspect> getAllAspects() {
		// Includes the diverging yellow, which appears only in the diverging proceed sequence and
		// in no stop sequence.
		return ImmutableList.of(greenAspect, doubleYellowAspect, yellowAspect, yellowDivergingRouteAspect, redAspect);
	}

	public StandardSignalAspectSequence getProceedSequence() {
		return proceedSequence;
	}

	public StandardSignalAspectSequence getProceedOnDivergingRouteSequence() {
		return proceedOnDivergingRouteSequence;
	}

	public StandardSignalAspectSequence getStopSequence() {
		return stopSequence;
	}

	public StandardSignalAspect getGreenAspect() {
		return greenAspect;
	}

	public StandardSignalAspect getYellowAspect() {
		return yellowAspect;
	}

	public StandardSignalAspect getDoubleYellowAspect() {
		return doubleYellowAspect;
	}

	public StandardSignalAspect getRedAspect() {
		return redAspect;
	}

	public StandardSignalAspect getYellowDivergingRouteAspect() {
		return yellowDivergingRouteAspect;
	}

}
