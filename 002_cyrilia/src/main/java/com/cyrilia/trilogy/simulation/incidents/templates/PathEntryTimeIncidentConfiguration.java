/*
 * Extends the incident configuration contract with a train predicate and a path entry predicate,
 * plus a time type and an integer time. How these combine is left to the consumer.
 */
package com.cyrilia.trilogy.simulation.incidents.templates;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.TimeType;
import com.cyrilia.trilogy.simulation.incidents.IncidentConfiguration;

import java.util.function.Predicate;

public interface PathEntryTimeIncidentConfiguration extends IncidentConfiguration {
	public Predicate<MacroTrain> getTrainPredicate();
	public Predicate<MacroTrainPathEntry> getEntryPredicate();

	public TimeType getTimeType();
	public int getTime();
}
