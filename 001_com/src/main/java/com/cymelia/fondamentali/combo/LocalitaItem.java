/*
 * Combo entry holding either a DatiLocalita or a plain text label, told apart by isText. equals
 * and hashCode use only text and localita, so items rebuilt from the same data equal the old ones,
 * which LocalitaComboBox relies on to keep its selection.
 */
package com.cymelia.fondamentali.combo;

import com.google.common.base.Preconditions;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Objects;

/**
 * Item per le combo con dati di tipo DatiLocalita
 * 
 */
public class LocalitaItem {

	private final String text;
	private final DatiLocalita localita;
	private IDatiTipoCodice tipoCodice;	

	public LocalitaItem(DatiLocalita localita, IDatiTipoCodice tipoCodice) {
		// A data entry needs a localita; null fails here with NullPointerException.
		Preconditions.checkNotNull(localita);
		this.text = null;
		this.localita = localita;
		this.tipoCodice = tipoCodice;
	}
	
	public LocalitaItem(String text) {
		this.text = text;
		this.localita = null;
		this.tipoCodice = null;
	}
	
	public void setTipoCodice(IDatiTipoCodice tipoCodice) {
		this.tipoCodice = tipoCodice;		
	}	
	
	public DatiLocalita getLocalita() {
		return localita;
	}

	public boolean isText() {
		return text != null;
	}
		
	@Override
	public boolean equals(Object o) {
        if (this == o) return true;
		if (o == null) return false;
        if (this.getClass() != o.getClass()) return false;
		
		LocalitaItem other = (LocalitaItem)o;		
		// tipoCodice is left out, so changing the code type does not change equality.
		if (!Objects.equals(this.text, other.text)) return false;
		if (!Objects.equals(this.localita, other.localita)) return false;	
		
		return true;
	}
	
	@Override
	public int hashCode() {
		final int PRIME = 47;
		final int FIRST = 7;
		
		// Example for a localita entry: text is null, so result becomes 47 * 7 + 0 = 329, then 47
		// * 329 + hash(localita) = 15463 + hash(localita); int overflow wraps silently.
		int result = FIRST;
		result = PRIME * result + Objects.hashCode(this.text);
		result = PRIME * result + Objects.hashCode(this.localita);		
		return result;						
	}	
	
	@Override
	public String toString() {
		if (text != null) {
            return text;
        } else if (tipoCodice == null) {
			// A data entry without a code type renders as an empty string.
			return "";
		}
        return localita.getDescrizione(tipoCodice);
	}
}
