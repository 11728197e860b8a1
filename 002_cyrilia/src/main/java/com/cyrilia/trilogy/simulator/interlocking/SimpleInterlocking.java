/*
 * Interlocking for one macro station that grants a route reservation at once, unless a signal must
 * stay closed for a train while a dispatcher is in charge. Pending reservation requests are kept
 * in two maps, one keyed by route and one by train. The base class reads and clears them through
 * the overridden hooks. Both maps are written and removed together, so they stay in step. Adding
 * or removing interlocking rules is unsupported.
 */
package com.cyrilia.trilogy.simulator.interlocking;

import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.simulator.dispatching.SimStationDispatcher;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;
import com.cyrilia.trilogy.simulator.scheduler.Scheduler;
import com.cyrilia.trilogy.simulator.train.SimTrain;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleInterlocking extends AbstractSimInterlocking
		implements SimInterlocking, SimRoute.SimRouteStateListener {

	private final Logger logger = LoggerFactory.getLogger(SimpleInterlocking.class);
	
	/**
	 * A request is stored here under its route and in pendingTrains under its train; a second
	 * request for the same route or train replaces the earlier entry in that map only.
	 */
	private final Map<SimRoute, ReservationRequest> pendingRoutes = new HashMap<>();
	private final Map<SimTrain, ReservationRequest> pendingTrains = new HashMap<>();
	
	private final MacroStation station;
	
	private final SimStationDispatcher dispatcher;
	
	public SimpleInterlocking(final MacroStation station, final SimStationDispatcher dispatcher, final Scheduler scheduler) {
		// The scheduler goes to the base class; the station is used here only by toString.
		super(scheduler);
		this.station = station;
		this.dispatcher = dispatcher;
	}
	
	@Override
	public SimStationDispatcher getDispatcher() {
		return dispatcher;
	}
	
	@Override
	public void addInterlockingRule(double time, InterlockingRule r) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	@Override
	public void removeInterlockingRule(double time, InterlockingRule r) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	@Override
	protected void doReservation(
			final double time,
			final SimTrain train,
			final SimStopSignal signal,
			final Consumer<Double> onReservationDone) {
		//If the signal must stay closed for this train and a dispatcher
		//is in charge, keep it closed until departure.
		if (signal.keepClosed(train)
				&& signal.getInterlocking().getDispatcher() != null) {
			logger.info(
					"{}: Signal {} will be keep closed for train {} until departure",
					time, signal, train);
			// Returning without calling onReservationDone leaves this reservation unfinished;
			// nothing in this method resumes it.
			return;
		}
		//If we're here, the route must be immediately reserved.
		onReservationDone.accept(time);
	}
	
	@Override
	protected void routeReservationStarted(double time, SimTrain train, SimStopSignal signal, SimRoute route) {
		//We need to do nothing: the reservation will proceed immediately,
		//so we don't even need to listen for state events on the route
	}
	
	@Override
	protected void enqueueReservationRequest(
			double time, SimTrain train,
			SimStopSignal signal, SimRoute outgoingRoute,
			ReservationRequest reservationRequest) {
		pendingRoutes.put(outgoingRoute, reservationRequest);
		pendingTrains.put(train, reservationRequest);
	}
	
	@Override
	protected ReservationRequest getReservationRequest(double time, SimTrain train) {
		return pendingTrains.get(train);
	}
	
	@Override
	protected ReservationRequest getReservationRequest(double time, SimRoute route) {
		return pendingRoutes.get(route);
	}
	
	@Override
	protected void removeReservationRequest(double time, ReservationRequest reservationRequest) {
		// The keys come from the request itself rather than from the maps, so the entries under
		// the request's train and route are removed whichever request they currently hold.
		pendingTrains.remove(reservationRequest.getTrain());
		pendingRoutes.remove(reservationRequest.getRoute());
	}
	
	@Override
	public String toString() {
		return String.format("Interlocking for station %s", station);
	}
	
}
