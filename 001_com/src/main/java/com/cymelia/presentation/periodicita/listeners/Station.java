/*
 * Immutable pair of a location and its path position, used as a graph key. Equality needs both
 * parts, so a location passed twice on the path yields two distinct stations.
 */
package com.cymelia.presentation.periodicita.listeners;

import java.util.Objects;

/**
 * A location of the timing-link data at a 1-based position of the train's path.
 */
class Station {
    private final Location location;
    private final int index;

    Station(Location location, int index) {
        this.location = location;
        this.index = index;
    }

    Location getLocation() {
        return location;
    }

    int getIndex() {
        return index;
    }

    /**
     * Same value as getIndex.
     */
    int getPosition() {
        return index;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Station && ((Station) o).index == index && Objects.equals(((Station) o).location, location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(location, index);
    }

    @Override
    public String toString() {
        // Needs a non-null location, while equals and hashCode accept null.
        return location.getTiploc() + "@" + index;
    }
}
