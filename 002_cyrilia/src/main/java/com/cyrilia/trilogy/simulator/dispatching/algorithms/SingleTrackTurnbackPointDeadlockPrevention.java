/*
 * Keeps queue bookkeeping on the line segments around one turnback station and reports which
 * trains must be waited for before a train departs. trainSpawned and troughtRouteReserved stack
 * the train on its exit line's SimLineSegmentDispatcher. troughtRouteReserved and onTrainKilled
 * remove it from the entrance line's incoming queue. canLetTrainDepart reads the exit line's
 * incoming trains and, through the next station's dispatcher, blockers further along. Dispatchers
 * are looked up from SimEntityFactory on every call.
 */
package com.cyrilia.trilogy.simulator.dispatching.algorithms;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.macro.model.MacroLineSegment;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.micro.model.dispatching.SingleTrackTurnbackPointDeadlockPreventionAlgorithmConfiguration;
import com.cyrilia.trilogy.simulator.dispatching.SimLineSegmentDispatcher;
import com.cyrilia.trilogy.simulator.dispatching.SimLineSegmentDispatcher.LineTrain;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcherTrainOrdering;
import com.cyrilia.trilogy.simulator.factory.SimEntityFactory;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.journal.SimTrainJournal;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleTrackTurnbackPointDeadlockPrevention {
	private final MacroStation macroStation;
	private final SimEntityFactory factory;
	private final StationAlgorithmsData stationAlgorithmsData;
	
	private LinkedList<MacroTrainActualPathEntry> trainsAlongTheLine;
	private final Logger logger = LoggerFactory.getLogger(SingleTrackTurnbackPointDeadlockPrevention.class);
	
	@SuppressWarnings("unused")
	public SingleTrackTurnbackPointDeadlockPrevention(MacroStation macroStation, SimEntityFactory factory,
			StationAlgorithmsData stationAlgorithmsData, SingleTrackTurnbackPointDeadlockPreventionAlgorithmConfiguration configuration) {
		
		// Station and factory are required; stationAlgorithmsData and the configuration are not
		// checked.
		Preconditions.checkNotNull(macroStation);
		Preconditions.checkNotNull(factory);
		
		this.macroStation = macroStation;
		this.factory = factory;
		this.stationAlgorithmsData = stationAlgorithmsData;
		this.trainsAlongTheLine = new LinkedList<>();
	}
	
	public void trainSpawned(SimTrain train, MacroTrainActualPathEntry entry) {
		MacroLineSegment exitLineSegment = entry.getDispatcherExitLineSegment();
		
		// Only single-track exits are queued. The train is stacked only if canSendTrain reports no
		// other train on the line; otherwise it stays unstacked and a warning is logged.
		if (exitLineSegment.isSingleTrackLineSegment()) {
			SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);
			Set<SimTrain> trainsOnLine = exitLineDispatcher.canSendTrain(train, entry.getDispatcherNextEntry(), macroStation);
			
			if (trainsOnLine.isEmpty()) {
				exitLineDispatcher.stackTrain(train);
			}
			else {
				logger.warn("Train " + train.getTrainNumber() + " is not alone on line segment during turnback in " +
						macroStation.getName() + " station");
			}
		}
	}
	
	public void troughtRouteReserved(SimTrain train) {
		MacroTrainActualPathEntry entry = train.lookup(SimTrainJournal.class).getCurrentEntry();
		
		// Walks forward from the journal's current entry to this station's entry; if the path ends
		// first, the loop stops on the last entry and the check below does nothing.
		while (!entry.isLastEntry() && entry.getStation() != macroStation) {
			entry = entry.getNextEntry();
		}
		
		if (entry.getStation() == macroStation) {
			MacroLineSegment entranceLineSegment = entry.getDispatcherEntranceLineSegment();
			SimLineSegmentDispatcher entranceLineDispatcher = factory.createEntityFor(entranceLineSegment, SimLineSegmentDispatcher.class);
			
			// The train leaves the entrance line's incoming queue only if it is queued there and
			// the segment has this station at one of its ends.
			if (entranceLineDispatcher.isTrainQueued(train) && (entranceLineSegment.getFrom() == macroStation || entranceLineSegment.getTo() == macroStation)) {
				entranceLineDispatcher.removeIncomingTrain(train, macroStation);
			}
		
			if (!entry.isLastEntry()) {
				MacroLineSegment exitLineSegment = entry.getDispatcherExitLineSegment();
				SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);
				
				// The train is stacked on the exit line only if it is not already queued there;
				// unlike in trainSpawned, canSendTrain's result does not decide whether it is
				// stacked.
				if (!exitLineDispatcher.isTrainQueued(train)) {
					exitLineDispatcher.canSendTrain(train, entry.getDispatcherNextEntry(), macroStation);
					exitLineDispatcher.stackTrain(train);
				}
			}
		}
	}

	public void onTrainKilled(SimTrain train) {
		MacroTrainActualPathEntry entry = train.lookup(SimTrainJournal.class).getCurrentEntry();
		
		// Only a train whose current entry is at this station and has a previous dispatching entry
		// is considered, with the same queue and endpoint check as in troughtRouteReserved.
		if (entry.getStation() == macroStation && entry.getDispatcherPreviousEntry() != null) {
			MacroLineSegment entranceLineSegment = entry.getDispatcherEntranceLineSegment();
			SimLineSegmentDispatcher entranceLineDispatcher = factory.createEntityFor(entranceLineSegment, SimLineSegmentDispatcher.class);
			
			if (entranceLineDispatcher.isTrainQueued(train) && (entranceLineSegment.getFrom() == macroStation || entranceLineSegment.getTo() == macroStation)) {
				entranceLineDispatcher.removeIncomingTrain(train, macroStation);
			}
		}
	}
	
	public Set<SimTrain> canLetTrainDepart(double time, SimTrain train, MacroTrainActualPathEntry currentEntry, MacroStation fromStation) {
		LinkedHashSet<SimTrain> ret = new LinkedHashSet<>();
	
		// A last entry has no exit line, so an empty set comes back.
		if (currentEntry.isLastEntry()) {
			return ret;
		}
		
		MacroLineSegment exitLineSegment = currentEntry.getDispatcherExitLineSegment();
		
		// On a single-track exit, every train the line dispatcher lists as incoming to this
		// station is added.
		if (exitLineSegment.isSingleTrackLineSegment()) {
			SimLineSegmentDispatcher exitLineDispatcher = factory.createEntityFor(exitLineSegment, SimLineSegmentDispatcher.class);			
			List<LineTrain> incomingTrains = exitLineDispatcher.getIncomingLineTrains(macroStation);
			
			for (LineTrain lt : incomingTrains) {
				ret.add(lt.getTrain());
			}
		}
		
		MacroTrainActualPathEntry nextEntry = currentEntry.getDispatcherNextEntry();
		SimStationDispatcherTrainOrdering nextStationDispatcher = factory.createEntityFor(nextEntry.getStation(), SimStationDispatcherTrainOrdering.class);
		
		// When the next station also controls its line segments, its blockers are added with this
		// station passed as the origin, so the lookup can chain station by station. LinkedHashSet
		// keeps this station's blockers first and drops duplicates.
		if (nextStationDispatcher.isLineSegmentControllingDispatcher()) {
			ret.addAll(nextStationDispatcher.canLetTrainDepart(time, train, nextEntry, macroStation));
		}
		
		return ret;
	}
	
	public Set<SimTrain> canLetTrainDepartAfter(double time, SimTrain train, MacroTrainActualPathEntry nextPathEntry, 
			MacroStation fromStation, Set<SimTrain> blockingTrains) {
		
		// Delegates to canLetTrainDepart, with the next path entry taking the place of the current
		// entry.
		return canLetTrainDepart(time, train, nextPathEntry, fromStation);
	}
}
