/*
 * Callback interface for train journal events: arrival, departure, pass, all connections arrived,
 * ready to start and waiting for departure. Each callback gets the journal entry, the control
 * point, the time and the delay. All methods default to doing nothing, so an implementation
 * overrides only the events it needs.
 */
package com.cyrilia.trilogy.simulator.train.journal;

import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;

public interface SimTrainJournalListener
{

	default void onArrival(MacroTrainActualPathEntry entry,
		OperationControlPoint controlpoint,
		double time,
		int delay)
	{
		// Do nothing
	}

	default void onDeparture(MacroTrainActualPathEntry entry,
		OperationControlPoint controlpoint,
		double time,
		int delay)
	{
		// Do nothing
	}

	default void onPass(MacroTrainActualPathEntry entry,
		OperationControlPoint controlpoint,
		double time,
		int delay)
	{
		// Do nothing
	}

	default void onAllConnectionsArrived(MacroTrainActualPathEntry entry,
		OperationControlPoint controlpoint,
		double time,
		int delay)
	{
		// Do nothing
	}

	default void onReadyToStart(MacroTrainActualPathEntry entry,
		OperationControlPoint controlpoint,
		double time,
		int delay)
	{
		// Do nothing
	}

	default void onWaitingForDeparture(MacroTrainActualPathEntry entry,
		OperationControlPoint controlpoint,
		double time,
		int delay)
	{
		// Do nothing
	}
}
