/*
 * A key type whose equality and hash use only startIndex, endIndex, reversed and tag. order and
 * count are carried along but ignored, so two keys that differ only in those are equal.
 */
package com.cymelia.fondamentali;

import java.util.Objects;

public class SegmentKey {
    public int startIndex;
    public int endIndex;
    public boolean reversed;
    public int order;
    public int count;
    public Integer tag;

    @Override
    public int hashCode() {
        int hash = 5;
        // Folds the four compared fields with multiplier 17 from seed 5; for start 1, end 2, not
        // reversed and a null tag, the steps give 86, 1464, 24888, then 423096.
        hash = 17 * hash + startIndex;
        hash = 17 * hash + this.endIndex;
        hash = 17 * hash + (this.reversed ? 1 : 0);
        hash = 17 * hash + Objects.hashCode(this.tag);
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
        final SegmentKey other = (SegmentKey) obj;
        if (this.startIndex != other.startIndex) {
            return false;
        }
        if (this.endIndex != other.endIndex) {
            return false;
        }
        if (this.reversed != other.reversed) {
            return false;
        }
        if (!Objects.equals(this.tag, other.tag)) {
            return false;
        }
        return true;
    }
}
