/*
 * Marks a station route as either an entry or an exit.
 */
package com.cyrilia.trilogy.macro.train;

public enum StationRouteType {

    ENTRY,
    EXIT
}
