/*
 * Typed DefaultComboBoxModel built from a collection, either in the collection's own order or
 * sorted once at construction by a comparator; elements added later are not re-sorted.
 */
package com.cymelia.fondamentali.combo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class SortedComboBoxModel2<E> extends DefaultComboBoxModel<E> {

	public SortedComboBoxModel2(Collection<? extends E> c) {
		super(new Vector<>(c));
	}
	
	public SortedComboBoxModel2(Collection<? extends E> c, Comparator<? super E> comparator) {
		// The caller's collection is copied and the copy is sorted; List.sort is stable, so equal
		// items keep their input order.
		super(new Vector<>(sortCopy(c, comparator)));
	}

	private static <E> Collection<? extends E> sortCopy(
			Collection<? extends E> c,
			Comparator<? super E> comparator) {
		List<E> listCopy = new ArrayList<>(c);        
		listCopy.sort(comparator);  
		return listCopy;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public E getSelectedItem() {
		// Unchecked cast, correct as long as only E values are selected.
		return (E)super.getSelectedItem();
	}		
}
