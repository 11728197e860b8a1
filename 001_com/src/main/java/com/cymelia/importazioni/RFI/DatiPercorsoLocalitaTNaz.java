/*
 * Holds one stop of a train in the national format and turns it into a DatiPercorsoLocalita; when
 * the following stop is given, it also resolves the arc between the two stops and its supplement,
 * returning null when no arc can be chosen.
 */
package com.cymelia.importazioni.RFI;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Dati del passaggio di un treno in una località, con il riferimento al codice
 * di identificazione dell'arco
 */
public class DatiPercorsoLocalitaTNaz {

    public TrenoRiferimento idTreno;
    public int idLocalita;
    public TipoPassaggio tipoPassaggio;
    public Integer oraArrivo;
    public Integer oraPartenza;
    public Integer allungamento;
    public String arco;

    DatiPercorsoLocalita toDatiPercorsoLocalita(DatiPercorsoLocalitaTNaz dplTNaz, 
            Map<Integer, DatiArco> arcd, int idTipoCodiceTECNord) {
        DatiPercorsoLocalita dpl = new DatiPercorsoLocalita();
        dpl.idTreno = idTreno;
        dpl.idLocalita = idLocalita;
        dpl.oraArrivo = oraArrivo;
        dpl.oraPartenza = oraPartenza;
        dpl.orarioInterpolato = false;
        dpl.tipoPassaggio = tipoPassaggio;
        // dplTNaz is the next stop; without it only the stop's own fields are copied and no arc
        // data is set.
        if (dplTNaz != null) {
                dpl.datiPercorsoArco = new DatiPercorsoArco();
                dpl.datiPercorsoArco.idTreno = idTreno;
                HashSet<DatiArco> arcis = new HashSet<>();
                for (Iterator<DatiArco> it = arcd.values().iterator(); it.hasNext();) {
                    DatiArco arco = it.next();
                    if (arco.idLocalitaProvenienza == idLocalita && arco.idLocalitaDestinazione == dplTNaz.idLocalita) {
                        arcis.add(arco);
                    }
                }
                // Every arc from this locality to the next stop's locality is a candidate; with
                // none, the stop cannot be linked and null is returned.
                if (arcis.isEmpty())
                    return null;
                // Parallel arcs are told apart by their description for idTipoCodiceTECNord
                // matching this.arco; if several match, the last one iterated wins, and a
                // non-positive idArco afterwards means none matched.
                if (arcis.size() > 1) {
                    for (Iterator<DatiArco> it2 = arcis.iterator(); it2.hasNext();) {
                        DatiArco arco = it2.next();
                        String desc = arco.mappaDescrizioni.get(idTipoCodiceTECNord);
                        if (desc != null && desc.equals(this.arco)) {
                            dpl.datiPercorsoArco.idArco = arco.idArco;
                        }
                    }
                    if (dpl.datiPercorsoArco.idArco <= 0) 
                        return null;
                } else {
                    dpl.datiPercorsoArco.idArco = arcis.iterator().next().idArco;
                }
                // The supplement is taken from the next stop; the minimum is the scheduled running
                // time to its arrival, or else its departure, minus that supplement.
                if (dplTNaz.allungamento != null) {
                    dpl.datiPercorsoArco.tempoPercorrenzaSupplementare = dplTNaz.allungamento;
                    // indico un tempo minimo assoluto
                    Integer ora = null;
                    if (dplTNaz.oraArrivo != null) 
                        ora =dplTNaz.oraArrivo;
                    else if (dplTNaz.oraPartenza != null) 
                        ora = dplTNaz.oraPartenza;
                    if (ora != null && dpl.oraPartenza != null) {
                        // Adding 86400 before the modulo wraps past midnight: a departure at 86100
                        // and a next arrival at 300 give 600 seconds, and a supplement of 120
                        // leaves a minimum of 480.
                        int tempoPercorrenza = (ora - dpl.oraPartenza + 86400) % 86400;
                        dpl.datiPercorsoArco.tempoPercorrenzaMinimo = tempoPercorrenza - dplTNaz.allungamento;
                        dpl.datiPercorsoArco.tempoPercorrenzaAddizionale = 0;
                    }
                }
        }
        return dpl;
    }

}
