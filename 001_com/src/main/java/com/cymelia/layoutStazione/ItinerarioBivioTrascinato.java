/*
 * Collects the arcs affected by dragging a junction, starting from one arc, and checks whether any
 * of them matches an arc id.
 */
package com.cymelia.layoutStazione;

import java.util.HashSet;
import java.util.Set;

/**
 * Insieme degli archi coinvolti nel trascinamento di un bivio.
 */
public class ItinerarioBivioTrascinato {
    Set<Arco> archi = new HashSet<>();

    ItinerarioBivioTrascinato(Arco archoConBivioDefectato) {
        archi.add(archoConBivioDefectato);
    }

    /**
     * Stops at the first arc whose own check matches.
     */
    boolean contieneIdArco(int idArco) {
        for (Arco arco : archi) {
            if (arco.contieneIdArco(idArco)) {
                return true;
            }
        }
        return false;
    }
}
