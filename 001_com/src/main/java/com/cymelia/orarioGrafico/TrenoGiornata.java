/*
 * Pair of a train reference and a day number with no setters, whose equals and hashCode compare
 * both fields, so equal pairs collapse in hash-based sets and maps; Objects.hashCode and
 * Objects.equals let either field be null.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Objects;

class TrenoGiornata {

    private TrenoRiferimento idTreno;
    private Integer giornata;

    public TrenoGiornata(TrenoRiferimento idTreno, Integer giornata) {
        this.idTreno = idTreno;
        this.giornata = giornata;
    }

    public TrenoRiferimento getIdTreno() {
        return idTreno;
    }

    public Integer getGiornata() {
        return giornata;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // The hash is 61·(61·7 + hash(train)) + hash(day), and a null field contributes 0.
        hash = 61 * hash + Objects.hashCode(this.idTreno);
        hash = 61 * hash + Objects.hashCode(this.giornata);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass never equals a TrenoGiornata.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TrenoGiornata other = (TrenoGiornata) obj;
        if (!Objects.equals(this.idTreno, other.idTreno)) {
            return false;
        }
        if (!Objects.equals(this.giornata, other.giornata)) {
            return false;
        }
        return true;
    }

}
