/*
 * Tracks a train's reserved span as a start distance and an end distance. After every change it
 * posts two events: one with the raw distances, and one placing each end on a micro path edge. The
 * placement walks outward from the MacroEdgeProvider's current edge through its expected or
 * previous edges.
 */
package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.micro.train.MicroTrainPathEdge;
import com.cyrilia.trilogy.simulator.SimEventsSink;
import com.cyrilia.trilogy.simulator.train.events.SimTrainMacroReservationChangedEvent;
import com.cyrilia.trilogy.simulator.train.events.SimTrainReservationChangedEvent;

import java.util.Iterator;

public class StandardSimTrainReservation implements SimTrainReservation {

    private final SimTrain train;
    private final SimEventsSink eventsSink;
    private final MacroEdgeProvider macroEdgeProvider;
    private double start;
    private double end;

    public StandardSimTrainReservation(SimTrain train, SimEventsSink eventsSink, MacroEdgeProvider macroEdgeProvider) {
        this.train = train;
        this.eventsSink = eventsSink;
        this.macroEdgeProvider = macroEdgeProvider;
    }

    @Override
    public void open(double time, double start, double end) {
        this.start = start;
        this.end = end;
        sendEvent(time);
    }

    @Override
    public void incrementStart(double time, double amount) {
        this.start += amount;
        sendEvent(time);
    }

    @Override
    public void decrementStart(double time, double amount) {
        this.start -= amount;
        sendEvent(time);
    }

    @Override
    public void incrementEnd(double time, double amount) {
        this.end += amount;
        sendEvent(time);
    }

    @Override
    public void close(double time) {
        // Setting end to start leaves a zero-length reservation.
        this.end = this.start;
        sendEvent(time);
    }

    private void sendEvent(double time) {
        eventsSink.post(new SimTrainReservationChangedEvent(time, train, start, end));

        MicroTrainPathEdge microTrainPathEdge = macroEdgeProvider.getEdge();
        double edgeStartDistance = macroEdgeProvider.getEdgeStartDistance();

        // Offset of the start from the current edge's start. The loop walks forward, subtracting
        // each edge length while the offset exceeds it. For example, edge start 100 and start 250
        // give 150; with a current edge of length 80, that becomes 70 on the next edge. The walk
        // stops at a turnback destination or when no expected edges remain, so the offset can stay
        // beyond that edge's length.
        double reservationStartPartialDistance = start - edgeStartDistance;
        MicroTrainPathEdge reservationStartEdge = microTrainPathEdge;
        Iterator<? extends MicroTrainPathEdge> reservationStartEdgeIterator =
                macroEdgeProvider.getExpectedEdges().iterator();
        while(reservationStartPartialDistance > reservationStartEdge.getMicroLength() &&
                !reservationStartEdge.getDestinationEntry().isTurnback() &&
                reservationStartEdgeIterator.hasNext()) {
            reservationStartPartialDistance -= reservationStartEdge.getMicroLength();
            reservationStartEdge = reservationStartEdgeIterator.next();
        }

        double reservationEndPartialDistance = end - edgeStartDistance;
        MicroTrainPathEdge reservationEndEdge = microTrainPathEdge;
        Iterator<? extends MicroTrainPathEdge> previousEdgesIterator =
                macroEdgeProvider.getPreviousEdges().iterator();
        // If the end lies behind the current edge, the loop steps back through previous edges,
        // adding each length, until the offset is no longer negative. It also stops at a turnback
        // origin or when no previous edges remain, leaving the offset negative.
        while (reservationEndPartialDistance < 0 &&
                !reservationEndEdge.getOriginEntry().isTurnback() &&
                previousEdgesIterator.hasNext()) {
            reservationEndEdge = previousEdgesIterator.next();
            reservationEndPartialDistance += reservationEndEdge.getMicroLength();
        }
        // The forward pass only moves the end when the backward pass did not. After a backward
        // step the offset was negative before that edge's length was added, so it ends below that
        // length and this loop's condition fails.
        previousEdgesIterator = macroEdgeProvider.getExpectedEdges().iterator();
        while(reservationEndPartialDistance > reservationEndEdge.getMicroLength() &&
                !reservationEndEdge.getDestinationEntry().isTurnback() &&
                previousEdgesIterator.hasNext()) {
            reservationEndPartialDistance -= reservationEndEdge.getMicroLength();
            reservationEndEdge = previousEdgesIterator.next();
        }

        eventsSink.post(new SimTrainMacroReservationChangedEvent(time, train, microTrainPathEdge, start, end,
                reservationStartEdge, reservationStartPartialDistance, reservationEndEdge, reservationEndPartialDistance));
    }

    @Override
    public double getStart() {
        return start;
    }

    @Override
    public double getEnd() {
        return end;
    }

}
