package com.cymelia.railml;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.LinkedList;

/**
 * Percorso di un treno, con le sue sequenze di fermate.
 */
class TrainRoute {
    TrenoRiferimento routeKey;
    String name;
    /**
     * Starts empty and is never null after construction.
     */
    LinkedList<StopSequence> stopSequences;

    TrainRoute(final RailmlExporter owner) {
        this.owner = owner;
        this.stopSequences = new LinkedList<>();
    }

    final RailmlExporter owner;
}
