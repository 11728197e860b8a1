/*
 * Combo entry holding either a DescrizioneColorata or a text label, chosen by the constructor
 * used; the fields for the other kind stay null.
 */
package com.cymelia.fondamentali.combo;

import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.strutture.IDatiTipoCodice;

/**
 * Item per le combo con dati di tipo "DescrizioneColorata"
 * 
 */
public class OptionalDatoItem {

	private String text;
	private DescrizioneColorata dato;
	private IDatiTipoCodice tipoCodice;
	
	public OptionalDatoItem(String text) {
		this.text = text;
	}
	
	public OptionalDatoItem(DescrizioneColorata dato, IDatiTipoCodice tipoCodice) {
		this.dato = dato;
		this.tipoCodice = tipoCodice;
	}
	
	public boolean hasText() {
		return text != null;
	}
	
	public DescrizioneColorata getDato() {
		return dato;
	}
	
	public void setTipoCodice(IDatiTipoCodice tipoCodice) {
		this.tipoCodice = tipoCodice;		
	}
		
	@Override
	public String toString() {
		if (text != null) {
            return text;
        } else if (dato == null) {
			return "";
		} else if (tipoCodice == null) {
			return dato.getDescrizioneDefault();
		}
        return dato.getDescrizione(tipoCodice);      
	}	
}
