/*
 * Serializable record of a planned train with public mutable fields, whose identity rests only on
 * numero.
 */
package com.cymelia.fondamentali.interfacciaFile;

import java.awt.Color;
import java.io.Serializable;
import java.util.LinkedList;

public class TrenoTeorico implements Serializable {

    private static final long serialVersionUID = 8841947666375253L;

    public IDTrenoFile idTreno;
    public String numero;
    public String composizione;
    public int idClassificaTreno;
    public Color colore;
    public LinkedList<TrenoTeoricoPercorso> percorso;

    /**
     * percorso stays null when conPercorso is false, so callers must check it before adding stops.
     */
    public TrenoTeorico(boolean conPercorso) {
        if (conPercorso) {
            this.percorso = new LinkedList<>();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two trains with the same numero are equal whatever their id, route or colour, which
        // matches hashCode.
        if (!(obj instanceof TrenoTeorico)) {
            return false;
        }
        if (((TrenoTeorico) obj).numero.equals(numero)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // A null numero hashes to 67*5 = 335.
        hash = 67 * hash + (this.numero != null ? this.numero.hashCode() : 0);
        return hash;
    }

}
