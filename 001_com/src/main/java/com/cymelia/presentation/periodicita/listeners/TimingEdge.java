/*
 * Models a directed edge between two Node2 objects that carries a line code and a running time,
 * and converts it into a TimingLink. The constructor only stores references, so an edge joins its
 * nodes' adjacency only after attachToNodes. reachesStop relies on the arrival node's leadsTo to
 * follow further edges, and toTimingLink takes the route characteristics from an Origin and the
 * halt flags from the train's path in the timetable.
 */
package com.cymelia.presentation.periodicita.listeners;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.time.Duration;

/**
 * Represents an edge between two nodes, with its line code and running time.
 */
class TimingEdge {
    private Node2 departureNode;
    private Node2 arrivalNode;
    private String lineCode;
    private Duration runningTime;

    public TimingEdge(Node2 departureNode, Node2 arrivalNode,
                      String lineCode, Duration runningTime) {
        this.departureNode = departureNode;
        this.arrivalNode = arrivalNode;
        this.lineCode = lineCode;
        this.runningTime = runningTime;
    }

    /**
     * Must be called for the nodes to know about the edge; the constructor leaves both nodes
     * untouched.
     */
    public void attachToNodes() {
        departureNode.addOutgoingEdge(this);
        arrivalNode.addIncomingEdge(this);
    }

    public Node2 getDepartureNode() {
        return departureNode;
    }

    public Node2 getArrivalNode() {
        return arrivalNode;
    }

    public String getLineCode() {
        return lineCode;
    }

    public Duration getRunningTime() {
        return runningTime;
    }

    /**
     * Labels the output SRTEdge and prints both nodes through their own toString.
     */
    @Override
    public String toString() {
        return "SRTEdge{" +
                "departureNode=" + departureNode +
                ", arrivalNode=" + arrivalNode +
                ", lineCode=" + lineCode +
                ", runningTime=" + runningTime +
                '}';
    }

    /**
     * Check if this edge leads directly to the supplied stop, or its arrival
     * node leads on to it.
     */
    boolean reachesStop(Station destination) {
        if (arrivalNode.getStop().equals(destination)) {
            return true;
        }

        return arrivalNode.leadsTo(destination);
    }

    /**
     * Creates a timing link from this edge with the given route characteristics.
     */
    TimingLink toTimingLink(Origin origin, InterfacciaOrario timetable, TrenoRiferimento treno, int type) {
        return new TimingLink(
                getDepartureNode().getStop().getLocation().getTiploc(),
                getArrivalNode().getStop().getLocation().getTiploc(),
                getLineCode(), origin.getTractionType(),
                origin.getSpeed(), origin.getTrailingLoad(),
                origin.getRaGauge(), getRunningTime(),
                isStopping(timetable, treno, getDepartureNode().getStop()),
                isStopping(timetable, treno, getArrivalNode().getStop())
        );
    }

    /**
     * Station indices are 1-based, hence get(index - 1); an index past the end of the path counts
     * as not stopping instead of failing.
     */
    private boolean isStopping(InterfacciaOrario timetable, TrenoRiferimento treno, Station stop) {
        if (stop.getIndex() > timetable.getTreni().getPercorso(treno).size()) {
            return false;
        }

        return timetable.getTreni().getPercorso(treno).get(stop.getIndex() - 1).tipoPassaggio
                != TipoPassaggio.TRANSITO;
    }
}
