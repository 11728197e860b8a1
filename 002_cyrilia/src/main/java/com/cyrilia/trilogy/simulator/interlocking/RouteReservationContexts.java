/*
 * Declares an empty public class without fields or methods.
 */
package com.cyrilia.trilogy.simulator.interlocking;

public class RouteReservationContexts {}
