/*
 * Supplies the UK signalling rules as a lookup service registered under both the generic
 * SignallingSystem type and this class. The constructor builds every aspect and aspect sequence
 * once into final fields, and the other methods only hand out or compare against those shared
 * instances. Proceed-sequence choice compares the route's speed limit with the straight routes
 * leaving the same signal. Banner repeaters take their aspect from the aspect type of the next
 * signal. getSignalIndication and getMaxSpeed turn an aspect into speed and acceleration limits,
 * all in metres per second.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.signalling.DerivableSignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystemWithApproachControl;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystemWithEntryInOccupiedBlock;
import com.cyrilia.trilogy.regulations.signalling.StandardSignalAspect;
import com.cyrilia.trilogy.regulations.signalling.StandardSignalAspectSequence;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;
import com.cyrilia.trilogy.regulations.trainprotection.DefaultTrainProtectionSystem;
import com.cyrilia.trilogy.regulations.trainprotection.RBLSTrainProtectionSystem;
import com.cyrilia.trilogy.regulations.trainprotection.TPWSTrainProtectionSystem;
import com.cyrilia.trilogy.regulations.trainprotection.TrainProtectionSystem;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * UK rules for signalling.
 */
@ServiceProviders({@ServiceProvider(service = SignallingSystem.class), @ServiceProvider(service = UKSignallingSystem.class)})
public class UKSignallingSystem extends AbsoluteBlockSignallingSystem
        implements SignallingSystem, SignallingSystemWithEntryInOccupiedBlock, SignallingSystemWithApproachControl {

	// Multiplying a speed in m/s by this factor gives mph; for example, 13.4112 m/s × 2.23694 ≈ 30
	// mph.
	protected static final double MS_TO_MPH = 2.23694;
	
	private final StandardSignalAspect greenAspect;
	private final StandardSignalAspect doubleYellowAspect;
	private final StandardSignalAspect yellowAspect;
	private final StandardSignalAspect yellowDivergingAspect;
	// A field initializer runs before the constructor body, so redAspect already exists when the
	// sequences below reference it.
	private final StandardSignalAspect redAspect = StandardSignalAspect.stop(RED, 40, this);
	private final StandardSignalAspect flashingGreenAspect;
	private final StandardSignalAspect flashingYellowAspect;
	private final StandardSignalAspect flashingDoubleYellowAspect;
	private final StandardSignalAspect callOnAspect;
	
	// Proceed sequences. Each is returned by getSequencesForProceed and chosen per route by
	// getDefaultSequenceForProceed.
	private final StandardSignalAspectSequence proceedSequence;
	private final StandardSignalAspectSequence proceedHighSpeedSequence;
	private final StandardSignalAspectSequence proceedOnDivergingRouteSequence;

	// Approach-release sequences, listed together by getSequencesForApproach.
	private final StandardSignalAspectSequence redApproachReleaseSequence;
	private final StandardSignalAspectSequence yellowDoubleYellowApproachReleaseSequence;
	private final StandardSignalAspectSequence yellowFlashingYellowApproachReleaseSequence;

	private final StandardSignalAspectSequence stopSequence;
	private final StandardSignalAspectSequence callOnSequence;

	// Aspects used only for repeater signals, chosen in deriveRepeaterAspect from the next
	// signal's aspect type.
	private final StandardSignalAspect bannerOnAspect;
	private final StandardSignalAspect bannerOffAspect;
	private final StandardSignalAspect bannerGreenAspect;
	
	// Codes given to the aspects, and to several sequences, when they are built in the
	// constructor.
	public static final String RED = "Red";
	public static final String GREEN = "Green";
	public static final String YELLOW_DIVERGING = "Yellow diverging";
	public static final String YELLOW = "Yellow";
	public static final String FLASHING_YELLOW = "Flashing yellow";
	public static final String DOUBLE_YELLOW = "Double yellow";
	public static final String FLASHING_DOUBLE_YELLOW = "Flashing double yellow";
	public static final String FLASHING_GREEN = "Flashing green";
	public static final String CALL_ON = "Call-on";
	public static final String BR_ON = "On (BR)";
	public static final String BR_OFF = "Off (BR)";
	public static final String BR_GREEN = "Green (BR)";

	public UKSignallingSystem() {
		super();
		// Every aspect must be assigned before the sequence constructions below, which take these
		// fields as arguments.
		yellowDivergingAspect = StandardSignalAspect.proceed(YELLOW_DIVERGING, 35, this);
		yellowAspect = StandardSignalAspect.approach(YELLOW, 30, this);
		flashingYellowAspect = StandardSignalAspect.approach(FLASHING_YELLOW, 25, this);
		doubleYellowAspect = StandardSignalAspect.advancedApproach(DOUBLE_YELLOW, 20, this);
		flashingDoubleYellowAspect = StandardSignalAspect.advancedApproach(FLASHING_DOUBLE_YELLOW, 15, this);
		greenAspect = StandardSignalAspect.proceed(GREEN, 10, this);
		flashingGreenAspect = StandardSignalAspect.proceed(FLASHING_GREEN, 5, this);
		callOnAspect = StandardSignalAspect.approach(CALL_ON, 37, this);

		bannerOnAspect = StandardSignalAspect.stop(BR_ON, "On", 130, this);
		bannerOffAspect = StandardSignalAspect.proceed(BR_OFF, "Off", 120, this);
		bannerGreenAspect = StandardSignalAspect.proceed(BR_GREEN, "Green", 110, this);

		// Ordinary proceed shows green, followed by flashing green.
		proceedSequence = new StandardSignalAspectSequence(GREEN, this, greenAspect, flashingGreenAspect);
		// Only flashing green is listed here; getMaxSpeed gives that aspect no speed limit.
		proceedHighSpeedSequence = new StandardSignalAspectSequence("Green (high speed)", this, flashingGreenAspect);
		// By default a diverging route starts with the yellow-diverging aspect and uses
		// proceedSequence as its forward sequence. Two conditional variants are configured. On a
		// 3- or 4-aspect combined signal whose next signal shows red, the sequence starts with
		// plain yellow. On a 4-aspect combined signal whose next signal shows yellow, it starts
		// with double yellow.
		proceedOnDivergingRouteSequence = new DerivableSignalAspectSequence("Yellow (diverging)", this, 
				yellowDivergingAspect, flashingYellowAspect, flashingDoubleYellowAspect, greenAspect, flashingGreenAspect)
			.withForwardSequence(proceedSequence)
			.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS, SignalType.COMBINED_4_ASPECTS), 
					DerivableSignalAspectSequence.nextSignalAspect(redAspect))
				.sequence(new StandardSignalAspectSequence("Yellow (diverging)", this,
						yellowAspect, flashingYellowAspect, flashingDoubleYellowAspect, greenAspect, flashingGreenAspect))
			.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_4_ASPECTS), 
					DerivableSignalAspectSequence.nextSignalAspect(yellowAspect))
				.sequence(new StandardSignalAspectSequence("Double yellow (diverging)", this, 
					doubleYellowAspect, flashingYellowAspect, flashingDoubleYellowAspect, greenAspect, flashingGreenAspect));

		// The stop sequence starts with red; getDefaultWarningAspect reads the aspect chained
		// after it.
		stopSequence = new StandardSignalAspectSequence(RED, this, redAspect,
				yellowAspect, doubleYellowAspect, greenAspect, flashingGreenAspect);
		
		// Uses the same aspect list as stopSequence but is a separate instance with its own code,
		// so it is offered as an approach choice.
		redApproachReleaseSequence = new StandardSignalAspectSequence("MAR", this, redAspect, 
				yellowAspect, doubleYellowAspect, greenAspect, flashingGreenAspect);
		// This approach release starts at yellow, with no red.
		yellowDoubleYellowApproachReleaseSequence = new StandardSignalAspectSequence("MAY-YY", this,
				yellowAspect, doubleYellowAspect, greenAspect, flashingGreenAspect);
		// Same start as the sequence above, but it continues with the flashing yellow aspects
		// instead of double yellow.
		yellowFlashingYellowApproachReleaseSequence = new StandardSignalAspectSequence("MAY-FA", this,
				yellowAspect, flashingYellowAspect, flashingDoubleYellowAspect, greenAspect, flashingGreenAspect);

		callOnSequence = new StandardSignalAspectSequence(CALL_ON, this, callOnAspect,
				yellowAspect, doubleYellowAspect, greenAspect, flashingGreenAspect);

	}
	
	// Returns the instance registered through the service annotations; Lookup returns null if none
	// is registered.
	public static UKSignallingSystem getInstance() {
		return Lookup.getDefault().lookup(UKSignallingSystem.class);
	}
	
	@Override
	public Set<SignalType> getSupportedSignals() {
		// The two combined types are the ones tested by the diverging proceed sequence, and the
		// two repeater types are the ones that deriveRepeaterAspect tells apart.
		return ImmutableSet.of(SignalType.MAIN_2_ASPECTS, SignalType.DISTANT,
				SignalType.COMBINED_3_ASPECTS,	SignalType.DISTANT_3_ASPECT, SignalType.COMBINED_4_ASPECTS,
				SignalType.LIMIT_OF_SHUNT,	SignalType.BUFFER_STOP,
				SignalType.REPEATER_2_ASPECT, SignalType.REPEATER_3_ASPECT);
	}

	@Override
	public Collection<TrainProtectionSystem> getSupportedTrainProtectionSystems() {
		return ImmutableSet.of(DefaultTrainProtectionSystem.getInstance(), TPWSTrainProtectionSystem.getInstance(),
                RBLSTrainProtectionSystem.getInstance());
	}
	
	@Override
	public String getCode() {
		return "UK";
	}

	@Override
	public String getDisplayName() {
		return "UK";
	}

	@Override
	public List<StandardSignalAspectSequence> getSequencesForProceed() {
		return ImmutableList.of(proceedSequence, proceedHighSpeedSequence, proceedOnDivergingRouteSequence);
	}

	@Override
	public SignalAspectSequence getDefaultSequenceForProceed(SignallingRoute route) {
		// Despite the variable name, this holds the route's minimum speed limit. The first test
		// sends anything above about 126 mph to the high-speed (flashing green) sequence before
		// the diverging check runs.
		double maxRouteSpeed = route.getMinimumSpeedLimit();
		// speeds in m/s
		if (maxRouteSpeed > 56.43870644720019) {
			return proceedHighSpeedSequence;
		} else if (route.isDiverging()) {
			// Starting at negative infinity means that when no straight route leaves the signal,
			// the test below is false and proceedSequence is used. Diverging routes, including
			// this one, are skipped in the loop.
			double maximumSpeedOfStraightRoutes = Double.NEGATIVE_INFINITY;
			for (SignallingRoute signallingRoute : route.getStartingSignal().getSignallingRoutes()) {
				if (!signallingRoute.isDiverging()) {
					maximumSpeedOfStraightRoutes = Math.max(maximumSpeedOfStraightRoutes, signallingRoute.getMinimumSpeedLimit());
				}
			}
			// diverging route at least 10 mph slower than the straight ones
			if (maxRouteSpeed < maximumSpeedOfStraightRoutes-4.4703925898772425) {
				return proceedOnDivergingRouteSequence;
			} else {
				return proceedSequence;
			}
		} else {
			return proceedSequence;
		}
	}
	
	@Override
	public List<StandardSignalAspectSequence> getSequencesForApproach() {
		return ImmutableList.of(redApproachReleaseSequence, yellowDoubleYellowApproachReleaseSequence,
				yellowFlashingYellowApproachReleaseSequence);
	}

    @Override
    public List<? extends SignalAspectSequence> getSequencesForEntryInOccupiedBlock() {
        return ImmutableList.of(callOnSequence);
    }

    @Override
	public StandardSignalAspectSequence getDefaultSequenceForEntryInOccupiedBlock(SignallingRoute signal) {
		return callOnSequence;
	}

	@Override
	public List<? extends SignalAspectSequence> getSequencesForStop() {
		return ImmutableList.of(stopSequence);
	}
	
	@Override
	public StandardSignalAspectSequence getDefaultSequenceForStop(SignallingSignal signal) {
		// The same stop sequence is returned for every signal.
		return stopSequence;
	}
	
	@Override
	protected SignalAspect getDefaultWarningAspect() {
		return stopSequence.getFirstAspect().getNextAspect();
	}
		
	@Override
	protected SignalAspect deriveRepeaterAspect(SignallingSignal repeater,
			SignalAspect nextSignalAspect) {
		// STOP gives banner on, and either approach type gives banner off. For PROCEED, a 2-aspect
		// repeater can only show off, while any other repeater shows green. Any other aspect type
		// throws.
		switch (nextSignalAspect.getType()) {
			case STOP: return bannerOnAspect;
            case ADVANCED_APPROACH:
            case APPROACH: return bannerOffAspect;
			case PROCEED: return repeater.getType()==SignalType.REPEATER_2_ASPECT ? bannerOffAspect : bannerGreenAspect;
			default:  throw new IllegalArgumentException("Unsupported aspect for banner repeater: "+nextSignalAspect.getCode());
		}
	}
	
	@Override
	public SignalIndication getSignalIndication(SignalAspect signalAspect, SpeedType trainsetSpeedType, Train train,
			SignallingRoute outgoingRoute) {
		// Checks run in this order. Aspects matching none of the four checks, such as the greens,
		// the flashing aspects, yellow-diverging and the banners, get the builder's defaults.
		SignalIndication.Builder b = SignalIndication.builder();
		// speeds in m/s: 13.41 = 30 mph, 40.23 = 90 mph, 26.82 = 60 mph, 4.47 = 10 mph
		if (signalAspect.matches(redAspect)) {
			b = b.withSpeedLimitAtSignal(0).withAccelerationLimit(13.411177769631728).expectBraking();
		} else if (signalAspect.matches(yellowAspect)) {
			// outgoingRoute is read only in this branch, so the other aspects do not need a route.
			double maximumRouteSpeed = outgoingRoute.getMaximumSpeed(trainsetSpeedType);
			// Above 90 mph the limit scales as speed/3, for example 55.88 / 3 ≈ 18.63. At exactly
			// 40.2335 m/s, speed/3 is 13.4112, so the limit is continuous at the threshold.
			if (maximumRouteSpeed > 40.23353330889518) {
				b = b.withAccelerationLimit(maximumRouteSpeed/3).expectBraking();
			} else {
				b = b.withAccelerationLimit(13.411177769631728).expectBraking();
			}
		} else if (signalAspect.matches(doubleYellowAspect)) {
			// Double yellow sets a 60 mph target from the point of sighting and uses the same
			// figure as the acceleration limit.
			b = b.withTargetSpeedFromSignalSight(26.822355539263455).withAccelerationLimit(26.822355539263455).expectBraking();
		} else if (signalAspect.matches(callOnAspect)) {
			// Call-on allows at most 10 mph at the signal, with braking expected and
			// proceed-on-sight.
			b = b.withSpeedLimitAtSignal(4.4703925898772425).expectBraking().proceedOnSight();
		}
		return b.build();
	}

	@Override
	public double getDefaultSlowSpeedZoneSpeed(SignallingRoute outgoingRoute) {
		// The 30 mph zone applies only when the route's proceed sequence starts with the
		// yellow-diverging aspect and the route has a slow speed zone set. Otherwise positive
		// infinity means no zone limit.
		SignalAspect proceedAspect = this.getSequenceForProceed(outgoingRoute).getFirstAspect();
		if (proceedAspect.matches(yellowDivergingAspect) && outgoingRoute.isSlowSpeedZoneSet()) {
			// 30 mph in m/s
			return 13.411177769631728;
		} else {
			return Double.POSITIVE_INFINITY;
		}
	}
	
	@Override
	public double getMaxSpeed(SignalAspect signalAspect, SpeedType trainsetSpeedType, Train train, SignallingRoute outgoingRoute) {
		// Flashing green is built as a proceed aspect, so it has to be tested before
		// isProceedAspect; otherwise it would receive the 125 mph cap.
		if (signalAspect.matches(flashingGreenAspect)) {
			return Double.POSITIVE_INFINITY;
		}
		if (signalAspect.isProceedAspect()) {
			// 125 mph in m/s
			return 55.879907373465535;
		} else {
			return 0;
		}
	}

	@Override
	public List<SignalAspect> getAllAspects() {
		// Lists every aspect field, including the three banner aspects.
		return ImmutableList.of(greenAspect, doubleYellowAspect, yellowAspect,
                yellowDivergingAspect, redAspect, flashingGreenAspect, flashingYellowAspect,
                flashingDoubleYellowAspect, callOnAspect, bannerOnAspect, bannerOffAspect,
                bannerGreenAspect);
	}
		
	@Override
	public Iterable<? extends SignalAspectSequence> getAllAspectSequences() {
		// Joins the four sequence lists as one iterable in the order approach, proceed, stop, then
		// entry into an occupied block.
		return Iterables.concat(getSequencesForApproach(), getSequencesForProceed(), 
				getSequencesForStop(), getSequencesForEntryInOccupiedBlock());
	}
		
	// The accessors return the shared instances built in the constructor, so callers can pass them
	// to matches or compare against them directly.
	public StandardSignalAspectSequence getProceedSequence() {
		return proceedSequence;
	}

	public StandardSignalAspectSequence getProceedHighSpeedSequence() {
		return proceedHighSpeedSequence;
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

	public StandardSignalAspect getDoubleYellowAspect() {
		return doubleYellowAspect;
	}

	public StandardSignalAspect getYellowAspect() {
		return yellowAspect;
	}

	public StandardSignalAspect getYellowDivergingAspect() {
		return yellowDivergingAspect;
	}

	public StandardSignalAspect getFlashingGreenAspect() {
		return flashingGreenAspect;
	}

	public StandardSignalAspect getFlashingYellowAspect() {
		return flashingYellowAspect;
	}

	public StandardSignalAspect getFlashingDoubleYellowAspect() {
		return flashingDoubleYellowAspect;
	}

	public StandardSignalAspect getCallOnAspect() {
		return callOnAspect;
	}

	public StandardSignalAspect getRedAspect() {
		return redAspect;
	}

	// The banner aspects are the only ones deriveRepeaterAspect returns.
	public StandardSignalAspect getBannerOnAspect() {
		return bannerOnAspect;
	}

	public StandardSignalAspect getBannerOffAspect() {
		return bannerOffAspect;
	}

	public StandardSignalAspect getBannerGreenAspect() {
		return bannerGreenAspect;
	}

}
