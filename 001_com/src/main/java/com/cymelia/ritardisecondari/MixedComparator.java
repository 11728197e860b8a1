/*
 * Orders values that parse as integers numerically and ahead of all others, which are ordered as
 * strings; a null first argument always compares lower, so two nulls give -1.
 */
package com.cymelia.ritardisecondari;

import java.util.Comparator;

public class MixedComparator<E> implements Comparator<E> {
	@Override
	public int compare(Object s1, Object s2) {
		if (s1 == null)
			return -1;
		if (s2 == null)
			return 1;

		try {
			Integer i1 = Integer.parseInt(s1.toString());
			try {
				Integer i2 = Integer.parseInt(s2.toString());
				if (i1.intValue() < i2.intValue()) {
					return -1;
				} else if (i1.equals(i2)) {
					return 0;
				} else {
					return 1;
				}
			} catch (Exception e) {
				return -1;
			}
		} catch (Exception e1) {
			try {
				Integer.parseInt(s2.toString());
				return 1;
			} catch (Exception e2) {
				return s1.toString().compareTo(s2.toString());
			}
		}
	}
}
