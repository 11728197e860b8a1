/*
 * Contract for a rank: id, settable UUID and per-code descriptions, with Comparable for sorting.
 */
package com.cymelia.strutture;

import com.cymelia.core.operators.Describable;

public interface IDatiRango extends Describable, Comparable<IDatiRango> {
	@Override
	int getID();
	String getUUID();
	void setUUID(String uuid);

	boolean setDescrizione(IDatiTipoCodice tipoCodice, String string);
}
