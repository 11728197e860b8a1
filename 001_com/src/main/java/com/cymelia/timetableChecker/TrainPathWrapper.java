/*
 * Immutable value object pairing a location's path data with its train, a day offset and a pass
 * number, so that the same stop on different days or passes stays distinct in hash-based
 * collections. Equality and hash code use all four fields together.
 */
package com.cymelia.timetableChecker;

import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.Objects;

public class TrainPathWrapper {

    public final DatiPercorsoLocalita pathAbsTimes;
    public final TrainWrapper wrappedTrain;
    public final int dayOffset;
    /**
     * Pass number of this stop within the train's path; it is part of equality, so two passes
     * through the same location are different keys.
     */
    public final int pass;

    public TrainPathWrapper(DatiPercorsoLocalita pathAbsTimes, int pass, TrainWrapper wrappedTrain, int dayOffset) {
        this.pathAbsTimes = pathAbsTimes;
        this.wrappedTrain = wrappedTrain;
        this.dayOffset = dayOffset;
        this.pass = pass;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 47 * hash + Objects.hashCode(this.pathAbsTimes);
        hash = 47 * hash + Objects.hashCode(this.wrappedTrain);
        hash = 47 * hash + this.dayOffset;
        hash = 47 * hash + this.pass;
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
        final TrainPathWrapper other = (TrainPathWrapper) obj;
        if (this.dayOffset != other.dayOffset) {
            return false;
        }
        if (this.pass != other.pass) {
            return false;
        }
        if (!Objects.equals(this.pathAbsTimes, other.pathAbsTimes)) {
            return false;
        }
        if (!Objects.equals(this.wrappedTrain, other.wrappedTrain)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints only the location id of the path and needs pathAbsTimes to be non-null, while
        // hashCode and equals accept null fields.
        return "TrainPathWrapper{" + "path=" + pathAbsTimes.idLocalita + ", wrappedTrain=" + wrappedTrain + ", dayOffset=" + dayOffset + ", pass=" + pass + '}';
    }

}
