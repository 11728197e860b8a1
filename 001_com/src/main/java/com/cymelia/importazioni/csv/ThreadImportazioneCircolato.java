/*
 * Thread whose run calls carica on icCSV, passing icCSV's own nomeFile field as read when run
 * executes, not at construction.
 */
package com.cymelia.importazioni.csv;

class ThreadImportazioneCircolato extends Thread {
	final ImportaCircolatoCSV owner;

	ImportaCircolatoCSV icCSV;

	public ThreadImportazioneCircolato(
			ImportaCircolatoCSV owner, ImportaCircolatoCSV p_icCSV) {
		this.owner = owner;
		this.icCSV = p_icCSV;
	}

	public void run() {
		// Processo la richiesta
		icCSV.carica(icCSV.nomeFile);
	}
}
