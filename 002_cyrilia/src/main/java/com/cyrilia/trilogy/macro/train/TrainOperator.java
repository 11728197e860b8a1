/*
 * Identifies a train operator by name, with a display colour and two role flags. Equality, hashing
 * and ordering all use only the name, so two operators with the same name but different colours or
 * flags count as equal and collapse into one entry in hash-based collections.
 */
package com.cyrilia.trilogy.macro.train;

import java.awt.Color;
import java.util.Comparator;
import java.util.Objects;

public class TrainOperator implements Comparable<TrainOperator> {
    private final String name;
    private final Color color;
    private final boolean infrastructureManager;
    private final boolean trainOperatingCompany;

    public TrainOperator(String name) {
        this.name = name;
        // Name-only operators get the shared default colour and count as an operating company, not
        // an infrastructure manager.
        this.color = MacroTrain.DEFAULT_COLOR;
        this.infrastructureManager = false;
        this.trainOperatingCompany = true;
    }

    public TrainOperator(String name, Color color, boolean infrastructureManager, boolean trainOperatingCompany) {
        this.name = name;
        this.color = color;
        this.infrastructureManager = infrastructureManager;
        this.trainOperatingCompany = trainOperatingCompany;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        // A null colour passed to the four-argument constructor resolves to the shared default
        // colour.
        return color != null ? color : MacroTrain.DEFAULT_COLOR;
    }

    public boolean isInfrastructureManager() {
        return infrastructureManager;
    }

    public boolean isTrainOperatingCompany() {
        return trainOperatingCompany;
    }

    /**
     * Shared fallback operator named "default", built through the name-only constructor.
     */
    private static final TrainOperator DEFAULT = new TrainOperator("default");

    public static TrainOperator getDefault() {
        return DEFAULT;
    }

    @Override
    public int compareTo(TrainOperator o) {
        // Two null names compare equal; a single null name throws NullPointerException.
        return Objects.compare(name, o.name, Comparator.naturalOrder());
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Mixes in only the name, matching equals.
        hash = 11 * hash + Objects.hashCode(this.name);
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
        final TrainOperator other = (TrainOperator) obj;
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        return true;
    }
}
