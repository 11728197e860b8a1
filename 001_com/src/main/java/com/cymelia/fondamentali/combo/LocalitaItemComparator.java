/*
 * Sorts LocalitaItem entries with the text entry first, then by displayed text ignoring case, so
 * "milano" precedes "Roma".
 */
package com.cymelia.fondamentali.combo;

import java.util.Comparator;

class LocalitaItemComparator implements Comparator {
	
	public int compareItems(LocalitaItem l1, LocalitaItem l2) {

        if(l1.isText()) {
            return -1;
        }
        
        if(l2.isText()) {
            return 1;
        }

		// Null items or items with null text sort after the others.
		if (l1 == null || l1.toString() == null) {
			return 1;
		}

		if (l2 == null || l2.toString() == null) {
			return -1;
		}

		return String.CASE_INSENSITIVE_ORDER.compare(
				l1.toString(), 
				l2.toString());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareItems((LocalitaItem)o1, (LocalitaItem)o2);
	}
}
