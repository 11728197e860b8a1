package com.cymelia.importazioni.sncf;

/**
 * Thread per l'importazione, in modo da rendere non-bloccante il dialog
 */
class CaricaCircolatoDaSNCFThreadImportazione extends Thread {
	
	/**
	 * Oggetto che si occupa dell'importazione
	 */
	private CaricaCircolatoDaSNCF ccsncf;

	/**
	 * Oggetto da cui dispende questo thread
	 */
	CaricaCircolatoDaSNCF owner;

	/**
	 * Costruisce un thread per l'importazione.
	 * @param owner oggetto da cui dispende questo thread
	 * @param ccsncf oggetto che si occupa dell'importazione
	 */
	CaricaCircolatoDaSNCFThreadImportazione(CaricaCircolatoDaSNCF owner,
			CaricaCircolatoDaSNCF ccsncf) {
		// The owner and the importer may be the same dialog instance; only the importer is called
		// in run.
		this.owner = owner;
		this.ccsncf = ccsncf;
	}

	@Override
	public void run() {
		// Runs the whole import off the AWT event thread; carica must not touch Swing components
		// without switching back.
		ccsncf.carica();
	}

}
