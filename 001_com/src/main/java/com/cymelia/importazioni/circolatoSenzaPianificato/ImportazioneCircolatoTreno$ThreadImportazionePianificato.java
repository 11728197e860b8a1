package com.cymelia.importazioni.circolatoSenzaPianificato;

/**
 * Runs the form's load on a separate thread, so calling start keeps the caller free while loading
 * goes on.
 */
class ImportazioneCircolatoTreno$ThreadImportazionePianificato extends Thread {

    ImportazioneCircolatoTreno ipc;

    public ImportazioneCircolatoTreno$ThreadImportazionePianificato(ImportazioneCircolatoTreno ipc) {
        this.ipc = ipc;
    }

    @Override
    public void run() {
        ipc.carica();
    }
}
