/*
 * Contract for an arc type: id, color, per-code descriptions, a settable DatiTipoDiArco.TipoDiArco
 * kind, an FSB flag and a modified flag.
 */
package com.cymelia.strutture;

import com.cymelia.core.operators.Describable;

import java.awt.Color;

public interface IDatiTipoDiArco extends Describable, Comparable<IDatiTipoDiArco> {
	@Override
	int getID();

	Color getColore();

	@Override
	String getDescrizione(IDatiTipoCodice tipo);

	DatiTipoDiArco.TipoDiArco getTipo();

	boolean isFSB();
	boolean isModificato();

	void setColore(Color newColore);

	boolean setDescrizione(IDatiTipoCodice tipoCodice, String string);

	void setTipo(DatiTipoDiArco.TipoDiArco tipoDiArco);
}
