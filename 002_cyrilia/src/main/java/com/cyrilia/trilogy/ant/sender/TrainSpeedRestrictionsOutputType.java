/*
 * Turns speed-restriction start and end signal events into per-train snapshots. Every signal pass
 * becomes a signal-pass snapshot. Each start also pushes a record onto a per-train stack, and a
 * later end takes a record off that stack to emit a restriction snapshot with its start and end
 * time and distance. Restrictions nest: a plain end closes the most recently started one. A
 * cancel-all end, or the train being killed, reports only the oldest open restriction and discards
 * the rest.
 */
package com.cyrilia.trilogy.ant.sender;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.micro.model.items.signals.SpeedRestrictionEndSignal;
import com.cyrilia.trilogy.micro.model.items.signals.SpeedRestrictionStartSignal;
import com.cyrilia.trilogy.simulation.state.SimulationEntityReference;
import com.cyrilia.trilogy.simulation.state.SimulationSignalReference;
import com.cyrilia.trilogy.simulation.state.SimulationTrainSignalPassDTO;
import com.cyrilia.trilogy.simulation.state.SimulationTrainSpeedRestrictionDTO;
import com.cyrilia.trilogy.simulator.state.AbstractSimulationStateSource;
import com.cyrilia.trilogy.simulator.state.SimulationStateSink;
import com.cyrilia.trilogy.simulator.state.SimulationStateSource;
import com.cyrilia.trilogy.simulator.train.SimTrain;
import com.cyrilia.trilogy.simulator.train.events.SimTrainKilledEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainSpeedRestrictionEndEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainSpeedRestrictionStartEvent;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TrainSpeedRestrictionsOutputType extends SimulationStateSourceType
{
	@Override
	public SimulationStateSource createSource(SimulationStateSink sink)
	{
		return new TrainSpeedRestrictionsOutput(sink);
	}

	private static class TrainSpeedRestrictionsOutput extends AbstractSimulationStateSource
	{
		public TrainSpeedRestrictionsOutput(SimulationStateSink sink)
		{
			super(sink);
		}

		/**
		 * Holds what a started restriction needs for its snapshot once it ends: the signal's name
		 * or id, the speed, and where and when it began.
		 */
		private static class SpeedRestrictionData
		{
			private final String description;
			private final double speed;
			private final double startTime;
			private final double startDistance;

			public SpeedRestrictionData(String description, double speed, double startTime, double startDistance)
			{
				this.description = description;
				this.speed = speed;
				this.startTime = startTime;
				this.startDistance = startDistance;
			}
		};

		/**
		 * Per-train stacks of open restrictions, created on first use. Push and pop work at the
		 * head, so the head is the newest and the last element the oldest. Example: start A then
		 * start B gives [B, A]; a plain end pops B, while a cancel-all end reports A.
		 */
		private final Map<SimTrain, Deque<SpeedRestrictionData>> activeSpeedRestrictionsByTrain = new HashMap<>();

		@Subscribe
		public void onSpeedRestrictionStart(SimTrainSpeedRestrictionStartEvent event)
		{
			SimTrain simTrain = event.getTrain();
			SimulationEntityReference trainReference = simTrain.getReference();
			SpeedRestrictionStartSignal signal = event.getSignal();

			SimulationSignalReference signalReference = new SimulationSignalReference(signal);
			SimulationTrainSignalPassDTO passDTO = new SimulationTrainSignalPassDTO(event.getAbsoluteDistance(), signalReference);
			// The pass is recorded before any restriction bookkeeping, so it appears even when no
			// restriction snapshot follows.
			addEntitySnapshot(trainReference, passDTO);

			// The speed is whatever the signal yields for this train's macro train at the moment
			// of passing.
			getActiveSpeedRestrictions(simTrain).push(new SpeedRestrictionData(signal.getNameOrId(), signal.getSpeed(simTrain.getMacroTrain()),
					event.getTime(), event.getAbsoluteDistance()));
		}

		private Deque<SpeedRestrictionData> getActiveSpeedRestrictions(SimTrain simTrain)
		{
			// Creates and stores an empty deque on first use, so callers never get null.
			return activeSpeedRestrictionsByTrain.computeIfAbsent(simTrain, key -> new LinkedList<>());
		}

		private Deque<SpeedRestrictionData> clearActiveSpeedRestrictions(SimTrain simTrain)
		{
			// Removes the train's entry entirely, unlike clear(), which leaves an empty deque in
			// the map.
			return activeSpeedRestrictionsByTrain.remove(simTrain);
		}

		@Subscribe
		public void onSpeedRestrictionEnd(SimTrainSpeedRestrictionEndEvent event)
		{
			SimTrain simTrain = event.getTrain();
			SimulationEntityReference trainReference = simTrain.getReference();
			SpeedRestrictionEndSignal signal = event.getSignal();

			SimulationSignalReference signalReference = new SimulationSignalReference(signal);
			SimulationTrainSignalPassDTO passDTO = new SimulationTrainSignalPassDTO(event.getAbsoluteDistance(), signalReference);
			addEntitySnapshot(trainReference, passDTO);

			Deque<SpeedRestrictionData> activeSpeedRestrictions = getActiveSpeedRestrictions(simTrain);
			// An end with no open restriction still produced its signal-pass snapshot above, but
			// emits no restriction snapshot.
			if (activeSpeedRestrictions.isEmpty())
				return;

			if (event.isCancelAllSpeedRestrictions())
			{
				// Report the oldest active restriction, then drop all of them
				SpeedRestrictionData speedRestriction = activeSpeedRestrictions.removeLast();
				SimulationTrainSpeedRestrictionDTO speedRestrictionDTO = new SimulationTrainSpeedRestrictionDTO(speedRestriction.description, speedRestriction.speed,
						speedRestriction.startTime, speedRestriction.startDistance, event.getTime(), event.getAbsoluteDistance());
				addEntitySnapshot(trainReference, speedRestrictionDTO);
				// The map entry stays as an empty deque, so later starts for this train reuse it.
				activeSpeedRestrictions.clear();
			}
			else
			{
				// pop takes the head, i.e. the most recently started restriction.
				SpeedRestrictionData speedRestriction = activeSpeedRestrictions.pop();
				SimulationTrainSpeedRestrictionDTO speedRestrictionDTO = new SimulationTrainSpeedRestrictionDTO(speedRestriction.description, speedRestriction.speed,
						speedRestriction.startTime, speedRestriction.startDistance, event.getTime(), event.getAbsoluteDistance());
				addEntitySnapshot(trainReference, speedRestrictionDTO);
			}
		}

		@Subscribe
		public void onTrainKilled(SimTrainKilledEvent event)
		{
			SimTrain simTrain = event.getTrain();
			SimulationEntityReference trainReference = simTrain.getReference();
			Deque<SpeedRestrictionData> activeSpeedRestrictions = getActiveSpeedRestrictions(simTrain);
			// The end distance comes from the train's current state rather than from the event.
			if (!activeSpeedRestrictions.isEmpty())
			{
				SpeedRestrictionData speedRestriction = activeSpeedRestrictions.removeLast();
				SimulationTrainSpeedRestrictionDTO speedRestrictionDTO = new SimulationTrainSpeedRestrictionDTO(speedRestriction.description, speedRestriction.speed,
						speedRestriction.startTime, speedRestriction.startDistance, event.getTime(), simTrain.getCurrentState().getAbsoluteDistance());
				addEntitySnapshot(trainReference, speedRestrictionDTO);
			}

			// Any nested restrictions still on the stack are dropped without being reported, and
			// the train's key leaves the map.
			clearActiveSpeedRestrictions(simTrain);
		}
	}
}
