package com.cymelia.fondamentali.circulation;

import java.util.Objects;

/**
 * One end of a passage through a locality: the arc, the track (binary) joining it to the other
 * arc, and the arc's position and side in the locality.
 */
public class ArcPassage {
    public int arcId;
    public int binaryId;
    public int position;
    public boolean sideS;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ArcPassage)) {
            return false;
        }
        ArcPassage p = (ArcPassage) o;
        return arcId == p.arcId && binaryId == p.binaryId && position == p.position && sideS == p.sideS;
    }

    @Override
    public int hashCode() {
        return Objects.hash(arcId, binaryId, position, sideS);
    }

    @Override
    public String toString() {
        return arcId + "/" + binaryId;
    }
}
