/*
 * Pairs a DatiTrenoCorrispondente record with the TrainPathWrapper it belongs to. Equality and
 * hashing use only the record and the path's dayOffset, so the same record on two day offsets
 * gives two distinct wrappers. Any other differences between the wrapped paths are ignored.
 */
package com.cymelia.timetableChecker;

import com.cymelia.strutture.DatiTrenoCorrispondente;

import java.util.Objects;

public class DatiTrenoCorrispondenteWrapper {
    protected final DatiTrenoCorrispondente dtc;
    protected final TrainPathWrapper wrappedTrainPath;

    public DatiTrenoCorrispondenteWrapper(DatiTrenoCorrispondente dtc, TrainPathWrapper wrappedElement) {
        this.dtc = dtc;
        this.wrappedTrainPath = wrappedElement;
    }

    /**
     * wrappedTrainPath must be non-null, as both hashCode and equals read its dayOffset.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 83 * hash + Objects.hashCode(this.dtc);
        hash = 83 * hash + Objects.hashCode(this.wrappedTrainPath.dayOffset);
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
        final DatiTrenoCorrispondenteWrapper other = (DatiTrenoCorrispondenteWrapper) obj;
        if (!Objects.equals(this.dtc, other.dtc)) {
            return false;
        }
        return Objects.equals(this.wrappedTrainPath.dayOffset, other.wrappedTrainPath.dayOffset);
    }
    
}
