/*
 * Holds one result row for a train at one stop on its route: the train reference, a 1-based
 * position along the route and a day offset. Equality and hashing use only the train and position,
 * so two results that differ only by day are treated as duplicates in hash-based collections.
 */
package com.cymelia.timetableChecker;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Objects;

class MissingTrackResult {

    private final TrenoRiferimento idTreno;
    private final int passaggio;
    /**
     * Used only by getDayPrefix; equals and hashCode leave it out.
     */
    private final int day;

    public MissingTrackResult(TrenoRiferimento idTreno, int passaggio, int day) {
        this.idTreno = idTreno;
        this.passaggio = passaggio;
        this.day = day;
    }

    public TrenoRiferimento getIdTreno() {
        return idTreno;
    }

    public int getPassaggio() {
        return passaggio;
    }

    /**
     * Gives a label for the time columns: day 2 gives "2d:", while 0 or a negative day gives an
     * empty prefix.
     */
    public String getDayPrefix() {
        if (day > 0) {
            return day + "d:";
        }
        return "";
    }

    /**
     * Combines the same two fields that equals compares, so equal results always hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 97;
        int result = 7;
        result = prime * result + Objects.hashCode(this.idTreno);
        result = prime * result + this.passaggio;
        return result;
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
        final MissingTrackResult other = (MissingTrackResult) obj;
        if (this.passaggio != other.passaggio) {
            return false;
        }
        if (!Objects.equals(this.idTreno, other.idTreno)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "MissingTrackResult(idTreno=" + getIdTreno() + ", passaggio=" + getPassaggio() + ")";
    }

}
