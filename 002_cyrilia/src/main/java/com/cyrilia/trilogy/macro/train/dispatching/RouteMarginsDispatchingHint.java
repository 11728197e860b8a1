/*
 * Value object holding a route name and two margins. Equality and the hash both use all three
 * fields, so two hints for the same route with different margins count as distinct, for example as
 * set members.
 */
package com.cyrilia.trilogy.macro.train.dispatching;

import com.cyrilia.trilogy.macro.train.DispatchingHint;

import java.util.Objects;

/**
 * Represents a dispatching hint giving, for a route, the margins (seconds) the train needs to
 * reserve it before its pass and to release it after.
 */
public class RouteMarginsDispatchingHint implements DispatchingHint {

    private final String routeName;

    private final int reservationMarginBeforePass;

    private final int reservationMarginAfterPass;

    public RouteMarginsDispatchingHint(String routeName, int reservationMarginBeforePass, int reservationMarginAfterPass) {
        this.routeName = routeName;
        this.reservationMarginBeforePass = reservationMarginBeforePass;
        this.reservationMarginAfterPass = reservationMarginAfterPass;
    }

    public String getRouteName() {
        return routeName;
    }

    public int getReservationMarginBeforePass() {
        return reservationMarginBeforePass;
    }

    public int getReservationMarginAfterPass() {
        return reservationMarginAfterPass;
    }

    @Override
    public int hashCode() {
        // Covers the same three fields as equals, so hints that are equal always hash alike.
        return Objects.hash(routeName, reservationMarginBeforePass, reservationMarginAfterPass);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class comparison keeps a subclass instance unequal to an instance of this class.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final RouteMarginsDispatchingHint other = (RouteMarginsDispatchingHint) obj;
        // The int margins are compared first; the route name is compared last with Objects.equals,
        // so two hints with null route names and equal margins are equal.
        return reservationMarginBeforePass == other.reservationMarginBeforePass
                && reservationMarginAfterPass == other.reservationMarginAfterPass
                && Objects.equals(routeName, other.routeName);
    }

    @Override
    public String toString() {
        // Prints all three fields, e.g. "RouteMarginsDispatchingHint{routeName=R1,
        // reservationMarginBeforePass=30, reservationMarginAfterPass=10}".
        return "RouteMarginsDispatchingHint{" + "routeName=" + routeName
                + ", reservationMarginBeforePass=" + reservationMarginBeforePass
                + ", reservationMarginAfterPass=" + reservationMarginAfterPass + '}';
    }
}
