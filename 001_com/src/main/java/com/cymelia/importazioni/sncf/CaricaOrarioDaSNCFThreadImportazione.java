package com.cymelia.importazioni.sncf;

/**
 * Thread per l'importazione, in modo da rendere non-bloccante il dialog
 */
class CaricaOrarioDaSNCFThreadImportazione extends Thread {
	
	/**
	 * Oggetto che si occupa dell'importazione
	 */
	private CaricaOrarioDaSNCF cosncf;

	/**
	 * Oggetto da cui dispende questo thread
	 */
	CaricaOrarioDaSNCF owner;

	/**
	 * Costruisce un thread per l'importazione.
	 * @param owner oggetto da cui dispende questo thread
	 * @param cosncf oggetto che si occupa dell'importazione
	 */
	CaricaOrarioDaSNCFThreadImportazione(CaricaOrarioDaSNCF owner,
			CaricaOrarioDaSNCF cosncf) {
		// The owner and the importer may be the same dialog instance; only the importer is called
		// in run.
		this.owner = owner;
		this.cosncf = cosncf;
	}

	@Override
	public void run() {
		// Runs the whole import off the AWT event thread; carica must not touch Swing components
		// without switching back.
		cosncf.carica();
	}

}
