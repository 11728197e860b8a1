/*
 * Wraps a train passage together with the path entry it came from, with identity defined by the
 * passage plus the path's day offset only.
 */
package com.cymelia.timetableChecker;

import com.cymelia.strutture.TrenoPassaggio;

import java.util.Objects;

public class TrenoPassaggioWrapper {

    protected final TrenoPassaggio tp;
    protected final TrainPathWrapper wrappedTrainPath;

    public TrenoPassaggioWrapper(TrenoPassaggio tp, TrainPathWrapper wrappedTrainPath) {
        this.tp = tp;
        this.wrappedTrainPath = wrappedTrainPath;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 71 * hash + Objects.hashCode(this.tp);
        // Only dayOffset from the wrapped path takes part, so wrappers of the same passage on the
        // same day are equal even if their path entries differ; wrappedTrainPath must be non-null
        // here and in equals.
        hash = 71 * hash + Objects.hashCode(this.wrappedTrainPath.dayOffset);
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

        final TrenoPassaggioWrapper other = (TrenoPassaggioWrapper) obj;
        if (!Objects.equals(this.tp, other.tp)) {
            return false;
        }
        if (!Objects.equals(this.wrappedTrainPath.dayOffset, other.wrappedTrainPath.dayOffset)) {
            return false;
        }
        return true;
    }

}
