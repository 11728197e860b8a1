package com.cymelia.automaticTimetabling;

/**
 * Told how an export of train groups for automatic timetabling ended.
 */
public interface AutoTTExportListener {

	/**
	 * The export ended without either failure: train groups passed, file completed.
	 */
	void esportazioneCompletata();

	/** The train groups did not pass the checks; nothing was written. */
	void esportazioneFallitaTreni(Exception e);

	/** The export file could not be completed. */
	void esportazioneFallitaFile(Exception e);
}
