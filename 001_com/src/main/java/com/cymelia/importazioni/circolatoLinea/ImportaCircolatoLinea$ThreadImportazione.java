package com.cymelia.importazioni.circolatoLinea;

/**
 * Runs carica on its own thread, not on the Swing event thread, so any UI work inside it must be
 * handed back.
 */
class ImportaCircolatoLinea$ThreadImportazione extends Thread {

	final ImportaCircolatoLinea importaCircolatoLinea;

	ImportaCircolatoLinea$ThreadImportazione(ImportaCircolatoLinea importacirolatolinea) {
		super();
		importaCircolatoLinea = importacirolatolinea;
	}

	public void run() {
		importaCircolatoLinea.carica();
	}
}
