/*
 * Defines the CROR signalling system as a service found through the NetBeans Lookup. It builds a
 * fixed set of signal aspects and groups them into aspect sequences, then picks one of those
 * sequences from a route's speeds. The aspect fields are set by field initializers, which run
 * before the constructor body, so the constructor can wire them into one stop sequence, a
 * single-aspect normal sequence and five derivable sequences whose when/sequence rules key on
 * signal type and next signal aspect. getDefaultSequenceForProceed relies on
 * getDefaultSlowSpeedZoneSpeed, and both map speeds onto km/h and mph bands converted to metres
 * per second. getSignalIndication turns an aspect into a speed limit and a braking expectation.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.regulations.signalling.DerivableSignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalAspect;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalIndication;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;
import com.cyrilia.trilogy.regulations.signalling.SignallingSignal;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystem;
import com.cyrilia.trilogy.regulations.signalling.SignallingSystemWithEntryInOccupiedBlock;
import com.cyrilia.trilogy.regulations.signalling.StandardSignalAspect;
import com.cyrilia.trilogy.regulations.signalling.StandardSignalAspectSequence;
import com.cyrilia.trilogy.regulations.speedtypes.model.SpeedType;

import java.util.List;
import java.util.Set;

import org.openide.util.Lookup;
import org.openide.util.lookup.ServiceProvider;
import org.openide.util.lookup.ServiceProviders;

/**
 * CROR signalling system.
 *
 */
