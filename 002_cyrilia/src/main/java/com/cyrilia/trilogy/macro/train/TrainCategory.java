/*
 * Names a train category with freight and empty flags and a display color. Passenger is the
 * negation of freight, revenue is the negation of empty, and passenger revenue needs both flags
 * false. Two shared instances, default and empty, are available through static getters, and
 * categories sort by name alone.
 */
package com.cyrilia.trilogy.macro.train;

import java.awt.Color;
import java.util.Comparator;
import java.util.Objects;

import org.netbeans.api.annotations.common.NonNull;

public class TrainCategory implements Comparable<TrainCategory> {

    /**
     * Neither freight nor empty, so this category counts as passenger revenue.
     */
    private static final TrainCategory DEFAULT = new TrainCategory(
            "default", false, false, MacroTrain.DEFAULT_COLOR);

    /**
     * Not freight but empty, so isPassenger is true while isRevenue and isPassengerRevenue are
     * false.
     */
    private static final TrainCategory EMPTY = new TrainCategory(
            "empty", false, true, Color.GRAY);

    private final String name;

    private final boolean freight;

    private final boolean empty;

    private final Color color;

    public static TrainCategory getDefault() {
        return DEFAULT;
    }

    public static TrainCategory getEmpty() {
        return EMPTY;
    }

    public TrainCategory(String name, boolean freight, boolean empty, Color color) {
        this.name = name;
        this.freight = freight;
        this.empty = empty;
        this.color = color;
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public boolean isFreight() {
        return freight;
    }

    public boolean isPassenger() {
        return !freight;
    }

    public boolean isPassengerRevenue() {
        // True only when both flags are false, e.g. for DEFAULT but not for EMPTY.
        return !freight && !empty;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isRevenue() {
        return !empty;
    }

    @NonNull
    public Color getColor() {
        // A null color reads back as the train default, keeping the NonNull contract.
        return (color != null)
                ? color
                : MacroTrain.DEFAULT_COLOR;
    }

    @Override
    public int compareTo(TrainCategory o) {
        // Objects.compare returns 0 when both names are the same reference, including both null.
        // Otherwise it uses natural String order, and the flags and color play no part.
        return Objects.compare(name, o.name, Comparator.naturalOrder());
    }

}
