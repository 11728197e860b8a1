/*
 * Extends the incident configuration contract with two predicates: one tests an actual train
 * course and the other tests an actual path entry.
 */
package com.cyrilia.trilogy.simulation.incidents.templates;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.incidents.IncidentConfiguration;

import java.util.function.Predicate;

public interface DelayedEvaluationIncidentConfiguration extends IncidentConfiguration {

	public Predicate<MacroActualTrainCourse> getActualCoursePredicate();

	public Predicate<MacroTrainActualPathEntry> getActualEntryPredicate();
}
