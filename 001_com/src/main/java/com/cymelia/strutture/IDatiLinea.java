/*
 * Contract for a line: comparable and describable, with a settable UUID and per-code descriptions.
 */
package com.cymelia.strutture;

import com.cymelia.core.operators.Describable;

public interface IDatiLinea extends Describable, Comparable<IDatiLinea> {
	String getUUID();
	void setUUID(String uuid);

	boolean setDescrizione(IDatiTipoCodice tipoCodice, String string);
}
