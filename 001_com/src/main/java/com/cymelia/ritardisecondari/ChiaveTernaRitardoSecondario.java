/*
 * Value key of delayed train, delaying train and delayed passage, under which the aggregate of
 * secondary delays is kept. equals and hashCode use exactly these three fields, so keys built from
 * the same values are interchangeable in lists and hash-based maps. A null field equals a null
 * field and hashes to 0. The aggregate table looks up its statistics with these fields and removes
 * filtered rows through this equality.
 */
package com.cymelia.ritardisecondari;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Objects;

public class ChiaveTernaRitardoSecondario {

    TrenoRiferimento idTrenoRitardato;
    TrenoRiferimento idTrenoRitardante;
    Integer passaggioRitardato;

    ChiaveTernaRitardoSecondario(
            final TrenoRiferimento idTrenoRitardato,
            final TrenoRiferimento idTrenoRitardante,
            final Integer passaggioRitardato) {
        this.idTrenoRitardato = idTrenoRitardato;
        this.idTrenoRitardante = idTrenoRitardante;
        this.passaggioRitardato = passaggioRitardato;
    }

    @Override
    public int hashCode() {
        // Starts at 3 and multiplies by 53 before adding each field's hash, so swapping the two
        // train references usually changes the result.
        int hash = 3;
        hash = 53 * hash + Objects.hashCode(this.idTrenoRitardato);
        hash = 53 * hash + Objects.hashCode(this.idTrenoRitardante);
        hash = 53 * hash + Objects.hashCode(this.passaggioRitardato);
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
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ChiaveTernaRitardoSecondario other = (ChiaveTernaRitardoSecondario) obj;
        if (!Objects.equals(this.idTrenoRitardato, other.idTrenoRitardato)) {
            return false;
        }
        if (!Objects.equals(this.idTrenoRitardante, other.idTrenoRitardante)) {
            return false;
        }
        if (!Objects.equals(this.passaggioRitardato, other.passaggioRitardato)) {
            return false;
        }
        return true;
    }

}
