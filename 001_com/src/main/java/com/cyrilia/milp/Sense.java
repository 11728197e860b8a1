/*
 * The relation a constraint imposes between its two sides.
 */
package com.cyrilia.milp;

/**
 * Constraint sense
 *
 */
public enum Sense {

    GREATER_EQUAL,

    LESS_EQUAL,

    EQUAL;

}
