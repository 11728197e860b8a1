package com.cymelia.core.operators;

import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.util.Map;

/**
 * An operator (infrastructure manager or railway undertaking) with its colour and its
 * descriptions per code type.
 */
public interface DescrizioneColorata extends Describable {
	Color getColore();
	void setColore(Color colore);
	boolean isGestoreInfrastruttura();
	boolean isOperatoreFerroviario();
	boolean setDescrizione(IDatiTipoCodice tipoCodice, String descrizione);
	Map<IDatiTipoCodice, String> getMappaDescrizioni();
}
