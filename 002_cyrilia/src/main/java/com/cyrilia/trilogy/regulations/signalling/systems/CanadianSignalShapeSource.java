/*
 * Builds the searchlight signal shapes for the Canadian signalling system, with the lamp states
 * each head shows for each aspect a shape supports. Each shape field is created through the
 * inherited addShape, given a name, a description and a head count. A chain of withAspect calls
 * then pairs an aspect, taken from the inherited signallingSystem, with a lambda that sets a
 * colour and a fixed or flashing state for each numbered head. The constructor passes
 * CanadianSignallingSystem.getInstance() and the OFF colour to the superclass, and every field
 * below depends on what that call sets up.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.cyrilia.trilogy.regulations.signalling.SearchlightSignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.SignalShapeSource;

import java.awt.Color;

/**
 * CanadianSignallingSystem is the type argument for the searchlight base. Every aspect getter
 * called on the inherited signallingSystem below, such as getClearToDiverging, belongs to that
 * system.
 */
public class CanadianSignalShapeSource extends SearchlightSignalShapeSource<CanadianSignallingSystem> implements SignalShapeSource {

	/**
	 * Each colour comes from a packed 0xRRGGBB value through java.awt.Color(int), so it is fully
	 * opaque. For example, 0x40FF00 gives red 64, green 255 and blue 0.
	 */
	protected static final Color GREEN = new Color(0x40FF00);
	/**
	 * 0xFFED00 gives red 255, green 237 and blue 0. Every yellow lamp in the tables uses it,
	 * whether fixed or flashing.
	 */
	protected static final Color YELLOW = new Color(0xFFED00);
	/**
	 * Red 255, green 0 and blue 8. The tables use it steady, as on the lower heads of Clear, and
	 * also flashing, as on the third head of ClearToRestricting in 3H.
	 */
	protected static final Color RED = new Color(0xFF0008);
	/**
	 * A dark grey of 34, 34, 34. It goes only to the superclass constructor and is never used in
	 * an aspect table here.
	 */
	protected static final Color OFF = new Color(0x222222);

	/**
	 * Has one head, matching the count of 1, so each lambda sets only head 1. It carries three
	 * aspects: fixed green for Clear, fixed yellow for ClearToStop and flashing yellow for
	 * AdvanceClearToStop. ClearToStop and AdvanceClearToStop differ only in flashing versus fixed.
	 * The value the field holds is whatever the last withAspect in the chain returns.
	 */
	protected final SearchlightSignalShape oneHead = addShape("1H", "One-head searchlight signal", "", 1)
		.withAspect(signallingSystem.getClear(), c -> c.fixed(1, GREEN))
		.withAspect(signallingSystem.getClearToStop(), c -> c.fixed(1, YELLOW))
		.withAspect(signallingSystem.getAdvanceClearToStop(), c -> c.flashing(1, YELLOW));

	/**
	 * Has two heads, numbered 1 and 2 as the count says, and each of its 13 lambdas sets both.
	 * Head 1 is green for Clear, yellow for the ClearTo aspects, flashing yellow for the
	 * AdvanceClearTo aspects, and red for SlowToClear, SlowToStop, Restricting and Stop. Behind a
	 * yellow or flashing-yellow head 1, head 2 shows flashing green for Limited, green for Medium,
	 * yellow for Slow and red for Stop. For example, AdvanceClearToMedium gives flashing yellow
	 * over fixed green.
	 */
	protected final SearchlightSignalShape twoHead = addShape("2H", "Two-head searchlight signal", "", 2)
		.withAspect(signallingSystem.getClear(), c -> c.fixed(1, GREEN).fixed(2, RED))
		.withAspect(signallingSystem.getClearToLimited(), c -> c.fixed(1, YELLOW).flashing(2, GREEN))
		.withAspect(signallingSystem.getClearToMedium(), c -> c.fixed(1, YELLOW).fixed(2, GREEN))
		.withAspect(signallingSystem.getClearToSlow(), c -> c.fixed(1, YELLOW).fixed(2, YELLOW))
		.withAspect(signallingSystem.getClearToStop(), c -> c.fixed(1, YELLOW).fixed(2, RED))
		.withAspect(signallingSystem.getAdvanceClearToLimited(), c -> c.flashing(1, YELLOW).flashing(2, GREEN))
		.withAspect(signallingSystem.getAdvanceClearToMedium(), c -> c.flashing(1, YELLOW).fixed(2, GREEN))
		.withAspect(signallingSystem.getAdvanceClearToSlow(), c -> c.flashing(1, YELLOW).fixed(2, YELLOW))
		.withAspect(signallingSystem.getAdvanceClearToStop(), c -> c.flashing(1, YELLOW).fixed(2, RED))
		.withAspect(signallingSystem.getSlowToClear(), c -> c.fixed(1, RED).fixed(2, GREEN))
		.withAspect(signallingSystem.getSlowToStop(), c -> c.fixed(1, RED).flashing(2, YELLOW))
		.withAspect(signallingSystem.getRestricting(), c -> c.fixed(1, RED).fixed(2, YELLOW))
		.withAspect(signallingSystem.getStop(), c -> c.fixed(1, RED).fixed(2, RED));

