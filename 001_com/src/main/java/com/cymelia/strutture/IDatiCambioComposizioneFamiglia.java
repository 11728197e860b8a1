package com.cymelia.strutture;

/**
 * A composition change of a train family, from one family passage to another.
 */
public interface IDatiCambioComposizioneFamiglia extends Comparable<IDatiCambioComposizioneFamiglia> {
	int getDaPassaggio();
	int getAPassaggio();
	IDatiComposizione getComposizione();
	IDatiRango getRango();
	/**
	 * Weights, lengths and speed are boxed Doubles, so check for null before unboxing.
	 */
	Double getPesoTrailer();
	Double getPesoTotale();
	Double getLunghezzaTrailer();
	Double getLunghezzaTotale();
	Double getVelocitaMassima();
	IDatiCambioComposizioneFamiglia copia();
}
