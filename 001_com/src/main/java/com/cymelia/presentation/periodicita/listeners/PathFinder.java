package com.cymelia.presentation.periodicita.listeners;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cammino minimo via Dijkstra sul sottografo {@link Node2} raggiungibile da un
 * nodo di partenza: produce la miglior {@link Route2} fra origine e
 * destinazione, prima con i soli archi ammessi e poi con tutti.
 */
class PathFinder {
    private InterfacciaOrario db;
    private TrenoRiferimento treno;
    private Node2 partenza;
    private Map<Node2, TimingEdge> previous;
    private Map<Node2, Long> distances;
    private Set<Node2> nodes;

    /** Inizializza l'algoritmo di Dijkstra con il costo minore. */
    PathFinder(Node2 partenza, InterfacciaOrario db, TrenoRiferimento treno) {
        this.partenza = partenza;
        this.db = db;
        this.treno = treno;
        nodes = reachableFrom(partenza);

        distances = new HashMap<Node2, Long>();
        previous = new HashMap<Node2, TimingEdge>();
        // Every reachable node starts at Long.MAX_VALUE, so it can only be improved by a found
        // distance.
        for (Node2 node: nodes) distances.put(node, Long.MAX_VALUE);
        distances.put(partenza, 0l);
        // The visited set is emptied after the distances are set, so each search starts with
        // nothing visited.
        nodes = new HashSet<Node2>();
    }

    /** Raccoglie i nodi raggiungibili dal nodo indicato. */
    private Set<Node2> reachableFrom(Node2 partenza) {
        // Depth-first collection; the contains check stops it looping on cycles. The start node is
        // added only if a cycle returns to it.
        Set<Node2> temp = new HashSet<Node2>();
        for (TimingEdge arc : partenza.getOutgoingEdges()) {
            if (!temp.contains(arc.getArrivalNode())) {
                temp.add(arc.getArrivalNode());
                temp.addAll(reachableFrom(arc.getArrivalNode()));
            }
        }
        return temp;
     }

    /**
     * Cerca il cammino minimo verso la destinazione, prima con i soli archi
     * ammessi, poi con tutti gli archi.
     */
    Route2 findRoute(Origin partenza, Station destinazione) {
        // Prima i soli archi ammessi, poi tutti.
        Route2 tent = search(partenza, destinazione, true);
        if (tent != null) return tent;
        tent = search(partenza, destinazione, false);
        return tent;
    }

    /** Verifica se l'edge e ammesso dai vincoli di orario e di fermata. */
    private boolean isEdgeAllowed(TimingEdge arco) {
        // Raccoglie i dati notevoli
        int di = arco.getDepartureNode().getStation().getPosition();
        int ar = arco.getArrivalNode().getStation().getPosition();
        // Verifica sul vettore delle fermate
        for (DatiPercorsoLocalita corsa: db.getTreni().getPercorsoTreno(treno)) {
            // The first matching stop decides: an arc ending on a fixed stop is allowed, ending on
            // an interpolated one is not.
            if (corsa.passaggio == ar) {
                // Verifica arco di ordine sequenziale
                return !corsa.orarioInterpolato;
            } else if (corsa.passaggio == di) {
                // Verifica arco di partenza obbligata
                if (corsa.orarioInterpolato) {
                    return false;
                }
            } else if (corsa.passaggio > di) {
                // Verifica arco di partenza preclusa
                if (!corsa.orarioInterpolato) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Cerca il cammino minimo dal nodo di partenza alla stazione indicata. */
    private Route2 search(Origin partenza, Station destinazione, boolean valutato) {
        // distances, previous and the visited set are reset, so each search starts afresh.
        for (Node2 node : distances.keySet()) distances.put(node, Long.MAX_VALUE);
        distances.put(this.partenza, 0l);
        previous.clear();
        nodes.clear();
        Node2 u = this.partenza;
        while (u != null) {
            nodes.add(u);
            for (TimingEdge edge : u.getOutgoingEdges()) {
                // Con valutato si considerano solo gli archi ammessi
                if (valutato && !isEdgeAllowed(edge)) {
                    continue;
                }
                if (distances.get(u) == Long.MAX_VALUE) {
                    continue;
                }
                Node2 neighbour = edge.getArrivalNode();
                // A neighbour outside the reachable set has no entry, and distances.get would
                // return null here.
                Long dist = edge.getRunningTime().getSeconds() + distances.get(u);
                if (distances.get(neighbour) > dist) {
                    distances.put(neighbour, dist);
                    previous.put(neighbour, edge);
                }
            }
            u = null;
            // Linear scan for the nearest unvisited node; the search ends once every node with a
            // distance has been visited.
            for (Node2 evaluate: distances.keySet()) {
                if (!nodes.contains(evaluate) &&
                        // Nodo non ancora visitato con distanza minore.
                        (u == null || distances.get(evaluate) < distances.get(u))) {
                    u = evaluate;
                }
            }
        }
        List<TimingEdge> edges = new ArrayList<TimingEdge>();
        Node2 corsa = null;
        for (Node2 evaluate: nodes) {
            if (evaluate.getStation().equals(destinazione)) {
                corsa = evaluate;
                break;
            }
        }
        if (corsa == null) return null;
        // Ricostruisce il cammino a ritroso.
        while (!corsa.getStation().equals(this.partenza.getStation())) {
            TimingEdge e = previous.get(corsa);
            // A node with no recorded edge stops the walk; the check below then rejects a path
            // that does not begin at the start node.
            if (e == null) break;
            edges.add(0, e);
            corsa = e.getDepartureNode();
        }
        // Nessun cammino se
        // 1) non esiste alcun arco
        // 2) il primo arco non parte dal nodo di partenza
        if (edges.isEmpty() || !edges.get(0).getDepartureNode().equals(this.partenza))
            return null;
        return new Route2(partenza, edges);
    }
}