	/**
	 * Uses the same lamp settings as 2H for every aspect both shapes define, across 15 aspects. It
	 * adds ClearToRestricting, shown as yellow over flashing yellow. It also adds
	 * LimitedToRestricting and MediumToRestricting, which both put flashing red on head 2. Those
	 * two differ only on head 1, which is flashing green for Limited and fixed green for Medium.
	 */
	protected final SearchlightSignalShape twoHeadStaggered = addShape("2HS", "Two-head, staggered searchlight signal", "", 2)
		.withAspect(signallingSystem.getClear(), c -> c.fixed(1, GREEN).fixed(2, RED))
		.withAspect(signallingSystem.getClearToLimited(), c -> c.fixed(1, YELLOW).flashing(2, GREEN))
		.withAspect(signallingSystem.getClearToMedium(), c -> c.fixed(1, YELLOW).fixed(2, GREEN))
		.withAspect(signallingSystem.getClearToSlow(), c -> c.fixed(1, YELLOW).fixed(2, YELLOW))
		.withAspect(signallingSystem.getClearToRestricting(), c -> c.fixed(1, YELLOW).flashing(2, YELLOW))
		.withAspect(signallingSystem.getClearToStop(), c -> c.fixed(1, YELLOW).fixed(2, RED))
		.withAspect(signallingSystem.getAdvanceClearToLimited(), c -> c.flashing(1, YELLOW).flashing(2, GREEN))
		.withAspect(signallingSystem.getAdvanceClearToMedium(), c -> c.flashing(1, YELLOW).fixed(2, GREEN))
		.withAspect(signallingSystem.getAdvanceClearToSlow(), c -> c.flashing(1, YELLOW).fixed(2, YELLOW))
		.withAspect(signallingSystem.getAdvanceClearToStop(), c -> c.flashing(1, YELLOW).fixed(2, RED))
		.withAspect(signallingSystem.getLimitedToRestricting(), c -> c.flashing(1, GREEN).flashing(2, RED))
		.withAspect(signallingSystem.getMediumToRestricting(), c -> c.fixed(1, GREEN).flashing(2, RED))
		.withAspect(signallingSystem.getSlowToClear(), c -> c.fixed(1, RED).fixed(2, GREEN))
		.withAspect(signallingSystem.getSlowToStop(), c -> c.fixed(1, RED).flashing(2, YELLOW))
		.withAspect(signallingSystem.getRestricting(), c -> c.fixed(1, RED).fixed(2, YELLOW));

	/**
	 * Mirrors 2H head for head, with Diverging aspects in the places Slow aspects take there.
	 * Yellow over yellow is ClearToDiverging here but ClearToSlow in 2H, and red over yellow is
	 * Diverging here where 2H has Restricting. Stop stays red over red.
	 */
	protected final SearchlightSignalShape twoHeadDiverging = addShape("2HD", "Two-head, diverging searchlight signal", "", 2)
		.withAspect(signallingSystem.getClear(), c -> c.fixed(1, GREEN).fixed(2, RED))
		.withAspect(signallingSystem.getClearToLimited(), c -> c.fixed(1, YELLOW).flashing(2, GREEN))
		.withAspect(signallingSystem.getClearToMedium(), c -> c.fixed(1, YELLOW).fixed(2, GREEN))
		.withAspect(signallingSystem.getClearToDiverging(), c -> c.fixed(1, YELLOW).fixed(2, YELLOW))
		.withAspect(signallingSystem.getClearToStop(), c -> c.fixed(1, YELLOW).fixed(2, RED))
		.withAspect(signallingSystem.getAdvanceClearToLimited(), c -> c.flashing(1, YELLOW).flashing(2, GREEN))
		.withAspect(signallingSystem.getAdvanceClearToMedium(), c -> c.flashing(1, YELLOW).fixed(2, GREEN))
		.withAspect(signallingSystem.getAdvanceClearToDiverging(), c -> c.flashing(1, YELLOW).fixed(2, YELLOW))
		.withAspect(signallingSystem.getAdvanceClearToStop(), c -> c.flashing(1, YELLOW).fixed(2, RED))
		.withAspect(signallingSystem.getDivergingToClear(), c -> c.fixed(1, RED).fixed(2, GREEN))
		.withAspect(signallingSystem.getDivergingToStop(), c -> c.fixed(1, RED).flashing(2, YELLOW))
		.withAspect(signallingSystem.getDiverging(), c -> c.fixed(1, RED).fixed(2, YELLOW))
		.withAspect(signallingSystem.getStop(), c -> c.fixed(1, RED).fixed(2, RED));

