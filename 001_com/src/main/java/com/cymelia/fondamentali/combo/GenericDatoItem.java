/*
 * Combo entry holding either a Describable or a plain label; hasText tells the two apart, and
 * toString gives the label, the description for the code type, or an empty string.
 */
package com.cymelia.fondamentali.combo;

import com.cymelia.core.operators.Describable;
import com.cymelia.strutture.IDatiTipoCodice;

/**
 * Item per le combo con dati di tipo "Describable"
 * 
 */
public class GenericDatoItem<E extends Describable> {

	private String text;
	private E dato;
	private IDatiTipoCodice tipoCodice;

	public GenericDatoItem(E dato, IDatiTipoCodice tipoCodice) {
		this.dato = dato;
		this.tipoCodice = tipoCodice;
	}

	/**
	 * Label-only entry: dato and tipoCodice stay null.
	 */
	public GenericDatoItem(String text) {
        this.text = text;
	}

	public void setTipoCodice(IDatiTipoCodice tipoCodice) {
		this.tipoCodice = tipoCodice;
	}

	public E getDato() {
		return dato;
	}

	public boolean hasText() {
		return text != null;
	}

	@Override
	public String toString() {
		// The label wins; a data entry with no dato or no code type renders as an empty string.
		if (text != null) {
            return text;
        } else if (dato == null || tipoCodice == null) {
			return "";
		}
        return dato.getDescrizione(tipoCodice);
	}
}
