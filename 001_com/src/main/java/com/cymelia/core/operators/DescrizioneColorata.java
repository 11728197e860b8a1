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
	void setGestoreInfrastruttura(boolean b);
	void setOperatoreFerroviario(boolean b);

	/**
	 * English-named aliases of the colour accessors.
	 */
	default Color getColor() { return getColore(); }

	default void setColor(Color colore) { setColore(colore); }

	/**
	 * Infrastructure managers own arcs and localities.
	 */
	default boolean isVisibile() { return isGestoreInfrastruttura(); }

	/**
	 * Visibility and the infrastructure manager flag are one state, so setting either changes
	 * both.
	 */
	default void setVisibile(boolean b) { setGestoreInfrastruttura(b); }

	/**
	 * Railway undertakings run trains.
	 */
	default boolean isModificabile() { return isOperatoreFerroviario(); }

	/**
	 * Modifiable, railway undertaking and active all read the same flag, so setting this changes
	 * all three.
	 */
	default void setModificabile(boolean b) { setOperatoreFerroviario(b); }

	default boolean isImpresaFerroviaria() { return isOperatoreFerroviario(); }

	/**
	 * An operator counts as active when it runs trains.
	 */
	default boolean isAttivo() { return isOperatoreFerroviario(); }
}