@ServiceProviders({@ServiceProvider(service = SignallingSystem.class), @ServiceProvider(service = CanadianSignallingSystem.class)})
public class CanadianSignallingSystem extends AbsoluteBlockSignallingSystem implements SignallingSystem,
		SignallingSystemWithEntryInOccupiedBlock {
	// --------------------------------------------------------------------------
	// Constants
	// --------------------------------------------------------------------------

	private static final double MS_TO_KMH = 3.6;

	// Multiplying metres per second by this factor gives miles per hour, so mph figures are
	// divided by it before they are compared with route speeds, which the code treats as m/s. For
	// example 15 / 2.236936 is about 6.706 m/s. MS_TO_KMH plays the same role for km/h: 24 / 3.6
	// is about 6.667 m/s.
	private static final double MS_TO_MPH = 2.236936;

	// --------------------------------------------------------------------------
	// Static methods
	// --------------------------------------------------------------------------

	public static CanadianSignallingSystem getInstance() {
		// Looks the instance up in the default Lookup, where the @ServiceProviders annotation
		// registers this class under both SignallingSystem and its own type. Lookup.lookup returns
		// null when no registration is found, so callers must handle a null result.
		return Lookup.getDefault().lookup(CanadianSignallingSystem.class);
	}

	// --------------------------------------------------------------------------
	// Member fields
	// --------------------------------------------------------------------------

	private final SignalAspect stop = StandardSignalAspect.stop(STOP, STOP_DN, 390, this);
	// Each aspect factory receives this while the object is still being built. The integer
	// argument falls by 10 per field in declaration order, from 390 on stop to 10 on clear, so no
	// two aspects share a value.
	private final SignalAspect restricting = StandardSignalAspect.approach(RESTRICTING, RESTRICTING_DN, 380, this);
	// Most two-part aspects, including this one, come from StandardSignalAspect.approach. Only the
	// five aspects whose second part is clear use proceed, and the five advance clear aspects use
	// advancedApproach.
	private final SignalAspect slowToStop = StandardSignalAspect.approach(SLOW_TO_STOP, SLOW_TO_STOP_DN, 370, this);
	private final SignalAspect divergingToDiverging = StandardSignalAspect.approach(DIVERGING_TO_DIVERGING,
			DIVERGING_TO_DIVERGING_DN, 360, this);
	// The slow-to aspects together form one next-aspect key in the derivable rules, and
	// slowToClear is the first base aspect of slowSequence.
	private final SignalAspect slowToSlow = StandardSignalAspect.approach(SLOW_TO_SLOW, SLOW_TO_SLOW_DN, 350, this);
	private final SignalAspect divergingToMedium = StandardSignalAspect.approach(DIVERGING_TO_MEDIUM,
			DIVERGING_TO_MEDIUM_DN, 340, this);
	private final SignalAspect slowToMedium = StandardSignalAspect.approach(SLOW_TO_MEDIUM, SLOW_TO_MEDIUM_DN, 330,
			this);
	private final SignalAspect divergingToLimited = StandardSignalAspect.approach(DIVERGING_TO_LIMITED,
			DIVERGING_TO_LIMITED_DN, 320, this);
	private final SignalAspect slowToLimited = StandardSignalAspect.approach(SLOW_TO_LIMITED, SLOW_TO_LIMITED_DN, 310,
			this);
	// One of the five aspects built with proceed, along with divergingToClear, mediumToClear,
	// limitedToClear and clear.
	private final SignalAspect slowToClear = StandardSignalAspect.proceed(SLOW_TO_CLEAR, SLOW_TO_CLEAR_DN, 300, this);
	private final SignalAspect diverging = StandardSignalAspect.approach(DIVERGING, DIVERGING_DN, 290, this);
	private final SignalAspect divergingToStop = StandardSignalAspect.approach(DIVERGING_TO_STOP, DIVERGING_TO_STOP_DN,
			280, this);
	private final SignalAspect divergingToClear = StandardSignalAspect.proceed(DIVERGING_TO_CLEAR,
			DIVERGING_TO_CLEAR_DN, 270, this);
	// The seven medium-to aspects are listed together as a single next-aspect key in every
	// derivable rule set, and mediumToClear heads mediumSequence's base list.
	private final SignalAspect mediumToStop = StandardSignalAspect.approach(MEDIUM_TO_STOP, MEDIUM_TO_STOP_DN, 260,
			this);
	private final SignalAspect mediumToRestricting = StandardSignalAspect.approach(MEDIUM_TO_RESTRICTING,
			MEDIUM_TO_RESTRICTING_DN, 250, this);
	private final SignalAspect mediumToDiverging = StandardSignalAspect.approach(MEDIUM_TO_DIVERGING,
			MEDIUM_TO_DIVERGING_DN, 240, this);
	private final SignalAspect mediumToSlow = StandardSignalAspect.approach(MEDIUM_TO_SLOW, MEDIUM_TO_SLOW_DN, 230,
			this);
	private final SignalAspect mediumToMedium = StandardSignalAspect.approach(MEDIUM_TO_MEDIUM, MEDIUM_TO_MEDIUM_DN,
			220, this);
	private final SignalAspect mediumToLimited = StandardSignalAspect.approach(MEDIUM_TO_LIMITED,
			MEDIUM_TO_LIMITED_DN, 210, this);
	private final SignalAspect mediumToClear = StandardSignalAspect.proceed(MEDIUM_TO_CLEAR, MEDIUM_TO_CLEAR_DN, 200,
			this);
	// The limited-to aspects form the last key in each derivable rule set, and limitedToClear
	// heads limitedSequence's base list.
	private final SignalAspect limitedToStop = StandardSignalAspect.approach(LIMITED_TO_STOP, LIMITED_TO_STOP_DN, 190,
			this);
	private final SignalAspect limitedToRestricting = StandardSignalAspect.approach(LIMITED_TO_RESTRICTING,
			LIMITED_TO_RESTRICTING_DN, 180, this);
	private final SignalAspect limitedToDiverging = StandardSignalAspect.approach(LIMITED_TO_DIVERGING,
			LIMITED_TO_DIVERGING_DN, 170, this);
	private final SignalAspect limitedToSlow = StandardSignalAspect.approach(LIMITED_TO_SLOW, LIMITED_TO_SLOW_DN, 160,
			this);
	private final SignalAspect limitedToMedium = StandardSignalAspect.approach(LIMITED_TO_MEDIUM,
			LIMITED_TO_MEDIUM_DN, 150, this);
	private final SignalAspect limitedToLimited = StandardSignalAspect.approach(LIMITED_TO_LIMITED,
			LIMITED_TO_LIMITED_DN, 140, this);
	private final SignalAspect limitedToClear = StandardSignalAspect.proceed(LIMITED_TO_CLEAR, LIMITED_TO_CLEAR_DN,
			130, this);
	// Each clear-to aspect is the second element of a base aspect list: clearToStop in
	// stopSequence, clearToRestricting in restrictingSequence, and clearToLimited, clearToMedium,
	// clearToSlow and clearToDiverging in the matching derivable sequences.
	private final SignalAspect clearToStop = StandardSignalAspect.approach(CLEAR_TO_STOP, CLEAR_TO_STOP_DN, 120, this);
	private final SignalAspect clearToRestricting = StandardSignalAspect.approach(CLEAR_TO_RESTRICTING,
			CLEAR_TO_RESTRICTING_DN, 110, this);
	private final SignalAspect clearToSlow = StandardSignalAspect.approach(CLEAR_TO_SLOW, CLEAR_TO_SLOW_DN, 100, this);
	private final SignalAspect clearToDiverging = StandardSignalAspect.approach(CLEAR_TO_DIVERGING,
			CLEAR_TO_DIVERGING_DN, 90, this);
	private final SignalAspect clearToMedium = StandardSignalAspect.approach(CLEAR_TO_MEDIUM, CLEAR_TO_MEDIUM_DN, 80,
			this);
	private final SignalAspect clearToLimited = StandardSignalAspect.approach(CLEAR_TO_LIMITED, CLEAR_TO_LIMITED_DN,
			70, this);
	// Advance clear aspects are third in the four-aspect lists, between the clear-to aspect and
	// clear. restrictingSequence has none and lists only three aspects.
	private final SignalAspect advanceClearToStop = StandardSignalAspect.advancedApproach(ADVANCE_CLEAR_TO_STOP,
			ADVANCE_CLEAR_TO_STOP_DN, 60, this);
	private final SignalAspect advanceClearToDiverging = StandardSignalAspect.advancedApproach(
			ADVANCE_CLEAR_TO_DIVERGING, ADVANCE_CLEAR_TO_DIVERGING_DN, 50, this);
	private final SignalAspect advanceClearToSlow = StandardSignalAspect.advancedApproach(ADVANCE_CLEAR_TO_SLOW,
			ADVANCE_CLEAR_TO_SLOW_DN, 40, this);
	private final SignalAspect advanceClearToMedium = StandardSignalAspect.advancedApproach(ADVANCE_CLEAR_TO_MEDIUM,
			ADVANCE_CLEAR_TO_MEDIUM_DN, 30, this);
	private final SignalAspect advanceClearToLimited = StandardSignalAspect.advancedApproach(ADVANCE_CLEAR_TO_LIMITED,
			ADVANCE_CLEAR_TO_LIMITED_DN, 20, this);
	// clear is the last element of every aspect list passed in the constructor and the only aspect
	// of normalSequence.
	private final SignalAspect clear = StandardSignalAspect.proceed(CLEAR, CLEAR_DN, 10, this);

	// All seven sequences are assigned exactly once in the constructor. normalSequence is built
	// right after stopSequence because the limited, medium, slow, diverging and restricting
	// sequences each pass it to withForwardSequence, so it must already be assigned when they are
	// built.
	private final StandardSignalAspectSequence normalSequence;
	// limitedSequence, mediumSequence and slowSequence share one rule layout. First come four
	// rules limited to COMBINED_4_ASPECTS, keyed on clearToSlow/limitedToSlow, the four
	// to-diverging aspects, the three to-restricting aspects and the five to-stop aspects. Then
	// come six rules for COMBINED_3_ASPECTS and COMBINED_4_ASPECTS, keyed on stop, restricting,
	// and the diverging-to, slow-to, medium-to and limited-to families.
	private final StandardSignalAspectSequence limitedSequence;
	// Every rule in mediumSequence that applies only to COMBINED_4_ASPECTS yields a
	// MEDIUM_TO_MEDIUM sub-sequence. The same rules in limitedSequence yield LIMITED_TO_MEDIUM,
	// and in slowSequence they yield SLOW_TO_MEDIUM.
	private final StandardSignalAspectSequence mediumSequence;
	// In slowSequence, the stop, restricting and diverging-to rules all yield a SLOW_TO_STOP
	// sub-sequence, while the slow-to, medium-to and limited-to rules yield SLOW_TO_SLOW,
	// SLOW_TO_MEDIUM and SLOW_TO_LIMITED.
	private final StandardSignalAspectSequence slowSequence;
	// divergingSequence has no rules limited to COMBINED_4_ASPECTS. Its six rules all name both
	// combined signal types and key on stop, restricting, and the diverging-to, slow-to, medium-to
	// and limited-to families.
	private final StandardSignalAspectSequence divergingSequence;
	// restrictingSequence is a derivable sequence with a forward sequence but no when rules. Its
	// base list is restricting, clearToRestricting and clear.
	private final StandardSignalAspectSequence restrictingSequence;
	// stopSequence is a plain StandardSignalAspectSequence of stop, clearToStop,
	// advanceClearToStop and clear. It is the only sequence returned for stop, and
	// getDefaultWarningAspect reads from it.
	private final StandardSignalAspectSequence stopSequence;

	// --------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------

	public CanadianSignallingSystem() {
		/* Stop sequence */
		this.stopSequence = new StandardSignalAspectSequence(STOP, STOP_DN, this, this.stop, this.clearToStop,
				this.advanceClearToStop, this.clear);

		/* Normal sequence */
		this.normalSequence = new StandardSignalAspectSequence(CLEAR, CLEAR_DN, this, this.clear);

		/* Limited sequence */
		this.limitedSequence = new DerivableSignalAspectSequence(LIMITED, LIMITED_DN, this, this.limitedToClear,
				this.clearToLimited, this.advanceClearToLimited, this.clear)
				.withForwardSequence(this.normalSequence)
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.clearToSlow, this.limitedToSlow))
				.sequence(
						new StandardSignalAspectSequence(LIMITED_TO_MEDIUM, LIMITED_TO_MEDIUM_DN, this,
								this.limitedToMedium, this.clearToLimited, this.advanceClearToLimited, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.clearToDiverging, this.limitedToDiverging,
								this.mediumToDiverging, this.divergingToDiverging))
				.sequence(
						new StandardSignalAspectSequence(LIMITED_TO_MEDIUM, LIMITED_TO_MEDIUM_DN, this,
								this.limitedToMedium, this.clearToLimited, this.advanceClearToLimited, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.clearToRestricting,
								this.limitedToRestricting, this.mediumToRestricting))
				.sequence(
						new StandardSignalAspectSequence(LIMITED_TO_MEDIUM, LIMITED_TO_MEDIUM_DN, this,
								this.limitedToMedium, this.clearToLimited, this.advanceClearToLimited, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.slowToStop, this.divergingToStop,
								this.mediumToStop, this.limitedToStop, this.clearToStop))
				.sequence(
						new StandardSignalAspectSequence(LIMITED_TO_MEDIUM, LIMITED_TO_MEDIUM_DN, this,
								this.limitedToMedium, this.clearToLimited, this.advanceClearToLimited, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS), DerivableSignalAspectSequence.nextSignalAspect(this.stop))
				.sequence(
						new StandardSignalAspectSequence(LIMITED_TO_STOP, LIMITED_TO_STOP_DN, this,
								this.limitedToStop, this.clearToLimited, this.advanceClearToLimited, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS), DerivableSignalAspectSequence.nextSignalAspect(this.restricting))
				.sequence(
						new StandardSignalAspectSequence(LIMITED_TO_RESTRICTING, LIMITED_TO_RESTRICTING_DN, this,
								this.limitedToRestricting, this.clearToLimited, this.advanceClearToLimited, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.divergingToClear, this.divergingToDiverging,
								this.divergingToLimited, this.divergingToMedium, this.divergingToStop))
				.sequence(
						new StandardSignalAspectSequence(LIMITED_TO_DIVERGING, LIMITED_TO_DIVERGING_DN, this,
								this.limitedToDiverging, this.clearToLimited, this.advanceClearToLimited, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.slowToClear, this.slowToLimited,
								this.slowToMedium, this.slowToSlow, this.slowToStop))
				.sequence(
						new StandardSignalAspectSequence(LIMITED_TO_SLOW, LIMITED_TO_SLOW_DN, this, this.limitedToSlow,
								this.clearToLimited, this.advanceClearToLimited, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.mediumToClear, this.mediumToDiverging,
								this.mediumToLimited, this.mediumToMedium, this.mediumToSlow,
								this.mediumToRestricting, this.mediumToStop))
				.sequence(
						new StandardSignalAspectSequence(LIMITED_TO_MEDIUM, LIMITED_TO_MEDIUM_DN, this,
								this.limitedToMedium, this.clearToLimited, this.advanceClearToLimited, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.limitedToClear, this.limitedToDiverging,
								this.limitedToLimited, this.limitedToMedium, this.limitedToSlow, this.limitedToStop))
				.sequence(
						new StandardSignalAspectSequence(LIMITED_TO_LIMITED, LIMITED_TO_LIMITED_DN, this,
								this.limitedToLimited, this.clearToLimited, this.advanceClearToLimited, this.clear));

		/* Medium sequence */
		this.mediumSequence = new DerivableSignalAspectSequence(MEDIUM, MEDIUM_DN, this, this.mediumToClear,
				this.clearToMedium, this.advanceClearToMedium, this.clear).withForwardSequence(this.normalSequence)
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.clearToSlow, this.limitedToSlow))
				.sequence(
						new StandardSignalAspectSequence(MEDIUM_TO_MEDIUM, MEDIUM_TO_MEDIUM_DN, this,
								this.mediumToMedium, this.clearToMedium, this.advanceClearToMedium, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.clearToDiverging, this.limitedToDiverging,
								this.mediumToDiverging, this.divergingToDiverging))
				.sequence(
						new StandardSignalAspectSequence(MEDIUM_TO_MEDIUM, MEDIUM_TO_MEDIUM_DN, this,
								this.mediumToMedium, this.clearToMedium, this.advanceClearToMedium, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.clearToRestricting,
								this.limitedToRestricting, this.mediumToRestricting))
				.sequence(
						new StandardSignalAspectSequence(MEDIUM_TO_MEDIUM, MEDIUM_TO_MEDIUM_DN, this,
								this.mediumToMedium, this.clearToMedium, this.advanceClearToMedium, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.slowToStop, this.divergingToStop,
								this.mediumToStop, this.limitedToStop, this.clearToStop))
				.sequence(
						new StandardSignalAspectSequence(MEDIUM_TO_MEDIUM, MEDIUM_TO_MEDIUM_DN, this,
								this.mediumToMedium, this.clearToMedium, this.advanceClearToMedium, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS), DerivableSignalAspectSequence.nextSignalAspect(this.stop))
				.sequence(
						new StandardSignalAspectSequence(MEDIUM_TO_STOP, MEDIUM_TO_STOP_DN, this, this.mediumToStop,
								this.clearToMedium, this.advanceClearToMedium, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS), DerivableSignalAspectSequence.nextSignalAspect(this.restricting))
				.sequence(
						new StandardSignalAspectSequence(MEDIUM_TO_RESTRICTING, MEDIUM_TO_RESTRICTING_DN, this,
								this.mediumToRestricting, this.clearToMedium, this.advanceClearToMedium, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.divergingToClear, this.divergingToDiverging,
								this.divergingToLimited, this.divergingToMedium, this.divergingToStop))
				.sequence(
						new StandardSignalAspectSequence(MEDIUM_TO_DIVERGING, MEDIUM_TO_DIVERGING_DN, this,
								this.mediumToDiverging, this.clearToMedium, this.advanceClearToMedium, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.slowToClear, this.slowToLimited,
								this.slowToMedium, this.slowToSlow, this.slowToStop))
				.sequence(
						new StandardSignalAspectSequence(MEDIUM_TO_SLOW, MEDIUM_TO_SLOW_DN, this, this.mediumToSlow,
								this.clearToMedium, this.advanceClearToMedium, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.mediumToClear, this.mediumToDiverging,
								this.mediumToLimited, this.mediumToMedium, this.mediumToSlow, this.mediumToRestricting,
								this.mediumToStop))
				.sequence(
						new StandardSignalAspectSequence(MEDIUM_TO_MEDIUM, MEDIUM_TO_MEDIUM_DN, this,
								this.mediumToMedium, this.clearToMedium, this.advanceClearToMedium, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.limitedToClear, this.limitedToDiverging,
								this.limitedToLimited, this.limitedToMedium, this.limitedToSlow, this.limitedToStop))
				.sequence(
						new StandardSignalAspectSequence(MEDIUM_TO_LIMITED, MEDIUM_TO_LIMITED_DN, this,
								this.mediumToLimited, this.clearToMedium, this.advanceClearToMedium, this.clear));

		/* Slow sequence */
		this.slowSequence = new DerivableSignalAspectSequence(SLOW, SLOW_DN, this, this.slowToClear, this.clearToSlow,
				this.advanceClearToSlow, this.clear).withForwardSequence(this.normalSequence)
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.clearToSlow, this.limitedToSlow))
				.sequence(
						new StandardSignalAspectSequence(SLOW_TO_MEDIUM, SLOW_TO_MEDIUM_DN, this, this.slowToMedium,
								this.clearToMedium, this.advanceClearToMedium, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.clearToDiverging, this.limitedToDiverging,
								this.mediumToDiverging, this.divergingToDiverging))
				.sequence(
						new StandardSignalAspectSequence(SLOW_TO_MEDIUM, SLOW_TO_MEDIUM_DN, this, this.slowToMedium,
								this.clearToMedium, this.advanceClearToMedium, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.clearToRestricting,
								this.limitedToRestricting, this.mediumToRestricting))
				.sequence(
						new StandardSignalAspectSequence(SLOW_TO_MEDIUM, SLOW_TO_MEDIUM_DN, this, this.slowToMedium,
								this.clearToMedium, this.advanceClearToMedium, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.slowToStop, this.divergingToStop,
								this.mediumToStop, this.limitedToStop, this.clearToStop))
				.sequence(
						new StandardSignalAspectSequence(SLOW_TO_MEDIUM, SLOW_TO_MEDIUM_DN, this, this.slowToMedium,
								this.clearToMedium, this.advanceClearToMedium, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS), DerivableSignalAspectSequence.nextSignalAspect(this.stop))
				.sequence(
						new StandardSignalAspectSequence(SLOW_TO_STOP, SLOW_TO_STOP_DN, this, this.slowToStop,
								this.clearToSlow, this.advanceClearToSlow, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS), DerivableSignalAspectSequence.nextSignalAspect(this.restricting))
				.sequence(
						new StandardSignalAspectSequence(SLOW_TO_STOP, SLOW_TO_STOP_DN, this, this.slowToStop,
								this.clearToSlow, this.advanceClearToSlow, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.divergingToClear, this.divergingToDiverging,
								this.divergingToLimited, this.divergingToMedium, this.divergingToStop))
				.sequence(
						new StandardSignalAspectSequence(SLOW_TO_STOP, SLOW_TO_STOP_DN, this, this.slowToStop,
								this.clearToSlow, this.advanceClearToSlow, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.slowToClear, this.slowToLimited,
								this.slowToMedium, this.slowToSlow, this.slowToStop))
				.sequence(
						new StandardSignalAspectSequence(SLOW_TO_SLOW, SLOW_TO_SLOW_DN, this, this.slowToSlow,
								this.clearToSlow, this.advanceClearToSlow, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.mediumToClear, this.mediumToDiverging,
								this.mediumToLimited, this.mediumToMedium, this.mediumToSlow, this.mediumToRestricting,
								this.mediumToStop))
				.sequence(
						new StandardSignalAspectSequence(SLOW_TO_MEDIUM, SLOW_TO_MEDIUM_DN, this, this.slowToMedium,
								this.clearToSlow, this.advanceClearToSlow, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.limitedToClear, this.limitedToDiverging,
								this.limitedToLimited, this.limitedToMedium, this.limitedToSlow, this.limitedToStop))
				.sequence(
						new StandardSignalAspectSequence(SLOW_TO_LIMITED, SLOW_TO_LIMITED_DN, this,
								this.slowToLimited, this.clearToSlow, this.advanceClearToSlow, this.clear));

		/* Diverging sequence */
		this.divergingSequence = new DerivableSignalAspectSequence(DIVERGING, DIVERGING_DN, this,
				this.divergingToClear, this.clearToDiverging, this.advanceClearToDiverging, this.clear)
				.withForwardSequence(this.normalSequence)
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS), DerivableSignalAspectSequence.nextSignalAspect(this.stop))
				.sequence(
						new StandardSignalAspectSequence(DIVERGING_TO_STOP, DIVERGING_TO_STOP_DN, this,
								this.divergingToStop, this.clearToDiverging, this.advanceClearToDiverging, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS), DerivableSignalAspectSequence.nextSignalAspect(this.restricting))
				.sequence(
						new StandardSignalAspectSequence(SLOW_TO_STOP, SLOW_TO_STOP, this, this.slowToStop,
								this.clearToDiverging, this.advanceClearToDiverging, this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.divergingToClear, this.divergingToDiverging,
								this.divergingToLimited, this.divergingToMedium, this.divergingToStop))
				.sequence(
						new StandardSignalAspectSequence(DIVERGING_TO_DIVERGING, DIVERGING_TO_DIVERGING_DN, this,
								this.divergingToDiverging, this.clearToDiverging, this.advanceClearToDiverging,
								this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.slowToClear, this.slowToLimited,
								this.slowToMedium, this.slowToSlow, this.slowToStop))
				.sequence(
						new StandardSignalAspectSequence(DIVERGING_TO_DIVERGING, DIVERGING_TO_DIVERGING_DN, this,
								this.divergingToDiverging, this.clearToDiverging, this.advanceClearToDiverging,
								this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.mediumToClear, this.mediumToDiverging,
								this.mediumToLimited, this.mediumToMedium, this.mediumToSlow, this.mediumToRestricting,
								this.mediumToStop))
				.sequence(
						new StandardSignalAspectSequence(DIVERGING_TO_MEDIUM, DIVERGING_TO_MEDIUM_DN, this,
								this.divergingToMedium, this.clearToDiverging, this.advanceClearToDiverging,
								this.clear))
				.when(DerivableSignalAspectSequence.signalType(SignalType.COMBINED_3_ASPECTS,
						SignalType.COMBINED_4_ASPECTS),
						DerivableSignalAspectSequence.nextSignalAspect(this.limitedToClear, this.limitedToDiverging,
								this.limitedToLimited, this.limitedToMedium, this.limitedToSlow, this.limitedToStop))
				.sequence(
						new StandardSignalAspectSequence(DIVERGING_TO_STOP, DIVERGING_TO_STOP_DN, this,
								this.divergingToLimited, this.clearToDiverging, this.advanceClearToDiverging,
								this.clear));

		/* Restricting sequence */
		this.restrictingSequence = new DerivableSignalAspectSequence(RESTRICTING, RESTRICTING_DN, this,
				this.restricting, this.clearToRestricting, this.clear).withForwardSequence(this.normalSequence);
	}

	// --------------------------------------------------------------------------
	// Overridden methods
	// --------------------------------------------------------------------------

	@Override
	public boolean isCustomAspectSequence() {
		// Returns true on every call and reads no state.
		return true;
	}

	// Three signal types are advertised, but the when clauses in the constructor name only
	// COMBINED_3_ASPECTS and COMBINED_4_ASPECTS.
	@Override
	public Set<SignalType> getSupportedSignals() {
		return ImmutableSet.of(SignalType.MAIN_2_ASPECTS, SignalType.COMBINED_3_ASPECTS, SignalType.COMBINED_4_ASPECTS);
	}

	// getCode and getDisplayName return the same fixed string, while getShortDescription gives the
	// spelled-out name.
	@Override
	public String getCode() {
		return "CROR";
	}

	@Override
	public String getDisplayName() {
		return "CROR";
	}

	@Override
	public String getShortDescription() {
		return "Canadian Rail Operating Rules";
	}

	// Asks stopSequence for its first aspect and returns that aspect's next aspect. stopSequence
	// was built from stop, clearToStop, advanceClearToStop and clear in that order, so the result
	// depends on how StandardSignalAspectSequence links those four.
	@Override
	protected SignalAspect getDefaultWarningAspect() {
		return this.stopSequence.getFirstAspect().getNextAspect();
	}

	// Returns an immutable list holding each of the 39 aspect fields exactly once. The grouping
	// follows declaration order, except that the advance clear group comes before the clear-to
	// group and clear is last.
	@Override
	public List<SignalAspect> getAllAspects() {
		return ImmutableList.of(
				/* Stop */
				this.stop, this.restricting, this.slowToStop,
				/* Diverging to diverging */
				this.divergingToDiverging, this.slowToSlow,
				/* Diverging to medium */
				this.divergingToMedium, this.slowToMedium,
				/* Diverging to limited */
				this.divergingToLimited, this.slowToLimited, this.slowToClear,
				/* Diverging */
				this.diverging, this.divergingToStop, this.divergingToClear,
				/* Medium */
				this.mediumToStop, this.mediumToRestricting, this.mediumToDiverging, this.mediumToSlow,
				this.mediumToMedium, this.mediumToLimited, this.mediumToClear,
				/* Limited */
				this.limitedToStop, this.limitedToRestricting, this.limitedToDiverging, this.limitedToSlow,
				this.limitedToMedium, this.limitedToLimited, this.limitedToClear,
				/* Advance clear */
				this.advanceClearToStop, this.advanceClearToDiverging, this.advanceClearToSlow,
				this.advanceClearToMedium, this.advanceClearToLimited,
				/* Clear */
				this.clearToStop, this.clearToRestricting, this.clearToSlow, this.clearToDiverging, this.clearToMedium,
				this.clearToLimited, this.clear);
	}

	// Offers the six proceed sequences, with normalSequence first. stopSequence is left out here
	// because getSequencesForStop supplies it.
	@Override
	public List<? extends SignalAspectSequence> getSequencesForProceed() {
		return ImmutableList.of(this.normalSequence, this.limitedSequence, this.mediumSequence, this.slowSequence,
				this.divergingSequence, this.restrictingSequence);
	}

	// Maps a route to a speed ceiling in m/s, or to positive infinity when none applies. Otherwise
	// the route's minimum speed limit is tested against ascending bands. A band accepts a speed
	// that is within either its km/h bound or its mph bound, so the looser of the two decides, and
	// the first matching band returns its km/h bound converted to m/s.
	@Override
	public double getDefaultSlowSpeedZoneSpeed(SignallingRoute route) {
		if (route.isDivergingOrConverging() == false) {
			// Routes that neither diverge nor converge never get a slow speed zone. On infinity,
			// getDefaultSequenceForProceed returns normalSequence without comparing any speeds.
			return Double.POSITIVE_INFINITY;
		}
		// Example: an interlocking route with a minimum limit of 6.7 m/s fails 24 / 3.6 ≈ 6.667
		// but passes 15 / 2.236936 ≈ 6.706, so the first branch returns 6.667 m/s.
		final double minimumSpeedLimitOnRoute = route.getMinimumSpeedLimit();
		// The lowest band depends on the interlocking flag: 24 km/h or 15 mph for interlocking
		// routes, 32 km/h or 20 mph otherwise. The two conditions exclude each other, so at most
		// one of them can match.
		if (route.isInterlockingRoute()
				&& (minimumSpeedLimitOnRoute <= 24.0 / MS_TO_KMH || minimumSpeedLimitOnRoute <= 15 / MS_TO_MPH)) {
			// Returns 24 km/h, about 6.667 m/s, even when the limit passed only the slightly
			// higher mph bound.
			return 24.0 / MS_TO_KMH;
		}
		else if (route.isInterlockingRoute() == false
				&& (minimumSpeedLimitOnRoute <= 32.0 / MS_TO_KMH || minimumSpeedLimitOnRoute <= 20 / MS_TO_MPH)) {
			// Non-interlocking band: 32 / 3.6 ≈ 8.889 m/s or 20 / 2.236936 ≈ 8.941 m/s, and the
			// method returns 8.889.
			return 32.0 / MS_TO_KMH;
		}
		else if (minimumSpeedLimitOnRoute <= 40.0 / MS_TO_KMH || minimumSpeedLimitOnRoute <= 25 / MS_TO_MPH) {
			// From here the bands apply to both kinds of route. Example: an interlocking route at
			// 8 m/s fails the first branch (8 > 6.706), cannot enter the non-interlocking one, and
			// passes 40 / 3.6 ≈ 11.11 (or 25 mph ≈ 11.18), so the method returns 11.11 m/s.
			return 40.0 / MS_TO_KMH;
		}
		else if (minimumSpeedLimitOnRoute <= 48.0 / MS_TO_KMH || minimumSpeedLimitOnRoute <= 30 / MS_TO_MPH) {
			// Band bounds are 48 / 3.6 ≈ 13.33 m/s or 30 / 2.236936 ≈ 13.41 m/s.
			return 48.0 / MS_TO_KMH;
		}
		else if (minimumSpeedLimitOnRoute <= 72.0 / MS_TO_KMH || minimumSpeedLimitOnRoute <= 45 / MS_TO_MPH) {
			// Band bounds are 72 / 3.6 = 20.0 m/s or 45 / 2.236936 ≈ 20.12 m/s.
			return 72.0 / MS_TO_KMH;
		}
		else {
			// A minimum limit above about 20.12 m/s gives no slow speed zone. So does NaN, because
			// every <= comparison with NaN is false.
			return Double.POSITIVE_INFINITY;
		}
	}

	// Chooses a proceed sequence from the route's explicit proceed speed, or from
	// getDefaultSlowSpeedZoneSpeed when that is null. The speed is first compared with the route's
	// maximum speed. After that it goes through the same bands as the slow speed zone, which map
	// slowest to fastest onto the slow, diverging, medium and limited sequences.
	@Override
	public SignalAspectSequence getDefaultSequenceForProceed(SignallingRoute route) {
		// Boxed so that null can mean the route sets no proceed speed of its own.
		Double proceedSpeed = route.getProceedAspectSequenceSpeed();
		if (proceedSpeed == null) {
			final double defaultProceedSpeed = getDefaultSlowSpeedZoneSpeed(route);
			// An infinite default means no slow speed zone applies, so the normal sequence is
			// returned before any band is tested.
			if (Double.isInfinite(defaultProceedSpeed)) {
				return this.normalSequence;
			}
			// A defaulted speed falls back into the band it came from. For example, 40 / 3.6 ≈
			// 11.11 m/s maps to divergingSequence unless the route's maximum speed is at or below
			// it.
			proceedSpeed = defaultProceedSpeed;
		}

		// proceedSpeed is non-null here because the null case was replaced above, so unboxing it
		// cannot throw. A speed at or above the route's maximum needs no restricted sequence.
		if (proceedSpeed >= route.getMaximumSpeed()) {
			return this.normalSequence;
		}
		// Example: on an interlocking route with a maximum of 20 m/s, a proceed speed of 6.7 m/s
		// passes 15 / 2.236936 ≈ 6.706 and gets slowSequence. The same speed on a non-interlocking
		// route passes the looser 8.94 m/s bound of the next branch and also gets slowSequence.
		if (route.isInterlockingRoute()
				&& (proceedSpeed <= 24.0 / MS_TO_KMH || proceedSpeed <= 15 / MS_TO_MPH)) {
			return this.slowSequence;
		}
		else if (route.isInterlockingRoute() == false
				&& (proceedSpeed <= 32.0 / MS_TO_KMH || proceedSpeed <= 20 / MS_TO_MPH)) {
			return this.slowSequence;
		}
		else if (proceedSpeed <= 40.0 / MS_TO_KMH || proceedSpeed <= 25 / MS_TO_MPH) {
			// Example: 8 m/s on an interlocking route misses both slow branches, then passes 40 /
			// 3.6 ≈ 11.11, so it gets divergingSequence.
			return this.divergingSequence;
		}
		else if (proceedSpeed <= 48.0 / MS_TO_KMH || proceedSpeed <= 30 / MS_TO_MPH) {
			// Speeds up to about 13.41 m/s land here. For example, 12 m/s on any route gets
			// mediumSequence.
			return this.mediumSequence;
		}
		else if (proceedSpeed <= 72.0 / MS_TO_KMH || proceedSpeed <= 45 / MS_TO_MPH) {
			// Speeds up to about 20.12 m/s get limitedSequence.
			return this.limitedSequence;
		}
		else {
			// Faster proceed speeds, and NaN, fall through to the normal sequence.
			return this.normalSequence;
		}
	}

	// Only stopSequence is offered for stop, the same instance that getDefaultSequenceForStop
	// returns.
	@Override
	public List<? extends SignalAspectSequence> getSequencesForStop() {
		return ImmutableList.of(this.stopSequence);
	}

	// Ignores the signal argument and returns stopSequence on every call.
	@Override
	public SignalAspectSequence getDefaultSequenceForStop(SignallingSignal signal) {
		return this.stopSequence;
	}

	// Builds the indication from a fresh builder. For stop it sets a speed limit of 0 at the
	// signal and expects braking. The six aspects whose code ends in -X only expect braking. Any
	// other aspect is built with no additions.
	@Override
	public SignalIndication getSignalIndication(SignalAspect signalAspect, SpeedType trainsetSpeedType, Train train,
			SignallingRoute outgoingRoute) {
		// Every builder call is assigned back to builder, so the code works whether the builder
		// changes itself or returns a new instance.
		SignalIndication.Builder builder = SignalIndication.builder();

		// The two checks are separate ifs rather than else-if, so an aspect that matched both
		// lists would get both sets of settings.
		if (signalAspect.matches(stop)) {
			builder = builder.withSpeedLimitAtSignal(0.0).expectBraking();
		}

		// These are the six to-stop aspects, including the advance clear one.
		if (signalAspect.matches(slowToStop, divergingToStop, mediumToStop, limitedToStop, clearToStop,
				advanceClearToStop)) {
			builder = builder.expectBraking();
		}

		return builder.build();
	}

	// --------------------------------------------------------------------------
	// Getters
	// --------------------------------------------------------------------------

	public SignalAspect getStop() {
		// The getters return the shared aspect instances, which callers can pass to matches the
		// way getSignalIndication does.
		return this.stop;
	}

	public SignalAspect getRestricting() {
		return this.restricting;
	}

	public SignalAspect getSlowToStop() {
		return this.slowToStop;
	}

	public SignalAspect getDivergingToDiverging() {
		return this.divergingToDiverging;
	}

	public SignalAspect getSlowToSlow() {
		return this.slowToSlow;
	}

	public SignalAspect getDivergingToMedium() {
		return this.divergingToMedium;
	}

	public SignalAspect getSlowToMedium() {
		return this.slowToMedium;
	}

	public SignalAspect getDivergingToLimited() {
		return this.divergingToLimited;
	}

	public SignalAspect getSlowToLimited() {
		return this.slowToLimited;
	}

	public SignalAspect getSlowToClear() {
		return this.slowToClear;
	}

	public SignalAspect getDiverging() {
		return this.diverging;
	}

	public SignalAspect getDivergingToStop() {
		return this.divergingToStop;
	}

	public SignalAspect getDivergingToClear() {
		return this.divergingToClear;
	}

	public SignalAspect getMediumToStop() {
		return this.mediumToStop;
	}

	public SignalAspect getMediumToRestricting() {
		return this.mediumToRestricting;
	}

	public SignalAspect getMediumToDiverging() {
		return this.mediumToDiverging;
	}

	public SignalAspect getMediumToSlow() {
		return this.mediumToSlow;
	}

	public SignalAspect getMediumToMedium() {
		return this.mediumToMedium;
	}

	public SignalAspect getMediumToLimited() {
		return this.mediumToLimited;
	}

	public SignalAspect getMediumToClear() {
		return this.mediumToClear;
	}

	public SignalAspect getLimitedToStop() {
		return this.limitedToStop;
	}

	public SignalAspect getLimitedToRestricting() {
		return this.limitedToRestricting;
	}

	public SignalAspect getLimitedToDiverging() {
		return this.limitedToDiverging;
	}

	public SignalAspect getLimitedToSlow() {
		return this.limitedToSlow;
	}

	public SignalAspect getLimitedToMedium() {
		return this.limitedToMedium;
	}

	public SignalAspect getLimitedToLimited() {
		return this.limitedToLimited;
	}

	public SignalAspect getLimitedToClear() {
		return this.limitedToClear;
	}

	public SignalAspect getAdvanceClearToStop() {
		return this.advanceClearToStop;
	}

	public SignalAspect getAdvanceClearToDiverging() {
		return this.advanceClearToDiverging;
	}

	public SignalAspect getAdvanceClearToSlow() {
		return this.advanceClearToSlow;
	}

	public SignalAspect getAdvanceClearToMedium() {
		return this.advanceClearToMedium;
	}

	public SignalAspect getAdvanceClearToLimited() {
		return this.advanceClearToLimited;
	}

	public SignalAspect getClearToStop() {
		return this.clearToStop;
	}

	public SignalAspect getClearToRestricting() {
		return this.clearToRestricting;
	}

	public SignalAspect getClearToSlow() {
		return this.clearToSlow;
	}

	public SignalAspect getClearToDiverging() {
		return this.clearToDiverging;
	}

	public SignalAspect getClearToMedium() {
		return this.clearToMedium;
	}

	public SignalAspect getClearToLimited() {
		return this.clearToLimited;
	}

	public SignalAspect getClear() {
		return this.clear;
	}

	// Returns the single-aspect clear sequence. It is also the fallback of
	// getDefaultSequenceForProceed and the forward sequence of each derivable sequence.
	public StandardSignalAspectSequence getNormalSequence() {
		return this.normalSequence;
	}

	// Declared as StandardSignalAspectSequence, although this field and the next four hold the
	// result of a DerivableSignalAspectSequence chain.
	public StandardSignalAspectSequence getLimitedSequence() {
		return this.limitedSequence;
	}

	public StandardSignalAspectSequence getMediumSequence() {
		return this.mediumSequence;
	}

	public StandardSignalAspectSequence getSlowSequence() {
		return this.slowSequence;
	}

	public StandardSignalAspectSequence getDivergingSequence() {
		return this.divergingSequence;
	}

	public StandardSignalAspectSequence getRestrictingSequence() {
		return this.restrictingSequence;
	}

	// Returns the same instance that getSequencesForStop wraps and getDefaultSequenceForStop
	// returns.
	public StandardSignalAspectSequence getStopSequence() {
		return this.stopSequence;
	}

	// --------------------------------------------------------------------------
	// Constants
	// --------------------------------------------------------------------------

	public static final String STOP = "X";

	// Each aspect code is paired with a _DN display name, and both are passed together to the
	// aspect factories and sequence constructors above.
	public static final String STOP_DN = "Stop";

	// RESTRICTING names both the restricting aspect and restrictingSequence, as STOP does for stop
	// and stopSequence.
	public static final String RESTRICTING = "R";

	public static final String RESTRICTING_DN = "Restricting";

	// Two-part codes join the codes of their parts with a hyphen; for example, S-X joins the SLOW
	// code "S" and the STOP code "X".
	public static final String SLOW_TO_STOP = "S-X";

	public static final String SLOW_TO_STOP_DN = "Slow to stop";

	public static final String SLOW_TO_RESTRICTING = "S-R";

	public static final String SLOW_TO_RESTRICTING_DN = "Slow to restricting";

	public static final String DIVERGING_TO_DIVERGING = "DV-DV";

	public static final String DIVERGING_TO_DIVERGING_DN = "Diverging to diverging";

	public static final String SLOW_TO_SLOW = "S-S";

	public static final String SLOW_TO_SLOW_DN = "Slow to slow";

	public static final String DIVERGING_TO_MEDIUM = "DV-M";

	public static final String DIVERGING_TO_MEDIUM_DN = "Diverging to medium";

	public static final String SLOW_TO_MEDIUM = "S-M";

	public static final String SLOW_TO_MEDIUM_DN = "Slow to medium";

	public static final String DIVERGING_TO_LIMITED = "DV-L";

	public static final String DIVERGING_TO_LIMITED_DN = "Diverging to limited";

	public static final String SLOW_TO_LIMITED = "S-L";

	public static final String SLOW_TO_LIMITED_DN = "Slow to limited";

	public static final String SLOW_TO_CLEAR = "S-C";

	public static final String SLOW_TO_CLEAR_DN = "Slow to clear";

	// DIVERGING names both the diverging aspect and divergingSequence.
	public static final String DIVERGING = "DV";

	public static final String DIVERGING_DN = "Diverging";

	public static final String DIVERGING_TO_STOP = "DV-X";

	public static final String DIVERGING_TO_STOP_DN = "Diverging to stop";

	public static final String DIVERGING_TO_CLEAR = "DV-C";

	public static final String DIVERGING_TO_CLEAR_DN = "Diverging to clear";

	public static final String MEDIUM_TO_STOP = "M-X";

	public static final String MEDIUM_TO_STOP_DN = "Medium to stop";

	public static final String MEDIUM_TO_RESTRICTING = "M-R";

	public static final String MEDIUM_TO_RESTRICTING_DN = "Medium to restricting";

	public static final String MEDIUM_TO_DIVERGING = "M-DV";

	public static final String MEDIUM_TO_DIVERGING_DN = "Medium to diverging";

	public static final String MEDIUM_TO_SLOW = "M-S";

	public static final String MEDIUM_TO_SLOW_DN = "Medium to slow";

	public static final String MEDIUM_TO_MEDIUM = "M-M";

	public static final String MEDIUM_TO_MEDIUM_DN = "Medium to medium";

	public static final String MEDIUM_TO_LIMITED = "M-L";

	public static final String MEDIUM_TO_LIMITED_DN = "Medium to limited";

	public static final String MEDIUM_TO_CLEAR = "M-C";

	public static final String MEDIUM_TO_CLEAR_DN = "Medium to clear";

	public static final String LIMITED_TO_STOP = "L-X";

	public static final String LIMITED_TO_STOP_DN = "Limited to stop";

	public static final String LIMITED_TO_RESTRICTING = "L-R";

	public static final String LIMITED_TO_RESTRICTING_DN = "Limited to restricting";

	public static final String LIMITED_TO_DIVERGING = "L-DV";

	public static final String LIMITED_TO_DIVERGING_DN = "Limited to diverging";

	public static final String LIMITED_TO_SLOW = "L-S";

	public static final String LIMITED_TO_SLOW_DN = "Limited to slow";

	public static final String LIMITED_TO_MEDIUM = "L-M";

	public static final String LIMITED_TO_MEDIUM_DN = "Limited to medium";

	public static final String LIMITED_TO_LIMITED = "L-L";

	public static final String LIMITED_TO_LIMITED_DN = "Limited to limited";

	public static final String LIMITED_TO_CLEAR = "L-C";

	public static final String LIMITED_TO_CLEAR_DN = "Limited to clear";

	// Advance clear codes follow the same hyphen pattern, with AC as the first part.
	public static final String ADVANCE_CLEAR_TO_STOP = "AC-X";

	public static final String ADVANCE_CLEAR_TO_STOP_DN = "Advance clear to stop";

	public static final String ADVANCE_CLEAR_TO_DIVERGING = "AC-DV";

	public static final String ADVANCE_CLEAR_TO_DIVERGING_DN = "Advance clear to diverging";

	public static final String ADVANCE_CLEAR_TO_SLOW = "AC-S";

	public static final String ADVANCE_CLEAR_TO_SLOW_DN = "Advance clear to slow";

	public static final String ADVANCE_CLEAR_TO_MEDIUM = "AC-M";

	public static final String ADVANCE_CLEAR_TO_MEDIUM_DN = "Advance clear to medium";

	public static final String ADVANCE_CLEAR_TO_LIMITED = "AC-L";

	public static final String ADVANCE_CLEAR_TO_LIMITED_DN = "Advance clear to limited";

	public static final String CLEAR_TO_STOP = "C-X";

	public static final String CLEAR_TO_STOP_DN = "Clear to stop";

	public static final String CLEAR_TO_RESTRICTING = "C-R";

	public static final String CLEAR_TO_RESTRICTING_DN = "Clear to restricting";

	public static final String CLEAR_TO_SLOW = "C-S";

	public static final String CLEAR_TO_SLOW_DN = "Clear to slow";

	public static final String CLEAR_TO_DIVERGING = "C-DV";

	public static final String CLEAR_TO_DIVERGING_DN = "Clear to diverging";

	public static final String CLEAR_TO_MEDIUM = "C-M";

	public static final String CLEAR_TO_MEDIUM_DN = "Clear to medium";

	public static final String CLEAR_TO_LIMITED = "C-L";

	public static final String CLEAR_TO_LIMITED_DN = "Clear to limited";

	// CLEAR names both the clear aspect and normalSequence.
	public static final String CLEAR = "C";

	public static final String CLEAR_DN = "Clear";

	// LIMITED, MEDIUM and SLOW name only the derivable sequences, and no aspect field is built
	// from any of them alone.
	public static final String LIMITED = "L";

	public static final String LIMITED_DN = "Limited";

	public static final String MEDIUM = "M";

	public static final String MEDIUM_DN = "Medium";

	public static final String SLOW = "S";

	public static final String SLOW_DN = "Slow";

}
