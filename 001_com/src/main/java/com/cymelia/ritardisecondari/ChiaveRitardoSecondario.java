/*
 * Identifies one secondary-delay record by its train, the other train involved, day number,
 * passage and a departure flag, so it can act as a value key. equals and hashCode both use all
 * five fields, so equal keys always share a hash. Two keys match only when every field matches,
 * with two null fields counted as equal. The cancellations table model relies on this equality
 * when it drops filtered rows from its visible list.
 */
package com.cymelia.ritardisecondari;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Objects;

class ChiaveRitardoSecondario {

    TrenoRiferimento idTreno;
    TrenoRiferimento idTrenoSecondario;
    Integer giornata;
    Integer passaggio;
    boolean partenza;

    ChiaveRitardoSecondario(
            TrenoRiferimento idTreno,
            TrenoRiferimento idTrenoSecondario,
            Integer giornata,
            Integer passaggio,
            boolean partenza) {
        this.idTreno = idTreno;
        this.idTrenoSecondario = idTrenoSecondario;
        this.giornata = giornata;
        this.passaggio = passaggio;
        this.partenza = partenza;
    }

    @Override
    public int hashCode() {
        // Starts at 7 and multiplies by 59 before adding each field; Objects.hashCode gives 0 for
        // a null field and the flag adds 1 or 0.
        int hash = 7;
        hash = 59 * hash + Objects.hashCode(this.idTreno);
        hash = 59 * hash + Objects.hashCode(this.idTrenoSecondario);
        hash = 59 * hash + Objects.hashCode(this.giornata);
        hash = 59 * hash + Objects.hashCode(this.passaggio);
        hash = 59 * hash + (this.partenza ? 1 : 0);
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
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals a base instance.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ChiaveRitardoSecondario other = (ChiaveRitardoSecondario) obj;
        // The cheap boolean comparison comes first; the object fields are compared only when the
        // flags agree.
        if (this.partenza != other.partenza) {
            return false;
        }
        if (!Objects.equals(this.idTreno, other.idTreno)) {
            return false;
        }
        if (!Objects.equals(this.idTrenoSecondario, other.idTrenoSecondario)) {
            return false;
        }
        if (!Objects.equals(this.giornata, other.giornata)) {
            return false;
        }
        if (!Objects.equals(this.passaggio, other.passaggio)) {
            return false;
        }
        return true;
    }

}
