/*
 * A relationship's direction as seen from a node; reverse swaps OUTGOING and INCOMING and keeps
 * BOTH.
 */
package com.cyrilia.trilogy.common.traversal;

public enum Direction {
    OUTGOING, INCOMING, BOTH;

    public Direction reverse() {
        switch (this) {
            case OUTGOING:
                return INCOMING;
            case INCOMING:
                return OUTGOING;
            default:
                return BOTH;
        }
    }
}