	/**
	 * Relates to 2HS as 2HD relates to 2H. Each Slow aspect becomes the matching Diverging aspect
	 * with the same lamps, and red over yellow becomes Diverging instead of Restricting.
	 * ClearToRestricting, LimitedToRestricting and MediumToRestricting keep their 2HS colours.
	 */
	protected final SearchlightSignalShape twoHeadStaggeredDiverging = addShape("2HSD", "Two-head, staggered, diverging searchlight signal", "", 2)
		.withAspect(signallingSystem.getClear(), c -> c.fixed(1, GREEN).fixed(2, RED))
		.withAspect(signallingSystem.getClearToLimited(), c -> c.fixed(1, YELLOW).flashing(2, GREEN))
		.withAspect(signallingSystem.getClearToMedium(), c -> c.fixed(1, YELLOW).fixed(2, GREEN))
		.withAspect(signallingSystem.getClearToDiverging(), c -> c.fixed(1, YELLOW).fixed(2, YELLOW))
		.withAspect(signallingSystem.getClearToRestricting(), c -> c.fixed(1, YELLOW).flashing(2, YELLOW))
		.withAspect(signallingSystem.getClearToStop(), c -> c.fixed(1, YELLOW).fixed(2, RED))
		.withAspect(signallingSystem.getAdvanceClearToLimited(), c -> c.flashing(1, YELLOW).flashing(2, GREEN))
		.withAspect(signallingSystem.getAdvanceClearToMedium(), c -> c.flashing(1, YELLOW).fixed(2, GREEN))
		.withAspect(signallingSystem.getAdvanceClearToDiverging(), c -> c.flashing(1, YELLOW).fixed(2, YELLOW))
		.withAspect(signallingSystem.getAdvanceClearToStop(), c -> c.flashing(1, YELLOW).fixed(2, RED))
		.withAspect(signallingSystem.getLimitedToRestricting(), c -> c.flashing(1, GREEN).flashing(2, RED))
		.withAspect(signallingSystem.getMediumToRestricting(), c -> c.fixed(1, GREEN).flashing(2, RED))
		.withAspect(signallingSystem.getDivergingToClear(), c -> c.fixed(1, RED).fixed(2, GREEN))
		.withAspect(signallingSystem.getDivergingToStop(), c -> c.fixed(1, RED).flashing(2, YELLOW))
		.withAspect(signallingSystem.getDiverging(), c -> c.fixed(1, RED).fixed(2, YELLOW));

