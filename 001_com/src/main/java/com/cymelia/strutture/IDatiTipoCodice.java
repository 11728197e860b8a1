package com.cymelia.strutture;

/**
 * A code type (language or naming register) under which descriptions are kept.
 */
public interface IDatiTipoCodice extends Comparable<IDatiTipoCodice> {
	int getID();
	String getDescrizione();
	boolean isObbligatorio();
	String getRegister();
}
