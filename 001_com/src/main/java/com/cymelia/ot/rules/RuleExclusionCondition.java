package com.cymelia.ot.rules;

import java.util.Objects;

/**
 * Condizione di esclusione di una regola OT: la route occupata e, se presente, la lunghezza minima.
 */
public class RuleExclusionCondition {
	public final String routeID;
	/**
	 * Null when there is no minimal length. A null never equals a set value in equals.
	 */
	public final Integer minimalLength;

	public RuleExclusionCondition(String routeID, Integer minimalLength) {
		this.routeID = routeID;
		this.minimalLength = minimalLength;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RuleExclusionCondition)) return false;
		RuleExclusionCondition c = (RuleExclusionCondition) o;
		return Objects.equals(routeID, c.routeID) && Objects.equals(minimalLength, c.minimalLength);
	}

	@Override
	public int hashCode() {
		return Objects.hash(routeID, minimalLength);
	}
}
