/*
 * Wraps a dispatching rule for the simulated actual timetable, requiring every path entry to be a
 * MacroTrainActualPathEntry and narrowing the inherited getters to that type.
 * createForActualTimetable copies a planned rule by mapping each of its entries to the matching
 * actual entry and re-adding it with the same event and guard. Each addEntry overload registers
 * this rule on the path entry before handing it to the superclass, so the entry and the rule refer
 * to each other. isInEffect combines the guards of all rule entries and caches the result.
 */
package com.cyrilia.trilogy.simulation;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRule;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRuleEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRuleEvent;
import com.cyrilia.trilogy.timetable.Timetable;

public class MacroActualTrainsDispatchingRule extends MacroTrainCoursesDispatchingRule {
	/**
	 * Cached result of isInEffect, where null means not yet computed; being transient, it is not
	 * serialized and is recomputed on demand.
	 */
	private transient Boolean inEffect;

	public MacroActualTrainsDispatchingRule(SimulationActualTimetable timetable, MacroTrainsDispatchingRule copyFrom) {
		super(timetable, copyFrom);
	}

	@Override
	public MacroActualTrainsDispatchingRule addEntry(MacroTrainPathEntry entry, MacroTrainsDispatchingRuleEvent event) {
		// Rejects a planned path entry with IllegalArgumentException before any state changes, so
		// the casting getters below can rely on actual entries.
		Preconditions.checkArgument(entry instanceof MacroTrainActualPathEntry);
		((MacroTrainActualPathEntry) entry).addDispatchingRule(this);
		super.addEntry(entry, event);
		return this;
	}

	@Override
	public MacroActualTrainsDispatchingRule addEntry(MacroTrainPathEntry entry, MacroTrainsDispatchingRuleEvent event, String guardExpression) {
		Preconditions.checkArgument(entry instanceof MacroTrainActualPathEntry);
		((MacroTrainActualPathEntry) entry).addDispatchingRule(this);
		super.addEntry(entry, event, guardExpression);
		return this;
	}

	@Override
	protected MacroTrainsDispatchingRuleEntry createEntry(Timetable timetable,
			MacroTrainPathEntry pathEntry, MacroTrainsDispatchingRuleEvent event, String guardExpression) {
		// Builds the actual-timetable entry subclass, which getDispatchingRuleEntries casts its
		// elements to.
		Preconditions.checkArgument(pathEntry instanceof MacroTrainActualPathEntry);
		return new MacroActualTrainsDispatchingRuleEntry(timetable, (MacroTrainActualPathEntry) pathEntry, event, guardExpression);
	}

	@Override
	public Iterable<MacroTrainActualPathEntry> getPathEntries() {
		// Lazy view: each element is cast only when iterated, so a non-actual element would raise
		// ClassCastException at that point rather than here.
		return Iterables.transform(super.getPathEntries(), MacroTrainActualPathEntry.class::cast);
	}

	@Override
	public Iterable<MacroTrainActualPathEntry> getOtherEntries(MacroTrain train) {
		return Iterables.transform(super.getOtherEntries(train), MacroTrainActualPathEntry.class::cast);
	}

	@Override
	public Iterable<MacroTrainActualPathEntry> getOtherEntries(MacroTrainPathEntry entry) {
		return Iterables.transform(super.getOtherEntries(entry), MacroTrainActualPathEntry.class::cast);
	}

	@Override
	public int getDayOffset(MacroTrainPathEntry otherEntry) {
		// Day offsets are not supported for actual entries, so callers must not ask for them on
		// this type.
		throw new UnsupportedOperationException();
	}

	@Override
	public Iterable<MacroActualTrainsDispatchingRuleEntry> getDispatchingRuleEntries() {
		return Iterables.transform(dispatchingRuleEntries, MacroActualTrainsDispatchingRuleEntry.class::cast);
	}

	@Override
	public MacroTrainActualPathEntry getLastPathEntry() {
		return (MacroTrainActualPathEntry) super.getLastPathEntry();
	}

	@Override
	public MacroTrainActualPathEntry getFirstPathEntry() {
		return (MacroTrainActualPathEntry) super.getFirstPathEntry();
	}

	public boolean isInEffect() {
		// Computed once, so later changes to the entries or to the state the guards read do not
		// update the cached value; calculateIsInEffect re-evaluates on every call.
		if (inEffect == null) {
			inEffect = calculateIsInEffect();
		}
		return inEffect;
	}

	public boolean calculateIsInEffect() {
		// True only when every entry's guard accepts its actual path entry; with no entries
		// Iterables.all returns true.
		return Iterables.all(this.getDispatchingRuleEntries(), MacroActualTrainsDispatchingRuleEntry::isInEffect);
	}

	public static MacroActualTrainsDispatchingRule createForActualTimetable(SimulationActualTimetable actualTimetable, MacroTrainsDispatchingRule originalDispatchingRule) {
		MacroActualTrainsDispatchingRule actualDispatchingRule = new MacroActualTrainsDispatchingRule(actualTimetable, originalDispatchingRule);
		for (MacroTrainsDispatchingRuleEntry dispatchingRuleEntry : originalDispatchingRule.getDispatchingRuleEntries()) {
			// Every planned entry must have an actual counterpart, otherwise the whole copy fails
			// with IllegalStateException.
			MacroTrainActualPathEntry actualPathEntry = actualTimetable.getMatchingActualEntry(dispatchingRuleEntry.getTrainPathEntry())
					.orElseThrow(IllegalStateException::new);
			actualDispatchingRule.addEntry(actualPathEntry, dispatchingRuleEntry.getEvent(), dispatchingRuleEntry.getGuardExpression());
		}
		return actualDispatchingRule;
	}
}
