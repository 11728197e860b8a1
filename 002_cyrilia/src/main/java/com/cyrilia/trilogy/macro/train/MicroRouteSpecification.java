/*
 * Describes a route by an optional start signal, end signal and route name, where null in any
 * field means any value, and matches concrete routes against that pattern. Equality and hashing
 * use all three fields, so equal patterns collapse to one entry in sets and map keys.
 */
package com.cyrilia.trilogy.macro.train;

import com.cyrilia.trilogy.ObjectUtils;

import java.util.Objects;

public class MicroRouteSpecification {

	private final String fromSignal, toSignal, routeName;

	public MicroRouteSpecification(String fromSignal, String toSignal, String routeName) {
		this.fromSignal = fromSignal;
		this.toSignal = toSignal;
		this.routeName = routeName;
	}

	public String getFromSignal() {
		return fromSignal;
	}

	public String getToSignal() {
		return toSignal;
	}

	public String getRouteName() {
		return routeName;
	}

	/**
	 * Checks only the start signal: a spec with start null accepts any entry signal, while one
	 * with start A accepts A and rejects B.
	 */
	public boolean appliesTo(String entrySignalName) {
		return fromSignal == null || fromSignal.equals(entrySignalName);
	}

	/**
	 * Every non-null field must match. For example, spec (A, null, null) accepts (A, X, R1) and
	 * rejects (B, X, R1); spec (A, Y, null) rejects (A, X, R1).
	 */
	public boolean test(String entrySignalName, String targetSignalName, String routeName) {
		if (fromSignal != null && !fromSignal.equals(entrySignalName)) {
			return false;
		}
		if (toSignal != null && !toSignal.equals(targetSignalName)) {
			return false;
		}
		if (this.routeName != null && !this.routeName.equals(routeName)) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		int hash = 5;
		hash = 53 * hash + Objects.hashCode(this.fromSignal);
		hash = 53 * hash + Objects.hashCode(this.toSignal);
		hash = 53 * hash + Objects.hashCode(this.routeName);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final MicroRouteSpecification other = (MicroRouteSpecification) obj;
		if (!Objects.equals(this.fromSignal, other.fromSignal)) {
			return false;
		}
		if (!Objects.equals(this.toSignal, other.toSignal)) {
			return false;
		}
		if (!Objects.equals(this.routeName, other.routeName)) {
			return false;
		}
		return true;
	}

	/**
	 * Null fields print as wildcards, e.g. "From A to any signal via any route".
	 */
	@Override
	public String toString() {
		return String.format("From %s to %s via %s",
				ObjectUtils.coalesce(fromSignal, "any signal"),
				ObjectUtils.coalesce(toSignal, "any signal"),
				ObjectUtils.coalesce(routeName, "any route"));
	}

}
