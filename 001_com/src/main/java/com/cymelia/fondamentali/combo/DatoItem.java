/*
 * Pairs a non-null Describable with the code type used to render it, so a combo shows
 * dato.getDescrizione(tipoCodice) as the item text.
 */
package com.cymelia.fondamentali.combo;

import com.google.common.base.Preconditions;
import com.cymelia.core.operators.Describable;
import com.cymelia.strutture.IDatiTipoCodice;

/**
 * Item per le combo con dati di tipo "Describable"
 * 
 */
public class DatoItem {

	private final Describable dato;
	private IDatiTipoCodice tipoCodice;
	
	public DatoItem(Describable dato, IDatiTipoCodice tipoCodice) {
		// A null dato fails here with NullPointerException rather than later in toString.
		Preconditions.checkNotNull(dato);
		this.dato = dato;
		this.tipoCodice = tipoCodice;
	}
	
	public void setTipoCodice(IDatiTipoCodice tipoCodice) {
		this.tipoCodice = tipoCodice;		
	}
	
	public Describable getDato() {
		return dato;
	}
		
	@Override
	public String toString() {
		// With no code type the item shows as an empty string.
		if (tipoCodice == null) {
			return "";
		}
        return dato.getDescrizione(tipoCodice);      
	}
}
