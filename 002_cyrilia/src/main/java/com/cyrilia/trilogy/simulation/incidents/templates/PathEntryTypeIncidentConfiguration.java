/*
 * Extends the incident configuration contract with train and path entry predicates, an entry type
 * and a dwell time. Both delay getters default to zero.
 */
package com.cyrilia.trilogy.simulation.incidents.templates;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.PathEntryType;
import com.cyrilia.trilogy.simulation.incidents.IncidentConfiguration;

import java.util.function.Predicate;

public interface PathEntryTypeIncidentConfiguration extends IncidentConfiguration {
	public Predicate<MacroTrain> getTrainPredicate();
	
	public Predicate<MacroTrainPathEntry> getEntryPredicate();
	public PathEntryType getEntryType();
	public int getDwellTime();
	/**
	 * Defaults return zero, so implementers override only the delays they actually use.
	 */
	public default int getNextStopDwellTimeDelay() { return 0; }

	public default int getFollowingTrainDwellTimeDelay() {
		return 0;
	}
	
}