	/**
	 * Has three heads and 29 aspects. For Clear and the ClearTo and AdvanceClearTo aspects, heads
	 * 1 and 2 match 2H and head 3 is fixed red. The one exception is ClearToRestricting, which is
	 * yellow, yellow, flashing red. With head 1 red, heads 2 and 3 carry the indication:
	 * LimitedToMedium is red, flashing green, green, and MediumToLimited is red, green, flashing
	 * green, so moving the flash from one head to the other changes the aspect.
	 * LimitedToRestricting and LimitedToStop drop head 2 to flashing yellow, and
	 * MediumToRestricting and MediumToStop drop it to fixed yellow. In both pairs head 3 is
	 * flashing red for Restricting and fixed red for Stop.
	 */
	protected final SearchlightSignalShape threeHead = addShape("3H", "Three-head searchlight signal", "", 3)
		.withAspect(signallingSystem.getClear(), c -> c.fixed(1, GREEN).fixed(2, RED).fixed(3, RED))
		.withAspect(signallingSystem.getClearToLimited(), c -> c.fixed(1, YELLOW).flashing(2, GREEN).fixed(3, RED))
		.withAspect(signallingSystem.getClearToMedium(), c -> c.fixed(1, YELLOW).fixed(2, GREEN).fixed(3, RED))
		.withAspect(signallingSystem.getClearToSlow(), c -> c.fixed(1, YELLOW).fixed(2, YELLOW).fixed(3, RED))
		.withAspect(signallingSystem.getClearToRestricting(), c -> c.fixed(1, YELLOW).fixed(2, YELLOW).flashing(3, RED))
		.withAspect(signallingSystem.getClearToStop(), c -> c.fixed(1, YELLOW).fixed(2, RED).fixed(3, RED))
		.withAspect(signallingSystem.getAdvanceClearToLimited(), c -> c.flashing(1, YELLOW).flashing(2, GREEN).fixed(3, RED))
		.withAspect(signallingSystem.getAdvanceClearToMedium(), c -> c.flashing(1, YELLOW).fixed(2, GREEN).fixed(3, RED))
		.withAspect(signallingSystem.getAdvanceClearToSlow(), c -> c.flashing(1, YELLOW).fixed(2, YELLOW).fixed(3, RED))
		.withAspect(signallingSystem.getAdvanceClearToStop(), c -> c.flashing(1, YELLOW).fixed(2, RED).fixed(3, RED))
		.withAspect(signallingSystem.getLimitedToClear(), c -> c.fixed(1, RED).flashing(2, GREEN).fixed(3, RED))
		.withAspect(signallingSystem.getLimitedToLimited(), c -> c.fixed(1, RED).flashing(2, GREEN).flashing(3, GREEN))
		.withAspect(signallingSystem.getLimitedToMedium(), c -> c.fixed(1, RED).flashing(2, GREEN).fixed(3, GREEN))
		.withAspect(signallingSystem.getLimitedToSlow(), c -> c.fixed(1, RED).flashing(2, GREEN).flashing(3, YELLOW))
		.withAspect(signallingSystem.getLimitedToRestricting(), c -> c.fixed(1, RED).flashing(2, YELLOW).flashing(3, RED))
		.withAspect(signallingSystem.getLimitedToStop(), c -> c.fixed(1, RED).flashing(2, YELLOW).fixed(3, RED))
		.withAspect(signallingSystem.getMediumToClear(), c -> c.fixed(1, RED).fixed(2, GREEN).fixed(3, RED))
		.withAspect(signallingSystem.getMediumToLimited(), c -> c.fixed(1, RED).fixed(2, GREEN).flashing(3, GREEN))
		.withAspect(signallingSystem.getMediumToMedium(), c -> c.fixed(1, RED).fixed(2, GREEN).fixed(3, GREEN))
		.withAspect(signallingSystem.getMediumToSlow(), c -> c.fixed(1, RED).fixed(2, GREEN).flashing(3, YELLOW))
		.withAspect(signallingSystem.getMediumToRestricting(), c -> c.fixed(1, RED).fixed(2, YELLOW).flashing(3, RED))
		.withAspect(signallingSystem.getMediumToStop(), c -> c.fixed(1, RED).fixed(2, YELLOW).fixed(3, RED))
		.withAspect(signallingSystem.getSlowToClear(), c -> c.fixed(1, RED).fixed(2, RED).fixed(3, GREEN))
		.withAspect(signallingSystem.getSlowToLimited(), c -> c.fixed(1, RED).flashing(2, YELLOW).flashing(3, GREEN))
		.withAspect(signallingSystem.getSlowToMedium(), c -> c.fixed(1, RED).flashing(2, YELLOW).fixed(3, GREEN))
		.withAspect(signallingSystem.getSlowToSlow(), c -> c.fixed(1, RED).flashing(2, YELLOW).flashing(3, YELLOW))
		.withAspect(signallingSystem.getSlowToStop(), c -> c.fixed(1, RED).fixed(2, RED).flashing(3, YELLOW))
		.withAspect(signallingSystem.getRestricting(), c -> c.fixed(1, RED).fixed(2, RED).fixed(3, YELLOW))
		.withAspect(signallingSystem.getStop(), c -> c.fixed(1, RED).fixed(2, RED).fixed(3, RED));

