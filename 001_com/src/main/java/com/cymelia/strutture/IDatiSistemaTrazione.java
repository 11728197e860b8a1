/*
 * Contract for a traction system: id, settable UUID, a color and per-code descriptions, with
 * Comparable for sorting.
 */
package com.cymelia.strutture;

import com.cymelia.core.operators.Describable;

import java.awt.Color;

public interface IDatiSistemaTrazione extends Describable, Comparable<IDatiSistemaTrazione> {
	Color getColore();
	
	@Override
	int getID();
	String getUUID();
	void setUUID(String uuid);

	void setColore(Color newColore);
	boolean setDescrizione(IDatiTipoCodice tipoCodice, String string);
}
