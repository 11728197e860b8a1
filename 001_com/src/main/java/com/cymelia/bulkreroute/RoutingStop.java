/*
 * Holds one station of a rule's path: a station id, exposed as the index, plus a stop-type filter,
 * a track choice and an optional link to the next reroute edge. Rule import chains these stops
 * through RerouteEdge objects, and each edge carries the stop it leads to, whose own link
 * continues the chain. A station id of -1 marks the stop as unassigned.
 */
package com.cymelia.bulkreroute;

import com.cymelia.strutture.TipoPassaggio;

public class RoutingStop implements Indexed {
    private int stationId;
    private StopType stopType;
    private TrackChoice track;

    public RerouteEdge getNextReroute() {
        return nextReroute;
    }

    private RerouteEdge nextReroute;

    public RoutingStop(int stationId, StopType stopType, TrackChoice track) {
        this.stationId = stationId;
        this.stopType = stopType;
        this.track = track;
    }

    @Override
    public int getIndex() {
        return stationId;
    }

    public StopType getStopType() {
        return stopType;
    }

    public TrackChoice getTrack() {
        return track;
    }

    public void setStopType(StopType s) {
        this.stopType = s;
    }

    public void setTrack(TrackChoice t) {
        this.track = t;
    }

    public void setNextReroute(RerouteEdge re) {
        this.nextReroute = re;
    }

    /**
     * ANY accepts every passage, PASS accepts only a TRANSITO passage, and STOP accepts every
     * passage except TRANSITO.
     */
    boolean matchesPassage(TipoPassaggio passage) {
        switch (stopType) {
            case ANY:
                return true;
            case PASS:
                return (passage == TipoPassaggio.TRANSITO);
            case STOP:
                return (passage != TipoPassaggio.TRANSITO);
            default:
                return false;
        }
    }

    void setStationId(int stationIdatem) {
        stationId = stationIdatem;
    }

    boolean isUnassigned() {
        return stationId == -1;
    }
}
