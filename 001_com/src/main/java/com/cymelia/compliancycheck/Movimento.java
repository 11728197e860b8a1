/*
 * Pairs a time value with a train reference; natural order is ascending by orario, which Orari
 * relies on when sorting partenze and arrivi.
 */
package com.cymelia.compliancycheck;

import com.cymelia.data.model.TrenoRiferimento;

public class Movimento implements Comparable<Movimento> {

    public int orario;
    public TrenoRiferimento idTreno;

    public Movimento(int orario, TrenoRiferimento idTreno) {
        this.orario = orario;
        this.idTreno = idTreno;
    }

    @Override
    public int compareTo(Movimento m) {
        return orario - m.orario;
    }

}
