/*
 * Contract for a train category: id, color, per-code descriptions, the merci and vuoto flags and a
 * modified flag. It can be sorted through Comparable, and copia builds a concrete
 * DatiCategoriaTreno from a DescrizioniEnforcer and an OrarioListener.
 */
package com.cymelia.strutture;

import com.cymelia.database.OrarioListener;
import com.cymelia.core.operators.Describable;
import com.cymelia.core.operators.DescrizioniEnforcer;

import java.awt.Color;

// Una categoria di treno viene definita attraverso dei tipi e delle descrizioni

public interface IDatiCategoriaTreno extends Describable, Comparable<IDatiCategoriaTreno>{

	DatiCategoriaTreno copia(DescrizioniEnforcer descrizioniEnforcer, OrarioListener orarioListener);
	
	@Override
	int getID();

	Color getColore();
	
	@Override
	String getDescrizione(IDatiTipoCodice roleID);
	boolean isMerci();
	boolean isVuoto();
	boolean isModificato();
	
	void setColore(Color newColore);
	boolean setDescrizione(IDatiTipoCodice roleID, String newDescription);
	void setMerci(boolean newValue);
	void setVuoto(boolean newValue);
}
