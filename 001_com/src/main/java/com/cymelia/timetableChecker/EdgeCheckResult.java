/*
 * Immutable record of one leg of a train's path that failed the edge check, plus the day on which
 * it runs. The table model reads the leg as running from path entry daPassaggio-1 to entry
 * daPassaggio.
 */
package com.cymelia.timetableChecker;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Objects;

/**
 * Risultato del controllo percorso tra due stazioni.
 *
 */
public final class EdgeCheckResult {

    private final TrenoRiferimento idTreno;
    /**
     * Index of the leg's arrival entry in the train's path, so it must be at least 1.
     */
    private final int daPassaggio;
    /**
     * Number of days past the first. 0 and negative values give no prefix, while 2 gives "2d:".
     */
    private final int day;

    public EdgeCheckResult(TrenoRiferimento idTreno, int daPassaggio, int day) {
        this.idTreno = idTreno;
        this.daPassaggio = daPassaggio;
        this.day = day;
    }

    public TrenoRiferimento getIdTreno() {
        return idTreno;
    }

    public int getDaPassaggio() {
        return daPassaggio;
    }

    public String getDayPrefix(){
        if (day>0)
            return day+"d:";
        return "";
    }

    @Override
    public int hashCode() {
        // Because day is left out here and in equals, results for the same train and leg on
        // different days count as one entry in a set or map.
        int hash = 3;
        hash = 41 * hash + Objects.hashCode(this.idTreno);
        hash = 41 * hash + this.daPassaggio;
        // il campo "day" viene ignorato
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
        final EdgeCheckResult other = (EdgeCheckResult) obj;
        if (this.daPassaggio != other.daPassaggio) {
            return false;
        }
        // il campo "day" viene ignorato
        return Objects.equals(this.idTreno, other.idTreno);
    }

    @Override
    public String toString() {
        return "EdgeCheckResult(" + "idTreno=" + getIdTreno() + ", daPassaggio=" + getDaPassaggio() + ')';
    }

}
