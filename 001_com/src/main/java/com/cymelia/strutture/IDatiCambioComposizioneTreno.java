/*
 * Contract for one composition change along a train's route: the composition and rank in force,
 * weights, lengths and top speed, its rolling stock and a copy; changes are comparable.
 */
package com.cymelia.strutture;

import java.util.List;

public interface IDatiCambioComposizioneTreno extends ISezionePercorsoTreno, Comparable<IDatiCambioComposizioneTreno> {
	@Deprecated
	int getIdComposizione();

	@Deprecated
	int getAPassaggio();
	
	IDatiComposizione getComposizione();
	IDatiRango getRango();
	
	Double getPesoTrailer();
	Double getPesoTotale();
	Double getLunghezzaTrailer();
	Double getLunghezzaTotale();
	Double getVelocitaMassima();

	IDatiCambioComposizioneTreno copia();

	List<IDatiRotabiliTreno> getRotabili();
}
