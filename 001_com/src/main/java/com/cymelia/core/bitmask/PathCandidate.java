package com.cymelia.core.bitmask;

import com.google.common.base.Preconditions;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * One backward-grown path of arcs ending at the search start, with its cost and the set of
 * localities it covers.
 */
class PathCandidate {
    public PathCandidate(DatiArco arco, PathMetric pathMetric) {
        this.arcs.add(arco);
        this.cost = arcCost(arco, pathMetric);
        this.localities = new HashSet<>();
        this.localities.add(arco.idLocalitaDestinazione);
        this.localities.add(arco.idLocalitaProvenienza);
    }

    /**
     * Used by extend, which fills every field itself.
     */
    private PathCandidate() {
        /* costruttore scritto appositamente per velocizzare la copia */
    }

    LinkedList<DatiArco> arcs = new LinkedList<>();
    Set<Integer> localities;
    long cost = 0;

    private long arcCost(DatiArco arco, PathMetric pathMetric) {
        switch (pathMetric) {
            case DISTANZA_PERCORSA:
                return arco.lunghezza;
            case NUMERO_ARCHI_ATTRAVERSATI:
            default:
                return 1;
        }
    }

    private boolean containsLocality(int idLocality) {
        // set di interi per velocizzare la verifica
        return localities.contains(idLocality);
    }

    /**
     * Returns a new candidate with the arc put in front, or null if the arc's origin is already on
     * the path, so no candidate holds a cycle. The receiver is left unchanged.
     */
    public PathCandidate extend(DatiArco arco, PathMetric pathMetric) {
        if (containsLocality(arco.idLocalitaProvenienza)) {
            // l'arco fornito porta su una località già visitata
            return null;
        }
        PathCandidate copia = new PathCandidate();
        copia.arcs = new LinkedList<>(arcs);
        copia.arcs.addFirst(arco);
        copia.cost = cost + arcCost(arco, pathMetric);
        copia.localities = new HashSet<>(localities);
        copia.localities.add(arco.idLocalitaProvenienza);
        return copia;
    }

    /**
     * Controlla se l'arco corrente può essere assegnato alla soluzione corrente.
     *
     * @param interfacciaOrario interfaccia con l'orario
     * @param arcoCorrente arco da verificare
     * @return {@code true} se l'arco corrente può rappresentare un passo ammissibile per la soluzione in esame,
     * {@code false} altrimenti
     */
    public boolean isCompatibleWith(InterfacciaOrario interfacciaOrario, DatiArco arcoCorrente) {
        Preconditions.checkArgument(interfacciaOrario != null, "interfacciaOrario \u00e8 null");
        Preconditions.checkArgument(arcoCorrente != null, "arcoCorrente \u00e8 null");
        if (arcs == null || arcs.isEmpty()) {
            // la prima scelta è sempre ammissibile
            return true;
        }
        DatiArco arcoPrecedente = arcs.getFirst();
        // The candidate is grown backwards, so its current first arc follows the new arc; this is
        // why the arguments are passed in this order.
        return RoutePlanner.areArcsCompatible(interfacciaOrario, arcoPrecedente, arcoCorrente);
    }

    public int getStartLocality() {
        return arcs.getFirst().idLocalitaProvenienza;
    }
}
