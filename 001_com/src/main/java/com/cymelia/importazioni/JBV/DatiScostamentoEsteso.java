/*
 * Folds a set of records sharing one train, passage and day into a single row that carries both
 * delay directions and a track, ready for the batch insert.
 */
package com.cymelia.importazioni.JBV;

import com.cymelia.importazioni.DatiScostamento;

import java.util.Iterator;
import java.util.Set;

class DatiScostamentoEsteso {

    final DBConnector connector;
    int idTreno;
    int passaggio;
    int giornata;
    Integer differenzaPartenza;
    Integer differenzaArrivo;
    Integer idBinarioPiazzamento;

    /**
     * An empty set leaves the key fields at 0 and the other fields null.
     */
    DatiScostamentoEsteso(DBConnector connector, Set scostamenti) {
        this.connector = connector;
        this.differenzaPartenza = null;
        this.differenzaArrivo = null;
        this.idBinarioPiazzamento = null;
        Iterator<DatiScostamento> it = scostamenti.iterator();
        DatiScostamento scostamento;
        while(it.hasNext()) {
            scostamento = it.next();
            this.idTreno = scostamento.idTreno;
            this.passaggio = scostamento.passaggio;
            this.giornata = scostamento.giornata;
            // Every element has the same key, so overwriting the key fields changes nothing. If
            // two records share a direction, the one the set yields last wins.
            if(scostamento.partenza)
                this.differenzaPartenza = scostamento.differenza;
            else
                this.differenzaArrivo = scostamento.differenza;
            // A null track never clears one set earlier, so the last non-null track is kept.
            if(scostamento.idBinarioPiazzamento != null)
                this.idBinarioPiazzamento = scostamento.idBinarioPiazzamento;
        }
    }

}
