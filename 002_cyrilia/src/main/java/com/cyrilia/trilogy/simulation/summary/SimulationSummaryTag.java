/*
 * Immutable pair of strings whose equality and hash cover both the key and the value, either of
 * which may be null. toString renders the pair as key=value, and a null part prints as "null".
 */
package com.cyrilia.trilogy.simulation.summary;

import java.util.Objects;

/**
 * A key and value pair attached to a simulation summary.
 */
public class SimulationSummaryTag {

    private final String key;
    private final String value;

    public SimulationSummaryTag(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final SimulationSummaryTag other = (SimulationSummaryTag) obj;
        return Objects.equals(key, other.key) && Objects.equals(value, other.value);
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }

}
