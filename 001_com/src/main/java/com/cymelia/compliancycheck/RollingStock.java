/*
 * Looks up a composition by name: getRollingStock scans the archive's compositions and returns the
 * first whose description for the given type code equals the stored name.
 */
package com.cymelia.compliancycheck;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;

public class RollingStock {

    String nomeRollingStock;
    IDatiComposizione rollingStock;
    private boolean rollingStockNonTrovabile = false;

    public RollingStock(String nome) {
        this.nomeRollingStock = nome;
        this.rollingStock = null;
    }

    public IDatiComposizione getRollingStock(InterfacciaOrario io, IDatiTipoCodice idtcOrig) {
        if(rollingStockNonTrovabile)
            return null;
        for (IDatiComposizione datiComposizione : io.getArchivio().getComposizioni().getElenco()) {
            if (datiComposizione.getDescrizione(idtcOrig).equals(this.nomeRollingStock)) {
                this.rollingStock = datiComposizione;
                return rollingStock;
            }
        }
        // Only a failed search is remembered: afterwards every call returns null at once without
        // scanning. A found match is stored in the field, but each later call scans the archive
        // again.
        this.rollingStockNonTrovabile = true;
        return null;
    }
}
