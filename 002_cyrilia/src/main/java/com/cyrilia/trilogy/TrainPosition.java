/*
 * Names the head or tail of a train; toString gives the label "Head" or "Tail" instead of the
 * constant name.
 */
package com.cyrilia.trilogy;

public enum TrainPosition {

    HEAD("Head"),
    TAIL("Tail");

    private final String description;

    private TrainPosition(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }

}
