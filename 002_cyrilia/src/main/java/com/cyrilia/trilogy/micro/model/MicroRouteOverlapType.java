/*
 * Lists the overlap kinds a micro route can have.
 */
package com.cyrilia.trilogy.micro.model;

public enum MicroRouteOverlapType {
    NONE,
    NON_LOCKING,
    FIXED,
    SWINGING,
    SELECTIVE,
    SHARED;
}
