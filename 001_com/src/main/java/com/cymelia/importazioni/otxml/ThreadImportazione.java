package com.cymelia.importazioni.otxml;

/**
 * Runs ImportazioneOTXML.carica on its own thread, off the caller's thread, once start is called.
 */
class ThreadImportazione extends Thread {

    private final ImportazioneOTXML io;
    final ImportazioneOTXML owner;

    ThreadImportazione(ImportazioneOTXML importazioneotxml, ImportazioneOTXML importazioneotxml1) {
        super();
        owner = importazioneotxml;
        io = importazioneotxml1;
    }

    @Override
    public void run() {
        io.carica();
    }
}
