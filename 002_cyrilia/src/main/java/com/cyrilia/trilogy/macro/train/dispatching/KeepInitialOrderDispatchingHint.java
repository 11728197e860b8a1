package com.cyrilia.trilogy.macro.train.dispatching;

import com.cyrilia.trilogy.macro.train.DispatchingHint;

/**
 * Represents a dispatching hint that says that a train keeps its initial order: it leaves its
 * origin only after the previous train on the same track, plus a headway (seconds).
 */
public class KeepInitialOrderDispatchingHint implements DispatchingHint {

    private final int headway;

    public KeepInitialOrderDispatchingHint(int headway) {
        this.headway = headway;
    }

    public int getHeadway() {
        return headway;
    }

    /**
     * Two hints are equal exactly when their headways are, so a set keeps one hint per headway
     * value.
     */
    @Override
    public int hashCode() {
        return Integer.hashCode(headway);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing classes keeps subclasses unequal to this class even when the headway is the
        // same.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return headway == ((KeepInitialOrderDispatchingHint) obj).headway;
    }

    @Override
    public String toString() {
        return "KeepInitialOrderDispatchingHint{" + "headway=" + headway + '}';
    }
}
