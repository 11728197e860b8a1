/*
 * Immutable key for one train run on a given day: the same referenced train with different day
 * offsets compares unequal.
 */
package com.cymelia.timetableChecker;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Objects;

public class TrainWrapper {
    public final TrenoRiferimento idTreno;
    public final int dayOffset;

    public TrainWrapper(TrenoRiferimento idTreno, int dayOffset) {
        this.idTreno = idTreno;
        this.dayOffset = dayOffset;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 67 * hash + dayOffset;
        // Unlike equals, which compares idTreno through Objects.equals, this dereferences it
        // directly, so idTreno must be non-null for the wrapper to be hashed.
        hash = 67 * hash + this.idTreno.hashCode();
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
        final TrainWrapper other = (TrainWrapper) obj;
        if (this.dayOffset != other.dayOffset) {
            return false;
        }
        if (!Objects.equals(this.idTreno, other.idTreno)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "TrainWrapper{" + "idTreno=" + idTreno + ", dayOffset=" + dayOffset + '}';
    }

}
