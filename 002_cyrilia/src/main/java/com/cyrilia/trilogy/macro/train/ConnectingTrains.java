/*
 * Links two different trains through an arrival entry of one and a departure entry of the other,
 * and exposes the link as a graph edge whose nodes are the trains. The constructor rejects any
 * other combination. The start node is the first entry's train, the end node is the second entry's
 * train, and the identifier joins their train numbers with a hyphen.
 */
package com.cyrilia.trilogy.macro.train;

import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.common.traversal.Relationship;
import com.cyrilia.trilogy.common.traversal.RelationshipType;

public class ConnectingTrains extends Pair<MacroTrainPathEntry> implements Relationship<MacroTrain, ConnectingTrains> {
    public ConnectingTrains(MacroTrainPathEntry incoming, MacroTrainPathEntry outgoing) {
        super(incoming, outgoing);

        // A null entry fails here with NullPointerException, because isArrival is called on it
        // directly.
        if (!incoming.isArrival()) {
            throw new IllegalArgumentException();
        }

        if (!outgoing.isDeparture()) {
            throw new IllegalArgumentException();
        }

        // Equality is decided by MacroTrain.equals, so an arrival and a departure of the same
        // train cannot form a connection.
        if (outgoing.getMacroTrain().equals(incoming.getMacroTrain())) {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public Object getIdentificator() {
        // Train numbers 101 and 205 give the identifier "101-205".
        return getFirst().getMacroTrain().getTrainNumber() + "-" + getSecond().getMacroTrain().getTrainNumber();
    }

    @Override
    public MacroTrain getStartNode() {
        return getFirst().getMacroTrain();
    }

    @Override
    public MacroTrain getEndNode() {
        return getSecond().getMacroTrain();
    }

    @Override
    public MacroTrain getOtherNode(MacroTrain node) {
        MacroTrain startNode = getStartNode();

        // Any node other than the start, including one that belongs to neither train, yields the
        // start node.
        if (node.equals(startNode)) {
            return getEndNode();
        }

        return startNode;
    }

    @Override
    public RelationshipType getType() {
        return TYPE;
    }

    /**
     * The method reference makes getType report the simple class name, "ConnectingTrains".
     */
    public static final RelationshipType TYPE = ConnectingTrains.class::getSimpleName;
}
