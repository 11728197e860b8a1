package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiTipoCodice;

/**
 * Data identified by an id and described by one text per code type.
 */
public interface Describable {
	/**
	 * The key under which stores keep items and IdComparator orders them.
	 */
	int getID();
	String getDescrizione(IDatiTipoCodice tipoCodice);
	String getDescrizioneDefault();
	boolean isNomeAutogenerato(IDatiTipoCodice tipoCodice);
}
