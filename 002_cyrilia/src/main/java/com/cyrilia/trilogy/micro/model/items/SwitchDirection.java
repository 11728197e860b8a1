package com.cyrilia.trilogy.micro.model.items;

/**
 * The side to which the diverging branch of a switch turns.
 */
public enum SwitchDirection {
    LEFT,
    RIGHT;

    /**
     * Mirrors the side, so applying it twice gives the original direction.
     */
    public SwitchDirection inverse() {
        return this == LEFT ? RIGHT : LEFT;
    }
}
