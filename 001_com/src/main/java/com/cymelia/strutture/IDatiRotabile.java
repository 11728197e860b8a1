package com.cymelia.strutture;

/**
 * A rolling stock unit built from one composition part.
 */
public interface IDatiRotabile extends Comparable<IDatiRotabile> {
	/**
	 * Units are Comparable, so any sorted collection of them follows the implementation's
	 * compareTo.
	 */
	IDatiRotabile copia();
	int getID();
	String getDescrizione();
	IDatiParteComposizione getParteComposizione();
	boolean isModificato();
}
