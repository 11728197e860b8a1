/*
 * Orders items by ascending id; Integer.compare cannot overflow the way subtracting two ids could.
 */
package com.cymelia.core.operators;

import java.util.Comparator;

/**
 * Orders described data by id.
 */
public class IdComparator implements Comparator<Describable> {
	@Override
	public int compare(Describable a, Describable b) {
		return Integer.compare(a.getID(), b.getID());
	}
}
