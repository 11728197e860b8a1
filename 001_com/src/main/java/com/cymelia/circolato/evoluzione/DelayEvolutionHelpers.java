package com.cymelia.circolato.evoluzione;

import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Corridor helpers of the delay evolution window.
 */
final class DelayEvolutionHelpers {

    private DelayEvolutionHelpers() {
    }

    /**
     * The arcs of a corridor in path order (by progressive number); arcs missing from the network
     * are left out.
     */
    static List<DatiCorridoioArco> trovaPercorsoEspanso(Collection<DatiCorridoioArco> archiCorridoio, Map<Integer, DatiArco> mappaArchi) {
        // Filters first, then sorts; duplicates in the input are kept.
        List<DatiCorridoioArco> percorso = new ArrayList<>();
        for (DatiCorridoioArco arco : archiCorridoio) {
            if (mappaArchi.containsKey(arco.idArco)) {
                percorso.add(arco);
            }
        }
        // List.sort is stable, so arcs with the same progressive keep their input order.
        percorso.sort(Comparator.comparingInt(a -> a.progressivo));
        return percorso;
    }

    /**
     * Length of the corridor in the normal direction, in the unit of the arcs (m).
     */
    static double getLunghezzaCorridoio(EvoluzioneRitardi.DatiCorridoio corridoio, Map<Integer, DatiArco> mappaArchi) {
        // Every arc must be in mappaArchi. Unlike trovaPercorsoEspanso, missing arcs are not
        // skipped here, and get would return null. An empty corridor gives 0.
        double lunghezza = 0;
        for (DatiCorridoioArco arco : corridoio.getArchi(true)) {
            lunghezza += mappaArchi.get(arco.idArco).lunghezza;
        }
        return lunghezza;
    }
}
