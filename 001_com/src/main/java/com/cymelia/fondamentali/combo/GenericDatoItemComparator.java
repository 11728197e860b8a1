/*
 * Orders GenericDatoItem entries for the combo: null items sort last, a text entry sorts before
 * any data entry, and the rest compare by displayed text ignoring case, so "milano" precedes
 * "Roma" because m comes before r.
 */
package com.cymelia.fondamentali.combo;

import com.cymelia.core.operators.Describable;

import java.util.Comparator;

class GenericDatoItemComparator<E extends Describable> implements Comparator {

	public int compareItems(GenericDatoItem l1, GenericDatoItem l2) {

        if(l1 == null || l1.toString() == null) {
            return 1;
        }

        if(l2 == null || l2.toString() == null) {
            return -1;
        }

        if(l1.hasText()) {
            return -1;
        }

        if(l2.hasText()) {
            return 1;
        }

        return String.CASE_INSENSITIVE_ORDER.compare(l1.toString(), l2.toString());
    }
   
    @Override
	public int compare(Object o1, Object o2) {
		// Raw Comparator: an argument that is not a GenericDatoItem throws ClassCastException.
		return compareItems((GenericDatoItem)o1, (GenericDatoItem)o2);
    }
}