	/**
	 * Matches 3H lamp for lamp, with each Slow aspect swapped for its Diverging counterpart. For
	 * example, SlowToMedium and DivergingToMedium are both red, flashing yellow, green, and
	 * Restricting becomes Diverging as red, red, yellow. ClearToRestricting, the Limited and
	 * Medium ToRestricting aspects, and Stop keep the same settings in both shapes.
	 */
	protected final SearchlightSignalShape threeHeadDiverging = addShape("3HD", "Three-head, diverging searchlight signal", "", 3)
		.withAspect(signallingSystem.getClear(), c -> c.fixed(1, GREEN).fixed(2, RED).fixed(3, RED))
		.withAspect(signallingSystem.getClearToLimited(), c -> c.fixed(1, YELLOW).flashing(2, GREEN).fixed(3, RED))
		.withAspect(signallingSystem.getClearToMedium(), c -> c.fixed(1, YELLOW).fixed(2, GREEN).fixed(3, RED))
		.withAspect(signallingSystem.getClearToDiverging(), c -> c.fixed(1, YELLOW).fixed(2, YELLOW).fixed(3, RED))
		.withAspect(signallingSystem.getClearToRestricting(), c -> c.fixed(1, YELLOW).fixed(2, YELLOW).flashing(3, RED))
		.withAspect(signallingSystem.getClearToStop(), c -> c.fixed(1, YELLOW).fixed(2, RED).fixed(3, RED))
		.withAspect(signallingSystem.getAdvanceClearToLimited(), c -> c.flashing(1, YELLOW).flashing(2, GREEN).fixed(3, RED))
		.withAspect(signallingSystem.getAdvanceClearToMedium(), c -> c.flashing(1, YELLOW).fixed(2, GREEN).fixed(3, RED))
		.withAspect(signallingSystem.getAdvanceClearToDiverging(), c -> c.flashing(1, YELLOW).fixed(2, YELLOW).fixed(3, RED))
		.withAspect(signallingSystem.getAdvanceClearToStop(), c -> c.flashing(1, YELLOW).fixed(2, RED).fixed(3, RED))
		.withAspect(signallingSystem.getLimitedToClear(), c -> c.fixed(1, RED).flashing(2, GREEN).fixed(3, RED))
		.withAspect(signallingSystem.getLimitedToLimited(), c -> c.fixed(1, RED).flashing(2, GREEN).flashing(3, GREEN))
		.withAspect(signallingSystem.getLimitedToMedium(), c -> c.fixed(1, RED).flashing(2, GREEN).fixed(3, GREEN))
		.withAspect(signallingSystem.getLimitedToDiverging(), c -> c.fixed(1, RED).flashing(2, GREEN).flashing(3, YELLOW))
		.withAspect(signallingSystem.getLimitedToRestricting(), c -> c.fixed(1, RED).flashing(2, YELLOW).flashing(3, RED))
		.withAspect(signallingSystem.getLimitedToStop(), c -> c.fixed(1, RED).flashing(2, YELLOW).fixed(3, RED))
		.withAspect(signallingSystem.getMediumToClear(), c -> c.fixed(1, RED).fixed(2, GREEN).fixed(3, RED))
		.withAspect(signallingSystem.getMediumToLimited(), c -> c.fixed(1, RED).fixed(2, GREEN).flashing(3, GREEN))
		.withAspect(signallingSystem.getMediumToMedium(), c -> c.fixed(1, RED).fixed(2, GREEN).fixed(3, GREEN))
		.withAspect(signallingSystem.getMediumToDiverging(), c -> c.fixed(1, RED).fixed(2, GREEN).flashing(3, YELLOW))
		.withAspect(signallingSystem.getMediumToRestricting(), c -> c.fixed(1, RED).fixed(2, YELLOW).flashing(3, RED))
		.withAspect(signallingSystem.getMediumToStop(), c -> c.fixed(1, RED).fixed(2, YELLOW).fixed(3, RED))
		.withAspect(signallingSystem.getDivergingToClear(), c -> c.fixed(1, RED).fixed(2, RED).fixed(3, GREEN))
		.withAspect(signallingSystem.getDivergingToLimited(), c -> c.fixed(1, RED).flashing(2, YELLOW).flashing(3, GREEN))
		.withAspect(signallingSystem.getDivergingToMedium(), c -> c.fixed(1, RED).flashing(2, YELLOW).fixed(3, GREEN))
		.withAspect(signallingSystem.getDivergingToDiverging(), c -> c.fixed(1, RED).flashing(2, YELLOW).flashing(3, YELLOW))
		.withAspect(signallingSystem.getDivergingToStop(), c -> c.fixed(1, RED).fixed(2, RED).flashing(3, YELLOW))
		.withAspect(signallingSystem.getDiverging(), c -> c.fixed(1, RED).fixed(2, RED).fixed(3, YELLOW))
		.withAspect(signallingSystem.getStop(), c -> c.fixed(1, RED).fixed(2, RED).fixed(3, RED));

	/**
	 * Takes no arguments, so each instance builds every table above against the system returned by
	 * CanadianSignallingSystem.getInstance().
	 */
	public CanadianSignalShapeSource() {
		// Java requires this call first, and it runs the field initializers above only after it
		// returns. Their addShape calls and signallingSystem reads therefore operate on superclass
		// state built from these two arguments.
		super(CanadianSignallingSystem.getInstance(), OFF);
	}
}
