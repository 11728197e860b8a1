package com.cymelia.fondamentali.combo;

import java.util.Comparator;

/**
 * Orders items by the text they show, ignoring case; items without text go last.
 */
class DatoItemComparator implements Comparator<DatoItem> {

	@Override
	public int compare(DatoItem l1, DatoItem l2) {
		// Null items and items whose toString is null are equal to each other, and they sort after
		// all other items.
		if (l1 == null || l1.toString() == null) {
			return l2 == null || l2.toString() == null ? 0 : 1;
		}
		if (l2 == null || l2.toString() == null) {
			return -1;
		}
		return String.CASE_INSENSITIVE_ORDER.compare(l1.toString(), l2.toString());
	}
}
