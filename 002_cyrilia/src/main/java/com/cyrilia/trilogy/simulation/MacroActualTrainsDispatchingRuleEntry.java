/*
 * Dispatching rule entry bound to an actual path entry, holding a guard predicate parsed from the
 * guard expression and applied to that entry by isInEffect. A null or empty expression yields a
 * predicate that always passes.
 */
package com.cyrilia.trilogy.simulation;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRuleEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainsDispatchingRuleEvent;
import com.cyrilia.trilogy.simulation.antlr.MacroTrainActualPathEntryPredicateVisitor;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.function.Predicate;

public class MacroActualTrainsDispatchingRuleEntry extends MacroTrainsDispatchingRuleEntry {
	private transient Predicate<MacroTrainActualPathEntry> guardPredicate;
	private transient MacroTrainActualPathEntry actualPathEntry;

	public MacroActualTrainsDispatchingRuleEntry(Timetable timetable, MacroTrainActualPathEntry trainPathEntry, MacroTrainsDispatchingRuleEvent event, String guardExpression) {
		super(timetable, trainPathEntry, event, guardExpression);
		// Kept in a typed field so getTrainPathEntry needs no cast.
		actualPathEntry = trainPathEntry;
		if (Strings.isNullOrEmpty(guardExpression)) {
			guardPredicate = Predicates.alwaysTrue();
		} else {
			guardPredicate = MacroTrainActualPathEntryPredicateVisitor.parseActualEntryPredicate(guardExpression);
		}
	}

	@Override
	public MacroTrainActualPathEntry getTrainPathEntry() {
		return actualPathEntry;
	}

	public boolean isInEffect() {
		// Evaluates the guard against the entry's current state on each call; the owning rule
		// caches the combined result.
		return guardPredicate.test(this.actualPathEntry);
	}

	@Override
	protected void setOwner(Timetable timetable) {
		super.setOwner(timetable);
		// Transient fields are null after deserialization, so they are rebuilt here from the base
		// class's entry and guardExpression; fields already set are left unchanged.
		if (actualPathEntry == null) {
			actualPathEntry = (MacroTrainActualPathEntry) super.getTrainPathEntry();
		}
		if (guardPredicate == null) {
			if (Strings.isNullOrEmpty(guardExpression)) {
				guardPredicate = Predicates.alwaysTrue();
			} else {
				guardPredicate = MacroTrainActualPathEntryPredicateVisitor.parseActualEntryPredicate(guardExpression);
			}
		}
	}

}
