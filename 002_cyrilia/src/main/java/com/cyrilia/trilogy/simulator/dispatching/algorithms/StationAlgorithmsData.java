/*
 * Gathers what dispatching algorithms read and change at a station: platform assignments, trains
 * queued for or entering the station, next-station bookkeeping, and the creation and lookup of
 * dispatching interlocking rules. The crossing keeper and turnback deadlock prevention reach
 * station state only through these methods.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.simulation.MacroActualTrainsDispatchingRule;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder.Event;
import com.cyrilia.trilogy.simulator.interlocking.InterlockingRuleBuilder.Timing;
import com.cyrilia.trilogy.simulator.interlocking.SimInterlocking;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Use this interface instead of direct access to dispatcher when using dispatching interlocking rules
 */
public interface StationAlgorithmsData {
	MacroStationTrack getAssignedPlatform(SimTrain train);
	boolean isPlatformAssignedForTrain(SimTrain train);
	Map<SimTrain, MacroStationTrack> getAssignedPlatformsMap();
	void addAssignedPlatform(SimTrain train, MacroTrainPathEntry trainEntry);
	MacroStationTrack removeAssignedPlatform(SimTrain train);
	/**
	 * Returns a SimTrain rather than a boolean; the crossing keeper treats null and non-null
	 * differently when choosing which event of a train to hold.
	 */
	SimTrain isStationTrackFree(MacroStationTrack assignedTrack);
	MacroStation getNextTrainStation(SimTrain train);
	void addNextTrainStation(SimTrain train, MacroStation nextStation);
	void removeNextTrainStation(SimTrain train);
	Iterable<Entry<SimTrain, MacroStation>> getNextTrainStationIterator();
	List<MicroRoute> getChosenEntrancePath(MacroTrainPathEntry macroTrainPathEntry);
	/**
	 * The crossing keeper iterates this map's entries, pairing each queued train with its path
	 * entry at the station.
	 */
	Map<SimTrain, MacroTrainActualPathEntry> getQueuedForEntranceTrains();
	Map<SimTrain, MacroTrainActualPathEntry> getAskForEntranceTrains();
	boolean hasTrainBegunToEnter(SimTrain train);
	List<SimTrain> getTrainsEnteredStation();
	MacroTrainActualPathEntry getTrainInStationEntry(SimTrain st);
	/**
	 * Forwards every argument and passes null as extraInfo, so implementers only write the
	 * twelve-argument version.
	 */
	default void createInterlockingRule(double time, SimInterlocking interlocking, SimTrain train1, MacroTrainActualPathEntry train1Entry, 
			Event event1, Timing timing, SimTrain train2, MacroTrainActualPathEntry train2Entry, Event event2, MacroActualTrainsDispatchingRule rule,
			String dispatcherAlgorithmName) {
		
		createInterlockingRule(time, interlocking, train1, train1Entry, event1, timing, train2, train2Entry, event2, rule, dispatcherAlgorithmName, null);
	}
	
	/**
	 * Relates event1 of train1 to event2 of train2 through timing; every crossing keeper call
	 * passes Timing.AFTER and a null rule.
	 */
	void createInterlockingRule(double time, SimInterlocking interlocking, SimTrain train1, MacroTrainActualPathEntry train1Entry, 
			Event event1, Timing timing, SimTrain train2, MacroTrainActualPathEntry train2Entry, Event event2, MacroActualTrainsDispatchingRule rule,
			String dispatcherAlgorithmName, String extraInfo);
	Set<SimTrain> getTrainsInvolvedInManualDispatchingRules(SimTrain st, MacroTrainActualPathEntry currentEntry, boolean checkNext);
	/**
	 * The crossing keeper reads an empty result with checkNext false as the train being in no
	 * dispatching rule.
	 */
	Collection<StationInterlockingRule> getTrainInvolvedInDispatchingRules(SimTrain sim, boolean checkNext);
	boolean isLineEnabled(MacroTrainPathEntry nextEntry);
}
