/*
 * Sorts OptionalDatoItem entries with the text entry first, null items or null text last, and the
 * rest by displayed text ignoring case.
 */
package com.cymelia.fondamentali.combo;

import java.util.Comparator;

class OptionalDatoItemComparator implements Comparator {
	
	public int compareItems(OptionalDatoItem l1, OptionalDatoItem l2) {

        if(l1.hasText()) {
            return -1;
        }
        
        if(l2.hasText()) {
            return 1;
        }

		if (l1 == null || l1.toString() == null) {
			return 1;
		}

		if (l2 == null || l2.toString() == null) {
			return -1;
		}

		return String.CASE_INSENSITIVE_ORDER.compare(l1.toString(), l2.toString());
	}

	@Override
	public int compare(Object o1, Object o2) {
		// Raw Comparator; an argument that is not an OptionalDatoItem throws ClassCastException.
		return compareItems((OptionalDatoItem)o1, (OptionalDatoItem)o2);
	}
}
