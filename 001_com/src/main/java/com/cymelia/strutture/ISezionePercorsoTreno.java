package com.cymelia.strutture;

/**
 * A section of a train's path, from its start passage to the next section.
 */
public interface ISezionePercorsoTreno {
	int getDaPassaggio();
	DatiPercorsoLocalita getPercorsoLocalitaInizio();
	DatiPercorsoLocalita getPercorsoLocalitaFine();
	/**
	 * Sections link both ways, so a path can be walked forward or back from any section.
	 */
	ISezionePercorsoTreno getSezionePrecedente();
	ISezionePercorsoTreno getSezioneSuccessiva();
}
