/*
 * Pairs a train group name with a comment and a color. One shared default group, named
 * DEFAULT_NAME, uses the train default color. toString returns only the name.
 */
package com.cyrilia.trilogy.macro.train;

import java.awt.Color;

/**
 * A named group of trains, with a comment and a color.
 */
public class TrainGroup {

    public static final String DEFAULT_NAME = "Default";

    private static final TrainGroup DEFAULT = new TrainGroup(DEFAULT_NAME, "", MacroTrain.DEFAULT_COLOR);

    private final String name;

    private final String comment;

    private final Color color;

    public TrainGroup(String name, String comment, Color color) {
        this.name = name;
        this.comment = comment;
        this.color = color;
    }

    /**
     * Returns the same static instance on every call, so callers share it.
     */
    public static TrainGroup getDefault() {
        return DEFAULT;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
